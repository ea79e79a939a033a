/*
 * Adapter for a paged topic list that adds a pinnable section row holding two tabs, hottest and
 * newest, next to the dynamic rows. getView defers to the parent first and binds the section row
 * for type 0 only when the parent returns null; any other unhandled row yields null for a subclass
 * to fill. The selected tab is kept in the adapter, not in the row view, so it survives view
 * recycling, and tab clicks are passed on to an optional OnSectionTabListener.
 */
package com.galmeto.meshow.dynamic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.future.R;
import com.galmeto.meshow.util.widget.PinnedSectionListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 热点更多的adapter.
 */
public class TopicSectionAdapter extends DynamicTypeAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	@Override
	protected int getDynamicFrom() {
		return 5;
	}

	@Override
	public int getViewTypeCount() {
		// Type ids used here run from 0 to 3: section 0, header 1, and the load-more values 2 and
		// 3.
		return 4;
	}

	@Override
	protected boolean isHeaderType(int type) {
		return type == 1;
	}

	protected boolean isSectionViewType(int type) {
		return type == 0;
	}

	@Override
	public boolean isPinnedViewType(int type) {
		// Type 0, the section row with the tabs, is the one reported to the list as pinned.
		return type == 0;
	}

	@Override
	public int getPageSize() {
		return 10;
	}

	@Override
	public int getInitialOffset() {
		return 0;
	}

	@Override
	public int getLoadMoreType() {
		return 2;
	}

	@Override
	public int getLoadMoreViewType() {
		return 3;
	}

	public void onViewCreated(View view) {

	}

	public TopicSectionAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * Adapter-wide tab state, so every rebind restores the same selection on whichever view is
	 * recycled into the section row.
	 */
	private boolean mostHotSelected = true;

	public int getHeaderCount() {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View typeDynamicView = null;
		// A non-null view means a parent already bound this row, so it is returned as is.
		if ((typeDynamicView = super.getView(position, convertView, parent)) != null) {
			return typeDynamicView;
		} else if (isSectionViewType(getItemViewType(position))) {
			View sectionView = convertView;
			SectionHolder sectionHolder;
			if (convertView == null) {
				sectionView = LayoutInflater.from(mContext).inflate(R.layout.kk_topic_section_view, parent, false);
				sectionHolder = new SectionHolder();
				sectionHolder.mostHotView = sectionView.findViewById(R.id.most_hot);
				sectionHolder.mostHotView.setSelected(true);
				sectionHolder.mostNewView = sectionView.findViewById(R.id.most_new);
				sectionView.setTag(sectionHolder);
			} else {
				sectionHolder = (SectionHolder) sectionView.getTag();
			}

			final View mostHot = sectionHolder.mostHotView;
			final View mostNew = sectionHolder.mostNewView;
			// Both selection states are reapplied on every bind, which overrides the default set
			// when the holder was created.
			if (mostHotSelected) {
				mostHot.setSelected(true);
				mostNew.setSelected(false);
			} else {
				mostHot.setSelected(false);
				mostNew.setSelected(true);
			}

			// Listeners are replaced on each bind and capture this holder's views, so a click
			// updates the views now on screen as well as the shared flag.
			sectionHolder.mostHotView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (tabListener != null) {
						tabListener.onMostHotSelected();
					}
					mostHot.setSelected(true);
					mostNew.setSelected(false);
					mostHotSelected = true;
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			sectionHolder.mostNewView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (tabListener != null) {
						tabListener.onMostNewSelected();
					}
					mostHot.setSelected(false);
					mostNew.setSelected(true);
					mostHotSelected = false;
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			return sectionView;
		}
		return null;
	}

	private static class SectionHolder {
		public View mostHotView;
		public View mostNewView;
	}

	public interface OnSectionTabListener {
		void onMostHotSelected();

		void onMostNewSelected();
	}

	public OnSectionTabListener tabListener;

	/**
	 * A null listener is allowed; clicks then only switch the tab selection.
	 */
	public void setTabListener(OnSectionTabListener listener) {
		this.tabListener = listener;
	}
}
