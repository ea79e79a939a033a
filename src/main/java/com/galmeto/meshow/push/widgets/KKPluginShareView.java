/*
 * Lays out a row of share targets and sends the shared content to the chosen one. The constructors
 * inflate the layout, bind each target's click to onShareTargetClicked with a code from 0 to 8,
 * and fill one ShareInfo from CommonSetting, PushConfig and the app config; they also start a
 * background download of the share image into the picture cache, register a statistics callback
 * and request dynamic links. Click handlers then adjust that shared ShareInfo before starting
 * FacebookShareActivity or the app's WeChat entry activity. Icon selection marks a chosen target,
 * resetSelected clears it after a failure, and unregisterShareCallback undoes the registration
 * made during construction.
 */
package com.galmeto.meshow.push.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.share.FacebookLoginManager;
import com.galmeto.kkcommon.share.FacebookShareActivity;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.StatisticsUtil;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class KKPluginShareView extends LinearLayout {

    private Context context;
    private ShareInfo shareContent;

    /**
     * Icons whose selected state marks a chosen target; the click listeners are bound to the
     * surrounding layouts, not to these views.
     */
    private ImageView shareWeiboIcon;
    private ImageView wechatCircleIcon;
    private ImageView wechatFriendIcon;
    private ImageView qqFriendIcon;
    private ImageView qqZoneIcon;
    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private ImageView instagramIcon;
    private ImageView googleIcon;

    /**
     * Created anew on each WeChat moments share attempt.
     */
    private IWXAPI wxApi;

	/**
	 * Callback with no overrides, registered in initShareData and removed by
	 * unregisterShareCallback.
	 */
	private StatisticsUtil.StatisticsCallback shareCallback = new StatisticsUtil.StatisticsCallback(){};

    public KKPluginShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ShareHandler(this);
        this.context = context;
        initViews();
        initShareData();
    }

    public KKPluginShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new ShareHandler(this);
        this.context = context;
        initViews();
        initShareData();
    }

    /**
     * Fills shareContent once per view; every later share reuses and modifies this one object, so
     * a field set by one target, such as shareType or isPrivate, stays until another path
     * overwrites it.
     */
    private void initShareData() {
        shareContent = new ShareInfo();
        shareContent.roomFlag = 1;
        shareContent.contentType = 1;
        CommonSetting.getInstance().getShareId();
        shareContent.linkUrl = CommonSetting.getInstance().getShareImageUrl();
        shareContent.summary = (CommonSetting.getInstance().getShareSummary());
        if (!TextUtils.isEmpty(shareContent.linkUrl)) {
            shareContent.subtitle = AppEnvironment.pictureCacheDir + shareContent.linkUrl.hashCode(); // use subtitle to pass the image local path
        }

        FacebookLoginManager.getInstance();
        shareContent.id = CommonSetting.getInstance().getShareId();
        shareContent.title = (CommonSetting.getInstance().getShareTitle());
        shareContent.nickname = PushConfig.getInstance().getNickname();
        // The app config supplies a format string whose placeholder is filled with the share
        // title; Locale.US keeps the result from following the device locale.
        shareContent.coverUrl = String.format(Locale.US, AppConfigManager.getInstance().getAppConfig().getShareUrlFormat(), CommonSetting.getInstance().getShareTitle());
        // Starts fetching the share image into the cache path held in subtitle.
        AppUtil.downloadFileAsync(shareContent.linkUrl, shareContent.subtitle);
		StatisticsUtil.registerCallback(shareCallback);
        getDynamicLink();
    }

    private void initViews() {
        // With attachToRoot true the layout is inflated into this LinearLayout and view is this
        // view itself, so the lookups below search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.kk_plugin_share_view, this, true);
        shareWeiboIcon = (ImageView) view.findViewById(R.id.share_weibo_icon);
        wechatCircleIcon = (ImageView) view.findViewById(R.id.share_wechat_circle_icon);
        wechatFriendIcon = (ImageView) view.findViewById(R.id.share_wechat_friend_icon);
        qqFriendIcon = (ImageView) view.findViewById(R.id.share_qq_friend_icon);
        qqZoneIcon = (ImageView) view.findViewById(R.id.share_qq_zone_icon);
        facebookIcon = (ImageView) view.findViewById(R.id.share_facebook_icon);
        twitterIcon = (ImageView) view.findViewById(R.id.share_twitter_icon);
        instagramIcon = (ImageView) view.findViewById(R.id.share_instagram_icon);
        googleIcon = (ImageView) view.findViewById(R.id.share_google_icon);

        // Codes 0 to 8 follow the order of these layouts, from the weibo layout at 0 to the google
        // layout at 8, and resetSelected uses the same codes; each listener is wrapped in
        // click-instrumentation enter and exit calls.
        view.findViewById(R.id.share_weibo_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onShareTargetClicked(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.share_wechat_circle_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onShareTargetClicked(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.share_wechat_friend_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onShareTargetClicked(2);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.share_qq_friend_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onShareTargetClicked(3);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.share_qq_zone_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onShareTargetClicked(4);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.share_facebook_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onShareTargetClicked(5);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.share_twitter_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onShareTargetClicked(6);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.share_instagram_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onShareTargetClicked(7);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.share_google_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onShareTargetClicked(8);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Codes 1 and 2 toggle their icon and act only when the toggle leaves it selected, so a second
     * tap just clears the mark; codes 5 to 8 act on every tap, and 0, 3 and 4 change nothing here.
     */
    private void onShareTargetClicked(int code) {
        switch (code) {
            case 0:
                break;
            case 1:
                wechatCircleIcon.setSelected(!wechatCircleIcon.isSelected());
                if (wechatCircleIcon.isSelected()) {
                    shareToWeChatCircle();
                }
                break;
            case 2:
                wechatFriendIcon.setSelected(!wechatFriendIcon.isSelected());
                if (wechatFriendIcon.isSelected()) {
                    onWeChatFriendSelected();
                }
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                shareToFacebook();
                break;
            case 6:
                shareToTwitter();
                break;
            case 7:
                shareToInstagram();
                break;
            case 8:
                shareToGoogle();
                break;
        }
    }

    private void onWeChatFriendSelected() {

    }

    /**
     * Requests links for 7 and 8, the same numbers the Facebook and Twitter paths write into
     * shareType.
     */
    private void getDynamicLink() {
        StatisticsUtil.requestDynamicLink(7);
        StatisticsUtil.requestDynamicLink(8);
    }

    /**
     * Gives null before initShareData has built shareContent; otherwise the text comes from
     * ShareInfo.buildShareText.
     */
    private String getShareContent() {
        return (shareContent == null) ? null : ShareInfo.buildShareText(context, shareContent);
    }

    /**
     * Marks the content as shareType 7 with the PREVIEW content code, reports the share to
     * statistics with the user id as a string, then opens FacebookShareActivity carrying the
     * ShareInfo in the share extra.
     */
    private void shareToFacebook() {
        Logger.logDebug("KKPluginShareView", "shareFacebook");
        if (shareContent == null)
            return;

        shareContent.shareType = 7;
        shareContent.contentType = AppEnvironment.ShareType.codeOf(AppEnvironment.ShareType.PREVIEW);

        Intent intent = new Intent(context, FacebookShareActivity.class);
        intent.putExtra("share", shareContent);
        StatisticsUtil.reportShare(false, 7, AppEnvironment.ShareType.codeOf(AppEnvironment.ShareType.PREVIEW), ""
                + LocalSettings.getInstance().getUserId());
        context.startActivity(intent);

    }

    private void shareToTwitter() {
        Logger.logDebug("KKPluginShareView", "shareTwitter");
        if (shareContent == null)
            return;

        shareContent.shareType = 8;
        shareContent.contentType = AppEnvironment.ShareType.codeOf(AppEnvironment.ShareType.PREVIEW);

    }

    private void shareToInstagram() {
        Logger.logDebug("KKPluginShareView", "shareInstagram");

    }

    private void shareToGoogle() {
        Logger.logDebug("KKPluginShareView", "shareGoogle");

    }

    /**
     * Returns false when checkWeChatAvailable fails (it has already shown its dialog), or when the
     * SDK says the app is missing or unsupported, in which case a toast is shown and the moments
     * icon is deselected. Once the app is installed and supports the API it returns true, opening
     * the entry activity only if registration succeeds and the supported API level reaches a fixed
     * minimum.
     */
    private boolean shareToWeChatCircle() {
        if (!checkWeChatAvailable())
            return false;
        shareContent.shareType = 5;
        shareContent.isPrivate = true;

        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (wxApi.isWXAppInstalled()) {
            if (wxApi.isWXAppSupportAPI()) {
                boolean bReg = wxApi.registerApp("YOUR_WECHAT_APP_ID");
                if (bReg) {
                    int wxSdkVersion = wxApi.getWXAppSupportAPI();
                    // A lower API level is handled like a missing app: toast, clear the selection,
                    // return false.
                    if (wxSdkVersion < 0x21020001) {
                        AppUtil.showToastByResId(context, R.string.kk_room_share_weixin_none);
                        resetSelected(1);
                        return false;
                    }
                    try {
                        // The entry activity is looked up by name under the app's own package; on
                        // ClassNotFoundException the trace is printed and neither the activity
                        // start nor the event report runs.
                        Intent intent = new Intent(context, Class.forName(context.getPackageName()
                                + ".wxapi.WXEntryActivity"));
                        intent.putExtra("loginType", "wechat_share");
                        intent.putExtra("share", shareContent);
                        intent.putExtra("isToCircle", true);
                        context.startActivity(intent);
                        EventReporter.report("400", "40004");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
        AppUtil.showToastByResId(context, R.string.kk_room_share_weixin_none);
        resetSelected(1);
        return false;
    }

	/**
	 * Shows a dialog that back and outside touches cannot dismiss; the positive button opens the
	 * WeChat listing in a store app and falls back to the store's web page when no app handles the
	 * market scheme, and the negative button only closes it.
	 */
	private void showWeChatDialog(Context context, int text_resId, int title_resId, int positive_resId, int negative_resId) {
		DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
		builder.setTitle(title_resId);
		builder.setMessage(text_resId);
		builder.setPositiveButton(positive_resId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// jump to wechat install page
				try {
					// Activities start from the view's own context field, not the context
					// argument.
					KKPluginShareView.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tencent.mm")));
				} catch (ActivityNotFoundException ex) {
					KKPluginShareView.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tencent.mm")));
				}
			}
		});
		builder.setNegativeButton(negative_resId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);

		builder.create().show();
	}

	/**
	 * Returns true only when the WeChat package is installed and its SDK reports an API level at
	 * or above a fixed minimum. A missing package shows an install dialog and a lower level shows
	 * an update dialog, and both return false. A failed lookup only prints the trace, leaving pi
	 * null so the missing-package branch runs.
	 */
	public boolean checkWeChatAvailable() {
		boolean checked = false;
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo("com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi != null) {
			checked = true;
			// check if wechat support sns api
			IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
			boolean supportApi = (wxApi.getWXAppSupportAPI() >= 0x22000001);
			if (!supportApi) {
				// user need to update wechat
				showWeChatDialog(context, com.galmeto.kkcommon.R.string.wechat_update_install, com.galmeto.kkcommon.R.string.wechat_title_tip, com.galmeto.kkcommon.R.string.wechat_confirm, com.galmeto.kkcommon.R.string.kk_s_i_know);
				checked = false;
			}
		} else {
			// user need to install wecaht
			showWeChatDialog(context, com.galmeto.kkcommon.R.string.wechat_not_install, com.galmeto.kkcommon.R.string.wechat_title_tip, com.galmeto.kkcommon.R.string.wechat_confirm, com.galmeto.kkcommon.R.string.kk_Cancel_);
		}
		return checked;
	}

    /**
     * Undoes the callback registration made in initShareData.
     */
    public void unregisterShareCallback() {
		StatisticsUtil.unregisterCallback();
    }

    public ImageView getShareWeiboBtn() {
        return shareWeiboIcon;
    }

    /**
     * Clears the selected mark for a click code; codes 5 and 6 have no case, and any other value
     * does nothing.
     */
    public void resetSelected(int code) {
        switch (code) {
            case 0:
                shareWeiboIcon.setSelected(false);
                break;
            case 1:
                wechatCircleIcon.setSelected(false);
                break;
            case 2:
                wechatFriendIcon.setSelected(false);
                break;
            case 3:
                qqFriendIcon.setSelected(false);
                break;
            case 4:
                qqZoneIcon.setSelected(false);
                break;
            case 7:
                instagramIcon.setSelected(false);
                break;
            case 8:
                googleIcon.setSelected(false);
                break;
        }
    }

    /**
     * Holds the view through a WeakReference so a queued message does not keep the view alive;
     * dispatchMessage returns at once when the view has been collected.
     */
    private static class ShareHandler extends Handler {

        private WeakReference<KKPluginShareView> viewRef;

        public ShareHandler(KKPluginShareView activity) {
            viewRef = new WeakReference<KKPluginShareView>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            KKPluginShareView activity = viewRef.get();
            if (activity == null)
                return;

            int msgCode = msg.what;
        }
    }
}
