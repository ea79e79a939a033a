package com.galmeto.bangim.core.chat;

import com.galmeto.bangim.core.conversation.ImEndpoint;

/**
 * The IM servers the app knows. Their address follows the server setting (ImEndpoint).
 */
public enum ServerConfig {
    IM_SERVER;

    /** The port as text, as the server setting gives it. */
    public String getPort() {
        return String.valueOf(ImEndpoint.port);
    }
}
