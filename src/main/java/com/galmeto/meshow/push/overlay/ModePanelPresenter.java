/*
 * Specialises the async panel presenter for a FansInfoPanel; the base constructor calls
 * createPanel once, so each presenter owns one freshly built panel.
 */
package com.galmeto.meshow.push.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.push.roominfo.FansInfoPanel;

public class ModePanelPresenter extends AsyncPanelPresenter<FansInfoPanel> {


    public ModePanelPresenter(View view, DismissListener dismissListener, Context context) {
        super(view, dismissListener, context);
    }



    @Override
    protected FansInfoPanel createPanel() {
        return new FansInfoPanel();
    }

}
