/* Stand-in for the RTC SDK's CDN mix layout (the 3.x SDK of package io.agora.rtc is not served): it
   holds the output size, the background colour and the users' boxes that the app sets. */
package io.agora.rtc.live;

import java.util.ArrayList;

public class LiveTranscoding {

    /** One user's box in the mixed picture, in pixels of the output. */
    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public float alpha = 1.0f;
    }

    public int width = 360;
    public int height = 640;
    private int backgroundColor = 0xFF000000;
    private ArrayList<TranscodingUser> users = new ArrayList<>();

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setBackgroundColor(int red, int green, int blue) {
        backgroundColor = 0xFF000000 | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }

    public void setUsers(ArrayList<TranscodingUser> users) {
        this.users = users == null ? new ArrayList<TranscodingUser>() : new ArrayList<>(users);
    }

    public ArrayList<TranscodingUser> getUsers() {
        return users;
    }
}
