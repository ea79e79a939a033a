/*
 * A five-column grid of voice-room emoji. Tapping one passes it to selectListener and records an
 * analytics event, and a type 1 item sends a random entry from its dice list instead. While
 * currentlyPlaying is true, taps only show a toast. That flag is set from event-bus CustomEvents
 * of type -65280 and reset by resetPlayingState. The page registers with the event bus when built,
 * and release unregisters it and drops the listener.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyEmojConfigBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.paytm.pgsdk.PaytmLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 语音房表情页面
 *
 */
public class VoiceParyEmojPage extends RelativeLayout {

    private static final String TAG = VoiceParyEmojPage.class.getSimpleName();
    private Context context;
    private RecyclerView recyclerView;
    private List<VoicePartyEmojConfigBean.ValueBean> dataList = new ArrayList<>();

    private Consumer<VoicePartyEmojConfigBean.ValueBean> selectListener;

    private EmojAdapter adapter;

    //当前是否正在播放语音表情包
    private boolean currentlyPlaying;

    public VoiceParyEmojPage(Context context) {
        this(context, null);
    }

    public VoiceParyEmojPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceParyEmojPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        // Registration happens on every construction, so each instance needs release to unregister
        // it.
        EventBusHelper.register(this);
    }

    //RecyclerView
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.kk_voice_party_emoj_page, this);
        recyclerView = v.findViewById(R.id.kk_voice_party_emoj_rcv);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Uses the layout position, so the first five items, the top row of the
                // five-column grid, get no top offset.
                int position = lp.getViewLayoutPosition();
                // Every item below the first row gets a 5dp top gap.
                if (position >= 5) {
                    outRect.top = AppUtil.dpToPx(5.0F);
                }
            }
        });
        adapter = new EmojAdapter();
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Any tap while a voice emoji is playing is refused with a toast and never reaches the
            // listener.
            if (currentlyPlaying) {
                AppUtil.showToastResId(R.string.kk_voice_party_emoj_current_playing_tip);
                return;
            }
            VoicePartyEmojConfigBean.ValueBean bean = (VoicePartyEmojConfigBean.ValueBean) adapter.getItem(position);
            // Type 1 items do not send themselves. One entry of diceBeans is chosen uniformly, for
            // example six entries give an index from 0 to 5, and that entry's id is reported.
            if (bean.type == 1) {
                //骰子类型
                List<VoicePartyEmojConfigBean.ValueBean> diceBeans = bean.diceBeans;
                // A dice item with a null or empty list sends and reports nothing.
                if (diceBeans != null && diceBeans.size() > 0) {
                    Random random = new Random();
                    VoicePartyEmojConfigBean.ValueBean b = diceBeans.get(random.nextInt(diceBeans.size()));
                    NullSafe.ifPresent(selectListener, listener -> listener.accept(b));
                    EventReporter.reportEventWithParams("voice_party_room", "voice_party_emoj_select", "id", String.valueOf(b.id));
                }
            } else {
                NullSafe.ifPresent(selectListener, listener -> listener.accept(bean));
                EventReporter.reportEventWithParams("voice_party_room", "voice_party_emoj_select", "id", String.valueOf(bean.id));
            }

        });
        recyclerView.setAdapter(adapter);
    }

    //释放资源
    public void release() {
        // Drops the listener and leaves the event bus. After this, play-state events are no longer
        // received.
        selectListener = null;
        EventBusHelper.unregister(this);
    }

    //重置播放状态
    public void resetPlayingState() {
        // Allows taps again without waiting for the event that would clear the flag.
        currentlyPlaying = false;
    }

    public VoiceParyEmojPage setSelectListener(Consumer<VoicePartyEmojConfigBean.ValueBean> selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public VoiceParyEmojPage setData(List<VoicePartyEmojConfigBean.ValueBean> beanList) {
        // A null list is ignored and keeps the current items, while an empty list clears them.
        if (beanList == null) {
            return this;
        }
        dataList.clear();
        // Items are copied into the page's own list, and that list is what the adapter receives.
        dataList.addAll(beanList);
        if (adapter != null) {
            adapter.setNewData(dataList);
        }
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        // Only events of type -65280 change the flag. Their payload is cast to boolean and must
        // hold one.
        if (event.type == -65280) {
            currentlyPlaying = (boolean) event.payload;
            PaytmLog.debug(TAG, "onMessageEvent EMOJ_STATE change  mIsCurrentPlaying = " + currentlyPlaying);
        }
    }

    private static class EmojAdapter extends BaseQuickAdapter<VoicePartyEmojConfigBean.ValueBean, BaseViewHolder> {

        public EmojAdapter() {
            super(R.layout.kk_voice_party_emoj_item);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, VoicePartyEmojConfigBean.ValueBean item) {
            String url = item.icon;
            // Each icon is loaded at 40 by 40 dp, converted to pixels.
            AvatarImageLoader.loadImageSized(mContext, url, AppUtil.dpToPx(40.0F), AppUtil.dpToPx(40.0F), (ImageView) helper.getView(R.id.voice_party_emoj_icon));
        }
    }
}
