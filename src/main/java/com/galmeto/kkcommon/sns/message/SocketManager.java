/*
 * Holds one process-wide socket manager and the SocketConnection it owns, and switches that
 * instance between pull and push modes. pull() and push() create the instance on first use. If the
 * other mode is on top of modeStack, they close the connection, clear the listeners and callback,
 * and build a fresh instance; removePull and removePush tear it down the same way. connect and
 * connectWithListener build a SocketConnection and either start it or store its address, copy the
 * saved listeners into it, and queue a ping report through TaskExecutor. The static and instance
 * methods share the instance field and its connection, and connect replaces a connection only when
 * none is running.
 */
package com.galmeto.kkcommon.sns.message;

import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.util.AnalyticsEvents;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NetworkUtils;
import com.galmeto.kkcommon.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class SocketManager {
    /**
     * Null until connect or connectWithListener builds one, and set back to null by
     * releaseConnection.
     */
    SocketConnection connection;
    /**
     * pull, push, removePull and removePush compare against the top element. A new instance starts
     * with one entry.
     */
    Stack<String> modeStack = new Stack<>();
    /**
     * The wrapper that connect installs on each new connection calls this field; reset clears it.
     */
    private SocketConnection.ConnectCallback connectCallback;
    /**
     * Kept across connections: connect hands every entry to each new SocketConnection. addListener
     * creates the list lazily, and reset sets it back to null.
     */
    private List<MessageHandler> listeners;
    static SocketManager instance;

    /**
     * Closes and drops the connection but keeps the instance, its mode stack and its listeners, so
     * a later connect can build a new connection with the same handlers.
     */
    public static void releaseConnection() {
        if (instance != null) {
            if (instance.connection != null) {
                instance.connection.close();
                instance.connection = null;
            }
        }
    }

    public static SocketManager getInstance() {
        return instance;
    }

    static class SocketManagerFactory {
        static SocketManager create() {
            return new SocketManager();
        }
    }

    /**
     * Returns the existing instance when pull is already on top. When push is on top, it tears
     * that instance down and calls itself once, which then takes the null branch. For example,
     * after push(), pull() closes the push connection and returns a new instance whose stack holds
     * only pull.
     */
    public static SocketManager pull() {
        if (instance == null) {
            instance = SocketManagerFactory.create();
            instance.modeStack.push("pull");
        } else {
            // 当前正在进行的推送
            if ("push".equals(instance.modeStack.peek())) {
                releaseConnection();
                instance.reset();
                instance = null;
                return pull();
            }
        }
        return instance;
    }

    /**
     * Mirror of pull with the two modes swapped.
     */
    public static SocketManager push() {
        if (instance == null) {
            instance = SocketManagerFactory.create();
            instance.modeStack.push("push");
        } else {
            // 当前正在进行的拉流
            if ("pull".equals(instance.modeStack.peek())) {
                releaseConnection();
                instance.reset();
                instance = null;
                return push();
            }
        }
        return instance;
    }

    /**
     * Same test as hasInstance. Both are true from pull or push until a mode switch, removePull or
     * removePush clears the instance.
     */
    public static boolean isInstanceActive() {
        return instance != null;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Opens the connection again at its server address when it is not running. Without a
     * connection, or while it runs, nothing happens.
     */
    public void startConnect() {
        if (connection != null && !connection.isRunning()) {
            connection.start(null);
        }
    }

    /**
     * A connection that knows its server address can be opened again by reconnect.
     */
    public boolean isReconnectable() {
        return hasConnectedSocket();
    }

    /**
     * Closes the connection as disconnect(canResume) does, then opens it again at the same
     * address.
     */
    public void reconnect(boolean canResume) {
        if (connection == null) {
            return;
        }
        disconnect(canResume);
        if (!connection.isRunning()) {
            connection.start(null);
        }
    }

    private void insertSocketInfo(final long roomid, final String ws, final boolean isPush) {
        Logger.logDebug("SocketManager", "insertSocketInfoAction Begin  roomId = " + roomid + " ws = " + ws + " isPush = " + isPush);
        TaskExecutor taskExecutor = TaskExecutor.getInstance();
        // Handed to TaskExecutor instead of run inline. Any exception is printed and swallowed, so
        // a failed report never reaches the caller of connect.
        taskExecutor.execute(() -> {
            try {
                String pingResult = "";
                if (!TextUtils.isEmpty(ws)) {
                    String[] strings = ws.split(":");
                    // An address without a port splits into only two parts and is not pinged,
                    // which leaves pingResult empty.
                    if (strings != null && strings.length > 2) {
                        if (strings[1].length() > 2) {
                            // substring(2) drops the leading //, so "//host" becomes "host".
                            String hostName = strings[1].substring(2);
                            if (!TextUtils.isEmpty(hostName)) {
                                pingResult = NetworkUtils.pingHost(hostName);
                            }
                        }
                    }
                }
                String localNodeIp = NetworkUtils.getLocalIp();
                String dnsServers = Arrays.toString(NetworkUtils.getDnsServers(AppUtil.getAppContext()));
                Logger.logDebug("SocketManager", "insertSocketInfoAction End  pingResult = " + pingResult + " localNodeIp = " + localNodeIp + " dnsServers = " + dnsServers);
                // The push report omits the room id, while the pull report includes it.
                if (isPush) {
                    AnalyticsEvents.reportPingPushSocket(CommonSetting.getInstance().getUserId(), ws, pingResult, localNodeIp, dnsServers);
                } else {
                    AnalyticsEvents.reportPingSocket(CommonSetting.getInstance().getUserId(), roomid, ws, pingResult, localNodeIp, dnsServers);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    public static void resumeConnection() {
        if (instance != null) {
            if (instance.connection != null) {
                instance.connection.resume();
            }
        }
    }

    /**
     * When pull is on top, the whole instance goes. Otherwise only the pull entry is taken out of
     * the stack and the active mode keeps its connection.
     */
    public static void removePull() {
        if (instance != null && instance.modeStack != null) {
            if ("pull".equals(instance.modeStack.peek())) {
                instance.modeStack.pop();
                releaseConnection();
                instance.reset();
                instance = null;
            } else {
                instance.modeStack.remove("pull");
            }
        }
    }

    public static void removePush() {
        if (instance != null && instance.modeStack != null) {
            if (TextUtils.equals("push", instance.modeStack.peek())) {
                instance.modeStack.pop();
                // reset runs before releaseConnection here, the reverse of removePull; both paths
                // end with the instance cleared.
                instance.reset();
                releaseConnection();
                instance = null;
            } else {
                instance.modeStack.remove("push");
            }
        }
    }

    /**
     * The handler is stored for future connections and also attached to the current one. The list
     * keeps duplicates, so adding a handler twice stores it twice.
     */
    public SocketManager addListener(MessageHandler messageHandler) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(messageHandler);
        if (connection != null) {
            connection.addHandler(messageHandler);
        }
        return this;
    }

    public void pauseConnection() {
        if (connection != null) {
            connection.pause();
        }
    }

    /**
     * Leaves the connection open and removes only the callback and saved listeners, so a
     * connection built afterwards starts with no handlers.
     */
    public void reset() {
        connectCallback = null;
        listeners = null;
    }

    public SocketManager connect(long roomid, int roomSource, String ws) {
        Logger.logVerbose("roomlife", "socket connect... \n "
                + "ws = " + ws + "roomSource = " + roomSource + " roomid " + roomid);
        // A room id of zero or below does nothing, not even the ping report.
        if (roomid <= 0) return this;
        // A running connection is kept, so calling connect again for the same or another room does
        // not replace it.
        if (connection == null || !connection.isRunning()) {
            connection = new SocketConnection(KKCommonApplication.getInstance(), roomid, roomSource);
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    // Runs before start or setServerAddress, so the new connection holds every
                    // saved handler before it is opened.
                    connection.addHandler(listeners.get(i));
                }
            }
            // The wrapper reads connectCallback only when the connection reports success. A
            // callback set after connect still fires, and one cleared by reset does not.
            connection.setConnectCallback(new SocketConnection.ConnectCallback() {
                @Override
                public void onConnected() {
                    if (connectCallback != null) {
                        connectCallback.onConnected();
                    }
                }
            });
            // The room's fragments hear its messages once their views exist: until then the
            // address is kept, and BaseKKRoom.connectSocketIfCreated opens it.
            if (RoomFragmentManager.getInstance().hasFragments() && !RoomFragmentManager.getInstance().allViewCreated()) {
                connection.setServerAddress(ws);
            } else {
                connection.start(ws);
            }
        } else if (connection.isPaused()) {
            connection.stop();
        }
        // Reached on every call with a positive room id, whether a connection was built, stopped
        // or left alone.
        insertSocketInfo(roomid, ws, false);
        return this;
    }

    /**
     * Differs from connect in three ways: it passes the broadcaster into the new SocketConnection,
     * starts at once without checking fragment views, and reports the ping as a push socket.
     */
    public SocketManager connectWithListener(long roomid, int roomSource, String ws, SocketListenerBroadcaster socketListenerBroadcaster) {
        Logger.logVerbose("roomlife", "socket connect... \n "
                + "ws = " + ws + "roomSource = " + roomSource + " roomid " + roomid + "  listener = " + socketListenerBroadcaster);
        if (roomid <= 0) return this;
        if (connection == null || !connection.isRunning()) {
            connection = new SocketConnection(KKCommonApplication.getInstance(), roomid, roomSource, socketListenerBroadcaster);
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    connection.addHandler(listeners.get(i));
                }
            }
            connection.setConnectCallback(new SocketConnection.ConnectCallback() {
                @Override
                public void onConnected() {
                    if (connectCallback != null) {
                        connectCallback.onConnected();
                    }
                }
            });
            connection.start(ws);
        } else if (connection.isPaused()) {
            connection.stop();
        }
        insertSocketInfo(roomid, ws, true);
        return this;
    }

    public void stopPullIfNeeded() {
        // Clears the callback and listeners only when pull is on top; the connection itself stays
        // open.
        if ("pull".equals(modeStack.peek())) {
            reset();
        }
    }

    public boolean hasConnectedSocket() {
        // True once a server address is stored, even when the connection is not running.
        return connection != null && !TextUtils.isEmpty(connection.getServerAddress());
    }

    public boolean isConnected() {
        return connection != null && connection.isRunning();
    }

    public void resumeIfPaused() {
        if (connection != null && connection.isPaused()) {
            // disconnect(true) stops a paused connection, and a running connection that is not
            // paused is left as it is.
            disconnect(true);
        }
    }

    public SocketManager disconnect(boolean canResume) {
        if (connection == null) return this;
        // canResume true stops the connection only if it is paused, while false stops it in any
        // state. Either way the object is kept, so startConnect or reconnect can open it again.
        if (canResume) {
            if (connection.isPaused()) {
                connection.stop();
            }
        } else {
            connection.stop();
        }
        return this;
    }

    public SocketManager sendMessage(String message) {
        // Without a connection the message is dropped and nothing reports the loss.
        if (connection != null) {
            connection.send(message);
        }
        return this;
    }

    public SocketManager setConnectCallback(SocketConnection.ConnectCallback callback) {
        connectCallback = callback;
        return this;
    }

    public SocketManager setServerAddress(String serverAddress) {
        // Only stores the address on an existing connection; it does not start the connection.
        if (connection != null) {
            connection.setServerAddress(serverAddress);
        }
        return this;
    }
}
