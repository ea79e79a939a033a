/*
 * Drives the PK matching button: it sets the button's visibility and label and reports clicks to a
 * listener. On each click the listener gets the state most recently passed to updateState.
 * showInviting and showMatching change only visibility and label; they leave that state as it was,
 * so a click after them still reports the earlier state, or null if updateState was never called.
 */
package com.galmeto.meshow.push.bottombar;

import android.view.View;
import android.widget.Button;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.push.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PkMatchingButtonManager {

    private HappyPkManager.MatchingState pendingState;

    private Button button;
    private PkMatchingListener listener;

    public interface PkMatchingListener {

        void onMatchingClick(HappyPkManager.MatchingState state);
    }

    public PkMatchingButtonManager(View base, PkMatchingListener listener) {
        button = base.findViewById(R.id.happy_pk_matching_btn);
        this.listener = listener;
        // The instrumentation enter and exit calls bracket the listener call, so the tracked
        // action covers the whole click handling.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(PkMatchingButtonManager.this.listener != null) {
                    PkMatchingButtonManager.this.listener.onMatchingClick(pendingState);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void showInviting(boolean b) {
        if (button == null) {
            return;
        }
        button.setVisibility(b ? View.VISIBLE : View.GONE);
        button.setText(AppUtil.getResStringApp(R.string.kk_happy_pk_inviting));

    }

    public void showMatching(boolean b) {
        if (button == null) {
            return;
        }
        button.setVisibility(b ? View.VISIBLE : View.GONE);
        button.setText(AppUtil.getResStringApp(R.string.kk_happy_pk_matching));
    }

    /**
     * Stores the state even when it is null. Only waiting_opponent and waiting_pk_start change the
     * label; any other state keeps whatever text was shown before.
     */
    public void updateState(boolean b, HappyPkManager.MatchingState matchingState) {
        Logger.logDebug("PKMatchingBtnManager", "setVisible visible = " + b + " matchingState = " + matchingState);
        if (button==null){
            return;
        }
        button.setVisibility(b ? View.VISIBLE : View.GONE);
        pendingState = matchingState;
        if (matchingState != null) {
            if (matchingState == HappyPkManager.MatchingState.waiting_opponent) {
                button.setText(AppUtil.getResStringApp(R.string.kk_meshow_three_pk_waiting_opponent));
            }else if (matchingState == HappyPkManager.MatchingState.waiting_pk_start) {
                button.setText(AppUtil.getResStringApp(R.string.kk_meshow_three_pk_waiting_start));
            }
        }
    }

}
