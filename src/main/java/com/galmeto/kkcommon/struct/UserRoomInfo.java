/*
 * A serializable RoomNode with one extra long, giftCount.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class UserRoomInfo extends RoomNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public long giftCount;
}
