/*
 * Callback contract for a cash-bag request: details arrive, an error message is reported, or the
 * view closes.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.CashBagDetailBean;

public interface CashBagListener {

    void onCashBagDetail(CashBagDetailBean detailBean);

    void onError(String msg);

    void onClose();
}
