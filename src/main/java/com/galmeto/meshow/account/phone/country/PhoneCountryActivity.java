/*
 * Shows a searchable country list grouped under sticky tag headers with a letter side bar, and
 * returns the tapped country's dialing number as the "phoneNum" extra with RESULT_OK before
 * finishing. initView wires the views and listeners, then onCreate calls applyFilter("") to load
 * the full list and index it. applyFilter fills the adapter and rebuilds sectionPositions, which
 * the side bar reads to scroll to a letter's section. Search text changes re-run applyFilter
 * through the shared handler. Touches on rows or the side bar hide the keyboard, and onDestroy
 * drops any posts still pending on the handler.
 */
package com.galmeto.meshow.account.phone.country;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gavin.com.library.StickyDecoration;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.Country;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.SideBarView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择国家
 */
@NBSInstrumented
public class PhoneCountryActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * countries holds the full list; filteredCountries is a reused buffer that is cleared and
     * refilled on each non-empty search.
     */
    private List<Country> countries, filteredCountries;
    /**
     * Maps each tag to {first index, index where the next run starts}, with the last run keeping
     * -1; applyFilter rebuilds it from whatever the adapter currently shows.
     */
    private Map<String, int[]> sectionPositions;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EditText searchEdit;
    private SideBarView sideBar;
    private ImageView clearButton;
    private CountryAdapter adapter;
    private Handler handler;
    private StickyDecoration itemDecoration;

    private void initView() {
        handler = new Handler();
        filteredCountries = new ArrayList<>();
        sectionPositions = new LinkedHashMap<>();
        countries = Country.getCountries();
        initTitleBar(R.string.kk_country_set);
        searchEdit = (EditText) findViewById(com.galmeto.future.R.id.kk_phone_country_edit);
        searchEdit.clearFocus();
        clearButton = (ImageView) findViewById(com.galmeto.future.R.id.kk_phone_country_del);
        clearButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        sideBar = findViewById(com.galmeto.future.R.id.kk_phone_country_bar);
        recyclerView = findViewById(com.galmeto.future.R.id.kk_phone_country_list);
        recyclerView.setLayoutManager(layoutManager);
        // Each row's header text is the tag of the adapter item at that position, so headers
        // follow whichever list is currently shown.
        StickyDecoration.Builder builder = StickyDecoration.Builder.init(i -> adapter.getData().get(i).tag);
        builder.setGroupBackground(ResourceUtil.getColor(R.color.kk_f3f5f9))
                .setGroupTextSize(AppUtil.spToPxApp(13.0F))
                .setGroupHeight(AppUtil.dpToPx(23.0F))
                .setGroupTextColor(Color.parseColor("#404040"))
                .setTextSideMargin(AppUtil.dpToPx(25.0F));
        itemDecoration = builder.build();
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new CountryAdapter(0);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Posted, so it runs after the synchronous applyFilter("") in onCreate has already loaded
        // and indexed the full list.
        handler.post(() -> adapter.setNewData(countries));
        // The keyboard is hidden, then adapter items are scanned for the chosen letter's tag; the
        // scan stops at a null item or an empty tag. On a match, touching equal to 0 scrolls to
        // the top, otherwise to the letter's section start from sectionPositions, or to 0 if the
        // letter has no entry.
        sideBar.setOnLetterChangedListener((touching, letter) -> {
            AppUtil.hideKeyboard(this, searchEdit);
            int size = adapter.getItemCount();
            for (int i = 0; i < size; i++) {
                Country item = adapter.getItem(i);
                if (item == null) return;
                String tag = item.tag;
                if (TextUtils.isEmpty(tag)) return;
                if (!tag.equals(letter)) continue;
                Map<String, int[]> positions = sectionPositions;
                if (positions != null) {
                    int[] poss = positions.get(letter);
                    if (touching == 0) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    } else {
                        int pos = 0;
                        if (poss != null) pos = poss[0];
                        layoutManager.scrollToPositionWithOffset(pos, 0);
                    }
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box holds text.
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                // Filtering is posted to the handler rather than run inside the text callback;
                // onDestroy removes any filter still waiting.
                handler.post(() -> applyFilter(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        adapter.setOnTouchConsumer(motionEvent -> {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                AppUtil.hideKeyboard(this, searchEdit);
            }
        });
    }

    /**
     * An empty filter restores the full list. Otherwise a country matches when its short code,
     * full name or dialing number contains the text, or its name does ignoring case, so "86"
     * matches both 86 and 886. Section ranges are then recomputed over the list now shown.
     */
    private void applyFilter(String filter) {
        if (TextUtils.isEmpty(filter)) {
            adapter.replaceData(countries);
        } else {
            filteredCountries.clear();
            for (Country country : countries) {
                if (country.shortCode.contains(filter)
                        || country.fullName.contains(filter)
                        || String.valueOf(country.number).contains(filter)
                        || country.fullName.toLowerCase().contains(filter.toLowerCase())) {
                    filteredCountries.add(country);
                }
            }
            adapter.setNewData(filteredCountries);
        }
        if (null != sectionPositions) {
            String tag = null;
            int[] holder = null;
            sectionPositions.clear();
            // Runs of equal tags become entries: tags A,A,B give A→{0,2} and B→{2,-1}. A tag that
            // appears again after a different tag has its entry replaced by the later run.
            for (int i = 0; i < adapter.getData().size(); i++) {
                Country item = adapter.getData().get(i);
                if (TextUtils.equals(tag, item.tag)) continue;
                tag = item.tag;
                if (holder != null) holder[1] = i;
                holder = new int[]{i, -1};
                sectionPositions.put(tag, holder);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == com.galmeto.future.R.id.kk_phone_country_del) {
            // Clearing the text fires the watcher with an empty string, which restores the full
            // list and hides this button.
            searchEdit.setText(null);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PhoneCountryActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_activity_phone_country);
        initView();
        applyFilter("");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending post, so no queued filter or data load touches the adapter after
        // the screen is gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        // Reads the adapter's current data, so during a search the position indexes the filtered
        // list rather than the full one.
        intent.putExtra("phoneNum", String.valueOf(this.adapter.getData().get(position).number));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This override and the lifecycle overrides below only wrap the superclass call with
        // monitoring calls.
        NBSActionInstrumentation.onKeyDownAction(keyCode, PhoneCountryActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PhoneCountryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PhoneCountryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PhoneCountryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PhoneCountryActivity.class.getName());
        super.onStop();
    }
}
