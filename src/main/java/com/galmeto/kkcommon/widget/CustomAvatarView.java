/*
 * Avatar made of a circular image, a background image and a badge, inflated from one layout.
 * Drawing of the circle's own background is turned off at start and can be switched back on with
 * setDrawBackground. setSiteAdmin picks the badge icon from a code.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.ImageLoader;

public class CustomAvatarView extends FrameLayout {
	private Context context;
	private View rootView;
	private CircleImageView avatarImg;
	private ImageView bgImg;
	private ImageView siteAdminImg;

	private int avatarWide;

	public CustomAvatarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomAvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		if (context == null) {
			return;
		}
		LayoutInflater.from(context)
				.inflate(R.layout.kk_custom_avatar_view, this, true);
		rootView = findViewById(R.id.kk_custom_avatar_rootview);
		avatarImg = (CircleImageView) findViewById(R.id.kk_custom_avatar_img);
		// Background drawing starts off; setDrawBackground(true) turns it back on.
		avatarImg.setDrawBackground(false);
		bgImg = (ImageView) findViewById(R.id.kk_custom_avatar_bg);
		siteAdminImg = (ImageView) findViewById(R.id.kk_profile_site_admin);
	}

	public int getAvatarWide() {
		return avatarWide;
	}

	public void setDrawBackground(boolean drawBackground) {
		if (null == avatarImg) {
			return;
		}
		avatarImg.setDrawBackground(drawBackground);
	}

	/**
	 * Codes 4, 7, 8 and 9 show the official icon, 5 the agency icon, and any other value hides the
	 * badge. Unlike CommonAvatarView, no click listener is set and code 11 shows nothing.
	 */
	public void setSiteAdmin(int siteAdmin) {
		if (context == null || siteAdminImg == null) {
			return;
		}
		switch (siteAdmin) {
			case 4:
			case 7:
			case 8:
			case 9:
				loadIcon(R.drawable.kk_room_offical_icon_big,siteAdminImg);
				break;

			case 5:
				loadIcon(R.drawable.kk_room_agency_icon_big,siteAdminImg);
				break;

			default:
				siteAdminImg.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * The badge is made visible before loading starts, and the image is loaded with the view's
	 * context using full disk caching.
	 */
	private void loadIcon(int drawable, ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		ImageLoader.with(context).asDrawable()
				.load(drawable)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
				.into(imageView);
	}


}
