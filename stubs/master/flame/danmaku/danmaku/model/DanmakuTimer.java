package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's timer: the current time of a danmaku view.
 */
public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        long delta = curr - currMillisecond;
        currMillisecond = curr;
        return delta;
    }
}
