package master.flame.danmaku.danmaku.model.android;

import android.text.TextPaint;
import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for DanmakuFlameMaster's view stuffer: the app makes a view holder for each danmaku
 * and binds the item to it; the stand-in view shows the holder's view.
 */
public abstract class ViewCacheStuffer<VH extends ViewCacheStuffer.ViewHolder> {

    public abstract static class ViewHolder {
        protected final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getItemView() {
            return itemView;
        }
    }

    public abstract VH onCreateViewHolder(int viewType);

    public abstract void onBindViewHolder(int viewType, VH viewHolder, BaseDanmaku danmaku,
                                          AndroidDisplayer.DisplayerConfig displayerConfig, TextPaint paint);

    public void prepare(BaseDanmaku danmaku, boolean fromWorkerThread) {
    }

    public void releaseResource(BaseDanmaku danmaku) {
    }
}
