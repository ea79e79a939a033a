/*
 * Binds each quick entry in the strip that PopularAdapter builds to a name and an icon. The type 0
 * entry shows the current city with a themed icon. Other entries show text chosen from their
 * language packs for the device locales, fall back to des, and load icon_url with a shared rounded
 * placeholder.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.xmpp.struct.LanguagePack;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.QuickEntryBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.RoomSession;
import com.galmeto.meshow.util.ThemeUtils;
import com.noober.background.drawable.DrawableCreator;

import java.util.List;
import java.util.Locale;

public class QuickEntryAdapter extends BaseQuickAdapter<QuickEntryBean, BaseViewHolder> {
    /**
     * A single drawable with 15 dp corners, passed as the placeholder for every loaded icon.
     */
    private Drawable cornerBackground = new DrawableCreator.Builder()
            .setCornersRadius(AppUtil.dpToPx(15.0F))
            .setSolidColor(ResourceUtil.getColor(R.color.kk_F0F1F5))
            .build();

    QuickEntryAdapter() {
        super(com.galmeto.future.R.layout.kk_item_quick_entry);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuickEntryBean quickEntryBean) {
        if (quickEntryBean.type != 0) {
            List<LanguagePack> languagePacks = quickEntryBean.languagePack;

            // Missing packs and packs with no matching locale both fall back to des.
            if (null == languagePacks || languagePacks.isEmpty()) {
                helper.setText(com.galmeto.future.R.id.kk_item_quick_entry_name, quickEntryBean.des);
            } else {
                String content = getLocalizedText(languagePacks);
                helper.setText(com.galmeto.future.R.id.kk_item_quick_entry_name, TextUtils.isEmpty(content) ? quickEntryBean.des : content);
            }
            AvatarImageLoader.loadImageWithDrawablePlaceholder(mContext, quickEntryBean.icon_url, cornerBackground, helper.getView(com.galmeto.future.R.id.kk_item_quick_entry_avatar));
        } else {
            City city;
            // The popular entry shows the city from local settings or from the room session,
            // depending on useLocalArea. When no city matches the id, the name text is cleared.
            if (CommonSetting.getInstance().useLocalArea()) {
                city = City.getCityById(LocalSettings.getInstance().getAreaId());
            } else {
                city = City.getCityById(RoomSession.getInstance().getAreaId());
            }

            if (city != null) {
                helper.setText(com.galmeto.future.R.id.kk_item_quick_entry_name, city.name);
            } else {
                // Cleared explicitly, so a recycled row can't keep another entry's name.
                helper.setText(com.galmeto.future.R.id.kk_item_quick_entry_name, "");
            }
            helper.setImageDrawable(com.galmeto.future.R.id.kk_item_quick_entry_avatar, ThemeUtils.getQuickEntryDrawable());
        }
    }

    /**
     * Scans the device locales in preference order and, for each one, the packs in list order; the
     * first match wins. A null pack or an empty language ends the whole search with null. For
     * example, locales [fr_FR, en_US] against packs [en, fr_CA]: fr_FR matches neither, since CA
     * differs from FR, and en_US then matches en.
     */
    public String getLocalizedText(List<LanguagePack> languagePacks) {
        // Resources.getSystem() gives the device-wide configuration, not a locale set for the app
        // alone.
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        for ( int i = 0; i< locales.size(); i ++) {
            Locale locale = locales.get(i);
            for (int j = 0; j < languagePacks.size(); j ++) {
                LanguagePack pack = languagePacks.get(j);
                if (null == pack) {
                    return null;
                }
                String language = pack.language;
                if (TextUtils.isEmpty(language)) return null;
                String[] parts = language.split("_");
                if (parts.length >= 2) { // 如果是类似 zh_CN 这样的格式
                    // Both parts must match, so a pack tagged en_GB does not match the locale
                    // en_US.
                    if (locale.getCountry().equals(parts[1]) && locale.getLanguage().equals(parts[0])) {
                        return pack.content;
                    }
                } else {
                    if (locale.getLanguage().equals(parts[0])) {
                        return pack.content;
                    }
                }
            }
        }
        return null;
    }

}
