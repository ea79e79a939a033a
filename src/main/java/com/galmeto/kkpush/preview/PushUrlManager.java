/*
 * Obtains the push URL for one room through RequestDispatcher and stores it for getPushUrl, and
 * separately asks for the room's socket URL. When the app config enables IP scheduling, a push URL
 * reply triggers a second request for scheduling IPs. The stored URL then has a randomly chosen IP
 * placed before its host, or stays unchanged if that request fails. Results reach the
 * PushStatusListener: onStreamStop after a push URL is stored, onBytesSent on push URL failure,
 * and onPushStarted, onUrlUpdated or onDurationUpdate around socket URL requests. reset drops the
 * listener and clears the state.
 */
package com.galmeto.kkpush.preview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.IpListParser;
import com.galmeto.kkcommon.sns.parser.RoomPushUrlParser;
import com.galmeto.kkcommon.sns.parser.RoomSocketParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetPushUrlReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetRoomSocketReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.IpScheduleReq;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkpush.PushConfig;

import java.util.List;
import java.util.Random;

public class PushUrlManager {

    private static final String TAG = "w";

    private String pushUrl;

    private PushStatusListener listener;

    /**
     * Read once in the constructor from the app config.
     */
    private boolean needIpSchedule = false;

    private long roomId;

    /**
     * Taken from PushConfig when the object is built, so later config changes do not reach
     * requestPushUrl.
     */
    private int cdnType = PushConfig.getInstance().getIpConfigWay();

    /**
     * True only while a socket URL request is in flight.
     */
    private boolean requesting = false;

    public PushUrlManager(Context context, long roomId, PushStatusListener listener) {
        needIpSchedule = AppConfigManager.getInstance().getAppConfig().isIpScheduleEnabled();

        this.listener = listener;
        this.roomId = roomId;
    }

    private String buildIpUrl(String ip, String oldUrl) {
        Logger.logDebug(TAG, "getPushSreamAdress before ip = " + ip + " url = " + oldUrl);
        if (oldUrl == null) {
            return null;
        }

        String oldHost = Uri.parse(oldUrl).getHost();
        String newUrl = oldUrl.replace(oldHost, ip + "/" + oldHost);
        Logger.logDebug(TAG, "getPushSreamAdress after address = " + newUrl);
        return newUrl;
    }

    private void requestIpSchedule(String pushUrlArg) {
        Logger.logDebug(TAG, "request requestWangSuIPSchedule pushUrl = " + pushUrlArg);
        String pushHost = Uri.parse(pushUrlArg).getHost();
        // A URL with no host is stored unchanged and reported at once, without an IP request.
        if (TextUtils.isEmpty(pushHost)) {
            // 没有域名
            setPushUrl(pushUrlArg, null);

            if (listener != null) {
                listener.onStreamStop();
            }
            return;
        }

        RequestDispatcher.getInstance().submitByTag(new IpScheduleReq(pushHost,
                new Callback2<IpListParser>() {
                    @Override
                    public void onResult2(IpListParser retObj) {
                        // On a failed or null reply the original URL is kept, because setPushUrl
                        // stores it unchanged when given no IPs. The listener is notified in both
                        // cases.
                        if (retObj != null && retObj.getCode() == 0) {
                            setPushUrl(pushUrlArg, retObj.getIps());
                            Logger.logVerbose(TAG,
                                    "==========1202 onResponse IpSchedule scheduleIPs = "
                                    + retObj.getIps());
                        } else {
                            setPushUrl(pushUrlArg, null);
                            Logger.logVerbose(TAG, "==========1202 onResponse IpSchedule failed");
                        }

                        if (listener != null) {
                            listener.onStreamStop();
                        }
                    }
                }), "BaseKKPushRoom");
    }

    private void setPushUrl(String url, List<String> scheduleIPs) {
        Logger.logDebug(TAG, "setPushUrl before pushUrl = " + url + " mNeedIpSchedule = " + needIpSchedule + " scheduleIPs = " + scheduleIPs);
        // A null URL leaves pushUrl as it was, which is null right after refresh.
        if (url == null) {
            return;
        }

        if (needIpSchedule && !TextUtils.isEmpty(url) && scheduleIPs != null
                && scheduleIPs.size() > 0) {
            // Picks one IP at random; for 3 IPs nextInt(3) gives 0, 1 or 2.
            int randomPosition = new Random().nextInt(scheduleIPs.size());
            pushUrl = buildIpUrl(scheduleIPs.get(randomPosition), url);
        } else {
            // Without scheduling or IPs, the URL is stored unchanged, an empty one included.
            pushUrl = url;
        }
        Logger.logDebug(TAG, "setPushUrl after setPushUrl   mPushUrl = " + pushUrl);
    }

