package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * settings, from the seed's users ("phone" with its "countryCode", "password", "managers",
 * "devices", "accounts", "accountProtect", and the level-up check's "anchorRatioOpen" and
 * "guideMode") and the seed's "config.starTypes":
 * <ul>
 * <li>signing in with an account (the user id or the phone number) and password (LoginParser2),
 * or again at the start with the session token or the saved credentials,
 * and with a phone number and the code sent to it (LoginRoomListParser; a number nobody has yet
 * becomes a new user), and with an open platform's account (loginType above 0: the user whose
 * "accounts" hold it; one that nobody has is registered as a new user by OpenPlatformRegister's
 * request); each sign-in hands out a new token. A wrong password or unknown account is
 * refused with 1070103, a wrong or unsent code with 1310108, a second code within a minute with
 * 1220014: the codes the login screens check;</li>
 * <li>verification codes (six digits, random; {@link #codeSentTo} reads the last one, as the
 * phone's owner would), binding, checking and unbinding the phone, setting and changing the
 * password;</li>
 * <li>the accounts bound to the user, the devices of the account protection and its switch;</li>
 * <li>the managers of the user's room (list, remove), the region list, feedback (sent, listed,
 * replied to), the talent skill state and application, the hired-talent application;</li>
 * <li>a guest's id at the splash and the guest's sign-in with it, the push client id of the
 * signed-in user.</li>
 * </ul>
 * The code names no FuncTag for GetBindDevicesReq (10001044), DeleteBindDeviceReq (10001045),
 * SetAccountProtectReq (10001046), CountryListRequest (10007010) and ApplyHiredTalentReq
 * (51020304): those were chosen here.
 */
public class SettingsAnswers implements Routes.Answers {

    /** The account or password is wrong (UserLogin, PhoneLoginActivity). */
    static final long WRONG_ACCOUNT = 1070103L;
    /** The verification code is wrong, or none was sent to the number (StartPhoneLogin, PhoneRegisterVerify). */
    static final long WRONG_CODE = 1310108L;
    /** The number is another user's already (PhoneRegisterVerify). */
    static final long PHONE_USED = 1220012L;
    /** A code went to the number less than a minute ago. */
    static final long CODE_TOO_SOON = 1220014L;
    /** The number is not the one bound to the user. */
    static final long PHONE_NOT_BOUND = 1220015L;
    /** Sign-in needed: the request carries no valid token. */
    static final long NOT_SIGNED_IN = 30001005L;

    static final int LOGIN = 40000021;
    static final int PHONE_LOGIN = 40000023;
    static final int CODE_LOGIN = 40001011;
    static final int PLATFORM_REGISTER = 10001006;
    static final int SEND_CODE = 40000020;
    static final int SEND_SMS = 10001022;
    static final int CHECK_CODE = 40000010;
    static final int BIND_PHONE = 40000025;
    static final int SET_PASSWORD = 40000012;
    static final int CHANGE_PASSWORD = 10001042;
    static final int LOGOUT = 10001025;
    static final int BOUND_ACCOUNTS = 10001043;
    static final int DEVICES = 10001044;
    static final int DELETE_DEVICE = 10001045;
    static final int PROTECT = 10001046;
    static final int MANAGERS = 51011003;
    static final int DELETE_MANAGER = 51011006;
    static final int COUNTRIES = 10007010;
    static final int SEND_FEEDBACK = 10007001;
    static final int SUBMIT_FEEDBACK = 52011801;
    static final int FEEDBACK_LIST = 51011802;
    static final int FEEDBACK_REPLIES = 51011803;
    static final int REPLY_FEEDBACK = 51011804;
    static final int SKILL_STATE = 51020314;
    static final int APPLY_SKILL = 51020315;
    static final int APPLY_HIRED_TALENT = 51020304;
    static final int IM_SETTING = 10005020;
    static final int IM_LEVELS = 10005003;
    static final int UPDATE_PROFILE = 10005002;
    static final int GUEST_ID = 40000016;
    static final int GUEST_LOGIN = 10007006;
    static final int CLIENT_ID = 10005035;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** What the requests of this part change, per store. */
    static final class State {
        final Map<String, Long> tokens = new LinkedHashMap<>();
        /** The last code sent to each number, and when. */
        final Map<String, String> codes = new LinkedHashMap<>();
        final Map<String, Long> codeTimes = new LinkedHashMap<>();
        /** Every feedback sent, oldest first; its replies, per feedback id. */
        final List<JsonObject> feedback = new ArrayList<>();
        final Map<Long, List<JsonObject>> replies = new LinkedHashMap<>();
        /** The talent skill state per user (ApplyStarTalent's checkState), and the applications sent. */
        final Map<Long, Integer> skillStates = new LinkedHashMap<>();
        final List<JsonObject> applications = new ArrayList<>();
        /** The guest ids handed out. */
        final List<Long> guests = new ArrayList<>();
    }

    private static final Map<Store, State> STATES = new WeakHashMap<>();

    static State state(Store store) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(store, s -> new State());
        }
    }

    @Override
    public void register(Routes routes) {
        routes.func(LOGIN, SettingsAnswers::login);
        routes.func(PHONE_LOGIN, (call, store) -> codeLogin(call.str("phoneNum", ""), call.str("verifyCode", ""), store));
        routes.func(CODE_LOGIN, (call, store) -> codeLogin(call.str("account", ""), call.str("verifyCode", ""), store));
        routes.func(PLATFORM_REGISTER, SettingsAnswers::platformRegister);
        routes.func(SEND_CODE, SettingsAnswers::sendCode);
        routes.func(SEND_SMS, SettingsAnswers::sendCode);
        routes.func(CHECK_CODE, SettingsAnswers::checkCode);
        routes.func(BIND_PHONE, SettingsAnswers::bindPhone);
        routes.func(SET_PASSWORD, SettingsAnswers::setPassword);
        routes.func(CHANGE_PASSWORD, SettingsAnswers::changePassword);
        routes.func(LOGOUT, SettingsAnswers::logout);
        routes.func(BOUND_ACCOUNTS, SettingsAnswers::boundAccounts);
        routes.func(DEVICES, SettingsAnswers::devices);
        routes.func(DELETE_DEVICE, SettingsAnswers::deleteDevice);
        routes.func(PROTECT, SettingsAnswers::protect);
        routes.func(MANAGERS, SettingsAnswers::managers);
        routes.func(DELETE_MANAGER, SettingsAnswers::deleteManager);
        routes.func(COUNTRIES, SettingsAnswers::countries);
        routes.func(SEND_FEEDBACK, SettingsAnswers::sendFeedback);
        routes.func(SUBMIT_FEEDBACK, SettingsAnswers::sendFeedback);
        routes.func(FEEDBACK_LIST, SettingsAnswers::feedbackList);
        routes.func(FEEDBACK_REPLIES, SettingsAnswers::replies);
        routes.func(REPLY_FEEDBACK, SettingsAnswers::reply);
        routes.func(SKILL_STATE, SettingsAnswers::skillState);
        routes.func(APPLY_SKILL, SettingsAnswers::applySkill);
        routes.func(APPLY_HIRED_TALENT, SettingsAnswers::applyHiredTalent);
        routes.func(IM_SETTING, SettingsAnswers::imSetting);
        routes.func(IM_LEVELS, SettingsAnswers::imLevels);
        routes.func(UPDATE_PROFILE, SettingsAnswers::updateProfile);
        routes.func(GUEST_ID, SettingsAnswers::guestId);
        routes.func(GUEST_LOGIN, SettingsAnswers::guestLogin);
        routes.func(CLIENT_ID, SettingsAnswers::clientId);
    }

    // ---- users, sessions, codes ----

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The user's phone number as the app shows and sends it: country code and number. */
    static String fullPhone(JsonObject user) {
        return str(user, "phone").isEmpty() ? "" : str(user, "countryCode") + str(user, "phone");
    }

    /** The seed user that the account names: the user id, or the phone number with or without its country code. */
    static JsonObject account(Store store, String account) {
        if (account == null || account.isEmpty()) return null;
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                String phone = str(user, "phone");
                if (account.equals(user.get("userId").getAsString())
                        || !phone.isEmpty() && (account.equals(phone) || account.equals(fullPhone(user)))) {
                    return user;
                }
            }
        }
        return null;
    }

    /** The user whose open platform account (the seed's "accounts": login type to account) this is. */
    static JsonObject platformUser(Store store, long loginType, String account) {
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                JsonObject accounts = user.has("accounts") ? user.getAsJsonObject("accounts") : new JsonObject();
                if (!account.isEmpty() && account.equals(str(accounts, String.valueOf(loginType)))) return user;
            }
        }
        return null;
    }

    /** The signed-in user of the request: its userId, with the token a sign-in handed out for it. */
    static JsonObject signedIn(ApiCall call, Store store) {
        Long userId;
        synchronized (store) {
            userId = state(store).tokens.get(call.str("token", ""));
        }
        return userId != null && userId == call.userId() ? store.user(userId) : null;
    }

    /** The code last sent to the number, null when none was: what its owner reads on the phone. */
    public static String codeSentTo(Store store, String phone) {
        synchronized (store) {
            return state(store).codes.get(phone);
        }
    }

    /** Whether code is the one sent to the number; a code is used once. */
    static boolean useCode(Store store, String phone, String code) {
        synchronized (store) {
            String sent = state(store).codes.get(phone);
            if (sent == null || !sent.equals(code)) return false;
            state(store).codes.remove(phone);
            return true;
        }
    }

    /**
     * A code sent to a number (VerificationCodeTask and SendVerifyCodeReq with phoneCode, sendSms
     * and PhoneVerifyCodeReq without): six random digits, kept for the number; once a minute at
     * most. An unbinding code (type 18) goes only to the signed-in user's own number.
     */
    static JsonObject sendCode(ApiCall call, Store store) {
        String phone = call.str("phoneNum", "");
        if (phone.isEmpty()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        long type = call.num("smsType", call.num("authType", 0));
        if (type == 18) {
            JsonObject user = signedIn(call, store);
            if (user == null || !phone.equals(fullPhone(user)) && !phone.equals(str(user, "phone"))) {
                return Reply.error(PHONE_NOT_BOUND);
            }
        }
        synchronized (store) {
            State state = state(store);
            Long last = state.codeTimes.get(phone);
            if (last != null && System.currentTimeMillis() - last < 60_000) return Reply.error(CODE_TOO_SOON);
            state.codes.put(phone, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000)));
            state.codeTimes.put(phone, System.currentTimeMillis());
        }
        return Reply.ok();
    }

    /**
     * A code checked for the number (VerifyPhoneCodeReq: phoneNum; HttpManager.verifyCode: account).
     * The forgot-password check signs in the user who holds the number, in the form LoginParser
     * reads: "loginResult" the session and "udpd" the credentials.
     */
    static JsonObject checkCode(ApiCall call, Store store) {
        String phone = call.str("phoneNum", call.str("account", ""));
        if (!useCode(store, phone, call.str("verifyCode", ""))) return Reply.error(WRONG_CODE);
        JsonObject o = Reply.ok();
        JsonObject user = account(store, phone);
        if (user != null) {
            o.addProperty("udpd", udpd(user));
            o.add("loginResult", session(user, store));
        }
        return o;
    }

    /** A user's credentials to keep (userId and password, as base64 JSON). */
    static String udpd(JsonObject user) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("userId", user.get("userId").getAsString());
        credentials.addProperty("password", str(user, "password"));
        return Base64.getEncoder().encodeToString(credentials.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Password login (HttpManager.loginWithPassword): the account and the seed's password. The
     * splash signs a returning user in again with what the last sign-in left
     * (loginWithDefaultAccount, no password): the session token, or the saved credentials
     * (AppUtil.encodeCredentials: base64 of "account:password"). An open platform's sign-in
     * (loginType above 0, loginWithTypeAndKey) names the platform's account. Anything else is
     * refused with 1070103.
     */
    static JsonObject login(ApiCall call, Store store) {
        String name = call.str("username", "");
        String password = call.str("password", "");
        JsonObject platform = call.num("loginType", 0) > 0 ? platformUser(store, call.num("loginType", 0), name) : null;
        if (platform != null) return session(platform, store);
        if (password.isEmpty()) {
            Long userId;
            synchronized (store) {
                userId = state(store).tokens.get(name);
            }
            if (userId != null) return session(store.user(userId), store);
            try {
                String saved = new String(Base64.getMimeDecoder().decode(name), StandardCharsets.UTF_8);
                int colon = saved.indexOf(':');
                if (colon > 0) {
                    name = saved.substring(0, colon);
                    password = saved.substring(colon + 1);
                }
            } catch (IllegalArgumentException notSaved) {
                return Reply.error(WRONG_ACCOUNT);
            }
        }
        JsonObject user = account(store, name);
        if (user == null || str(user, "password").isEmpty() || !str(user, "password").equals(password)) {
            return Reply.error(WRONG_ACCOUNT);
        }
        return session(user, store);
    }

    /**
     * Login with a phone number and the code sent to it (PhoneLoginTask, verifyRegisterCode), in
     * the form LoginRoomListParser reads: "udpd" the credentials to keep (userId and password, as
     * base64 JSON), "isNew" for a number that became a new user (with a password made for it), and
     * "loginResult" the session.
     */
    static JsonObject codeLogin(String phone, String code, Store store) {
        if (!useCode(store, phone, code)) return Reply.error(WRONG_CODE);
        JsonObject user = account(store, phone);
        boolean isNew = user == null;
        if (isNew) {
            user = new JsonObject();
            long userId = store.nextId();
            user.addProperty("userId", userId);
            user.addProperty("phone", phone);
            user.addProperty("nickname", "User" + phone.substring(Math.max(0, phone.length() - 4)));
            user.addProperty("password", Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36));
            synchronized (store) {
                store.users.put(userId, user);
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("udpd", udpd(user));
        o.addProperty("isNew", isNew ? 1 : 0);
        o.addProperty("canInvite", 0);
        o.addProperty("loginResult", session(user, store).toString());
        return o;
    }

    /**
     * An open platform's account registered (HttpManager.register: account, loginType), after its
     * sign-in was refused as unknown: a new user who holds it, signed in at once, in the form
     * LoginRoomListParser reads ("isNew", "loginResult"). An account that a user holds already
     * signs that user in.
     */
    static JsonObject platformRegister(ApiCall call, Store store) {
        String account = call.str("account", "");
        long type = call.num("loginType", 0);
        if (account.isEmpty() || type <= 0) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        JsonObject user;
        boolean isNew;
        synchronized (store) {
            user = platformUser(store, type, account);
            isNew = user == null;
            if (isNew) {
                user = new JsonObject();
                long userId = store.nextId();
                user.addProperty("userId", userId);
                user.addProperty("nickname", "User" + userId);
                JsonObject accounts = new JsonObject();
                accounts.addProperty(String.valueOf(type), account);
                user.add("accounts", accounts);
                store.users.put(userId, user);
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("isNew", isNew ? 1 : 0);
        o.addProperty("canInvite", 0);
        o.addProperty("loginResult", session(user, store).toString());
        return o;
    }

    /**
     * A sign-in's answer: a new token and the user's own profile, as LoginParser2 and
     * UserProfileParser read them.
     */
    static JsonObject session(JsonObject user, Store store) {
        long userId = user.get("userId").getAsLong();
        String token = "tk" + userId + "-" + store.nextId();
        synchronized (store) {
            state(store).tokens.put(token, userId);
        }
        JsonObject o = Reply.ok();
        o.addProperty("token", token);
        ownProfile(user, store, o);
        return o;
    }

    /**
     * The user's own profile as UserProfileParser reads it, in a sign-in's answer and in the answer
     * to UserInfoRequest for the user's own id (HttpManager.requestUserData after the sign-in).
     */
    static void ownProfile(JsonObject user, Store store, JsonObject o) {
        long userId = user.get("userId").getAsLong();
        o.addProperty("userId", userId);
        for (String key : new String[]{"nickname", "introduce", "actorTag", "richLevel", "actorLevel", "money", "kbi"}) {
            if (user.has(key)) o.add(key, user.get(key));
        }
        o.addProperty("gender", user.has("gender") ? user.get("gender").getAsInt() : 0);
        o.addProperty("portrait_path_128", str(user, "portrait"));
        o.addProperty("username", String.valueOf(userId));
        o.addProperty("phoneNum", fullPhone(user));
        if (!fullPhone(user).isEmpty()) o.addProperty("identifyPhone", fullPhone(user));
        o.addProperty("noPwd", str(user, "password").isEmpty());
        o.addProperty("accountProtectState", user.has("accountProtect") ? user.get("accountProtect").getAsInt() : 1);
        // the level-up check's flags of a seed user ("anchorRatioOpen" for a talent, "guideMode")
        for (String key : new String[]{"anchorRatioOpen", "guideMode"}) if (user.has(key)) o.add(key, user.get(key));
        // the user's region: the seed user's "city", else where the server places the address
        // ("ipCity", as GetCityByIp answers); the ids the user follows, as a nested answer
        synchronized (store) {
            o.add("city", user.has("city") ? user.get("city") : store.config.get("ipCity"));
        }
        JsonObject followed = Reply.ok();
        StringBuilder ids = new StringBuilder();
        for (long id : ProfileAnswers.follows(store, userId, false)) ids.append(ids.length() == 0 ? "" : ",").append(id);
        followed.addProperty("followedIds", ids.toString());
        o.addProperty("getUserFollowedIdsResult", followed.toString());
    }

    /** The user's own profile changed (UrlConfig.getUpdateProfileUrl): the nickname, gender and introduction given. */
    static JsonObject updateProfile(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        synchronized (store) {
            if (!call.str("nickname", "").trim().isEmpty()) user.addProperty("nickname", call.str("nickname", "").trim());
            if (call.has("gender")) user.addProperty("gender", call.num("gender", 0));
            if (call.has("introduce")) user.addProperty("introduce", call.str("introduce", ""));
            if (call.has("city")) user.addProperty("city", call.num("city", 0));
        }
        return Reply.ok();
    }

    /** A new guest's id (UserIdParser), for the splash of a user who never signed in. */
    static JsonObject guestId(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        synchronized (store) {
            long id = store.nextId();
            state(store).guests.add(id);
            o.addProperty("userId", id);
        }
        return o;
    }

    /** A guest's sign-in (HttpManager.getQuestLogin) with an id that guestId handed out. */
    static JsonObject guestLogin(ApiCall call, Store store) {
        synchronized (store) {
            return state(store).guests.contains(call.userId()) ? Reply.ok() : Reply.error(KkCoreAnswers.NO_SUCH_USER);
        }
    }

    /** The push client id of the signed-in user's device (HttpManager.sendClientId), kept for the user. */
    static JsonObject clientId(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        if (call.str("clientId", "").isEmpty()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        synchronized (store) {
            user.addProperty("clientId", call.str("clientId", ""));
        }
        return Reply.ok();
    }

    static JsonObject logout(ApiCall call, Store store) {
        synchronized (store) {
            state(store).tokens.remove(call.str("token", ""));
        }
        return Reply.ok();
    }

    /** Binds the number to the signed-in user, with the code sent to it; another user's number is refused. */
    static JsonObject bindPhone(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        String phone = call.str("phoneNum", "");
        JsonObject owner = account(store, phone);
        if (owner != null && owner != user) return Reply.error(PHONE_USED);
        if (!useCode(store, phone, call.str("verifyCode", ""))) return Reply.error(WRONG_CODE);
        synchronized (store) {
            user.remove("countryCode");
            user.addProperty("phone", phone);
        }
        return Reply.ok();
    }

    static JsonObject setPassword(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        String password = call.str("password", "");
        if (password.isEmpty()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        synchronized (store) {
            user.addProperty("password", password);
        }
        return Reply.ok();
    }

    /**
     * The account's credentials changed (HttpManager.changeAccountPassword): the current password
     * and a new one; or, as PhoneUnregisterVerify sends it, the bound number and the unbinding code
     * sent to it, which unbinds the number.
     */
    static JsonObject changePassword(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        String old = call.str("oldPassword", "");
        String value = call.str("newPassword", "");
        synchronized (store) {
            if (!old.isEmpty() && (old.equals(fullPhone(user)) || old.equals(str(user, "phone")))) {
                if (!useCode(store, old, value)) return Reply.error(WRONG_CODE);
                user.remove("phone");
                user.remove("countryCode");
                return Reply.ok();
            }
            if (!old.equals(str(user, "password"))) return Reply.error(WRONG_ACCOUNT);
            if (value.isEmpty()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            user.addProperty("password", value);
        }
        return Reply.ok();
    }

    // ---- bound accounts, devices, protection ----

    /**
     * The accounts bound to the user (the seed's "accounts", platform to account, and the phone as
     * -4), as both BindAccountParser ("accountList": accountType, account) and the account
     * binding screen ("users": id, name) read them.
     */
    static JsonObject boundAccounts(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        JsonArray accountList = new JsonArray();
        JsonArray users = new JsonArray();
        synchronized (store) {
            Map<String, String> bound = new LinkedHashMap<>();
            if (user.has("accounts")) {
                for (Map.Entry<String, JsonElement> e : user.getAsJsonObject("accounts").entrySet()) {
                    bound.put(e.getKey(), e.getValue().getAsString());
                }
            }
            if (!fullPhone(user).isEmpty()) bound.put("-4", fullPhone(user));
            for (Map.Entry<String, String> e : bound.entrySet()) {
                JsonObject a = new JsonObject();
                a.addProperty("accountType", Integer.parseInt(e.getKey()));
                a.addProperty("account", e.getValue());
                accountList.add(a);
                JsonObject u = new JsonObject();
                u.addProperty("id", Integer.parseInt(e.getKey()));
                u.addProperty("name", e.getValue());
                users.add(u);
            }
        }
        JsonObject o = Reply.ok();
        o.add("accountList", accountList);
        o.add("users", users);
        return o;
    }

    /** The devices that may sign in to the protected account (the seed's "devices": deviceUId, deviceName, deviceModel). */
    static JsonObject devices(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        JsonObject o = Reply.ok();
        synchronized (store) {
            o.addProperty("deviceList", user.has("devices") ? user.get("devices").toString() : "[]");
        }
        return o;
    }

    static JsonObject deleteDevice(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        String id = call.str("deviceUId", "");
        synchronized (store) {
            JsonArray devices = user.has("devices") ? user.getAsJsonArray("devices") : new JsonArray();
            for (int i = 0; i < devices.size(); i++) {
                if (id.equals(str(devices.get(i).getAsJsonObject(), "deviceUId"))) {
                    devices.remove(i);
                    return Reply.ok();
                }
            }
        }
        return Reply.error(KkCoreAnswers.BAD_PARAMETER);
    }

    /** The account protection of the user: 0 on, 1 off. */
    static JsonObject protect(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null || call.num("targetUserId", 0) != call.userId()) return Reply.error(NOT_SIGNED_IN);
        long state = call.num("protectState", -1);
        if (state != 0 && state != 1) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        synchronized (store) {
            user.addProperty("accountProtect", state);
        }
        return Reply.ok();
    }

    // ---- room managers ----

    /** A user as a room node of RoomPageParser (SnsJsonParser.parseRoomNodes). */
    static JsonObject node(JsonObject user) {
        JsonObject n = new JsonObject();
        n.add("userId", user.get("userId"));
        n.add("roomId", user.get("userId"));
        n.addProperty("nickname", str(user, "nickname"));
        n.addProperty("portrait_path_128", str(user, "portrait"));
        for (String key : new String[]{"richLevel", "actorLevel", "gender"}) {
            if (user.has(key)) n.add(key, user.get(key));
        }
        return n;
    }

    /** A page of the managers of the signed-in user's room (the seed's "managers", user ids); pages start at 1. */
    static JsonObject managers(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null || call.num("roomId", 0) != call.userId()) return Reply.error(NOT_SIGNED_IN);
        int page = (int) Math.max(1, call.num("pageIndex", 1));
        int size = (int) Math.max(1, call.num("countPerPage", 20));
        JsonArray list = new JsonArray();
        int total;
        synchronized (store) {
            JsonArray ids = user.has("managers") ? user.getAsJsonArray("managers") : new JsonArray();
            total = ids.size();
            for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
                JsonObject manager = store.user(ids.get(i).getAsLong());
                if (manager != null) list.add(node(manager));
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("roomList", list.toString());
        o.addProperty("pageTotal", (total + size - 1) / size);
        o.addProperty("roomTotal", total);
        return o;
    }

    static JsonObject deleteManager(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null || call.num("roomId", 0) != call.userId()) return Reply.error(NOT_SIGNED_IN);
        long managerId = call.num("managerId", 0);
        synchronized (store) {
            JsonArray ids = user.has("managers") ? user.getAsJsonArray("managers") : new JsonArray();
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i).getAsLong() == managerId) {
                    ids.remove(i);
                    return Reply.ok();
                }
            }
        }
        return Reply.error(KkCoreAnswers.NO_SUCH_USER);
    }

    // ---- regions ----

    /** The countries of the users (by calling code), each with its English name and its number of signed talents. */
    static JsonObject countries(ApiCall call, Store store) {
        Map<Integer, Integer> talents = new LinkedHashMap<>();
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                if (str(user, "countryCode").isEmpty()) continue;
                int code = Integer.parseInt(str(user, "countryCode"));
                int signed = store.signedTalents.contains(user.get("userId").getAsLong()) ? 1 : 0;
                talents.merge(code, signed, Integer::sum);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : talents.entrySet()) {
            String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(e.getKey());
            JsonObject c = new JsonObject();
            c.addProperty("code", e.getKey());
            c.addProperty("name", new Locale("", region).getDisplayCountry(Locale.ENGLISH));
            c.addProperty("talentCount", e.getValue());
            list.add(c);
        }
        JsonObject o = Reply.ok();
        o.addProperty("countryList", list.toString());
        return o;
    }

    // ---- feedback ----

    /**
     * Feedback sent, from the old form (HttpManager.sendFeedback: content, type) or the new one
     * (submitFeedback: description, type, contact, attachments); kept as submitted (state 2), with
     * the FuncTag of the form's request ("form"): the two forms number their types apart.
     */
    static JsonObject sendFeedback(ApiCall call, Store store) {
        if (signedIn(call, store) == null) return Reply.error(NOT_SIGNED_IN);
        String text = call.str("description", call.str("content", "")).trim();
        if (text.isEmpty()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        JsonObject f = new JsonObject();
        f.addProperty("feedbackId", store.nextId());
        f.addProperty("userId", call.userId());
        f.addProperty("form", call.funcTag());
        f.addProperty("type", call.num("type", 4));
        f.addProperty("state", 2);
        f.addProperty("createTime", System.currentTimeMillis());
        f.addProperty("description", text);
        f.addProperty("contactType", call.num("contactType", 0));
        f.addProperty("contactAddress", call.str("contactAddress", call.str("contact", "")));
        if (call.has("attachments")) {
            JsonArray urls = new JsonArray();
            for (String url : call.str("attachments", "").split(",")) urls.add(url);
            f.addProperty("attachments", urls.toString());
        }
        synchronized (store) {
            state(store).feedback.add(f);
        }
        return Reply.ok();
    }

    /**
     * The user's feedback sent with the new form (the records that its list shows), newest first,
     * a page (from 0) of pageCount.
     */
    static JsonObject feedbackList(ApiCall call, Store store) {
        if (signedIn(call, store) == null) return Reply.error(NOT_SIGNED_IN);
        List<JsonObject> mine = new ArrayList<>();
        synchronized (store) {
            for (JsonObject f : state(store).feedback) {
                if (f.get("userId").getAsLong() == call.userId() && f.get("form").getAsInt() == SUBMIT_FEEDBACK) mine.add(0, f);
            }
        }
        JsonObject o = Reply.ok();
        o.add("feedbackList", Reply.array(page(mine, call.num("pageIndex", 0), call.num("pageCount", 30))));
        return o;
    }

    static <T> List<T> page(List<T> all, long index, long count) {
        int from = (int) Math.min(all.size(), Math.max(0, index) * Math.max(1, count));
        return all.subList(from, (int) Math.min(all.size(), from + Math.max(1, count)));
    }

    static JsonObject ownFeedback(ApiCall call, Store store) {
        long id = call.num("feedbackId", 0);
        for (JsonObject f : state(store).feedback) {
            if (f.get("feedbackId").getAsLong() == id && f.get("userId").getAsLong() == call.userId()) return f;
        }
        return null;
    }

    /** The replies to one of the user's feedback, oldest first, a page (from 0). */
    static JsonObject replies(ApiCall call, Store store) {
        if (signedIn(call, store) == null) return Reply.error(NOT_SIGNED_IN);
        List<JsonObject> list;
        synchronized (store) {
            if (ownFeedback(call, store) == null) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            list = new ArrayList<>(state(store).replies.getOrDefault(call.num("feedbackId", 0), new ArrayList<>()));
        }
        JsonObject o = Reply.ok();
        o.add("replyList", Reply.array(page(list, call.num("pageIndex", 0), call.num("pageCount", 30))));
        return o;
    }

    /** The user's reply (replyRole 1) to one of the user's feedback. */
    static JsonObject reply(ApiCall call, Store store) {
        if (signedIn(call, store) == null) return Reply.error(NOT_SIGNED_IN);
        String text = call.str("reply", call.str("content", "")).trim();
        if (text.isEmpty()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        synchronized (store) {
            JsonObject f = ownFeedback(call, store);
            if (f == null) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            JsonObject r = new JsonObject();
            r.addProperty("replyRole", 1);
            r.addProperty("content", text);
            r.addProperty("createTime", System.currentTimeMillis());
            state(store).replies.computeIfAbsent(f.get("feedbackId").getAsLong(), k -> new ArrayList<>()).add(r);
        }
        return Reply.ok();
    }

    // ---- talent skills and applications ----

    /**
     * The user's skill state: 2 a signed talent who may show a skill, 1 not signed, 3 an upload
     * waiting for review; with the skill types (the seed's "config.starTypes").
     */
    static JsonObject skillState(ApiCall call, Store store) {
        if (signedIn(call, store) == null) return Reply.error(NOT_SIGNED_IN);
        JsonObject o = Reply.ok();
        synchronized (store) {
            Integer state = state(store).skillStates.get(call.userId());
            if (state == null || call.num("ifAgain", 0) == 1) {
                state = store.signedTalents.contains(call.userId()) ? 2 : 1;
            }
            o.addProperty("checkState", state);
            o.add("starTypeList", store.config.has("starTypes") ? store.config.get("starTypes").deepCopy() : new JsonArray());
        }
        return o;
    }

    /** A skill shown by a signed talent (ApplyStarTalent): waits for review (state 3). */
    static JsonObject applySkill(ApiCall call, Store store) {
        if (signedIn(call, store) == null) return Reply.error(NOT_SIGNED_IN);
        synchronized (store) {
            if (!store.signedTalents.contains(call.userId())) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            JsonObject a = call.params.deepCopy();
            a.remove("token");
            state(store).applications.add(a);
            state(store).skillStates.put(call.userId(), 3);
        }
        return Reply.ok();
    }

    /** An application to become a hired talent, kept as sent; name, phone, ID picture and agency are needed. */
    static JsonObject applyHiredTalent(ApiCall call, Store store) {
        if (signedIn(call, store) == null) return Reply.error(NOT_SIGNED_IN);
        for (String key : new String[]{"name", "phone", "idImageUrl"}) {
            if (call.str(key, "").isEmpty()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        }
        if (call.num("agencyId", 0) <= 0) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        synchronized (store) {
            JsonObject a = call.params.deepCopy();
            a.remove("token");
            state(store).applications.add(a);
        }
        return Reply.ok();
    }

    /** The applications (skills and hired talent) sent, for the tests that check what was sent. */
    public static List<JsonObject> applications(Store store) {
        synchronized (store) {
            return new ArrayList<>(state(store).applications);
        }
    }

    /** The feedback sent, oldest first. */
    public static List<JsonObject> feedback(Store store) {
        synchronized (store) {
            return new ArrayList<>(state(store).feedback);
        }
    }

    // ---- private message settings ----

    /** Who may send the user private messages (receiveType 1 everyone, 2 followed, 3 by level), and the levels. */
    static JsonObject imSetting(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        synchronized (store) {
            user.addProperty("receiveType", call.num("type", 1));
            user.addProperty("imActorLevel", call.num("actorLevel", 0));
            user.addProperty("imRichLevel", call.num("richLevel", 0));
        }
        return Reply.ok();
    }

    static JsonObject imLevels(ApiCall call, Store store) {
        JsonObject user = signedIn(call, store);
        if (user == null) return Reply.error(NOT_SIGNED_IN);
        JsonObject o = Reply.ok();
        synchronized (store) {
            o.addProperty("receiveType", user.has("receiveType") ? user.get("receiveType").getAsInt() : 1);
            o.addProperty("actorLevel", user.has("imActorLevel") ? user.get("imActorLevel").getAsInt() : 0);
            o.addProperty("richLevel", user.has("imRichLevel") ? user.get("imRichLevel").getAsInt() : 0);
        }
        return o;
    }
}
