/*
 * Extends BaseResponse with a single game URL, reachable both as a public field and through @Keep
 * accessors.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;

@Keep
public class GameRoomConfigInfo extends BaseResponse {
    public String gameUrl;

    @Keep
    public String getGameUrl() {
        return gameUrl;
    }

    @Keep
    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }
}