    public void reset() {
        // With the listener cleared, replies that arrive afterwards notify no one; any later
        // request would send roomId -1.
        roomId = -1;
        listener = null;
        pushUrl = null;
        requesting = false;
    }

    public void refresh(boolean requestSocketUrl) {
        // Cleared first, so getPushUrl returns null until the new reply is stored.
        pushUrl = null;
        requestPushUrl();
        if (requestSocketUrl) {
            requestSocketUrl();
        }
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void requestPushUrl() {
        Logger.logDebug(TAG, "request requestPushUrl 111 ");
        requestPushUrlForCdn(cdnType);
    }

    /**
     * The parameter shadows the field, so callers can ask for another CDN type without changing
     * the default one.
     */
    public void requestPushUrlForCdn(int cdnType) {
        Logger.logDebug(TAG, "request requestPushUrl  222  cdnType = " + cdnType);

        RequestDispatcher.getInstance().submit(new GetPushUrlReq(roomId, cdnType, 0,
                new Callback2<RoomPushUrlParser>() {
                    @Override
                    public void onResult2(RoomPushUrlParser retObj) throws Exception {
                        if (retObj != null && retObj.getCode() == 0) {
                            String pushUrl = retObj.getPushUrl();
                            int redirect = retObj.getRedirect();
                            int cdnType = retObj.getCdnType();
                            Logger.logDebug(TAG, "requestPushUrl onResoponse  pushUrl = "
                                    + pushUrl + " mNeedIpSchedule = " + needIpSchedule);
                            // The IP schedule path notifies the listener itself, so this branch
                            // returns and skips the log below.
                            if (needIpSchedule && !TextUtils.isEmpty(pushUrl)) {
                                requestIpSchedule(pushUrl);
                                return;
                            } else {
                                setPushUrl(pushUrl, null);

                                if (listener != null) {
                                    listener.onStreamStop();
                                }
                            }


                            Logger.logDebug(TAG,
                                    "==========1202 onResponse requestPushUrl pushUrl = "
                                            + pushUrl + " redirect = " + redirect
                                            + " cdnType = " + cdnType);

                        } else {

                            // A failure reports the result code through onBytesSent, or -1 when no
                            // response object came back; pushUrl keeps its previous value.
                            if (listener != null) {
                                long resultCode = -1L;
                                if (retObj != null) {
                                    resultCode = retObj.getCode();
                                }
                                listener.onBytesSent(resultCode);
                            }

                            Logger.logDebug(TAG,
                                    "==========1202 onResponse requestPushUrl failed : " + (retObj != null ? retObj.getCode() : -1L));
                        }
                    }
                }));
    }

    /**
     * The listener hears onPushStarted before the request goes out.
     */
    public synchronized void requestSocketUrl() {
        Logger.logDebug(TAG, "request SocketUrl mListener==null->" + (listener == null));
        if (listener != null) {
            listener.onPushStarted();
        }

        requesting = true;

        RequestDispatcher.getInstance().submitByTag(new GetRoomSocketReq(roomId, new Callback2<RoomSocketParser>() {
            @Override
            public void onResult2(RoomSocketParser retObj) {
                Logger.logVerbose(TAG, "==========1202  response SocketUrl");
                if (retObj != null) {
                    Logger.logVerbose(TAG,
                            "==========1202  response SocketUrl" + retObj.isSuccess());
                    // A code of 0 with an empty socket URL still counts as a failure and is
                    // reported through onDurationUpdate.
                    if (retObj.getCode() == 0 && !TextUtils.isEmpty(retObj.webSocketUrl)) {
                        if (listener != null) {
                            listener.onUrlUpdated(retObj.webSocketUrl);
                        }
                    } else {
                        if (listener != null) {
                            listener.onDurationUpdate(retObj.getCode());
                        }
                    }
                }
                // Cleared after every reply, including a null one, which notifies no listener.
                requesting = false;
            }
        }), "BaseKKPushRoom");
    }

    /**
     * Only requests made later use the new id; replies already pending belong to the old one.
     */
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
}
