/*
 * Parses a configuration reply into one AppConfigData held in config. A nonzero TagCode returns at
 * once and leaves config as it was. With code 0, five optional arrays (activityConfig,
 * gradeConfigs, medalConfigs, packageConfigs, paymentConfigs) become banner, channel, placeholder,
 * package and payment lists, and each item is read through readInt and readString, which tolerate
 * null objects and absent keys. The lists are then handed to a fresh AppConfigData. A reply with
 * no TagCode skips the arrays yet still gets a config of empty lists, and the parse returns -1.
 */
package app.payment.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.cfg.AppConfigData;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.payment.PaymentInfo;
import com.galmeto.kkcommon.payment.PaymentItem;
import com.galmeto.kkcommon.payment.PaymentPlaceholder;
import com.galmeto.kkcommon.payment.PaymentSummary;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ActivityConfigParser extends ResponseParser {

    /**
     * Replaced by parse on a reply with TagCode 0, or with no TagCode at all (then with empty
     * lists); a nonzero code or an exception before the build keeps the previous value, which is
     * null before the first such parse.
     */
    public AppConfigData config;

    @Override
    public long parse(String message) {
        ArrayList<BannerInfo> banners = new ArrayList<BannerInfo>();
        ArrayList<PaymentInfo> channels = new ArrayList<PaymentInfo>();
        ArrayList<PaymentSummary> goods = new ArrayList<PaymentSummary>();
        ArrayList<PaymentHelper> coupons = new ArrayList<PaymentHelper>();
        ArrayList<PaymentPlaceholder> itemses = new ArrayList<PaymentPlaceholder>();
        // Stays -1 when the reply has no TagCode, so that reply still ends in a freshly built
        // config but reports -1.
        long nTagCode = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(message);
            if (json.has("TagCode")) {    // have errcode return
                final String strErr = json.getString("TagCode");
                if (strErr != null) { // to get errcode
                    // Long.parseLong throws on a non-numeric code; the catch at the end turns that
                    // into -1 before any config is built.
                    nTagCode = Long.parseLong(strErr);
                }
                if (nTagCode != 0) {
                    return nTagCode;
                }

                if (json.has("activityConfig")) {
                    final JSONArray status = json.getJSONArray("activityConfig");

                    for (int i = 0; i < status.length(); i++) {
                        // The cast throws ClassCastException if an element is not an object, which
                        // aborts the whole parse into -1 rather than skipping that item.
                        JSONObject act = (JSONObject) status.get(i);
                        BannerInfo info = new BannerInfo();
                        info.activityId = readInt("activityId", act);
                        info.activityUrl = readString("activityURL", act);
                        readInt("isFirstCharge", act);
                        info.topUrl = readString("topURL", act);
                        banners.add(info);
                    }
                }

                if (json.has("gradeConfigs")) {
                    final JSONArray status = json.getJSONArray("gradeConfigs");

                    for (int i = 0; i < status.length(); i++) {
                        JSONObject channel = status.getJSONObject(i);

                        PaymentInfo channelItem = new PaymentInfo();
                        readInt("minGrade", channel);
                        readInt("maxGrade", channel);
                        channelItem.text = readString("gradeTip", channel);
                        // readString gives "" for an absent key, and the isEmpty check spares the
                        // replace in that case; line breaks in a tip become spaces, e.g. "Lv
                        // 1\nbonus" becomes "Lv 1 bonus".
                        if (!TextUtils.isEmpty(channelItem.text)) {
                            channelItem.text = channelItem.text.replace('\n', ' ');
                        }
                        readInt("rate", channel);
                        channels.add(channelItem);
                    }
                }

                if (json.has("medalConfigs")) {
                    final JSONArray status = json.getJSONArray("medalConfigs");


                    for (int i = 0; i < status.length(); i++) {
                        JSONObject channel = status.getJSONObject(i);
                        // One placeholder is added per medal entry, so the list's size follows the
                        // array's length.
                        PaymentPlaceholder channelItem = new PaymentPlaceholder();
                        readInt("minAmount", channel);
                        readInt("maxAmount", channel);
                        readString("medalTitle", channel);
                        readInt("medalLevel", channel);
                        readString("medalIcon", channel);
                        itemses.add(channelItem);
                    }
                }

                if (json.has("packageConfigs")) {
                    final JSONArray status = json.getJSONArray("packageConfigs");

                    for (int i = 0; i < status.length(); i++) {
                        JSONObject channel = status.getJSONObject(i);
                        PaymentSummary channelItem = new PaymentSummary();
                        // Of each package, only minAmount, packageId and packageWorth (as worth)
                        // are kept, each 0 when absent.
                        channelItem.minAmount = readInt("minAmount", channel);
                        readInt("maxAmount", channel);
                        channelItem.packageId = readInt("packageId", channel);
                        readString("packageNotice", channel);
                        channelItem.worth = readInt("packageWorth", channel);
                        // packageGiftList is optional; when present, each gift becomes a
                        // PaymentItem holding count, icon and unit, appended to this package's
                        // giftList in reply order.
                        if (channel.has("packageGiftList")) {
                            final JSONArray packages = channel.getJSONArray("packageGiftList");
                            for (int j = 0; j < packages.length(); j++) {
                                // getJSONObject throws JSONException on an element that is not an
                                // object, which ends the parse with -1.
                                JSONObject obj = packages.getJSONObject(j);
                                PaymentItem item = new PaymentItem();
                                readInt("giftId", obj);
                                item.count = readInt("giftCount", obj);
                                item.icon = readString("giftIcon", obj);
                                readString("giftName", obj);
                                readString("giftNotice", obj);
                                readInt("giftType", obj);
                                item.unit = readString("giftUnit", obj);
                                channelItem.giftList.add(item);
                            }
                        }
                        goods.add(channelItem);
                    }
                }

                if (json.has("paymentConfigs")) {
                    final JSONArray status = json.getJSONArray("paymentConfigs");

                    for (int i = 0; i < status.length(); i++) {
                        JSONObject payment = status.getJSONObject(i);
                        PaymentHelper paymentItem = new PaymentHelper();
                        // Only mode, name, rate and upLimit are kept; absent numbers become 0 and
                        // absent text "", so a sparse entry still yields a PaymentHelper.
                        paymentItem.mode = readInt("paymentMode", payment);
                        paymentItem.name = readString("paymentName", payment);
                        paymentItem.rate = readInt("paymentRate", payment);
                        readString("paymentTip", payment);
                        readInt("sortIndex", payment);
                        paymentItem.upLimit = readInt("upLimit", payment);
                        coupons.add(paymentItem);
                    }
                }
            }
            config = new AppConfigData();
            // The pairing of lists to adders is set here: banners to addRooms, grade entries to
            // addPaymentChannels, medal placeholders to addChargeItems, packages to addGoods and
            // payment entries to addCoupons. Keep it in step with the readers of AppConfigData.
            config.addRooms(banners);
            config.addPaymentChannels(channels);
            config.addChargeItems(itemses);
            config.addGoods(goods);
            config.addCoupons(coupons);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            nTagCode = -1L;
        }
        return nTagCode;
    }

    /**
     * Returns 0 for a null object, an absent key or a value getInt cannot read as an int, and logs
     * only the last case; e.g. "12" as text gives 12, because org.json converts numeric strings,
     * while "x" gives 0.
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
     * Returns "" for a null object, an absent key or any read failure; getString turns non-string
     * values into text, so the number 5 comes back as "5".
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
