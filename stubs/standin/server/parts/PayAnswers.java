package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * pay, from the seed's "pay" object. The top-up page asks whether the user topped up before
 * (ConfigRequest), for the gift packages the user may still get (RoomConfigRequest, "packages" per
 * user), the top-up banners (GetPayBannerReq, "banners"), the payments of the user's region
 * (PaymentInfoRequest, "payments", each shown everywhere or only in the countries of its "areas";
 * a city's country is its parent in the app's city list, assets/kktv/city_new.dat)
 * and the channels of a payment service (the Unipin requests, "channels" per payment mode). A
 * value of the app's configuration by key (KkApiClient's config lookups, such as the hot cities of
 * the top-up page) comes from the seed's "configByKey". The package page reads the package
 * configs (PaymentMethodListRequest, "packageConfigs"), the record page the user's top-ups
 * (ChargeRecordRequest, "records" per user, each "daysAgo" days old), and the pay flows the user's
 * first-top-up package (AccountRequest, "firstRecharge" per user) and balance (PaymentRecordRequest).
 * Whether the user topped up (10005036, the room's first-charge button) comes from the records;
 * the room's first-charge offers (GetFirstChargeConfigReq, 10003036 chosen) from "firstChargeOffers".
 * The cash-out page's Payoneer requests read the seed's "payoneer" (its users' exchange password,
 * accounts and cash-out "records"; KkApiClient.getPayoutRecords lists the records, 51020216).
 * <p>
 * An order (OrderSubmitRequest) is kept unpaid; its page is a page of this server, and the Paytm
 * and UPI services are told its payee. No request pays an order: only a test's own call to
 * {@link #pay} does, which adds the order's coins to the user's money and to the user's records.
 */
public class PayAnswers implements Routes.Answers {

    static final int RECHARGED_USER = 51020310;
    static final int WHETHER_RECHARGED = 10005036;
    static final int FIRST_CHARGE_OFFERS = 10003036;
    static final int PACKAGES = 50010014;
    static final int PAY_BANNERS = 10005090;
    static final int PAYMENTS = 10005072;
    static final int CHANNELS = 10005082;
    static final int CONFIG_BY_KEY = 50001101;
    static final int PACKAGE_CONFIGS = 10011001;
    static final int RECORDS = 10005005;
    static final int FIRST_RECHARGE = 20010013;
    static final int BALANCE = 10005030;
    static final int ORDER = 10005901;
    static final int CONFIRM_ORDER = 10005902;

    static final int WITHDRAW_WHITE_LIST = 51020217;
    static final int PASSWORD_AND_ACCOUNT = 51020213;
    static final int SET_PASSWORD = 51020214;
    static final int VERIFY_PASSWORD = 51020218;
    static final int WITHDRAW_ACCOUNTS = 51020211;
    static final int REGISTER_PAYONEER = 51020212;
    static final int PAYOUT = 52020215;
    static final int PAYOUT_RECORDS = 51020216;

    /** ErrTag of a payout with a wrong exchange password, or beyond the user's gems. */
    static final long WRONG_PASSWORD = 5102021802L;
    static final long NOT_ENOUGH_GEMS = 5102021803L;
    /** Wrong exchange passwords in a row that lock the password, and for how long (seconds). */
    static final int WRONG_PASSWORDS_TO_LOCK = 5;
    static final long LOCK_SECONDS = 1800;

    /** ErrTag for a config key the server does not hold. */
    static final long NO_SUCH_KEY = 50001199L;
    /** ErrTag for an order that was not paid, or that is not there. */
    static final long NOT_PAID = 5040104L;
    /** Records on one page of the record list. */
    static final int RECORDS_PER_PAGE = 10;

    /** The orders made, per store, by order id. */
    private static final Map<Store, Map<String, JsonObject>> ORDERS = new WeakHashMap<>();
    /** The Payoneer side of each user, per store: exchange password, accounts, wrong tries, lock end. */
    private static final Map<Store, Map<Long, JsonObject>> PAYONEER = new WeakHashMap<>();
    /** The top-ups paid here, per store and user, newest first, before the seed's records. */
    private static final Map<Store, Map<Long, List<JsonObject>>> PAID = new WeakHashMap<>();

    @Override
    public void register(Routes routes) {
        routes.func(RECHARGED_USER, PayAnswers::rechargedUser);
        routes.func(WHETHER_RECHARGED, PayAnswers::whetherRecharged);
        routes.func(FIRST_CHARGE_OFFERS, PayAnswers::firstChargeOffers);
        routes.func(PACKAGES, PayAnswers::packages);
        routes.func(PAY_BANNERS, PayAnswers::banners);
        routes.func(PAYMENTS, PayAnswers::payments);
        routes.func(CHANNELS, PayAnswers::channels);
        routes.func(CONFIG_BY_KEY, PayAnswers::configByKey);
        routes.func(PACKAGE_CONFIGS, PayAnswers::packageConfigs);
        routes.func(RECORDS, PayAnswers::records);
        routes.func(FIRST_RECHARGE, PayAnswers::firstRecharge);
        routes.func(BALANCE, PayAnswers::balance);
        routes.func(ORDER, PayAnswers::order);
        routes.func(CONFIRM_ORDER, PayAnswers::confirmOrder);
        routes.func(WITHDRAW_WHITE_LIST, PayAnswers::withdrawWhiteList);
        routes.func(PASSWORD_AND_ACCOUNT, PayAnswers::passwordAndAccount);
        routes.func(SET_PASSWORD, PayAnswers::setPassword);
        routes.func(VERIFY_PASSWORD, PayAnswers::verifyPassword);
        routes.func(WITHDRAW_ACCOUNTS, PayAnswers::withdrawAccounts);
        routes.func(REGISTER_PAYONEER, PayAnswers::registerPayoneer);
        routes.func(PAYOUT, PayAnswers::payout);
        routes.func(PAYOUT_RECORDS, PayAnswers::payoutRecords);
        routes.path("/api/v1/paytm/init", PayAnswers::paytmOrder);
        routes.path("/api/v1/paytmupi/init", PayAnswers::upiPayee);
    }

    private static JsonObject seedPay(Store store) {
        return store.seed.has("pay") ? store.seed.getAsJsonObject("pay") : new JsonObject();
    }

    /** The seed's "pay" list or object under key, for the user when perUser. */
    private static JsonElement seedOf(Store store, String key, long userId) {
        JsonElement e = seedPay(store).get(key);
        if (e != null && e.isJsonObject() && userId != 0) e = e.getAsJsonObject().get(String.valueOf(userId));
        return e;
    }

    private static JsonArray arrayOf(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** isRechargedUser: 1 when the user has a top-up in the records. */
    static JsonObject rechargedUser(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        o.addProperty("isRechargedUser", recordsOf(store, userId).isEmpty() ? 0 : 1);
        return o;
    }

    /** isRecharged: 1 when the user has a top-up in the records, else 0. */
    static JsonObject whetherRecharged(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        o.addProperty("isRecharged", recordsOf(store, userId).isEmpty() ? 0 : 1);
        return o;
    }

    /**
     * value: the first-charge offers, each a gift (its picture an address on this server) and the
     * payment of each city (city 0: the others).
     */
    static JsonObject firstChargeOffers(ApiCall call, Store store) {
        JsonArray list = arrayOf(seedOf(store, "firstChargeOffers", 0)).deepCopy();
        for (JsonElement e : list) {
            JsonObject offer = e.getAsJsonObject();
            offer.addProperty("giftShowUrl", call.base + offer.get("giftShowUrl").getAsString());
        }
        JsonObject o = Reply.ok();
        o.add("value", list);
        return o;
    }

    /** packageList: the user's gift packages, each with packageId and isRecive (1 once received). */
    static JsonObject packages(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        o.add("packageList", arrayOf(seedOf(store, "packages", userId)).deepCopy());
        return o;
    }

    /** value: the banners, each an image and the page it opens, as addresses on this server. */
    static JsonObject banners(ApiCall call, Store store) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arrayOf(seedOf(store, "banners", 0))) {
            JsonObject banner = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("imgUrl", call.base + banner.get("imgUrl").getAsString());
            o.addProperty("openUrl", call.base + banner.get("openUrl").getAsString());
            list.add(o);
        }
        JsonObject o = Reply.ok();
        o.add("value", list);
        return o;
    }

    /** The country of the city (its parent_id in the app's city list); a country, or an id not listed, is itself. */
    private static long countryOf(long city) {
        try (Reader in = Files.newBufferedReader(Paths.get("src/main/assets/kktv/city_new.dat"))) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsLong() == city && c.get("parent_id").getAsLong() != 0) return c.get("parent_id").getAsLong();
            }
        } catch (IOException e) {
            throw new IllegalStateException("the app's city list is not readable: " + e, e);
        }
        return city;
    }

    /** paymentConfigs: the payments shown in the country of the region (area, a city or a country) asked for. */
    static JsonObject payments(ApiCall call, Store store) {
        long area = countryOf(Math.abs(call.num("area", 0)));
        JsonArray list = new JsonArray();
        for (JsonElement e : arrayOf(seedOf(store, "payments", 0))) {
            JsonObject payment = e.getAsJsonObject();
            boolean shown = !payment.has("areas");
            for (JsonElement a : arrayOf(payment.get("areas"))) {
                if (a.getAsLong() == area) shown = true;
            }
            if (!shown) continue;
            JsonObject o = payment.deepCopy();
            o.remove("areas");
            list.add(o);
        }
        JsonObject o = Reply.ok();
        o.add("paymentConfigs", list);
        return o;
    }

    /** paymentConfigs: the channels of the payment service (paymentMode), each with its rates. */
    static JsonObject channels(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        JsonElement channels = seedPay(store).get("channels");
        JsonElement list = channels != null && channels.isJsonObject()
                ? channels.getAsJsonObject().get(String.valueOf(call.num("paymentMode", 0))) : null;
        o.add("paymentConfigs", arrayOf(list).deepCopy());
        return o;
    }

    /** value: the configuration value under the asked key, from the seed's "configByKey". */
    static JsonObject configByKey(ApiCall call, Store store) {
        String key = call.str("key", "");
        JsonElement values = store.seed.get("configByKey");
        if (values == null || !values.isJsonObject() || !values.getAsJsonObject().has(key)) {
            return Reply.error(NO_SUCH_KEY);
        }
        JsonObject o = Reply.ok();
        o.add("value", values.getAsJsonObject().get(key).deepCopy());
        return o;
    }

    /** packageConfigs: the gift packages a top-up earns (ActivityConfigParser). */
    static JsonObject packageConfigs(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        o.add("packageConfigs", arrayOf(seedOf(store, "packageConfigs", 0)).deepCopy());
        return o;
    }

    /** The user's top-ups, newest first: those paid here, then the seed's. Call with the store locked. */
    private static List<JsonObject> recordsOf(Store store, long userId) {
        List<JsonObject> list = new ArrayList<>(PAID.computeIfAbsent(store, s -> new LinkedHashMap<>())
                .getOrDefault(userId, new ArrayList<>()));
        long now = System.currentTimeMillis();
        for (JsonElement e : arrayOf(seedOf(store, "records", userId))) {
            JsonObject record = e.getAsJsonObject().deepCopy();
            long daysAgo = record.has("daysAgo") ? record.remove("daysAgo").getAsLong() : 0;
            record.addProperty("rechargeTime", String.valueOf(now - daysAgo * 24L * 3600 * 1000));
            list.add(record);
        }
        return list;
    }

    /** recordList: one page (pageIndex, from 1) of the user's top-ups from startTime to endTime. */
    static JsonObject records(ApiCall call, Store store) {
        long userId = call.userId();
        long start = call.num("startTime", 0);
        long end = call.num("endTime", Long.MAX_VALUE);
        int page = (int) Math.max(1, call.num("pageIndex", 1));
        JsonArray list = new JsonArray();
        synchronized (store) {
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            List<JsonObject> inRange = new ArrayList<>();
            for (JsonObject record : recordsOf(store, userId)) {
                long time = Long.parseLong(record.get("rechargeTime").getAsString());
                if (time >= start && time <= end) inRange.add(record);
            }
            for (int i = (page - 1) * RECORDS_PER_PAGE; i < Math.min(inRange.size(), page * RECORDS_PER_PAGE); i++) {
                list.add(inRange.get(i));
            }
        }
        JsonObject o = Reply.ok();
        o.add("recordList", list);
        return o;
    }

    /** packageId and status of the user's first-top-up package (0 and 0 when there is none). */
    static JsonObject firstRecharge(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonElement e = seedOf(store, "firstRecharge", userId);
        JsonObject first = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        JsonObject o = Reply.ok();
        o.addProperty("packageId", num(first, "packageId"));
        o.addProperty("status", num(first, "status"));
        return o;
    }

    /** money: the user's balance. */
    static JsonObject balance(ApiCall call, Store store) {
        long userId = call.userId();
        synchronized (store) {
            JsonObject user = store.user(userId);
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject o = Reply.ok();
            o.addProperty("money", String.valueOf(user.has("money") ? user.get("money").getAsLong() : 0));
            return o;
        }
    }

    /** The payment of this mode in the seed, or an empty one. */
    private static JsonObject paymentOf(Store store, int mode) {
        for (JsonElement e : arrayOf(seedOf(store, "payments", 0))) {
            if (num(e.getAsJsonObject(), "paymentMode") == mode) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    /**
     * A new unpaid order for the user (userId) of payMoney (in hundredths) by the payment
     * (paymentMode), through its channel when one is given; the coins are those of the channel's
     * or the payment's rate. orderId, and its page on this server (redirectUrl).
     */
    static JsonObject order(ApiCall call, Store store) {
        long userId = call.userId();
        int mode = (int) call.num("paymentMode", 0);
        long payMoney = call.num("payMoney", 0);
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        if (payMoney <= 0) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        long quantity = payMoney / 100;
        JsonObject payment = paymentOf(store, mode);
        long coins = num(payment, "baseRate") != 0
                ? quantity * num(payment, "paymentRate") / num(payment, "baseRate") : quantity * num(payment, "paymentRate");
        String channel = call.str("channel", "");
        JsonElement channels = seedPay(store).get("channels");
        if (!channel.isEmpty() && channels != null && channels.isJsonObject()) {
            for (JsonElement e : arrayOf(channels.getAsJsonObject().get(String.valueOf(mode)))) {
                JsonObject c = e.getAsJsonObject();
                if (channel.equals(c.get("channel").getAsString()) && num(c, "baseRate") != 0) {
                    coins = quantity * num(c, "payRate") / num(c, "baseRate");
                }
            }
        }
        String orderId = String.valueOf(store.nextId());
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", userId);
        order.addProperty("paymentMode", mode);
        order.addProperty("payMoney", payMoney);
        order.addProperty("coins", coins);
        order.addProperty("paid", false);
        synchronized (store) {
            ORDERS.computeIfAbsent(store, s -> new LinkedHashMap<>()).put(orderId, order);
        }
        JsonObject o = Reply.ok();
        o.addProperty("orderId", orderId);
        o.addProperty("redirectUrl", call.base + "/pay/checkout?orderId=" + orderId);
        return o;
    }

    /** The orders made so far, oldest first (copies). */
    public static List<JsonObject> orders(Store store) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject order : ORDERS.computeIfAbsent(store, s -> new LinkedHashMap<>()).values()) {
                list.add(order.deepCopy());
            }
        }
        return list;
    }

    /**
     * Pays the order, as the payment service would: the user gets its coins and a top-up record.
     * Only tests call this; no request of the app does.
     */
    public static void pay(Store store, String orderId) {
        synchronized (store) {
            JsonObject order = ORDERS.computeIfAbsent(store, s -> new LinkedHashMap<>()).get(orderId);
            if (order == null || order.get("paid").getAsBoolean()) return;
            order.addProperty("paid", true);
            long userId = order.get("userId").getAsLong();
            JsonObject user = store.user(userId);
            long coins = order.get("coins").getAsLong();
            user.addProperty("money", (user.has("money") ? user.get("money").getAsLong() : 0) + coins);
            JsonObject record = new JsonObject();
            record.addProperty("miMoney", coins);
            record.addProperty("extraMiMoney", 0);
            record.addProperty("rechargeTime", String.valueOf(System.currentTimeMillis()));
            JsonObject payment = paymentOf(store, order.get("paymentMode").getAsInt());
            record.addProperty("modeDesc", payment.has("paymentName") ? payment.get("paymentName").getAsString() : "");
            record.addProperty("type", 0);
            PAID.computeIfAbsent(store, s -> new LinkedHashMap<>())
                    .computeIfAbsent(userId, id -> new ArrayList<>()).add(0, record);
        }
    }

    /** The order's state once the payment page came back: the balance when paid, else refused. */
    static JsonObject confirmOrder(ApiCall call, Store store) {
        String orderId = call.str("orderId", "");
        synchronized (store) {
            JsonObject order = ORDERS.computeIfAbsent(store, s -> new LinkedHashMap<>()).get(orderId);
            if (order == null || !order.get("paid").getAsBoolean()) return Reply.error(NOT_PAID);
            JsonObject user = store.user(order.get("userId").getAsLong());
            JsonObject o = Reply.ok();
            o.addProperty("money", String.valueOf(user.get("money").getAsLong()));
            return o;
        }
    }

    /** The unpaid order of this id, or null. */
    private static JsonObject unpaidOrder(Store store, String orderId) {
        synchronized (store) {
            JsonObject order = ORDERS.computeIfAbsent(store, s -> new LinkedHashMap<>()).get(orderId);
            return order == null || order.get("paid").getAsBoolean() ? null : order;
        }
    }

    /** The Paytm and UPI services answer TagCode "0" for success, their own form. */
    private static JsonObject serviceReply(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("TagCode", data == null ? String.valueOf(NOT_PAID) : "0");
        if (data != null) o.add("data", data);
        return o;
    }

    /** The signed fields that the Paytm SDK is started with, for an unpaid order (orderId, amount). */
    static JsonObject paytmOrder(ApiCall call, Store store) {
        String orderId = call.str("orderId", "");
        JsonObject order = unpaidOrder(store, orderId);
        if (order == null) return serviceReply(null);
        JsonObject data = new JsonObject();
        data.addProperty("MID", "standin");
        data.addProperty("ORDER_ID", orderId);
        data.addProperty("CUST_ID", String.valueOf(order.get("userId").getAsLong()));
        data.addProperty("TXN_AMOUNT", call.str("amount", ""));
        data.addProperty("CHANNEL_ID", "WAP");
        data.addProperty("INDUSTRY_TYPE_ID", "Retail");
        data.addProperty("WEBSITE", "standin");
        data.addProperty("CALLBACK_URL", call.base + "/api/v1/paytm/callback?orderId=" + orderId);
        data.addProperty("CHECKSUMHASH", sha256(orderId + "|" + data.get("CUST_ID").getAsString() + "|"
                + data.get("TXN_AMOUNT").getAsString()));
        return serviceReply(data);
    }

    /** The payee of an unpaid order (orderId, amount), for the UPI app. */
    static JsonObject upiPayee(ApiCall call, Store store) {
        String orderId = call.str("orderId", "");
        if (unpaidOrder(store, orderId) == null) return serviceReply(null);
        JsonObject data = new JsonObject();
        data.addProperty("vpa", "standin@upi");
        data.addProperty("vpaName", "MeShow");
        data.addProperty("merchantCode", "5815");
        data.addProperty("transactionRefId", orderId);
        data.addProperty("amount", call.str("amount", ""));
        return serviceReply(data);
    }

    /** The seed's "payoneer" object. */
    private static JsonObject payoneerSeed(Store store) {
        JsonElement e = seedPay(store).get("payoneer");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The user's Payoneer side, first read from the seed's "payoneer" users. Call with the store locked. */
    private static JsonObject payoneerOf(Store store, long userId) {
        return PAYONEER.computeIfAbsent(store, s -> new LinkedHashMap<>()).computeIfAbsent(userId, id -> {
            JsonElement users = payoneerSeed(store).get("users");
            JsonElement user = users != null && users.isJsonObject() ? users.getAsJsonObject().get(String.valueOf(id)) : null;
            JsonObject o = user != null && user.isJsonObject() ? user.getAsJsonObject().deepCopy() : new JsonObject();
            if (!o.has("accounts")) o.add("accounts", new JsonArray());
            o.addProperty("wrong", 0);
            o.addProperty("lockedUntil", 0);
            return o;
        });
    }

    /** The password of "up": Base64 of "userId:password", as the app sends it; null when not the user's. */
    private static String passwordOf(ApiCall call) {
        try {
            String up = new String(Base64.getDecoder().decode(call.str("up", "")), StandardCharsets.UTF_8);
            String prefix = call.userId() + ":";
            return up.startsWith(prefix) ? up.substring(prefix.length()) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Whether the user may cash gems out through Payoneer in the app (the seed's "whiteList"), and
     * at which rate, fee, limits and number of cash-outs left.
     */
    static JsonObject withdrawWhiteList(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject payoneer = payoneerSeed(store);
        boolean listed = false;
        for (JsonElement e : arrayOf(payoneer.get("whiteList"))) {
            if (e.getAsLong() == userId) listed = true;
        }
        JsonObject o = Reply.ok();
        o.addProperty("ifWhiteList", listed ? 1 : 0);
        for (String key : new String[]{"exchangeRatio", "handlingFee", "minValue", "maxValue", "remainCount"}) {
            if (payoneer.has(key)) o.add(key, payoneer.get(key));
        }
        return o;
    }

    /** Whether the user set an exchange password and bound a Payoneer account (1) or not (0). */
    static JsonObject passwordAndAccount(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        synchronized (store) {
            JsonObject payoneer = payoneerOf(store, userId);
            o.addProperty("ifSetPassword", payoneer.has("password") ? 1 : 0);
            o.addProperty("ifBindAccount", payoneer.getAsJsonArray("accounts").size() > 0 ? 1 : 0);
        }
        return o;
    }

    /** Sets the user's exchange password ("up"). */
    static JsonObject setPassword(ApiCall call, Store store) {
        long userId = call.userId();
        String password = passwordOf(call);
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        if (password == null || password.length() < 6) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        synchronized (store) {
            JsonObject payoneer = payoneerOf(store, userId);
            payoneer.addProperty("password", password);
            payoneer.addProperty("wrong", 0);
            payoneer.addProperty("lockedUntil", 0);
        }
        return Reply.ok();
    }

    /**
     * Checks the exchange password ("up"): state 0 right, 1 wrong, 2 wrong once too often (the
     * password is locked now), 3 locked, with the seconds left (remainTime).
     */
    static JsonObject verifyPassword(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        synchronized (store) {
            JsonObject payoneer = payoneerOf(store, userId);
            long now = System.currentTimeMillis();
            long lockedUntil = payoneer.get("lockedUntil").getAsLong();
            if (lockedUntil > now) {
                o.addProperty("state", 3);
                o.addProperty("remainTime", (lockedUntil - now + 999) / 1000);
            } else if (payoneer.has("password") && payoneer.get("password").getAsString().equals(passwordOf(call))) {
                payoneer.addProperty("wrong", 0);
                o.addProperty("state", 0);
            } else {
                int wrong = payoneer.get("wrong").getAsInt() + 1;
                payoneer.addProperty("wrong", wrong);
                if (wrong >= WRONG_PASSWORDS_TO_LOCK) {
                    payoneer.addProperty("wrong", 0);
                    payoneer.addProperty("lockedUntil", now + LOCK_SECONDS * 1000);
                    o.addProperty("state", 2);
                } else {
                    o.addProperty("state", 1);
                }
            }
        }
        return o;
    }

    /** accounts: the user's bound Payoneer accounts. */
    static JsonObject withdrawAccounts(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        synchronized (store) {
            o.add("accounts", payoneerOf(store, userId).getAsJsonArray("accounts").deepCopy());
        }
        return o;
    }

    /** The Payoneer sign-up page (link) and the page it ends on (redirectUrl), on this server. */
    static JsonObject registerPayoneer(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        o.addProperty("link", call.base + "/payoneer/register?userId=" + userId);
        o.addProperty("redirectUrl", call.base + "/payoneer/registered?userId=" + userId);
        return o;
    }

    /**
     * Pays gems (kbi) out to the user's account (payeeId) once the exchange password ("up") is
     * right: the gems left and the payout's order number.
     */
    static JsonObject payout(ApiCall call, Store store) {
        long userId = call.userId();
        long payeeId = call.num("payeeId", 0);
        long gems = call.num("kbi", 0);
        synchronized (store) {
            JsonObject user = store.user(userId);
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject payoneer = payoneerOf(store, userId);
            if (!payoneer.has("password") || !payoneer.get("password").getAsString().equals(passwordOf(call))) {
                return Reply.error(WRONG_PASSWORD);
            }
            boolean bound = false;
            for (JsonElement e : payoneer.getAsJsonArray("accounts")) {
                if (e.getAsJsonObject().get("payeeId").getAsLong() == payeeId) bound = true;
            }
            long kbi = user.has("kbi") ? user.get("kbi").getAsLong() : 0;
            if (!bound || gems <= 0) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            if (gems > kbi) return Reply.error(NOT_ENOUGH_GEMS);
            user.addProperty("kbi", kbi - gems);
            JsonObject record = new JsonObject();
            record.addProperty("desc", "Payoneer");
            record.addProperty("time", System.currentTimeMillis());
            record.addProperty("kbi", gems);
            record.addProperty("status", 0);
            if (!payoneer.has("records")) payoneer.add("records", new JsonArray());
            payoneer.getAsJsonArray("records").add(record);
            JsonObject o = Reply.ok();
            o.addProperty("kbi", String.valueOf(kbi - gems));
            o.addProperty("orderNumber", "PO" + store.nextId());
            return o;
        }
    }

    /**
     * The user's cash-outs, the seed's Payoneer "records" and the payouts made here (desc, time,
     * kbi, status 0 submitted), newest first: page pageIndex (from 1) of pageCount.
     */
    static JsonObject payoutRecords(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        List<JsonObject> records = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : arrayOf(payoneerOf(store, userId).get("records"))) records.add(e.getAsJsonObject());
        }
        records.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        int size = (int) Math.max(1, call.num("pageCount", RECORDS_PER_PAGE));
        int from = (int) Math.min(records.size(), (Math.max(1, call.num("pageIndex", 1)) - 1) * size);
        JsonObject o = Reply.ok();
        o.add("cashRecords", Reply.array(records.subList(from, Math.min(records.size(), from + size))));
        return o;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
