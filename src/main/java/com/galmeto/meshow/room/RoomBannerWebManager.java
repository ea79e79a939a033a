/*
 * Manages a room's banner strip: it fetches banner items, shows their pictures in an endlessly
 * looping pager, and loads the page of a type-0 item into a small WebView panel that slides up
 * over the strip. requestBanners fills bannerList and bannerViews side by side, and showBanners
 * wires them into the pager. Each page change calls loadBannerUrl, which sets hasBanner and
 * bannerHost and loads the page. A finished page whose item has status 1 opens the panel once by
 * itself. Clicks toggle the panel, and closing it stores bannerEnabled as false, which blocks
 * automatic opening until the panel is shown again. A JavaScript bridge named bannerAPIJava serves
 * that page, and its user-info and screen-opening calls require the current page's host to match
 * bannerHost.
 */
package com.galmeto.meshow.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NewsItemParser;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.kkcommon.widget.LollipopFixedWebView;
import com.galmeto.kkcommon.widget.DialogBuilder;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.request.BannerListTask;
import com.galmeto.meshow.room.sns.httpparser.ActivityListParser;
import com.galmeto.meshow.room.struct.RoomMedia;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.room.widget.AlmostFullScreenPop;
import com.galmeto.meshow.room.widget.CustomViewPager;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RoomBannerWebManager {
    private static final String TAG = "RoomBannerWebManager";
    Context context;
    private View container;
    private PopupLayer bannerPopHelper;
    /**
     * Filled by fetchShareInfo from a successful share-info result and read by the share popup.
     * shareContent is emptied before each type-1 open, so an empty value tells a later click that
     * the info has not arrived yet.
     */
    String shareContent, shareImage, shareUrl;
    PopupLayer sharePopHelper;
    /**
     * Created on the first type-1 click and reused for later ones.
     */
    private RoomActionWebViewDialog actionDialog;
    /**
     * Created on the first type-4 click and reused.
     */
    private AlmostFullScreenPop popup;
    private WebView webView;
    private RelativeLayout webContainer, iconContainer;
    private CustomViewPager bannerPager;
    private CustomIndicator indicator;
    private BannerActionListener actionListener;
    /**
     * 199dp in pixels, the same height the WebView is given in initWebView, so sliding by this
     * amount moves the panel fully below its resting place.
     */
    private float bannerHeight;
    /**
     * 9dp in pixels, the largest swing of the bounce that follows the slide-in.
     */
    private float bounceDistance;
    /**
     * Set by requestBanners. It is appended to every banner URL and reported as roomId by
     * getRoomInfo.
     */
    private long userId;
    private long familyId;
    /**
     * Holds only items that had a picture URL, index-aligned with bannerViews, so a pager index
     * maps straight to its item.
     */
    private ArrayList<RoomMedia> bannerList;
    /**
     * True while the web panel is closed; it starts closed.
     */
    private boolean hidden = true;
    /**
     * True while a slide animation runs. Clicks and automatic opening are ignored while it is set.
     */
    private boolean animating = false;
    /**
     * Reflects the item at the last position passed to loadBannerUrl: true when that item has a
     * non-empty url. It gates the type-0 click and automatic opening.
     */
    private boolean hasBanner = false;
    /**
     * Set through setFlipPaused. While true, resumeAutoFlip returns at once, even when called
     * after the panel closes.
     */
    private boolean flipPaused = false;
    /**
     * Persisted through CommonSetting and read back in the constructor, so it carries over between
     * instances. It is true after the panel is shown and false after it is hidden, and automatic
     * opening requires it.
     */
    private boolean bannerEnabled = true;
    private boolean autoPlayEnabled = true;
    /**
     * The real banner index in 0..pageCount-1, derived from the pager's huge position by modulo in
     * showBanners.
     */
    private int currentPosition = 0;
    private List<View> bannerViews;
    private BannerPagerAdapter pagerAdapter;
    private int pageCount;
    private Consumer<String> urlListener;
    private JSONObject userInfoJson;
    private JSONObject roomInfoJson;
    private boolean jumpEnabled = true;
    private Consumer<Boolean> visibilityListener;
    /**
     * Written in onPageStarted and read by the bridge methods, which WebView calls off the UI
     * thread, hence volatile.
     */
    private volatile String pageUrl;
    /**
     * Host of the last type-0 banner URL loaded; isBannerPage compares the current page's host
     * against it.
     */
    private volatile String bannerHost;

    public RoomBannerWebManager(Context context, View bannerContainer, View rootView, Consumer<Boolean> listener) {
        this.context = context;
        container = bannerContainer;
        // Both sizes are converted to pixels once here, because the animators work in pixels.
        bannerHeight = AppUtil.dpToPxWithContext(context, 199f);
        bounceDistance = AppUtil.dpToPxWithContext(context, 9f);
        bannerPopHelper = new PopupLayer(bannerContainer);
        sharePopHelper = new PopupLayer(rootView);
        // Restores the user's last open or closed choice for the panel.
        bannerEnabled = CommonSetting.getInstance().getBannerEnabled();
        visibilityListener = listener;
        // Runs last because it needs container, which is set above.
        initWebView();
    }

    /**
     * 为Banner链接添加基础参数
     * 包括用户ID、face参数和语言标识
     * 
     * @param url 原始Banner链接
     * @return 添加了参数的URL
     */
    final String appendUserParams(String url) {
        // No escaping is done. With userId 42, "a/b" becomes "a/b?userId=42&face=2&l=" plus the
        // locale code, while "a/b?x=1" gets "&userId=42…" because it already has a query.
        return url + (url.contains("?") ? "&" : "?") + "userId=" + userId + "&face=2" + "&l=" + CommonSetting.getInstance().getLocaleCode();
    }

    /**
     * 安全销毁WebView实例，释放相关资源
     * 在调用destroy()前停止加载并清除表单、动画、历史和绘制缓存。
     * 异常捕获用于防止销毁过程中崩溃。
     *
     * @param webView 待销毁的WebView实例
     */
    private void destroyWebView(WebView webView) {
        // Loading is stopped and the caches are cleared while the WebView is still usable;
        // destroy() comes last, because the instance cannot be used after it.
        try {
            webView.stopLoading();
            webView.clearFormData();
            webView.clearAnimation();
            webView.clearDisappearingChildren();
            webView.clearView();
            webView.clearHistory();
            webView.destroyDrawingCache();
            webView.freeMemory();
            webView.destroy();
        } catch (Exception e) {
            // Any failure is only printed, so release() still goes on to clear its fields.
            e.printStackTrace();
        }
    }

    /**
     * 加载Banner链接
     * 仅在Banner的模式为0时加载URL。
     * 如果URL为空，则设置hasBanner为false，表示没有可加载的Banner。
     *
     * @param position Banner的位置索引
     */
    private void loadBannerUrl(int position) {
        // Out-of-range or missing lists are ignored quietly; hasBanner keeps its old value in that
        // case.
        if (bannerList != null && bannerList.size() > 0 && (position >= 0 && position < bannerList.size())) {
            RoomMedia banner = bannerList.get(position);
            if (banner == null) {
                return;
            }
            // An empty url clears hasBanner, so clicking a type-0 item does nothing and
            // onPageFinished will not open the panel.
            if (TextUtils.isEmpty(banner.url)) {
                hasBanner = false;
            } else {
                hasBanner = true;
                // hasBanner becomes true for an item of any type with a url, but only type 0 loads
                // a page and updates bannerHost; for other types the WebView keeps whatever it
                // showed before.
                NullSafe.ifPresent(webView, w -> {
                    if (banner.type == 0) {
                        // The host is recorded before loading, so isBannerPage already matches
                        // when the bridge is called during this load.
                        bannerHost = Uri.parse(banner.url).getHost();
                        webView.loadUrl(appendUserParams(banner.url));
                    }
                });
            }
        }
    }

    /**
     * 获取分享信息
     * 通过NewsItemParser发起请求，设置分享内容、图片和URL。
     * 如果请求成功，调用回调函数的onSuccess方法；如果失败，则调用onFailure方法。
     *
     * @param url 请求的URL
     * @param callback 加载回调接口，用于处理成功或失败的情况
     */
    private void fetchShareInfo(String url, LoadCallback callback) {
        // The callback may be null, as in the first fetch of a type-1 click. On failure the share
        // fields keep their earlier values.
        RequestDispatcher.getInstance().submit(new NewsItemParser(context, result -> {
            if (result.isSuccess()) {
                shareContent = result.getData().content;
                shareImage = result.getData().img;
                shareUrl = result.getData().shareUrl;
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }, url));
    }

    /**
     * 显示Banner列表
     * 如果Banner列表不为空，则初始化Banner适配器并设置Banner数据源。
     * 如果Banner数量大于1，则显示指示器并恢复自动轮播；
     * 否则隐藏指示器并加载第一个Banner。
     */
    private void showBanners() {
        // Without picture views, such as after reset or when no item had a picture, the pager is
        // left as it was.
        if (bannerViews == null || bannerViews.size() <= 0) {
            return;
        }
        pageCount = bannerViews.size();
        if (pagerAdapter == null) {
            pagerAdapter = new BannerPagerAdapter();
        }
        pagerAdapter.setCount(pageCount);
        pagerAdapter.setViews(bannerViews);
        if (indicator != null) {
            indicator.setCount(pageCount);
        }
        if (bannerPager != null) {
            bannerPager.setDuration(5 * 1000);
            bannerPager.setAdapter(pagerAdapter);
            // The indicator rides on the pager's tag so the page-change listener can read the page
            // count from the pager it is handed.
            bannerPager.setTag(indicator);
            bannerPager.setCustomPageChangeListener((pager, position) -> {
                if (pager.getTag() == null || ((CustomIndicator) pager.getTag()).getCount() == 0) {
                    return;
                }
                // The modulo maps the pager's endless position back to a real index: with 3
                // banners, position 301 gives 301 % 3 = 1.
                currentPosition = position % ((CustomIndicator) pager.getTag()).getCount();
                ((CustomIndicator) pager.getTag()).setCurrentPosition(currentPosition);
                loadBannerUrl(currentPosition);
            });
            // Starting far from zero lets the user swipe backwards for a long way. With 3 banners
            // the start is 300, which maps to index 0 (300 % 3).
            bannerPager.setCurrentItem(pageCount * 100);
            bannerPager.setViewCount(pageCount);
            // With one page no page change is expected, so its page is loaded directly here; with
            // more pages, loading is left to the page-change listener.
            if (pageCount > 1) {
                NullSafe.ifPresent(indicator, i -> indicator.setVisibility(View.VISIBLE));
                resumeAutoFlip();
            } else {
                NullSafe.ifPresent(indicator, i -> indicator.setVisibility(View.GONE));
                loadBannerUrl(0);
            }
        }
        if (iconContainer != null) {
            iconContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示Web面板
     * 暂停自动轮播，显示WebView和WebView容器，并播放平移动画和弹跳动画。
     * 动画结束后保存Banner启用状态。
     */
    private void showWebPanel() {
        // Flipping and swiping stop so the banner under the open panel stays put; finishHide
        // resumes them.
        pauseAutoFlip();
        animating = true;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (webContainer != null) {
            webContainer.setVisibility(View.VISIBLE);
            // Tells the owner the panel became visible; reset and finishHide send false on the way
            // back.
            NullSafe.ifPresent(visibilityListener, l -> {
                l.accept(true);
            });
        }
        // Slides up from a full panel height below its resting place to 0 over 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(webView, "translationY", bannerHeight, 0);
        anim.setDuration(300);

        // After the slide it bounces for 600 ms through -d, 0, d/2, 0, -d/3, 0; at d = 27px that
        // is -27, 0, 13.5, 0, -9, 0.
        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(webView, "translationY", -bounceDistance, 0, bounceDistance / 2, 0, -bounceDistance / 3, 0);
        bounceAnim.setDuration(600);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anim).before(bounceAnim);
        animatorSet.start();
        // The listener is added after start(), and it still gets the end call, because the set
        // finishes on a later frame.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Opening the panel re-enables automatic opening and stores that choice.
                bannerEnabled = true;
                saveBannerEnabled();
                hidden = false;
                animating = false;
            }
        });
    }

    /**
     * 设置Banner自动轮播状态
     * 当状态为0时，暂停自动轮播；否则恢复自动轮播。
     *
     * @param state 自动轮播状态 0:暂停 其他:恢复
     */
    public void setFlipPaused(int state) {
        // Any non-zero state clears the pause; state 1 and state 5 act the same.
        if (state == 0) {
            flipPaused = true;
            pauseAutoFlip();
        } else {
            flipPaused = false;
            resumeAutoFlip();
        }
    }

    /**
     * 请求Banner列表
     * 通过RequestDispatcher发起请求，获取Banner列表。
     * 请求成功后，处理响应，更新Banner视图和数据源。
     *
     * @param userId 用户ID
     * @param familyId 家庭ID
     */
    public void requestBanners(long userId, long familyId) {
        this.userId = userId;
        this.familyId = familyId;
        // The request tag depends on whether a push room is active.
        String tag = KKCommonApplication.getInstance().isPushRoom() ? "BaseKKPushRoom" : "BaseKKRoom";
        RequestDispatcher.getInstance().submitByTag(new BannerListTask(context, userId, this.familyId, new Callback2<ActivityListParser>() {
            @Override
            public void onResult2(ActivityListParser result) {
                long code = result.getCode();
                ArrayList<RoomMedia> roomMedia;
                RoomMedia banner;
                int size;
                // Only a success code with a non-empty list replaces the banners; on any other
                // result the current banners stay.
                if (code == 0 && (roomMedia = result.activityList) != null && roomMedia.size() > 0) {
                    // The existing list objects are reused, so the adapter's views list is
                    // refilled in place before showBanners passes it again.
                    if (bannerViews == null) {
                        bannerViews = new ArrayList<>();
                    } else {
                        bannerViews.clear();
                    }
                    if (bannerList == null) {
                        bannerList = new ArrayList<>();
                    } else {
                        bannerList.clear();
                    }
                    size = result.activityList.size();
                    for (int i = 0; i < size; ++i) {
                        banner = result.activityList.get(i);
                        ImageView bannerItem = new ImageView(context);
                        bannerItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        bannerItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        bannerItem.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        String imageUrl = banner.picUrl;
                        // Items without a picture are dropped from both lists, which keeps them
                        // index-aligned. The click listener still gets i, the index in the server
                        // list: for items [A without picture, B], bannerList is [B] and B's
                        // listener reports pos 1.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            ImageLoader.with(context.getApplicationContext()).load(imageUrl).into(bannerItem);
                            bannerItem.setOnClickListener(new BannerClickListener(banner, i));
                            bannerList.add(result.activityList.get(i));
                            bannerViews.add(bannerItem);
                        }
                    }
                    // If every item lacked a picture, both lists are now empty and showBanners
                    // returns without touching the pager.
                    showBanners();
                }

            }
        }), tag);
    }

    /**
     * 隐藏Banner区域
     * 当Banner容器可见时，将其设置为不可见。
     */
    public void hideBanner() {
        if (container != null && container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化WebView
     * 配置WebView的基本属性和功能，包括设置布局参数、滚动条、混合内容模式等。
     * 设置WebViewClient和WebChromeClient，配置JavaScript接口，设置用户代理。
     * 控制Banner容器、Web容器和图标容器的可见性。
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // The strip is visible from the start, but its inner web and icon parts are hidden at the
        // end until banners arrive.
        container.setVisibility(View.VISIBLE);
        webContainer = container.findViewById(R.id.web_rl);
        // Built on the application context rather than the passed one.
        webView = new LollipopFixedWebView(KKCommonApplication.getInstance());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Starts with a software layer; the page can switch it to hardware through openHardware.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundResource(R.color.transparent);
        // Clears earlier children so the container holds only this WebView.
        webContainer.removeAllViews();
        webContainer.addView(webView);
        // addView gave the WebView the RelativeLayout's default params, which makes this cast
        // valid.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // 79dp wide and 199dp tall, matching bannerHeight, and pinned to the bottom so the slide
        // starts from the bottom edge.
        params.width = AppUtil.dpToPx(79f);
        params.height = AppUtil.dpToPx(199f);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(params);
        webView.setBackgroundColor(0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setDefaultFontSize(16);

        NBSWebLoadInstrument.setWebViewClient(webView, new MyWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // The page reaches BannerInterface under the name bannerAPIJava.
        webView.addJavascriptInterface(new BannerInterface(), "bannerAPIJava");
        try {
            if (context != null && context.getPackageManager() != null && !TextUtils.isEmpty(context.getPackageName())) {
                // Appends "KKTV Native/" and the app's versionName to the default user agent; if
                // the package cannot be found, the default is kept.
                String useragent =
                        webView.getSettings().getUserAgentString() + "KKTV Native/"
                                + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                webView.getSettings().setUserAgentString(useragent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        iconContainer = container.findViewById(R.id.icon_rl);
        bannerPager = (CustomViewPager) container.findViewById(R.id.view_flipper);
        indicator = (CustomIndicator) container.findViewById(R.id.indicator);
        webView.setVisibility(View.GONE);
        webContainer.setVisibility(View.GONE);
        iconContainer.setVisibility(View.GONE);
    }

    /**
     * 设置跳转启用状态
     * 控制Banner是否可以跳转。
     *
     * @param canJump 是否可以跳转
     */
    public void setJumpEnabled(boolean canJump) {
        // Checked by startCustomActivity and goToActivityWeb before they open a screen.
        this.jumpEnabled = canJump;
    }

    /**
     * 保存Banner启用状态
     * 将当前的bannerEnabled状态保存到本地设置中。
     */
    public void saveBannerEnabled() {
        CommonSetting.getInstance().setBannerEnabled(bannerEnabled);
    }

    /**
     * 重置Banner管理器状态
     * 重置Banner管理器的状态，包括清空Banner列表、重置网页视图和设置默认值。
     * 这个方法用于清理资源并准备下一次Banner的显示。
     */
    public void reset() {
        // Returns the strip to its empty state without destroying the WebView, so requestBanners
        // can fill it again.
        if (iconContainer != null) {
            iconContainer.setVisibility(View.GONE);
        }

        if (bannerViews != null) {
            bannerViews.clear();
            bannerViews = null;
        }

        if (bannerPager != null) {
            // Detaching the adapter empties the pager of the old banner views.
            bannerPager.setAdapter(null);
        }

        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.loadUrl("");
        }
        if (webContainer != null) {
            webContainer.setVisibility(View.GONE);
            NullSafe.ifPresent(visibilityListener, l -> {
                l.accept(false);
            });
        }

        // With bannerList null, loadBannerUrl and onPageFinished do nothing until requestBanners
        // brings a new list.
        bannerList = null;
        hasBanner = false;
        hidden = true;
        animating = false;
        currentPosition = 0;

        // Stops flipping and swiping but leaves flipPaused as it was.
        pauseAutoFlip();
    }

    /**
     * 释放资源
     * 释放Banner管理器的资源，包括停止自动轮播、清理WebView和解绑动作监听器。
     */
    public void release() {
        // Dropping the list first stops any later page-finish callback from opening the panel.
        bannerList = null;
        pauseAutoFlip();
        synchronized (RoomBannerWebManager.class) {
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.clearCache(true);
                destroyWebView(webView);
                // Clearing the field makes later loadBannerUrl and openHardware calls skip the
                // WebView.
                webView = null;
            }
        }
        actionListener = null;
    }

    /**
     * 设置动作监听器
     * 设置Banner动作监听器，用于处理Banner点击事件。
     * 这个方法允许外部类注册动作监听器，以便在Banner点击事件发生时执行相应的操作。
     *
     * @param listener 动作监听器
     */
    public void setActionListener(BannerActionListener listener) {
        actionListener = listener;
    }

    /**
     * 设置URL监听器
     * 设置URL监听器，用于处理Banner点击事件。
     * 这个方法允许外部类注册URL监听器，以便在Banner点击事件发生时执行相应的操作。
     *
     * @param c 监听器
     */
    public void setUrlListener(Consumer c) {
        // Receives the URL of a type-3 click, with user parameters appended.
        urlListener = c;
    }

    /**
     * 显示Banner区域
     * 当Banner容器不可见时，将其设置为可见。
     */
    public void showBanner() {
        // Only changes a GONE container; an INVISIBLE one is left as it is.
        if (container != null && container.getVisibility() == View.GONE) {
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 恢复自动轮播
     * 未被暂停且Banner多于一个时，允许Banner自动滚动到下一个Banner。
     */
    public void resumeAutoFlip() {
        if (flipPaused) {
            return;
        }
        // With a single banner, paging stays disabled and does not rotate.
        if (bannerPager != null && bannerViews != null && bannerViews.size() > 1) {
            bannerPager.setPageEnabled(true);
            bannerPager.startSwitch();
        }
    }

    /**
     * 隐藏网页面板
     * 隐藏Web面板，并播放隐藏动画。
     * 动画完成后，调用finishHide()方法完成隐藏操作。
     */
    public void hideWebPanel() {
        // Callers toggle through BannerClickListener, which checks animating first. This slides
        // the panel down by bannerHeight over 300 ms and then calls finishHide.
        animating = true;
        ObjectAnimator anim = ObjectAnimator.ofFloat(webView, "translationY", 0, bannerHeight);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishHide();
            }
        });
    }

    /**
     * 完成隐藏操作
     * 完成Web面板的隐藏操作，包括设置隐藏状态、保存Banner启用状态、重置WebView可见性，
     * 以及调用visibilityListener的accept方法通知视图可见性变化。
     * 最后，恢复自动轮播功能。
     */
    public void finishHide() {
        // Marks the panel as closed and stores bannerEnabled as false, so later page loads, in
        // this instance and in later ones, do not open it by themselves.
        hidden = true;
        animating = false;
        bannerEnabled = false;
        saveBannerEnabled();
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (webContainer != null) {
            webContainer.setVisibility(View.GONE);
            NullSafe.ifPresent(visibilityListener, l -> {
                l.accept(false);
            });
        }
        // Flipping comes back unless setFlipPaused(0) is still in force.
        resumeAutoFlip();
    }

    /**
     * 播放视频
     * 通过Intent打开视频播放器，播放指定URL的视频。
     * 根据URL的后缀判断视频类型，并设置Intent的数据和类型。
     * 如果播放失败，则显示Toast提示。
     *
     * @param realpath 视频的实际路径
     */
    public void playVideo(String realpath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The suffix check ignores case: "Clip.MP4" yields "video/mp4", while an unknown suffix
        // leaves the type as "video/" with nothing after it.
        String type = realpath.toLowerCase(Locale.getDefault()).endsWith(".mp4") ? "mp4"
                : realpath.toLowerCase(Locale.getDefault()).endsWith(".3gp") ? "3gp"
                : realpath.toLowerCase(Locale.getDefault()).endsWith(".mov") ? "mov"
                : realpath.toLowerCase(Locale.getDefault()).endsWith(".wmv") ? "wmv"
                : realpath.toLowerCase(Locale.getDefault()).endsWith(".m3u8") ? "m3u8"
                : "";
        intent.setDataAndType(Uri.parse(realpath), "video/" + type);
        try {
            // When no app can handle the intent, the exception is caught and a toast is shown
            // instead.
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtil.showToastByResId(context, R.string.kk_room_audio_play_failed);
        }
    }

    /**
     * 暂停自动轮播，同时禁止用户手动滑动
     */
    public void pauseAutoFlip() {
        // Also disables manual swiping, which resumeAutoFlip enables again.
        if (bannerPager != null) {
            bannerPager.setPageEnabled(false);
            bannerPager.stopSwitch();
        }
    }

    /**
     * 提供给Banner页面调用的JavaScript接口
     */
    @NBSInstrumented
    private class BannerInterface {

        /**
         * 获取用户信息
         * 通过JavaScript接口提供用户信息给Banner页面。
         * 包括用户ID、昵称、头像等信息。
         * 返回用户信息的JSON字符串。
         *
         * @return 用户信息的JSON字符串
         */
        @JavascriptInterface
        public String getUserInfo() {
            // Returns an empty string, not JSON, when the user is logged out or the current page
            // is not on the banner's host.
            if (CommonSetting.getInstance().isLoggedOut() || !isBannerPage()) {
                return "";
            }
            // A fresh object is built on each call, so a field left out this time does not carry
            // over from an earlier call.
            userInfoJson = new JSONObject();
            try {
                // The check reads LocalSettings, but the value written comes from CommonSetting.
                if (LocalSettings.getInstance().getUserId() > 0) {
                    userInfoJson.put("userId", CommonSetting.getInstance().getUserId());
                }

                // The token is sent when the statistics flag is on or when a token exists.
                if (AppSettings.isStatisticsEnabled || !TextUtils.isEmpty(LocalSettings.getInstance().getToken())) {
                    userInfoJson.put("token", LocalSettings.getInstance().getToken());
                }
                // The numeric and boolean values are sent as strings, for example "true" for
                // isActor.
                userInfoJson.put("sex", String.valueOf(LocalSettings.getInstance().getSex()));
                if (!TextUtils.isEmpty(LocalSettings.getInstance().getAvatarUrl())) {
                    userInfoJson.put("avatarUrl", LocalSettings.getInstance().getAvatarUrl());
                }
                userInfoJson.put("currentMoney", String.valueOf(LocalSettings.getInstance().getCoinBalance()));
                if (!TextUtils.isEmpty(LocalSettings.getInstance().getNickName())) {
                    userInfoJson.put("nickName", LocalSettings.getInstance().getNickName());
                }
                if (!TextUtils.isEmpty(LocalSettings.getInstance().getPhoneNumber())) {
                    userInfoJson.put("phoneNumber", LocalSettings.getInstance().getPhoneNumber());
                }
                userInfoJson.put("richLv", String.valueOf(LocalSettings.getInstance().getRichLevel()));
                userInfoJson.put("vipType", String.valueOf(LocalSettings.getInstance().getVipType()));
                userInfoJson.put("isActor", String.valueOf(LocalSettings.getInstance().isActor()));
                userInfoJson.put("appId", String.valueOf(AppSettings.serverType));
                userInfoJson.put("isStealth", String.valueOf(CommonSetting.getInstance().isStealth()));
                userInfoJson.put("l", CommonSetting.getInstance().getLocaleCode());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return userInfoJson.toString();
        }

        /**
         * 获取房间信息
         * 通过JavaScript接口提供房间信息给Banner页面。
         * 包括房间ID和家庭ID。
         * 返回房间信息的JSON字符串。
         *
         * @return 房间信息的JSON字符串
         */
        @JavascriptInterface
        public String getRoomInfo() {
            // Unlike getUserInfo, this has no host check. The values are JSON numbers, and roomId
            // holds the userId field set by requestBanners.
            roomInfoJson = new JSONObject();
            try {
                roomInfoJson.put("roomId", userId);
                roomInfoJson.put("familyId", familyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return roomInfoJson.toString();
        }

        /**
         * 显示原生Toast消息
         * 通过JavaScript接口，在Android端显示一个原生的Toast消息。
         *
         * @param text 要显示的文本消息
         */
        @JavascriptInterface
        public void showNativeToast(String text) {
            AppUtil.showToast(text);
        }

        /**
         * 开启视频播放
         * 通过JavaScript接口调用，URL为空时直接返回，
         * 否则调用playVideo(url)方法进行实际的视频播放处理。
         *
         * @param URL 视频或内容的URL地址
         */
        @JavascriptInterface
        @SuppressLint("DefaultLocale")
        public void startVideo(String URL) {
            // Only null is rejected; an empty string still reaches playVideo.
            if (URL == null) {
                return;
            }
            playVideo(URL);
        }

        /**
         * 启动自定义Activity
         * 通过JavaScript接口，启动一个自定义的Activity。
         * 主要功能：
         * 1. 接收Activity的类名和相关参数（key值数组和value值数组）；
         * 2. 动态构建Intent，并将参数传递给目标Activity；
         *
         * @param className Activity的全类名，如"com.example.MyActivity"
         * @param keys 参数键的数组，例如["id", "name"]
         * @param values 参数值的数组，例如["123", "abc"]
         */
        @JavascriptInterface
        public void startCustomActivity(String className, String[] keys, String[] values) {
            // Does nothing when jumps are disabled or the page is not on the banner's host.
            if (!jumpEnabled || !isBannerPage()) {
                return;
            }
            Intent intent;
            try {
                // If the class cannot be found, the error is printed and nothing is started.
                intent = (new Intent(context, Class.forName(className)));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Keys and values are paired by index: extra keys without a value are ignored, and
            // pairs with an empty key or value are skipped.
            if ((keys != null && keys.length > 0)
                    && values != null) {
                for (int i = 0; i < keys.length; i++) {
                    if (i < values.length && (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i]))) {
                        try {
                            // Whole numbers become long extras and anything else a string: "123"
                            // gives 123L, while "12.5" or "abc" fail to parse and are put as
                            // strings.
                            intent.putExtra(keys[i], Long.valueOf(values[i]));
                        } catch (Exception e) {
                            intent.putExtra(keys[i], values[i]);
                        }
                    }
                }
            }

            context.startActivity(intent);
        }

        /**
         * 打开活动页面
         * 通过JavaScript接口，在Android端打开一个活动页面。
         * 主要功能：
         * 1. 接收活动页面的标题和URL；
         * 2. 检查URL是否为空以及是否允许跳转；
         * 3. 创建Intent并设置相关参数；
         * 4. 启动ActionWebview活动页面。
         *
         * @param title 活动页面的标题
         * @param url 活动页面的URL
         */
        @JavascriptInterface
        public void goToActivityWeb(String title, String url) {
            // Needs a non-empty url, jumps enabled and the banner's host; otherwise nothing is
            // opened.
            if (TextUtils.isEmpty(url) || !jumpEnabled || !isBannerPage()) {
                return;
            }
            Intent intent = new Intent(context, ActionWebview.class);
            intent.putExtra("ActionWebview.url", url);
            // An empty title falls back to the app's activity notice string.
            if (TextUtils.isEmpty(title)) {
                intent.putExtra("ActionWebview.title", context.getString(R.string.activity_notify));
            } else {
                intent.putExtra("ActionWebview.title", title);
            }

            context.startActivity(intent);
        }

        /**
         * 同步购票状态
         * 通过JavaScript接口，在Android端同步购票状态。
         * 主要功能：
         * 1. 接收当前票数；
         * 2. 设置当前票数，负数按0处理；
         *
         * @param currentTicket 当前票数
         */
        @JavascriptInterface
        public void onTicketPurchased(int currentTicket) {
            // Negative counts are stored as 0: -3 becomes 0, and 5 stays 5.
            LocalSettings.getInstance().setTicketCount(Math.max(currentTicket, 0));
        }

        /**
         * 分享页面
         * 第二个参数为空时不分享，否则交给RoomTextUtil分享。
         *
         * @param title 第一个分享参数
         * @param url 第二个分享参数，为空时不分享
         * @param content 第三个分享参数
         * @param image 第四个分享参数
         */
        @JavascriptInterface
        public void sharePage(String title, String url, String content, String image) {
            // An empty second argument stops the share; the other arguments may be empty.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            RoomTextUtil.share(context, bannerPopHelper, title, url, content, image);
        }

        /**
         * 打开硬件加速
         * 主要功能：
         * 1. 打开硬件加速；
         */
        @JavascriptInterface
        public void openHardware() {
            // The change is posted to the WebView's thread, since bridge calls do not arrive on
            // it. It switches the software layer set in initWebView to a hardware one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                if (webView != null) {
                    webView.post(() -> webView.setLayerType(View.LAYER_TYPE_HARDWARE, null));
                }
            }
        }

        /**
         * 邀请好友注册
         * @param url 注册链接
         */
        @JavascriptInterface
        public void inviteFriendRegister(String url) {
            // The page's string goes to the clipboard as given.
            AppUtil.copyToClipboard(url);
        }
    }

    /**
     * 分享信息加载回调
     * 1. 成功回调：分享信息加载成功时调用；
     * 2. 失败回调：分享信息加载失败时调用；
     */
    interface LoadCallback {
        /**
         * Called after the share fields have been updated from a successful response.
         */
        void onSuccess();

        /**
         * Called on an unsuccessful response; the share fields are left unchanged.
         */
        void onFailure();
    }

    /**
     * Banner点击监听器
     * 根据Banner的mode执行相应的操作：
     * 0. 显示或隐藏Web面板；
     * 1. 在弹窗中打开actionUrl，并加载分享信息；
     * 2. 将actionUrl交给actionListener处理；
     * 3. 将actionUrl交给urlListener处理；
     * 4. 以PopWeb打开actionUrl；
     */
    @NBSInstrumented
    class BannerClickListener implements View.OnClickListener {
        /**
         * position is the item's index in the server list, used only for the click report.
         */
        RoomMedia item;
        private int position;

        public BannerClickListener(RoomMedia banner, int position) {
            item = banner;
            this.position = position;
        }

        /** The share pop-up of the page, once its share info has come (ShareLoadCallback). */
        void showShare() {
            // Shows the share popup with whatever share fields are set at that moment.
            AppUtil.showPopupWithFields(context, sharePopHelper, null, shareContent, shareUrl, shareImage);
        }

        @Override
        public void onClick(View v) {
            // Every path below ends with onClickEventExit, matching this enter call.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (item == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Reports the click with the live room id, list index and title, whatever the item's
            // type.
            EventReporter.report("300", "30018", "roomId", "" + AppEnvironment.liveRoomId,
                    "pos", String.valueOf(position), "title", item.title);
            switch (item.type) {
                case 0://网页
                    // hasBanner reflects the item last passed to loadBannerUrl, not necessarily
                    // this one. A click during a slide animation is ignored.
                    if (hasBanner) {
                        if (!animating) {
                            if (hidden) {
                                showWebPanel();
                            } else {
                                hideWebPanel();
                            }
                        }
                    }
                    break;
                case 1://内部Url(无标题栏的webview)
                    if (!TextUtils.isEmpty(item.landingUrl)) {
                        if (actionDialog == null) {
                            actionDialog = new RoomActionWebViewDialog(context);
                        }
                        // The shared banner popup layer takes the dialog as its content, centered.
                        bannerPopHelper.setContent(actionDialog);
                        bannerPopHelper.setGravity(Gravity.CENTER);
                        actionDialog.loadUrl(appendUserParams(item.landingUrl));
                        // Share info is cleared and fetched again without a callback. The dialog's
                        // click then either shows the popup right away or, if the info has not
                        // arrived, fetches it again with a callback.
                        shareContent = "";
                        fetchShareInfo(appendUserParams(item.landingUrl), null);
                        actionDialog.setClickListener(v1 -> {
                            if (TextUtils.isEmpty(shareContent)) {
                                fetchShareInfo(appendUserParams(item.landingUrl), new ShareLoadCallback(this));
                            } else {
                                AppUtil.showPopupWithFields(context, sharePopHelper, null, shareContent, shareUrl, shareImage);
                            }
                        });
                    }
                    break;
                case 2://网络Url(外弹出的webview/其他)
                    // Without an action listener the click does nothing.
                    if (!TextUtils.isEmpty(item.landingUrl) && actionListener != null) {
                        actionListener.onAction(appendUserParams(item.landingUrl));
                    }
                    break;
                case 3://内部Url
                    if (!TextUtils.isEmpty(item.landingUrl)) {
                        NullSafe.ifPresent(urlListener, u -> {
                            urlListener.accept(appendUserParams(item.landingUrl));
                        });
                    }
                    break;
                case 4://PopWeb
                    if (!TextUtils.isEmpty(item.landingUrl)) {
                        if (popup == null) {
                            popup = new AlmostFullScreenPop(context);
                        }
                        // The popup is only shown while the owning activity is still alive.
                        if (AppUtil.isActivityAlive(context)) {
                            popup.showAt(container, Gravity.BOTTOM, 0, 0, appendUserParams(item.landingUrl));
                        }
                    }
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Banner适配器
     * 在ViewPager中循环展示Banner视图；只有一个Banner时不循环。
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private int count;
        private List<View> views;

        public void setCount(int count) {
            this.count = count;
        }

        public void setViews(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A single banner reports one page, so it does not loop; any other count reports
            // Integer.MAX_VALUE, so the pager can scroll almost without end.
            return count == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (count == 0) {
                return null;
            }
            // Maps the endless position to a view: with 3 views, position 301 uses view 1.
            int p = count > 0 ? position % count : 0;
            if (views == null) {
                return null;
            }
            try {
                // The same view object serves many positions, and a View can have only one parent,
                // so it is detached before it is added again.
                container.removeView(views.get(p));
                container.addView((ImageView) views.get(p), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return views.get(p);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 在滑动后每次都会调用instantiateItem，因此不需要每次都销毁bitmap
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Banner页面的WebViewClient
     * 1. 页面加载完成后，按条件自动展开Web面板；
     * 2. SSL错误时询问用户是否继续；
     * 3. 所有链接在当前WebView中打开；
     */
    @NBSInstrumented
    private class MyWebViewClient extends NBSWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recording the URL when loading starts makes isBannerPage judge the page that is
            // loading now, including pages reached by links.
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Blank pages never trigger automatic opening.
            if ("about:blank".equals(url)) {
                super.onPageFinished(view, url);
                return;
            }
            // The panel opens by itself only for an existing current item of type 0 with status 1,
            // while the panel is hidden and not animating, and while bannerEnabled and
            // autoPlayEnabled are both true.
            if (hasBanner && (bannerList != null && !bannerList.isEmpty())
                    && ((currentPosition >= 0 && currentPosition < bannerList.size()) && bannerList.get(currentPosition) != null)
                    && autoPlayEnabled
                    && bannerList.get(currentPosition).status == 1
                    && !animating && hidden && bannerList.get(currentPosition).type == 0 && bannerEnabled) {
                // Setting status to 0 makes this happen once per item until requestBanners brings
                // a new list.
                bannerList.get(currentPosition).status = 0;
                showWebPanel();
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            Logger.d(TAG, "onReceivedSslError...");
            final DialogBuilder dialog = new DialogBuilder(context);
            String message = "SSL Certificate error.";
            // Picks a message for the known error kinds; any other kind keeps the generic text.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " The page will not be loaded.";

            dialog.setTitle("SSL Certificate Error");
            dialog.setMessage(message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons cancel the load, which matches the message saying the page will
                    // not be loaded.
                    handler.cancel();
                }
            });
            dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            dialog.create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 所有链接用当前webview打开
            view.loadUrl(url);
            // Returning true after loadUrl keeps every link inside this WebView. The new page then
            // fails isBannerPage if its host differs from bannerHost.
            return true;
        }
    }

    /**
     * WebChromeClient，只保留默认的进度处理
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Adds nothing beyond the default handling.
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 是否为Banner页面
     * Only a page on the host of the banner that was loaded, not one reached by a link, reads the
     * user's session and profile and may start the app's screens.
     */
    private boolean isBannerPage() {
        // Hosts are compared without regard to case, so a page on host h1 passes when bannerHost
        // is H1, while a link to host h2 fails. A null pageUrl or bannerHost, such as before any
        // type-0 banner has loaded, also fails.
        String host = pageUrl != null ? Uri.parse(pageUrl).getHost() : null;
        return host != null && host.equalsIgnoreCase(bannerHost);
    }
}
