/*
 * Sorts a URL into a room link or another link and reports the result to a listener.
 * handleRoomLink matches fixed prefixes, then reads the room id, source and screen type from the
 * query. A positive id goes to onRoomLink; anything else goes to onOtherLink. A null or blank URL
 * produces no callback.
 */
package com.galmeto.kkcommon.util

import android.net.Uri

object RoomLinkHandler {
    /**
     * 房间链接回调：roomid/roomId、roomSource、screenType
     */
    interface RoomLinkListener {
        fun onRoomLink(roomId: Long, roomSource: Int, screenType: Int)
        fun onOtherLink(url: String)
    }

    fun handleRoomLink(url: String?, listener: RoomLinkListener?) {
        if (url.isNullOrBlank()) return

        if (isRoomUrl(url)) {
            val uri = Uri.parse(url)
            try {
                val roomId = uri.getQueryParameter("roomid")
                val roomId2 = uri.getQueryParameter("roomId")
                // Lowercase "roomid" wins when both keys are present, so "?roomid=5&roomId=9"
                // gives 5; neither key gives 0.
                val roomIdLong = when {
                    !roomId.isNullOrBlank() -> roomId.toLong()
                    !roomId2.isNullOrBlank() -> roomId2.toLong()
                    else -> 0L
                }
                // A missing or blank value defaults to 1, and non-numeric text throws the
                // NumberFormatException caught below.
                val roomSource = uri.getQueryParameter("roomSource").let {
                    if (!it.isNullOrBlank()) {
                        it.toInt()
                    } else {
                        1
                    }
                }
                val screenType = uri.getQueryParameter("screenType").let {
                    if (!it.isNullOrBlank()) {
                        it.toInt()
                    } else {
                        2
                    }
                }

                // A zero or negative id, such as roomid=-3, is reported as an ordinary link.
                if (roomIdLong > 0) {
                    listener?.onRoomLink(roomIdLong, roomSource, screenType)
                } else if (!url.isNullOrBlank()) {
                    listener?.onOtherLink(url)
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                listener?.onOtherLink(url)
            }
        } else {
            if (!url.isNullOrBlank()) {
                listener?.onOtherLink(url)
            }
        }
    }

    private fun isRoomUrl(url: String?): Boolean {
        // The bare host prefixes cover the longer ones, so any URL on those hosts counts here, and
        // the id check decides.
        return url != null && (url.startsWith("http://www.live-one.example/m/?roomid=")
                || url.startsWith("http://www.live-five.example/m/?roomid=")
                || url.startsWith("liveapp://show?roomId=")
                || url.startsWith("http://www.live-one.example/")
                || url.startsWith("http://www.live-five.example/"))
    }

}
