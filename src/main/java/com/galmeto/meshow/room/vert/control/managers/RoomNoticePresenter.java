package com.galmeto.meshow.room.vert.control.managers;

/**
 * The notice of a vertical room; a room that shows one sets the fragment's noticePresenter.
 */
public class RoomNoticePresenter {
}
