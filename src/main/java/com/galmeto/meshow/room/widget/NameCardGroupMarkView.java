/*
 * Shows a group's prestige badge and rank, and opens the group's home page when tapped. The view
 * inflates its layout, applies optional colours from XML and starts hidden. Callers pass a group
 * id to refreshGroupMark, which fetches the prestige data through the shared API client and shows
 * the view only when a mark image arrives. An optional page name, set through setPageName, lets
 * each tap be reported as an event before navigation.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.GroupPrestigeBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.R;
import com.noober.background.drawable.DrawableCreator;

public class NameCardGroupMarkView extends RelativeLayout {

    private ImageView markIcon;
    private View prestigeBg;
    private TextView prestigeText;
    /**
     * Colour attributes read in initView. They stay 0 when the view is built without attributes,
     * which makes initView skip styling.
     */
    private int prestigeBgColor;
    private int prestigeTextColor;
    /**
     * Event page name. When it is null or empty, taps are not reported.
     */
    private String pageName;

    public NameCardGroupMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NameCardGroupMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void loadGroupPrestige(long groupId) {
        // A non-positive id makes no request and leaves visibility unchanged, so a view that was
        // already shown keeps its previous badge.
        if (groupId <= 0L)
            return;

        KkApiClient.getInstance().getGroupPrestige(groupId, new ResponseCallback<GroupPrestigeBean>() {
            @Override
            public void onError(long errorCode, String msg) {
                // Any request failure hides the whole badge.
                setVisibility(GONE);
            }

            @Override
            public void onSuccess(final GroupPrestigeBean groupPrestigeBean) {
                // Both a bound icon view and a non-empty mark URL are needed; otherwise the else
                // branch hides the view.
                if (markIcon != null && !TextUtils.isEmpty(groupPrestigeBean.bigMark)) {
                    // The mark is loaded at 47 by 60 dp, converted to pixels for the current
                    // screen density.
                    AvatarImageLoader.loadImageSized(AppUtil.getAppContext(), groupPrestigeBean.bigMark,
                            AppUtil.dpToPx(47.0F), AppUtil.dpToPx(60.0F), markIcon);
                    int rank = groupPrestigeBean.rank;
                    // Negative ranks are shown as 0, so a rank of -3 displays 0. Positive ranks
                    // display unchanged.
                    if (rank <= 0) rank = 0;
                    prestigeText.setText( rank + "");
                    prestigeText.setVisibility(VISIBLE);
                    setVisibility(VISIBLE);
                    // Each successful load replaces the click listener, so a tap opens the group
                    // id from the latest response.
                    setOnClickListener((v) -> {
                        reportClick();
                        try {
                            // The activity class is resolved by name at tap time. If it cannot be
                            // found, the stack trace is printed and nothing opens.
                            Class<?> imGroupMainActivity = Class.forName("com.galmeto.meshow.im.activity.GroupHomePageActivity");
                            Intent intent = new Intent(getContext(), imGroupMainActivity);
                            intent.putExtra("id", groupPrestigeBean.id);
                            getContext().startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    setVisibility(GONE);
                }
            }
        });
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read only when XML supplies them. Unset ones fall back to the
            // kk_black_10 and kk_ffffff colour resources.
            TypedArray typedArray = context.getResources().obtainAttributes(attrs, R.styleable.group_mark);
            prestigeBgColor = typedArray.getColor(R.styleable.group_mark_prestige_bg_color, AppUtil.getColor(R.color.kk_black_10));
            prestigeTextColor = typedArray.getColor(R.styleable.group_mark_prestige_text_color, AppUtil.getColor(R.color.kk_ffffff));
            typedArray.recycle();
        }

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.kk_name_card_group_mark_layout, this);
        markIcon = rootView.findViewById(R.id.group_mark_icon);
        prestigeBg = rootView.findViewById(R.id.group_prestige_bg);
        prestigeText = rootView.findViewById(R.id.group_prestige_tv);
        // A colour that resolves to 0 leaves the layout's own background, so a fully transparent
        // attribute value has the same effect as no attributes.
        if (prestigeBgColor != 0) {
            // The rank background is a solid rounded rectangle with 6 dp corners in the chosen
            // colour.
            prestigeBg.setBackground(new DrawableCreator.Builder()
            .setSolidColor(prestigeBgColor)
            .setCornersRadius(AppUtil.dpToPx(6.0F))
            .build());
        }

        if (prestigeTextColor != 0) {
            prestigeText.setTextColor(prestigeTextColor);
        }

        // The badge stays hidden until loadGroupPrestige succeeds with a mark image.
        setVisibility(GONE);
    }

    private void reportClick() {
        if (TextUtils.isEmpty(pageName)) return;
        EventReporter.reportEvent(pageName, "flag_click");
    }

    /**
     * Public entry point that triggers a fresh fetch for the given group id.
     */
    public void refreshGroupMark(long groupId) {
        loadGroupPrestige(groupId);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
