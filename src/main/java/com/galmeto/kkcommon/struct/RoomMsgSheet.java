/*
 * Adds nothing to BaseBean, and only its type tells it apart.
 */
package com.galmeto.kkcommon.struct;

public class RoomMsgSheet extends BaseBean {
}
