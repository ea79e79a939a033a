package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's danmaku item (the library could not be had from the
 * registry): the fields the app fills and the view that shows it reads.
 */
public class BaseDanmaku {
    public CharSequence text;
    public Object tag;
    public int textColor;
    public int textShadowColor;
    public float textSize;
    public int padding;
    public byte priority;
    public boolean isLive;
    public int userId;
    public boolean isGuest;
    public int type;
    /** How long the item stays on screen, in milliseconds. */
    public long duration = 6000;

    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Whether the item's time on screen is over (by the view's clock). */
    public boolean isTimeOut(long now) {
        return now > time + duration;
    }

    public boolean isTimeOut() {
        return isTimeOut(System.currentTimeMillis());
    }
}
