package com.galmeto.meshow.push.overlay;

import android.content.Context;
import android.view.View;

public class ModePanelPresenter extends AsyncPanelPresenter<SpeedPanelContracts.FansInfoPanel> {


    public ModePanelPresenter(View view, DismissListener dismissListener, Context context) {
        super(view, dismissListener, context);
    }



    @Override
    protected SpeedPanelContracts.FansInfoPanel createPanel() {
        return new SpeedPanelContracts.FansInfoPanel();
    }

}
