/*
 * Shows and hides a loading layer inside a room's root view during an actor change. The
 * constructor looks up the layer, its background image and its tip text once.
 * showActorChangeLoading loads or clears the background, sets the tip, then makes the layer
 * visible; hideActorChangeLoading sets it back to GONE. destroy only drops the context, which
 * showActorChangeLoading needs, so it must not be called after destroy.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

public class ActorChangeLoadingManager extends BaseRoomView implements RoomEventView.LifecycleListener, ActorChangeLoader {

    protected Context context;
    protected View rootView;
    protected View loadingLayer;
    protected ImageView loadingBg;
    protected TextView loadingTip;


    public ActorChangeLoadingManager(Context mContext, View rootView) {
        this.rootView=rootView;
        this.context = mContext;
        // The background and tip are searched only under the layer, so if the layer id is missing
        // from rootView the next line throws.
        this.loadingLayer = rootView.findViewById(R.id.meshow_program_actor_change_loading_layer);
        this.loadingBg = loadingLayer.findViewById(R.id.meshow_program_actor_change_loading_bg);
        this.loadingTip = loadingLayer.findViewById(R.id.meshow_program_actor_change_loading_tip);
    }

    public void hideActorChangeLoading() {
        Logger.logDebug("TEST", "RoundRoomActChangeLoadingManager     *****   hideActorChangeLoading");
        // Only a visible layer is changed; an INVISIBLE layer stays as it is.
        if (loadingLayer != null && loadingLayer.getVisibility() == View.VISIBLE) {
            loadingLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRoomChanged(LiveRoomInfo osliveRoomInfo) {

    }

    @Override
    public void destroy() {
        context = null;
    }

    public void showActorChangeLoading(String url, String nickName) {
        Logger.logDebug("TEST", "RoundRoomActChangeLoadingManager     *****   showActorChangeLoading ****  url = " + url + " **** nickName = " + nickName);
        if (loadingBg != null) {
            // A null or empty URL sets a transparent drawable, so the previous image does not stay
            // behind the tip.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.with(context.getApplicationContext()).load(url).into(loadingBg);
            } else {
                loadingBg.setImageDrawable(context.getResources().getDrawable(android.R.color.transparent));
            }
        }
        // A null or empty nickname leaves the previous tip text in place.
        if (loadingTip != null && !TextUtils.isEmpty(nickName)) {
            loadingTip.setText(context.getResources().getString(R.string.kk_meshow_prog_act_change_loading_tip, nickName));
        }
        if (loadingLayer != null) {
            loadingLayer.setVisibility(View.VISIBLE);
        }
    }
}
