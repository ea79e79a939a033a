/*
 * Shows the City list as a two-level expandable list: entries with parentId 0 become group rows,
 * and every other entry is filed under its parent's id. onCreate builds groups and childrenByGroup
 * through loadCities and sorts the groups. It then hands both structures to a CityAdapter, which
 * keeps references to the same instances rather than its own copies. Tapping a child row returns
 * that City with RESULT_OK and closes the screen, while the title bar's left button and back close
 * it without setting a result. onDestroy empties and drops the shared structures.
 */
package com.galmeto.meshow.main.mynamecard;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.util.EventReporter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.Collections;

@NBSInstrumented
public class CitySetter extends ExpandableListActivity {
	/**
	 * Top-level entries, sorted in City's natural order after loading; the adapter reads them by
	 * position.
	 */
	private ArrayList<City> groups;
	/**
	 * Child lists are keyed by the parent's City id, not by group position, so every lookup goes
	 * through groups.get(position).id first.
	 */
	private SparseArray<ArrayList<City>> childrenByGroup;

	/**
	 * Exposes the two structures to the ExpandableListView. Group and child ids are simply their
	 * positions, and every row is a plain TextView made by createItemView.
	 */
	class CityAdapter extends BaseExpandableListAdapter {
		private ArrayList<City> groups;
		private SparseArray<ArrayList<City>> childMap;

		/**
		 * Starts with an empty group list, so getGroupCount returns 0 before setData; childMap
		 * stays null until then.
		 */
		public CityAdapter() {
			groups = new ArrayList<City>();
		}

		/**
		 * A null group list is ignored and the previous data kept. Otherwise both references are
		 * stored as they are, so later changes to the activity's collections show up here.
		 */
		void setData(ArrayList<City> groups, SparseArray<ArrayList<City>> group2Child) {
			if (groups == null) {
				return;
			}
			this.groups = groups;
			this.childMap = group2Child;
		}

		/**
		 * Clears the collections themselves; since they are the activity's own instances, the
		 * activity's groups and childrenByGroup are emptied too.
		 */
		void clearData() {
			if (groups != null) {
				groups.clear();
			}
			groups = null;

			if (childMap != null) {
				childMap.clear();
			}
			childMap = null;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Two-step lookup: position to City id, then id to child list. It relies on every
			// group having a list in childMap, which loadCities puts in for each top-level entry.
			int groupId = groups.get(groupPosition).id;
			return childMap.get(groupId).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A recycled convertView is reused as it is, on the assumption that it is a TextView
			// built by createItemView.
			TextView textView = null;
			if (convertView == null) {
				textView = createItemView(true);
			} else {
				textView = (TextView) convertView;
			}

			City child = (City) getChild(groupPosition, childPosition);
			// The City is stored as the view tag; onChildClick reads it back from the clicked view
			// to build the result.
			textView.setTag(child);
			textView.setText(child.name);
			return textView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Same id-based lookup as getChild, returning the size of the group's child list.
			int groupId = groups.get(groupPosition).id;
			return childMap.get(groupId).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView textView = null;
			if (convertView == null) {
				textView = createItemView(false);
			} else {
				textView = (TextView) convertView;
			}

			City group = (City) getGroup(groupPosition);
			textView.setText(group.name);
			return textView;
		}

		/**
		 * Row height is a fixed 100 pixels, not scaled by density, while the left indent is in
		 * density units. With screenDensity 2.0, a child gets 80 px of padding and a bold group
		 * header 60 px; the cast truncates any fraction.
		 */
		public TextView createItemView(boolean isChild) {

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100);
			TextView view = new TextView(CitySetter.this);
			view.setId(R.id.city_setter_list_item);
			view.setTextSize(14.0f);
			view.setTextColor(Color.BLACK);
			view.setLayoutParams(lp);
			view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			if (isChild) {
				view.setPadding((int) (40.0f * AppEnvironment.screenDensity), 0, 0, 0);
			} else {
				view.setTypeface(Typeface.DEFAULT_BOLD);
				view.setPadding((int) (30.0f * AppEnvironment.screenDensity), 0, 0, 0);
			}

			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(CitySetter.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_meshow_namecard_city_setter);
		((TextView) findViewById(R.id.kk_title_text)).setText(com.galmeto.bangim.R.string.kk_city_set);
		((ImageView) findViewById(com.galmeto.bangim.R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v,this);
				finish();
				// Reported after finish() is requested; finish only schedules the close, so the
				// report still runs.
				EventReporter.reportEvent(CitySetter.this, "73","98");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

		// Fresh collections are filled and sorted before the adapter is created, so the adapter
		// never sees a partial list.
		groups = new ArrayList<City>();
		childrenByGroup = new SparseArray<ArrayList<City>>();
		loadCities();
		// Sorting only affects group order; child lists keep the order in which City.getCities()
		// returned them.
		Collections.sort(groups);

		adapter = new CityAdapter();
		adapter.setData(groups, childrenByGroup);
		setListAdapter(adapter);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * One pass over City.getCities() puts each entry either into groups or into its parent's child
	 * list, creating that list on first use.
	 */
	private void loadCities() {
		for (City city : City.getCities()) {
			// parentId 0 marks a top-level city, which gets its child list here (a parent comes
			// before its children), so a country without cities opens with no rows.
			if (city.parentId != 0) {
				if (childrenByGroup.get(city.parentId) == null) {
					childrenByGroup.put(city.parentId, new ArrayList<City>());
				}
				childrenByGroup.get(city.parentId).add(city);
			} else {
				groups.add(city);
				childrenByGroup.put(city.id, new ArrayList<City>());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// adapter.clearData already empties the shared collections, so the clears below find them
		// empty. Nulling the fields releases the references.
		super.onDestroy();
		if (adapter != null) {
			adapter.clearData();
		}
		adapter = null;

		if (groups != null) {
			groups.clear();
		}
		groups = null;

		if (childrenByGroup != null) {
			childrenByGroup.clear();
		}
		childrenByGroup = null;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent result = new Intent();
		// The whole City object goes into the "cityId" extra, not an int, so a caller must read it
		// back as that object type.
		result.putExtra("cityId", (City) v.getTag());
		setResult(RESULT_OK, result);
		finish();
		// The result is set and finish requested before the superclass handler runs; its return
		// value is passed on.
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	private CityAdapter adapter;

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(CitySetter.class.getName());
		super.onResume();
		EventReporter.reportEvent(this,"73","99");
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EventReporter.reportEvent(this,"73","97");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode,CitySetter.class.getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(CitySetter.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(CitySetter.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(CitySetter.class.getName());
		super.onStop();
	}
}
