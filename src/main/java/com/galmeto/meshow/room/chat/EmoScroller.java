/*
 * Builds the page layout for an emoticon ViewPager and keeps its index dots in step with it.
 * bindPager stores the context and dot container, creates the adapter and runs loadEmoData.
 * loadEmoData counts pages for the asset emoticons and for the custom list, and records each group
 * in emoCountList. When the page changes, the listener finds the group that holds the page,
 * redraws dots for that group alone and reports the group index to the popup. Once release has
 * dropped the adapter, refresh, setEmoClickListener and setEmoScrollerHeight do nothing.
 */
package com.galmeto.meshow.room.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.EmoticonPack;
import com.galmeto.meshow.room.overlay.BottomResultCallback;
import com.galmeto.meshow.room.ui.popup.overlay.EmoPopup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class EmoScroller extends RelativeLayout {
    /**
     * Created in bindPager and set back to null by release; every method that uses it checks for
     * null first.
     */
    private EmoPagerAdapter adapter;

    private static final String TAG = EmoScroller.class.getSimpleName();
    private LinearLayout dotContainer;
    private ProgressBar progressBar;
    /**
     * Assigned only in bindPager, not by the constructor, so loadEmoData and getIdxLayoutDot
     * depend on bindPager having run.
     */
    private Context context;

    private List<EmoticonPack> emoList = new ArrayList<>();
    private String[] emoFiles;
    private ArrayList<SessionInfo> customEmoList = new ArrayList<>();
    /**
     * Holds one entry per group, in page order. The second entry's pageCount is the running page
     * total, not that group's own count.
     */
    private ArrayList<EmoPageGroup> emoCountList = new ArrayList<>();

    private EmoPageGroup currentGroup = new EmoPageGroup();

    public class EmoPageGroup{
        private int startIndex;
        private int pageCount;

        public int getPageCount() {
            return pageCount;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public void setEnabledFlag(boolean enabledFlag) {

        }
    }


    /**
     * Recomputes the page groups, with asset emoticons at 17 per page and custom ones at 8 per
     * page. It then hands the names, the groups and the total page count to the adapter.
     */
    private void loadEmoData(){

        if (adapter == null) return;
        emoCountList.clear();
        int navindex = 0;

        // If listing the assets fails, the method returns with emoCountList already cleared and
        // the adapter's count unchanged.
        try {
            emoFiles = context.getResources().getAssets().list(
                    "kktv/new_emo_large");
            Logger.logDebug(TAG, "count=" + emoFiles.length);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        if(emoFiles != null){
            currentGroup = new EmoPageGroup();
            currentGroup.setStartIndex(navindex);
            // The page count is files/17 rounded up: 40 files give 40/17 = 2 with remainder 6, so
            // 3 pages.
            int pages =  emoFiles.length % 17;
            int i =  emoFiles.length / 17;
            if(pages != 0)
                i = i + 1;
            currentGroup.setPageCount(i);
            currentGroup.setEnabledFlag(false);
            navindex = navindex + currentGroup.getPageCount();
            emoCountList.add(currentGroup);
            adapter.setEmoNames(emoFiles);
        }
        //加载自定义表情
        customEmoList = (ArrayList<SessionInfo>) CommonSetting.getInstance().getCustomEmoList();
        if(customEmoList != null && customEmoList.size()>0){
            currentGroup = new EmoPageGroup();
            currentGroup.setStartIndex(1);
            currentGroup.setEnabledFlag(CommonSetting.getInstance().getUserType() != 100004);
            // Custom pages hold 8 each: 10 entries add 10/8 + 1 = 2 pages, so with 3 asset pages
            // navindex becomes 5.
            if(customEmoList.size() % 8 == 0){
                navindex = navindex + customEmoList.size() / 8;
            }else {
                navindex = navindex + customEmoList.size() / 8 + 1;
            }
            // Stores the running total (5 in the example), which onPageSelected relies on when it
            // subtracts the previous group's count.
            currentGroup.setPageCount(navindex);
            emoCountList.add(currentGroup);
        }

        adapter.setEmoCountList(emoCountList);
        adapter.setCount(navindex);
    }
    /** create dot layout */
    private ImageView getIdxLayoutDot() {
        // Adds a 7dp horizontal margin on each side, converted to pixels by screen density.
        final int pl = (int) (7 * AppEnvironment.screenDensity);
        final int pr = (int) (7 * AppEnvironment.screenDensity);
        ImageView idx_dot = new ImageView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(lp);
        lparam.setMargins(pl, 0, pr, 0);
        idx_dot.setLayoutParams(lparam);
        return idx_dot;
    }

    public EmoScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 重新加载表情数据
     */
    public void refresh(){
        // Without an adapter, loadEmoData returns early, so calling refresh before bindPager or
        // after release changes nothing.
        loadEmoData();
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * 释放相关资源
     */
    public void release(){
        emoFiles = null;
        emoList.clear();
        emoCountList.clear();
        currentGroup = null;
        if(adapter != null){
            adapter.release();
            adapter = null;
        }
    }

    /**
     * 设置下标
     * @param totalAmount 总数量
     * @param currentAmount 选中位置
     */
    public void setIndexDots(int totalAmount,int currentAmount){
        Logger.logDebug(TAG, "set index count="
                + totalAmount+"position="+currentAmount);
        // Needs dotContainer from bindPager. A single page clears the dots and shows none, while a
        // total of zero or less, or a negative position, leaves the current dots as they are.
        if(totalAmount > 0 && currentAmount >= 0){
            dotContainer.removeAllViews();
            if (totalAmount == 1) {
                return;
            }
            for (int i = 0; i < totalAmount; i++) {
                ImageView ib = getIdxLayoutDot();
                dotContainer.addView(ib);
                if (currentAmount == i) {
                    ib.setImageResource(R.drawable.kk_muc_emo_idx_selected);
                } else {
                    ib.setImageResource(R.drawable.kk_muc_emo_idx_normal);
                }
            }
        }
    }

    /**
     * 绑定内容添加viewpage到外部
     * @param listener 表情分组切换回调
     * @param context
     * @param emoViewPager
     * @param dotContainer 点容器
     * @param progressBar 加载的进度条
     */
    public void bindPager(final EmoPopup listener, Context context, ViewPager emoViewPager,
                          LinearLayout dotContainer, ProgressBar progressBar) {
        // The context must be stored before loadEmoData, which lists the assets through it.
        this.context = context;
        this.dotContainer = dotContainer;
        this.progressBar = progressBar;
        adapter = new EmoPagerAdapter(context);

        loadEmoData();


        emoViewPager.setAdapter(adapter);
        this.progressBar.setVisibility(View.INVISIBLE);

        emoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
            @Override
            public void onPageSelected(int i) {
                Logger.logDebug(TAG,"onPageSelected=="+i);
                // Takes the first group whose pageCount exceeds the page. With 3 asset pages and a
                // total of 5, page 4 skips group 0 (3 <= 4), then shows 5 - 3 = 2 dots for group 1
                // with dot 4 - 3 = 1 selected.
                for(int j = 0;j < emoCountList.size();j++){
                    int pageCount = emoCountList.get(j).getPageCount();
                    if(pageCount <= i){
                        continue;
                    }
                    if(j == 0){
                        setIndexDots(pageCount,i);
                    }else {
                        pageCount = pageCount - emoCountList.get(j -1).getPageCount();
                        i = i - emoCountList.get(j -1).getPageCount();
                        setIndexDots(pageCount,i);
                    }
                    listener.onGroupSelected(j);
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public ArrayList<EmoPageGroup> getEmoCountList() {
        return emoCountList;
    }

    /**
     * 设置回调
     * @param listener 表情点击回调
     */
    public void setEmoClickListener(BottomResultCallback listener) {
        if(adapter != null)
            adapter.setListener(listener);
    }

    /**
     * 根据高度设置表情页的尺寸
     * @param height
     */
    public void setEmoScrollerHeight(int height) {
        if(adapter != null)
            adapter.setPageWidth((int) (height - 17 * AppEnvironment.screenDensity));
    }
}
