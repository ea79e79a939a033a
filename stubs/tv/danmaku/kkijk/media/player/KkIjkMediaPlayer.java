package tv.danmaku.kkijk.media.player;

/**
 * Stand-in for the maker's ijkplayer fork (a media player with native libraries: not rebuilt
 * here). It plays through Android's MediaPlayer; the native library calls load and profile
 * nothing.
 */
public class KkIjkMediaPlayer extends KkAndroidMediaPlayer {

    /** The stand-in has no native libraries to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** The stand-in has no native library to profile. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
