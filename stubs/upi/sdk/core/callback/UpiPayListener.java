package upi.sdk.core.callback;

/**
 * Stand-in for the UPI payment SDK's listener (a payment service, not served here): the UPI app
 * came back (onComplete; the payment's result is asked of the server), or the payment could not
 * start.
 */
public interface UpiPayListener {
    void onComplete();

    void onError(UpiPayError error, String message);
}
