package com.galmeto.kkcommon.room;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galmeto.kkcommon.baseurl.OkHttpManager;
import com.galmeto.kkcommon.sns.message.SocketListenerBroadcaster;
import com.galmeto.kkcommon.sns.message.SocketManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

/**
 * Lifecycle and message entry points driven by room fragments; refreshRoomData sends its requests
 * through onMessage.
 */
public interface RoomController extends RoomContext {
    void onStart();

    void onStop();

    void onMessage(String content);

    void onError(int code, String msg);

    void onResume();

    void onDestroy();

    /** Stops the room's socket whatever its state and opens it again at the same address. */
    default void forceReConnectSocket() {
        SocketManager.getInstance().reconnect(false);
    }

    /** The room's listeners, which its socket hands its messages to: the room fragments'. */
    default SocketListenerBroadcaster getListeners() {
        return new SocketListenerBroadcaster();
    }

    /**
     * Asks the server at url, an address of the room's HTTP server whose "parameter" names the
     * request's FuncTag, and hands the answer to the room's listeners as a message of that tag, as
     * the socket hands them its messages.
     */
    default void request(String url) {
        int funcTag;
        try {
            funcTag = new JSONObject(Uri.parse(url).getQueryParameter("parameter")).getInt("FuncTag");
        } catch (Exception e) {
            Logger.logWarning("RoomController", "request " + url + ": " + e);
            return;
        }
        OkHttpManager.getInstance().request(url, funcTag, "", stream -> {
            try {
                JSONObject answer = new JSONObject(AppUtil.readStreamToString(stream));
                // On the main thread, as the app's requests answer (CallbackManager): after what the
                // asker does once it has asked (RankPopup shows its Loading, its manager keeps it).
                new Handler(Looper.getMainLooper()).post(() -> getListeners().onUnknownMessage(funcTag, answer));
            } catch (Exception e) {
                Logger.logWarning("RoomController", "answer of " + funcTag + ": " + e);
            }
        });
    }
}
