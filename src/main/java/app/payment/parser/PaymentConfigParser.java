/*
 * Turns a payment-methods reply into paymentList, with one PaymentHelper per kept entry of the
 * paymentConfigs array. A nonzero TagCode returns at once. With code 0, each entry's mode, name,
 * rates, tip and limit are copied, often into several alias fields, a unit price is derived, and
 * an icon resource is picked by mode. The list is created once in the constructor and only
 * appended to, so parsing twice with one instance piles up entries.
 */
package app.payment.parser;

import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkfillmoney.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 获取支付.
 */
@NBSInstrumented
public class PaymentConfigParser extends ResponseParser {

    /**
     * Set non-null by the constructor and filled by parse in reply order, without the entries that
     * are skipped.
     */
    public ArrayList<PaymentHelper> paymentList;

    public PaymentConfigParser() {
        paymentList = new ArrayList<PaymentHelper>();
    }


    @Override
    public long parse(String message) {
        long nTagCode = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(message);
            if (json.has("TagCode")) {    // have errcode return
                final String strErr = json.getString("TagCode");
                if (strErr != null) { // to get errcode
                    // A non-numeric TagCode throws NumberFormatException, which the JSONException
                    // catch below does not cover, so it reaches the caller.
                    nTagCode = Long.parseLong(strErr);
                }
                if (nTagCode != 0) {
                    return nTagCode;
                }

                // Here paymentConfigs must be present: when it is absent, getJSONArray throws, the
                // catch logs it, and parse returns 0 with nothing added.
                final JSONArray status = json.getJSONArray("paymentConfigs");

                for (int i = 0; i < status.length(); i++) {
                    JSONObject payObj = status.getJSONObject(i);

                    PaymentHelper payment = new PaymentHelper();

                    // The pages read these values under several names (the list the type, tip and
                    // adjust, the goods page paymentType, coinRate, adjustRate, maxMoney and
                    // rateDivisor, the pay flows payType), so each is set under all of them.
                    payment.mode = payment.paymentMode = payment.paymentType = payment.payType = payment.type
                            = readInt("paymentMode", payObj);
                    payment.name = readString("paymentName", payObj);
                    payment.rate = payment.coinRate = readInt("paymentRate", payObj);
                    // e.g. paymentRate 100 with baseRate 1 gives unitPrice 100.0, and 1000 with 3
                    // gives about 333.33; an absent or zero baseRate makes unitPrice the raw rate
                    // rather than dividing by zero.
                    payment.baseRate = payment.rateBase = payment.rateDivisor = readInt("baseRate", payObj);
                    // The coins that one unit of the payment's money buys: the first-charge offer
                    // shows its amount times this.
                    payment.unitPrice = payment.baseRate != 0 ? (double) payment.rate / payment.baseRate : payment.rate;
                    payment.showRateAdjust = payment.adjust = payment.adjustRate = readInt("showRateAdjust", payObj);
                    payment.tip = readString("paymentTip", payObj);
                    readInt("sortIndex", payObj);
                    payment.upLimit = payment.maxMoney = readInt("upLimit", payObj);

                    // A mode with no case keeps whatever iconRes PaymentHelper starts with; mode
                    // 60 hits continue, which skips both the icon copy and the add, so such an
                    // entry never reaches paymentList.
                    switch (payment.mode) {
                        case 18:
                            payment.iconRes = R.drawable.kk_pay_google_wallet;
                            break;
                        case 10:
                            payment.iconRes = R.drawable.kk_pay_paypal;
                            break;
                        case 99:
                            payment.iconRes = R.drawable.kk_pay_nl;
                            break;
                        case 62:
                            payment.iconRes = R.drawable.kk_pay_paytm;
                            break;
                        case 63:
                            payment.iconRes = R.drawable.kk_pay_payoneer_icon;
                            break;
                        case 69:
                            payment.iconRes = R.drawable.kk_pay_debit_credit_card;
                            break;
                        case 65:
                            payment.iconRes = R.drawable.kk_paytm_upi_icon;
                            break;
                        case 80:
                            payment.iconRes = R.drawable.kk_pay_bkash;
                            break;
                        case 81:
                        // Modes 81 and 82 share one drawable by falling through.
                        case 82:
                            payment.iconRes = R.drawable.kk_pay_bangladesh;
                            break;
                        case 56:
                            payment.iconRes = R.drawable.kk_pay_easypisa;
                            break;
                        case 57:
                            payment.iconRes = R.drawable.kk_pay_jazzcash;
                            break;
                        case 55:
                            payment.iconRes = R.drawable.kk_pay_mpesa;
                            break;
                        case 64:
                            payment.iconRes = R.drawable.kk_pay_upi_icon;
                            break;
                        case 94:
                            payment.iconRes = R.drawable.kk_pay_unipin;
                            break;
                        case 95:
                            payment.iconRes = R.drawable.kk_pay_coda;
                            break;
                        case 96:
                            payment.iconRes = R.drawable.kk_pay_qpay;
                            break;
                        case 60: // skip paytm
                            continue;
                        default:
                            break;
                    }
                    // icon mirrors iconRes, so code reading either field gets the same drawable.
                    payment.icon = payment.iconRes;
                    paymentList.add(payment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nTagCode;
    }

    /**
     * Returns 0 for a null object, an absent key or an unreadable value, logging only the last
     * case; e.g. a JSON 2.9 reads as 2, since getInt truncates.
     */
    protected int readInt(String key, JSONObject jobj) {
        if (jobj == null)
            return 0;
        else {
            int value = 0;
            if (jobj.has(key))
                try {
                    value = jobj.getInt(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return value;
        }
    }


    /**
     * Returns "" for a null object, an absent key or any read failure; non-string values come back
     * as their text.
     */
    protected String readString(String key, JSONObject jobj) {
        if (jobj == null) {
            return "";
        } else {
            String value = "";
            if (jobj.has(key)) {
                try {
                    value = jobj.getString(key);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
            return value;
        }
    }

}
