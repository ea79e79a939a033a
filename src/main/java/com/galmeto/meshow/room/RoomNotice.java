package com.galmeto.meshow.room;

/**
 * A notice that the room shows in its chat (ChatPanel.addRoomNotice).
 */
public class RoomNotice {

    /** The notice's text and the link it opens, if any. */
    public static class Data {
        private String content;
        private String linkUrl;

        public Data(String content, String linkUrl) {
            this.content = content;
            this.linkUrl = linkUrl;
        }

        public String getContent() {
            return content;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
