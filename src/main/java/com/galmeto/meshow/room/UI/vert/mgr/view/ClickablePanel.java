/*
 * Exit panel for a menu-driven room: after the base bindings, a tap on base_roominfo_view calls
 * the listener's onMenuClose. The base bind runs first because it stores the rootView and
 * presenter that exitRoom and the guide overlay depend on. A layout without base_roominfo_view
 * keeps only the base buttons.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.fragment2.ProgramRoomFragment.MenuActionListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ClickablePanel extends BaseExitPanel<MenuActionListener> {

    @Override
    public void bind(View rootView, final MenuActionListener listener) {
        super.bind(rootView, listener);
        View roomView = rootView.findViewById(R.id.base_roominfo_view);
        if (roomView != null) {
            roomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    listener.onMenuClose();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
