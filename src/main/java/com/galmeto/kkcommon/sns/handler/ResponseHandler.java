package com.galmeto.kkcommon.sns.handler;

/**
 * The handler of the answers a room receives (AbstractVertRoomFragment keeps one, a
 * VertRoomResponseHandler, and hands it out); the room's handlers are of this type.
 */
public interface ResponseHandler {
}
