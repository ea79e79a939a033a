package com.galmeto.fillmoney;

import android.widget.PopupWindow;

/**
 * A pop-up that a pay flow shows over its page; the flow closes it with its other dialogs
 * (BasePayFlow.dismissAllDialogs).
 */
public class PaymentPopup extends PopupWindow {
}
