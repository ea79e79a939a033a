package upi.sdk.core.callback;

/**
 * Stand-in for the UPI payment SDK's error kinds (a payment service, not served here). The
 * stand-in only ever reports that no UPI app can take the payment.
 */
public enum UpiPayError {
    NO_UPI_APP
}
