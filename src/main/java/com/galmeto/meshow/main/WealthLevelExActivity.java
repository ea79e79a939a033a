/*
 * Shows a read-only list built from two parallel resource string arrays. loadData pairs them entry
 * by entry into PersonName items, and initView binds those items to a RebateInfoAdapter on the
 * ListView. The items reach the adapter through a Runnable posted to a main-looper Handler, so
 * they are added after onCreate returns. loadData must run first because that Runnable reads
 * items.
 */
package com.galmeto.meshow.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.struct.PersonName;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@NBSInstrumented
public class WealthLevelExActivity extends BaseActivity{
	
	private String[] exNames;
	
	private String[] levelNames;
	
	private ArrayList<PersonName> items;
	
	/**
	 * Only a loop temporary for loadData; each iteration replaces it.
	 */
	private PersonName currentItem;
	
	private ListView listView;
	
	private RebateInfoAdapter adapter;
	
	private Handler handler;	

	
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing(WealthLevelExActivity.class.getName());
        super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_wealth_level_ex);
		loadData();
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
	 * 初始化界面控件.
	 */
    private void initView(){
    	initTitleBar(getString(R.string.kk_wealth_level_Explanation));
    	listView = (ListView) findViewById(R.id.kk_wealth_lv_ex_listview);
		
    	adapter = new RebateInfoAdapter(this);	
		listView.setAdapter(adapter);	
		// Posting defers addItems and refresh to a later turn of the main message loop, after
		// onCreate has finished.
		handler = new Handler(this.getMainLooper());
		
		handler.post(new Runnable(){
			@Override
			public void run() {
				adapter.addItems(items, true);
		    	adapter.refresh();
			}
			
		});    	
    }
    
    private void loadData(){
    	items = new ArrayList<PersonName>();
    	exNames = getResources().getStringArray(R.array.wealth_level_ex_list);
    	levelNames = getResources().getStringArray(R.array.wealth_level_lv_list);
    	// The arrays are paired only when their lengths match; for example, 10 explanations and 9
    	// level names give an empty list rather than misaligned rows.
    	if (exNames.length == levelNames.length){
    		for(int i = 0; i < exNames.length; i++){
    			currentItem = new PersonName();
    			// The i-th explanation becomes the last name and the i-th level name becomes the
    			// first name.
    			currentItem.setLastName(exNames[i]);
    			currentItem.setFirstName(levelNames[i]);
    			items.add(currentItem);
    		}
    	}    	
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The overrides below only wrap the superclass calls with instrumentation hooks.
    	NBSActionInstrumentation.onKeyDownAction(keyCode, WealthLevelExActivity.class.getName());
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
    	NBSAppInstrumentation.activityRestartBeginIns(WealthLevelExActivity.class.getName());
    	super.onRestart();
    	NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
    	NBSAppInstrumentation.activityResumeBeginIns(WealthLevelExActivity.class.getName());
    	super.onResume();
    	NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
    	NBSApplicationStateMonitor.getInstance().activityStarted(WealthLevelExActivity.class.getName());
    	super.onStart();
    	NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
    	NBSApplicationStateMonitor.getInstance().activityStopped(WealthLevelExActivity.class.getName());
    	super.onStop();
    }

}
