/*
 * Builds a page describing either SVIP benefits (vipType 2) or VIP benefits (any other value).
 * getView inflates the layout once, shows the matching feature line and icon, and wires each
 * privilege icon to open a web page. setVipItem can be called before or after getView: the price
 * text is filled once both the view and an item exist. The Page lifecycle callbacks here do
 * nothing.
 */
package com.galmeto.meshow.main.vip;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.VipItemInfo;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.goldtask.Page;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class VipPageView implements Page {
    public View rootView;
    private LayoutInflater inflater;
    private Context context;
    private TextView coinsTv;
    /**
     * Fixed at construction; getView reads it to choose the feature line and icon.
     */
    private int vipType = 1;
    private View vipFeaturesLine;
    private View svipFeaturesLine;
    private VipItemInfo vipItem;

    public VipPageView(Context context, int vipType) {
        this.context = context;
        this.vipType = vipType;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView() {
        // Inflates only on the first call; later calls return the same view with its listeners
        // already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kk_vip_page, null);
            coinsTv = rootView.findViewById(R.id.vip_coins_tv);
            // Does nothing if setVipItem has not been called yet; setVipItem fills the text later.
            refreshCoinsText();
            vipFeaturesLine = rootView.findViewById(R.id.vip_line_3_features);
            svipFeaturesLine = rootView.findViewById(R.id.svip_line_3_features);
            // Exactly one of the two feature lines is visible.
            if (vipType == 2) {
                vipFeaturesLine.setVisibility(View.GONE);
                svipFeaturesLine.setVisibility(View.VISIBLE);
            } else {
                svipFeaturesLine.setVisibility(View.GONE);
                vipFeaturesLine.setVisibility(View.VISIBLE);
            }
            ImageView vipIconImg = rootView.findViewById(R.id.vip_icon_img);
            vipIconImg.setImageResource(vipType == 2 ? R.drawable.svip_purchase : R.drawable.vip_purchase);

            rootView.findViewById(R.id.vip_detail_tv).setOnClickListener(v -> openVipDetailPage());
            rootView.findViewById(R.id.vip_limitless_chat_icon).setOnClickListener(v -> {
                // The tag, quotes included, is appended directly to the privilege URL, giving for
                // example the URL followed by 'Limitless_Chat'.
                openPrivilegeDetail("'Limitless_Chat'");
            });
            rootView.findViewById(R.id.vip_video_chat_icon).setOnClickListener(v -> {
                openPrivilegeDetail("'Video_chat'");
            });
            rootView.findViewById(R.id.vip_safety_icon).setOnClickListener(v -> {
                // The safety icon and the mute icon use the same tag, so both open the same
                // section.
                openPrivilegeDetail("'Mute_Safety'");
            });
            rootView.findViewById(R.id.vip_mute_icon).setOnClickListener(v -> {
                openPrivilegeDetail("'Mute_Safety'");
            });
            rootView.findViewById(R.id.vip_badge_icon).setOnClickListener(v -> {
                openPrivilegeDetail("'Badge'");
            });
            rootView.findViewById(R.id.vip_rank_boost_icon).setOnClickListener(v -> {
                openPrivilegeDetail("'Rank_Boost'");
            });
            rootView.findViewById(R.id.vip_profile_edits_icon).setOnClickListener(v -> {
                openPrivilegeDetail("'Profile_Edits'");
            });
            rootView.findViewById(R.id.vip_cool_emojis_icon).setOnClickListener(v -> {
                openPrivilegeDetail("'Cool_Emojis'");
            });
            rootView.findViewById(R.id.vip_special_nickname_icon).setOnClickListener(v -> {
                openPrivilegeDetail("'Special_Name'");
            });
            rootView.findViewById(R.id.svip_profile_edits_icon).setOnClickListener(v -> {
                // The SVIP profile icon shares the VIP tag, so both open the same section.
                openPrivilegeDetail("'Profile_Edits'");
            });
        }
        return rootView;
    }

    private void openVipDetailPage() {
        RoomTextUtil.openWebView(context, null, ServerUrl.VIP_SVIP_DETAIL_URL.getUrl());
    }

    private void openPrivilegeDetail(String tag) {
        // An empty tag opens nothing.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        RoomTextUtil.openWebView(context, null, ServerUrl.VIP_SVIP_PRIVILEGE_DETAIL_URL.getUrl() + tag);
    }

    /**
     * No loading or lifecycle work is done here; all setup happens in getView.
     */
    @Override
    public void load() {

    }

    @Override
    public void setVisible(boolean isVisible, boolean isPreView) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void clear() {

    }

    public int getVipType() {
        return vipType;
    }

    public void setVipItem(VipItemInfo vipItem) {
        // A null item is ignored, so the previously shown price stays.
        if (vipItem == null) {
            return;
        }
        this.vipItem = vipItem;
        refreshCoinsText();
    }

    private void refreshCoinsText() {
        // The text view exists only after getView, so an early call just stores the item.
        if (vipItem == null || coinsTv == null) {
            return;
        }
        // dateUnit 1 shows a per-week price; every other value shows a per-month price.
        if (vipItem.dateUnit == 1) {
            coinsTv.setText(AppUtil.getFormattedString(R.string.kk_vip_coins_week, AppUtil.formatCountK(vipItem.propPrice)));
        } else {
            coinsTv.setText(AppUtil.getFormattedString(R.string.kk_vip_coins_month, AppUtil.formatCountK(vipItem.propPrice)));
        }
    }
}
