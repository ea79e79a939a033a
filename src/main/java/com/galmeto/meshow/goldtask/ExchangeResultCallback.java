/*
 * Handles the server reply to a prop exchange started from a PropAdapter row. It shows a toast
 * through the adapter's context and, on success, broadcasts the new gold balance.
 */
package com.galmeto.meshow.goldtask;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.parser.GoldCoinParser2;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

class ExchangeResultCallback implements Callback2<GoldCoinParser2> {

    final PropAdapter adapter;

    ExchangeResultCallback(PropAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResult2(GoldCoinParser2 response) throws Exception {
        if (response.isSuccess()) {
            AppUtil.showToastByResId(adapter.context, R.string.kk_Exchange_tip);
            // GoldTaskPop listens for message type 257 and reads the coin count from the message's
            // string parameter.
            EventManager.getInstance().dispatch(new AppMessage(257, 0, 0, response.getGoldCoin(), null, null));
        } else {
            // Only this one code selects the insufficient-balance toast; any other failure code
            // falls back to the generic failure toast.
            if (response.getCode() == 5103010904l) {
                AppUtil.showToastByResId(adapter.context, R.string.kk_Exchange_insufficient);
            } else {
                AppUtil.showToastByResId(adapter.context, R.string.kk_Exchange_fail);
            }
        }
    }
}
