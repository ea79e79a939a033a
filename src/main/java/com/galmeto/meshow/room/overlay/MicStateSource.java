/*
 * Gives callers a UserInfo through its one method, getMicInfo.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.meshow.struct.UserInfo;

public interface MicStateSource {
    UserInfo getMicInfo();
}
