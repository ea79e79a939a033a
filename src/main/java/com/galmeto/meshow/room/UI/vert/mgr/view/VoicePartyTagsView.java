/*
 * A three-column grid of voice-party tags, fetched once from PushHolder when the view is first
 * attached. The constructor inflates the layout and builds the adapter, a layout manager capped at
 * 225dp height, and spacing rules. loadTags fills the list and selects the first tag. Item taps
 * and outside callers both go through selectTag, which keeps exactly one matching tag flagged and
 * records its id for getSelectTagId.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyTagsConfigBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.push.PushHolder;
import com.galmeto.meshow.room.R;

import java.util.List;

public class VoicePartyTagsView extends RelativeLayout {
    private RecyclerView tagsRecycler;
    private TagAdapter tagAdapter;
    /**
     * Null until the fetch returns a non-null list. It holds the same bean objects whose
     * isSelected flags the adapter renders.
     */
    private List<VoicePartyTagsConfigBean.ValueBean> tagList;
    private Context context;
    /**
     * Stays 0 until tags load or a matching tag is selected.
     */
    private int selectTagId;


    public VoicePartyTagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoicePartyTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Runs inside the constructor, so a subclass's getTagItemRes is called before the
        // subclass's own fields are set.
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.kk_voice_party_tags_layout, this, true);
        tagsRecycler = view.findViewById(R.id.voice_party_tags_rcv);

        tagAdapter = new TagAdapter(getTagItemRes());
        tagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VoicePartyTagsConfigBean.ValueBean valueBean = (VoicePartyTagsConfigBean.ValueBean) tagAdapter.getItem(position);
                // Selection is by label id, not by position, so the same code path serves taps and
                // external selectTag calls.
                selectTag(valueBean.labelId);
            }
        });

        // Passes AT_MOST 225dp as the height spec, so the grid wraps its content up to that height
        // and then scrolls.
        GridLayoutManager manager = new GridLayoutManager(context, 3) {
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                // 高度最多225dp
                int expandSpec = View.MeasureSpec.makeMeasureSpec(AppUtil.dpToPx(225), View.MeasureSpec.AT_MOST);
                super.setMeasuredDimension(childrenBounds, wSpec, expandSpec);
            }
        };
        tagsRecycler.setAdapter(tagAdapter);
        tagsRecycler.setLayoutManager(manager);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Uses layout position, which can be negative for views being removed; those get
                // no offsets.
                final int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (pos < 0) {
                    return;
                }

                // With three per row, position 4 is row 1, column 1, so it gets 16dp above and
                // 16dp to its left. Position 0 gets none.
                int groupIndex = pos / 3;
                int indexInGroup = pos % 3;
                if (groupIndex == 0) {
                    outRect.top = AppUtil.dpToPx(0);
                } else {
                    outRect.top = AppUtil.dpToPx(16);
                }
                if (indexInGroup == 0) {
                    outRect.left = AppUtil.dpToPx(0);
                } else {
                    outRect.left = AppUtil.dpToPx(16);
                }
            }
        };
        tagsRecycler.addItemDecoration(itemDecoration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fetches only while no list has arrived, so a null result is retried on the next attach.
        if (tagList == null) {
            loadTags();
        }
    }

    private void loadTags() {
        // The list from the callback is kept as is and its beans are mutated. An empty list
        // selects nothing and leaves selectTagId unchanged.
        PushHolder.getInstance().getVoicePartyTags(tags -> {
            tagList = tags;
            if(tags != null) {
                for (int x = 0; x < tagList.size(); x++) {
                    // 默认第一个标签选中
                    if (x == 0) {
                        tagList.get(x).isSelected = true;
                        selectTagId = tagList.get(x).labelId;
                    } else {
                        tagList.get(x).isSelected = false;
                    }
                }
                // 刷新列表
                if (null != tagAdapter) {
                    tagAdapter.setNewData(tagList);
                }
            }
        });
    }

    /**
     * Flags the bean whose labelId matches and clears all the others. If no bean matches, every
     * bean is cleared, selectTagId keeps its old value, and the whole list is rebound.
     */
    public void selectTag(int tagId) {
        if (tagList == null || tagList.size() == 0) {
            return;
        }
        for (VoicePartyTagsConfigBean.ValueBean bean : tagList) {
            if (bean.labelId == tagId) {
                bean.isSelected = true;
                selectTagId = bean.labelId;
            } else {
                bean.isSelected = false;
            }
        }
        if (null != tagAdapter) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    public int getSelectTagId() {
        return selectTagId;
    }

    /**
     * Item layout for each tag. Subclasses override it to restyle tags, and it must contain the
     * ids read in convert.
     */
    protected int getTagItemRes() {
        return R.layout.kk_voice_party_tag_item;
    }

    private static class TagAdapter extends BaseQuickAdapter<VoicePartyTagsConfigBean.ValueBean, BaseViewHolder> {

        public TagAdapter(int res) {
            super(res);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, VoicePartyTagsConfigBean.ValueBean item) {
            // The container and the name both take the selected state, so their layout selectors
            // can style the chosen tag.
            helper.getView(R.id.voice_party_tag_item_rl).setSelected(item.isSelected);
            final TextView name = helper.getView(R.id.voice_party_tag_item_name);
            name.setText(item.name);
            name.setSelected(item.isSelected);
        }
    }
}
