/*
 * Builds a round avatar with an optional gender-coloured ring, a border and a badge icon, all
 * inflated from one layout. setAvatarBg picks the border mode: type 1 loads a static image, type 2
 * plays a looping SVGA animation, and any other value clears the border. The animated border is
 * parsed from its URL in the background and cached together with the hash of that URL.
 * onAttachedToWindow and setAvatarBg start playback, and onDetachedFromWindow stops it, so the
 * border plays only while the view is on screen. The constructor reads the styled attributes
 * before inflating, because initViews sizes the badge from them.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.noober.background.drawable.DrawableCreator;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.paytm.pgsdk.PaytmLog;

import java.net.MalformedURLException;
import java.net.URL;

public class CommonAvatarView extends ConstraintLayout {
	private static final String TAG = CommonAvatarView.class.getSimpleName();
	private CircleImageView avatarImg;
	private ImageView circleView;
	private ImageView bgView;
	private SVGAImageView svgaView;
	private ImageView siteAdminView;

	private int siteAdminWidth;
	private int siteAdminHeight;
	private int siteAdminRightMargin;
	private int siteAdminBottomMargin;

	private Context context;
	/**
	 * Set from the showCircle attribute, which defaults to false; while it is false updateCircle
	 * never shows the ring.
	 */
	private boolean needShowCircle;
	/**
	 * Stroke width of the ring in pixels; it defaults to 3dp converted with AppUtil.dpToPx.
	 */
	private int circleWidth;

	/**
	 * URL of the animated border to play. It is null whenever the border is static or cleared, so
	 * startPlay then returns early.
	 */
	private String borderUrl;
	/**
	 * Last type passed to setAvatarBg; startPlay plays only when it is 2.
	 */
	private int borderType;
	/**
	 * Hash code of the URL that parsedDrawable was built from. The parse callback writes it and
	 * startPlay reads it to decide whether a new parse is needed.
	 */
	private volatile int currentParsedCode;
	/**
	 * Parsed animation kept across detach and reattach, so returning to the window replays it
	 * without parsing again.
	 */
	private SVGADrawable parsedDrawable;
	private SVGAParser svgaParser;

	public CommonAvatarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews() {
		if (context == null) {
			return;
		}
		LayoutInflater.from(context)
				.inflate(R.layout.kk_common_avatar_view, this, true);
		avatarImg = (CircleImageView) findViewById(R.id.kk_common_avatar_img);
		circleView = findViewById(R.id.kk_common_avatar_circle);
		bgView = findViewById(R.id.kk_common_avatar_bg);
		svgaView = findViewById(R.id.kk_common_avatar_svga_bg);
		// With loops set to 0 the SVGA player repeats the animation without end.
		svgaView.setLoops(0);
		siteAdminView = (ImageView) findViewById(R.id.kk_common_avatar__site_admin);
		// The badge size is overridden only when both dimensions are positive, and each margin
		// only when it is positive. For example, a 20dp by 20dp badge with no margin attributes
		// keeps the layout's margins.
		if (siteAdminWidth > 0 && siteAdminHeight > 0) {
			LayoutParams layoutParams = (LayoutParams) siteAdminView.getLayoutParams();
			layoutParams.width = siteAdminWidth;
			layoutParams.height = siteAdminHeight;
			if (siteAdminRightMargin > 0) {
				layoutParams.rightMargin = siteAdminRightMargin;
			}
			if (siteAdminBottomMargin > 0) {
				layoutParams.bottomMargin = siteAdminBottomMargin;
			}
			siteAdminView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * The ring appears only when visible is true and the showCircle attribute is on; in every
	 * other case it is hidden. Gender 0 draws the kk_D9298B colour and any other value kk_2abdff.
	 * A new oval stroke drawable is built on each call.
	 */
	private void updateCircle(int gender, boolean visible) {
		PaytmLog.debug(TAG, "setCircleVisible gender = " + gender + " visible = " + visible + " mNeedShowCircle = " + needShowCircle);
		if (visible) {
			if (needShowCircle) {
				int color = gender == 0 ? R.color.kk_D9298B : R.color.kk_2abdff;
				Drawable drawable = new com.noober.background.drawable.DrawableCreator.Builder()
						.setStrokeWidth(circleWidth)
						.setStrokeColor(ResourceUtil.getColor(color))
						.setShape(DrawableCreator.Shape.Oval)
						.build();
				circleView.setImageDrawable(drawable);
				circleView.setVisibility(VISIBLE);
			} else {
				circleView.setVisibility(GONE);
			}
		} else {
			circleView.setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the animated border that stopPlay cleared on detach. Because currentParsedCode
		// still matches, the cached drawable is reused and no new parse starts.
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopPlay();
	}

	private void startPlay() {
		PaytmLog.debug(TAG, "startPlay mAvatarBorderType = " + borderType + " mAvatarBorderUrl = " + borderUrl + " isAttachedToWindow() = " + isAttachedToWindow());
		// Nothing plays unless the type is 2, the URL is non-empty and the view is attached. A
		// call made while detached therefore waits for onAttachedToWindow.
		if (borderType != 2 || TextUtils.isEmpty(borderUrl) || !isAttachedToWindow()) {
			return;
		}
		try {
			// A match on the URL hash reuses the cached drawable. The isAnimating check keeps
			// repeated calls from restarting an animation that is already running.
			if (currentParsedCode == borderUrl.hashCode() && parsedDrawable != null) {
				PaytmLog.debug(TAG, "startPlay has parsed");
				if (!svgaView.isAnimating()) {
					svgaView.setImageDrawable(parsedDrawable);
					svgaView.startAnimation();
				}
			} else {
				PaytmLog.debug(TAG, "startPlay not parsed and parse now");
				// new URL throws MalformedURLException for a malformed string; it is caught below
				// and only printed, so no border appears.
				svgaParser.decodeFromURL(new URL(borderUrl),
						new AvatarParseCallback(borderUrl) {
							@Override
							public void onComplete(SVGAVideoEntity videoItem) {
								// The hash comes from the callback's own URL, not from borderUrl.
								// A late result for an older URL is cached under that URL, and the
								// check that follows keeps it off screen.
								currentParsedCode = getUrl().hashCode();
								parsedDrawable = new SVGADrawable(videoItem);
								PaytmLog.debug(TAG, "startPlay parse onComplete mCurrentParsedCode = " + currentParsedCode + " isAttachedToWindow() = " + isAttachedToWindow() + " mAvatarBorderUrl = " + borderUrl);
								// The result is applied only while the view is still attached and
								// borderUrl still matches the parsed URL; otherwise it is kept for
								// a later startPlay.
								if (isAttachedToWindow() && !TextUtils.isEmpty(borderUrl) && currentParsedCode == borderUrl.hashCode()) {
									PaytmLog.debug(TAG, "startPlay onComplete call startAnimation");
									svgaView.setImageDrawable(parsedDrawable);
									svgaView.startAnimation();
								}
							}
						});
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The drawable is cleared so that nothing is drawn, but parsedDrawable stays cached for the
	 * next startPlay.
	 */
	private void stopPlay() {
		PaytmLog.debug(TAG, "stopPlay");
		if (svgaView != null) {
			if (svgaView.isAnimating()) {
				svgaView.stopAnimation();
			}
			svgaView.setImageDrawable(null);
		}
	}

	public CircleImageView getAvatarCImg() {
		return avatarImg;
	}

	/**
	 * Each avatar setter loads the image first and then shows the ring for the given gender;
	 * before inflation it returns without doing anything.
	 */
	public void setAvatarRes(int gender, @DrawableRes int drawableId) {
		PaytmLog.debug(TAG, "setAvatar drawableId = " + drawableId + " mAvatarCImg = " + avatarImg);
		if (null == avatarImg) {
			return;
		}
		avatarImg.setImageResource(drawableId);
		updateCircle(gender, true);
	}

	public void setAvatarWithWide(int sex, int wide, String avatarurl) {
		PaytmLog.debug(TAG, "setAvatar gender = " + sex + " wide = " + wide + " avatarUrl = " + avatarurl + " mAvatarCImg = " + avatarImg);
		if (null == avatarImg) {
			return;
		}
		// Loading goes through AvatarImageLoader with the application context, passing gender and
		// width along with the URL.
		AvatarImageLoader.loadGenderAvatar(AppUtil.getAppContext(), sex, wide, avatarurl, avatarImg);
		updateCircle(sex, true);
	}

	public void setAvatarUrl(int sex, String avatarurl) {
		PaytmLog.debug(TAG, "setAvatar gender = " + sex + " avatarUrl = " + avatarurl + " mAvatarCImg = " + avatarImg);
		if (null == avatarImg) {
			return;
		}
		AvatarImageLoader.loadAvatar(AppUtil.getAppContext(), avatarurl, avatarImg);
		updateCircle(sex, true);
	}

	/**
	 * borderType is assigned before the URL check, so for types 1 and 2 an empty URL changes only
	 * that field and leaves the views as they were. Types 1 and 2 hide the ring; the clearing
	 * branch leaves the ring untouched.
	 */
	public void setAvatarBg(int gender, int avatarBorderType, String avatarBorderUrl) {
		PaytmLog.debug(TAG, "setAvatarBg gender = " + gender + " avatarBorderType = " + avatarBorderType + " avatarBorderUrl = " + avatarBorderUrl + " mAvatarBgImg = " + bgView);
		if (null == bgView || null == svgaView || null == circleView) {
			return;
		}
		borderType = avatarBorderType;
		if (avatarBorderType == 1) {
			if (TextUtils.isEmpty(avatarBorderUrl)) {
				return;
			}
			updateCircle(gender, false);
			AvatarImageLoader.loadBorder(AppUtil.getAppContext(), avatarBorderUrl, bgView);
			bgView.setVisibility(View.VISIBLE);
			// The animation is stopped and hidden because the static image replaces it.
			stopPlay();
			svgaView.setVisibility(View.GONE);
			// Cleared so that a later attach does not restart the animation.
			borderUrl = null;
		} else if (avatarBorderType == 2) {
			if (TextUtils.isEmpty(avatarBorderUrl)) {
				return;
			}
			updateCircle(gender, false);
			// Must be stored before startPlay, which reads the field rather than taking a
			// parameter.
			borderUrl = avatarBorderUrl;
			bgView.setVisibility(View.GONE);
			svgaView.setVisibility(View.VISIBLE);
			startPlay();
		} else {
			// Clears both border kinds. setAvatarFrame calls updateCircle afterwards to bring back
			// the ring.
			stopPlay();
			borderUrl = null;
			bgView.setImageDrawable(null);
			bgView.setVisibility(View.GONE);
			svgaView.setVisibility(View.GONE);
		}
	}

	public void setSiteAdmin(int siteAdmin, View.OnClickListener clickListener) {
		PaytmLog.debug(TAG, "setSiteAdmin siteAdmin = " + siteAdmin
				+ " clickListener = " + clickListener
				+ " mSiteAdminImg = " + siteAdminView);
		if (siteAdminView == null) {
			return;
		}
		// Codes 4, 7, 8 and 9 load the official icon, 5 the agency icon and 11 the agency
		// assistant icon; any other value hides the badge.
		switch (siteAdmin) {
			case 4:
				siteAdminView.setVisibility(View.VISIBLE);
				ImageLoader.with(AppUtil.getAppContext()).asDrawable()
						.load(R.drawable.kk_room_offical_icon_big)
						.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
						.into(siteAdminView);
				break;

			case 5:
				siteAdminView.setVisibility(View.VISIBLE);
				ImageLoader.with(AppUtil.getAppContext()).asDrawable()
						.load(R.drawable.kk_room_agency_icon_big)
						.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
						.into(siteAdminView);
				break;

			case 7:
			case 8:
			case 9:
				siteAdminView.setVisibility(View.VISIBLE);
				ImageLoader.with(AppUtil.getAppContext()).asDrawable()
						.load(R.drawable.kk_room_offical_icon_big)
						.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
						.into(siteAdminView);
				break;
			case 11:
				siteAdminView.setVisibility(VISIBLE);
				ImageLoader.with(AppUtil.getAppContext()).load(R.drawable.kk_agency_assistant_icon_big)
						.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
						.into(siteAdminView);
				break;
			default:
				siteAdminView.setVisibility(View.GONE);
				break;
		}
		// The listener is set in every case, including the hidden one, so passing null removes an
		// earlier listener.
		siteAdminView.setOnClickListener(clickListener);
	}

	/** Loads the avatar at the given width, as setAvatarWithWide does. */
	public void loadAvatar(int gender, int wide, String avatarUrl) {
		setAvatarWithWide(gender, wide, avatarUrl);
	}

	/**
	 * Shows the animated pendant when there is one, else the frame image; with neither, no border
	 * and the gender ring.
	 */
	public void setAvatarFrame(int gender, String frameUrl, String pendantUrl) {
		if (!TextUtils.isEmpty(pendantUrl)) {
			setAvatarBg(gender, 2, pendantUrl);
		} else if (!TextUtils.isEmpty(frameUrl)) {
			setAvatarBg(gender, 1, frameUrl);
		} else {
			setAvatarBg(gender, 0, null);
			updateCircle(gender, true);
		}
	}

	/**
	 * A seat's level shows as the level's frame around the avatar (AvatarImageLoader.loadLevelBadge);
	 * a level below the first band has none and shows the gender ring. One set of level frames
	 * exists, so levelType picks nothing here.
	 */
	public void setLevelInfo(int gender, int level, int levelType) {
		if (null == bgView || null == svgaView || null == circleView) {
			return;
		}
		// Stops and forgets any animated border so that a reattach does not bring it back over the
		// level frame.
		stopPlay();
		svgaView.setVisibility(View.GONE);
		borderUrl = null;
		// The level frame is loaded into bgView even when the check below hides it.
		AvatarImageLoader.loadLevelBadge(context, level, bgView);
		// For example, if amountOptions[0] were 10, level 9 would hide the frame and show the
		// ring, while level 10 would show the frame and hide the ring.
		boolean framed = level >= AppEnvironment.amountOptions[0];
		bgView.setVisibility(framed ? View.VISIBLE : View.GONE);
		updateCircle(gender, !framed);
	}

	/** A seat's headwear shows as the avatar's frame; an id of 0 shows none. */
	public void setHeadwear(int gender, String headwear, long headwearId) {
		// Any id that is not above 0 passes a null frame, which falls through to the no-border
		// branch with the ring.
		setAvatarFrame(gender, headwearId > 0 ? headwear : null, null);
	}

	/** An official account shows the official badge, which runs clickListener; others show none. */
	public void setOfficialBadge(String officialAccount, View.OnClickListener clickListener) {
		if (TextUtils.isEmpty(officialAccount)) {
			// Code 0 reaches the default case, which hides the badge and removes its listener.
			setSiteAdmin(0, null);
		} else {
			setSiteAdmin(4, clickListener);
		}
	}

	public CommonAvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// One parser is created per view and reused for every border URL.
		svgaParser = new SVGAParser(context);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CommonAvatarView,
				0, 0);
		try {
			needShowCircle = a.getBoolean(R.styleable.CommonAvatarView_showCircle, false);
			siteAdminWidth = a.getDimensionPixelSize(R.styleable.CommonAvatarView_siteAdminWidth, 0);
			siteAdminHeight = a.getDimensionPixelSize(R.styleable.CommonAvatarView_siteAdminHeight, 0);
			siteAdminRightMargin = a.getDimensionPixelSize(R.styleable.CommonAvatarView_siteAdminRightMargin, 0);
			siteAdminBottomMargin = a.getDimensionPixelSize(R.styleable.CommonAvatarView_siteAdminBottomMargin, 0);
			circleWidth = a.getDimensionPixelSize(R.styleable.CommonAvatarView_circleWidth, AppUtil.dpToPx(3));
		} finally {
			// Recycled in finally so the TypedArray is released even if reading an attribute
			// throws.
			a.recycle();
		}
		// Must come after the attribute reads, because initViews sizes the badge from those
		// fields.
		initViews();
	}

	/**
	 * Carries the URL that a parse was started for, so onComplete can compare it with the current
	 * borderUrl. A failed parse is only logged and leaves the animated border empty.
	 */
	private static abstract class AvatarParseCallback implements SVGAParser.ParseCompletion {
		private String url;

		public AvatarParseCallback(String url) {
			this.url = url;
		}

		@Override
		public void onError() {
			PaytmLog.debug(TAG, "Parse error");
		}

		public String getUrl() {
			return url;
		}
	}
}
