/*
 * Info panel that, after BaseInfoPanel's own bind, makes a tap on base_roominfo_view call onCreate
 * on the presenter. The presenter arrives typed as PanelCallback2 but is cast to AbstractRoomPanel
 * in the handler, so it must be one or the tap throws ClassCastException. Layouts without that
 * view get no extra listener.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.AbstractRoomPanel;
import com.galmeto.meshow.room.overlay.PanelCallback2;
import com.galmeto.meshow.room.mvp.view.panel.base.BaseInfoPanel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class RoomInfoClickPanel extends BaseInfoPanel {


    @Override
    public void bind(View rootView , final PanelCallback2 presenter) {
        super.bind(rootView, presenter);
        View roomView = rootView.findViewById(R.id.base_roominfo_view);
        if (roomView != null) {
            roomView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    ((AbstractRoomPanel) presenter).onCreate();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
