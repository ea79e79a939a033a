package com.galmeto.kkcommon.sns.message;

import android.content.Context;

import com.galmeto.kkcommon.util.Logger;

import java.net.URI;

/**
 * One room's socket: a SocketClient to the server address, an InMessageThread that turns each
 * incoming message into a listener callback, and an OutMessageThread that sends. While paused,
 * incoming messages are dropped; stop closes the socket and ends the connection.
 */
public class SocketConnection {

    private static final String TAG = "SocketConnection";

    public interface ConnectCallback {
        void onConnected();
    }

    private final Context context;
    private final long roomId;
    private final int roomSource;
    private final MessageListener listener;
    private final InMessageThread inThread;
    private OutMessageThread outThread;
    private SocketClient client;
    private ConnectCallback connectCallback;
    private String serverAddress;
    private volatile boolean running;
    private volatile boolean paused;

    /** A viewer room's socket: its messages go to the room fragments' listeners (SocketListenerBroadcaster). */
    public SocketConnection(Context context, long roomId, int roomSource) {
        this(context, roomId, roomSource, new SocketListenerBroadcaster());
    }

    public SocketConnection(Context context, long roomId, int roomSource, SocketListenerBroadcaster broadcaster) {
        this.context = context;
        this.roomId = roomId;
        this.roomSource = roomSource;
        this.listener = broadcaster;
        this.inThread = new InMessageThread(context, broadcaster);
    }

    long getRoomId() {
        return roomId;
    }

    int getRoomSource() {
        return roomSource;
    }

    public void addHandler(MessageHandler handler) {
        inThread.addHandler(handler);
    }

    public void setConnectCallback(ConnectCallback callback) {
        connectCallback = callback;
    }

    /**
     * Opens the socket to ws, which becomes the server address. A bad address is reported to the
     * listener and leaves the connection not running.
     */
    public synchronized void start(String ws) {
        if (ws != null) {
            serverAddress = ws;
        }
        Logger.logDebug(TAG, "start roomId=" + roomId + " roomSource=" + roomSource + " ws=" + serverAddress);
        try {
            client = new SocketClient(new URI(serverAddress), this);
        } catch (Exception e) {
            Logger.logWarning(TAG, "bad server address " + serverAddress);
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        outThread = new OutMessageThread(context, listener, client);
        inThread.setConnectionState(ConnectionState.CONNECTED);
        paused = false;
        running = true;
        client.connect();
    }

    public void send(String message) {
        if (outThread != null) {
            outThread.runTask(message);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Closes the socket; messages still arriving are dropped.
     */
    public synchronized void stop() {
        running = false;
        paused = false;
        inThread.setConnectionState(ConnectionState.CLOSED);
        if (client != null) {
            client.close();
            client = null;
        }
        outThread = null;
    }

    public void close() {
        connectCallback = null;
        stop();
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    void onOpen() {
        if (listener != null) {
            listener.onConnected();
        }
        if (connectCallback != null) {
            connectCallback.onConnected();
        }
    }

    void onMessage(String message) {
        if (!running || paused) {
            return;
        }
        inThread.runTask(message);
    }

    synchronized void onClosed(SocketClient closed) {
        if (closed == client) {
            running = false;
        }
    }

    void onError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }
}
