package master.flame.danmaku.danmaku.model.android;

/**
 * Stand-in for DanmakuFlameMaster's displayer; only its configuration type is handed to the
 * view cache stuffer.
 */
public class AndroidDisplayer {
    public static class DisplayerConfig {
    }
}
