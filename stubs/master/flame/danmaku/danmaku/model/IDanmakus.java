package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's danmaku collection.
 */
public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    int size();

    void clear();
}
