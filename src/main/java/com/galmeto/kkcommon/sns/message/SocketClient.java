package com.galmeto.kkcommon.sns.message;

import com.galmeto.kkcommon.util.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The WebSocket of one room connection. Text frames go to the connection's InMessageThread; the
 * opening, closing and failure of the socket are reported to its SocketConnection.
 */
public class SocketClient extends WebSocketClient {

    private static final String TAG = "SocketClient";

    private final SocketConnection connection;

    public SocketClient(URI serverUri, SocketConnection connection) {
        super(serverUri);
        this.connection = connection;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Logger.logDebug(TAG, "onOpen " + getURI());
        connection.onOpen();
    }

    @Override
    public void onMessage(String message) {
        connection.onMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Logger.logDebug(TAG, "onClose code=" + code + " reason=" + reason + " remote=" + remote);
        connection.onClosed(this);
    }

    @Override
    public void onError(Exception ex) {
        Logger.logWarning(TAG, "onError " + ex);
        connection.onError(ex);
    }
}
