/*
 * Shows every City except the one with id 0 in a RecyclerView, grouped under sticky headers by
 * each City's tag, with a side letter bar, a search box and a header for the preselected country.
 * filterCountries is the single refresh path: it updates the header, swaps the adapter's data for
 * the full or filtered list, and rebuilds letterIndex, the map from tag to row range that the side
 * bar uses to scroll. onCreate reads the preselected id into selectedId, builds the views in
 * initView, then calls filterCountries(null) to fill the list. Tapping a row returns its id with
 * RESULT_OK; back is refused while selectedId is 0.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gavin.com.library.StickyDecoration;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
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

@NBSInstrumented
public class CountrySetterActivity extends BaseActivity implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * allCountries is the full list shown for an empty query; filteredCountries is reused and
     * refilled on each non-empty search.
     */
    private List<City> allCountries, filteredCountries;
    /**
     * Maps each tag to {first row, first row of the next tag}, in the order tags appear; the last
     * tag's end stays -1.
     */
    private Map<String, int[]> letterIndex;
    private CountrySetterAdapter adapter;

    private RecyclerView countryList;

    private EditText searchInput;
    private ImageView clearButton;

    private SideBarView sideBar;
    private LinearLayoutManager layoutManager;

    private StickyDecoration letterDecoration;

    /**
     * Preselected id from the intent or CommonSetting. Only onCreate sets it, so a row tap does
     * not change it.
     */
    private int selectedId;
    private View locationLayout;
    private ImageView currentFlag;
    private TextView currentName;

    private void initView() {
        initTitleBar(getString(R.string.kk_country_set));
        trackEvent("99");

        allCountries = City.getCities();
        // Removes the entry returned for id 0 so it never appears as a row.
        allCountries.remove(City.getCityById(0));
        filteredCountries = new ArrayList<>();
        letterIndex = new LinkedHashMap<>();

        layoutManager = new LinearLayoutManager(this);

        sideBar = findViewById(com.galmeto.future.R.id.kk_setter_country_bar);
        countryList = findViewById(com.galmeto.future.R.id.kk_setter_country_list);
        countryList.setLayoutManager(layoutManager);

        adapter = new CountrySetterAdapter(0);
        // Each row's header text is its tag from the adapter's current data, so headers follow
        // filtering; a header appears wherever the tag changes between rows.
        StickyDecoration.Builder builder = StickyDecoration.Builder.init(position -> adapter.getData().get(position).tag);
        builder.setGroupBackground(ResourceUtil.getColor(R.color.kk_f3f5f9));
        builder.setGroupTextSize(AppUtil.spToPxApp(13.f));
        builder.setGroupHeight(AppUtil.dpToPx(23.f));
        builder.setGroupTextColor(Color.parseColor("#404040"));
        builder.setTextSideMargin(AppUtil.dpToPx(15.f));
        letterDecoration = builder.build();
        countryList.addItemDecoration(letterDecoration);
        countryList.setAdapter(adapter);

        // Scans every row for one whose tag equals the touched letter and scrolls to the start of
        // that tag's range; the first bar entry (sectionIndex 0) always goes to the top. A letter
        // with no matching rows does nothing, and the scroll repeats once per matching row with
        // the same target.
        sideBar.setOnLetterChangedListener((sectionIndex, s) -> {
            for (int position = 0; position < adapter.getItemCount(); position++) {
                City city = adapter.getData().get(position);
                if (city.tag.equals(s)) {
                    if (letterIndex != null) {
                        int[] range = letterIndex.get(s);
                        if (sectionIndex == 0) {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                        } else {
                            layoutManager.scrollToPositionWithOffset(range[0], 0);
                        }
                    }
                }
            }
        });

        searchInput = findViewById(com.galmeto.future.R.id.kk_setter_country_edit);
        clearButton = findViewById(com.galmeto.future.R.id.kk_setter_country_del);
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the clear button for an empty query; every change, including clearing,
                // re-runs the filter.
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                filterCountries(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        locationLayout = findViewById(com.galmeto.future.R.id.kk_location_layout);
        currentFlag = findViewById(com.galmeto.future.R.id.kk_setter_country_icon);
        currentName = findViewById(com.galmeto.future.R.id.kk_setter_country_name);

        adapter.setOnItemClickListener(this);
    }

    /**
     * Shows the country-set prompt and returns true when no country was preselected; onBackPressed
     * uses this to refuse leaving.
     */
    private boolean showNoSelectionTip() {
        if (selectedId == 0) {
            AppUtil.showAlertMessage(this, getString(R.string.kk_country_set));
            return true;
        }
        return false;
    }

    /**
     * Posted with runOnUiThread, which runs it at once when called from the UI thread, as both
     * callers are.
     */
    private void filterCountries(final String keyword) {
        runOnUiThread(() -> {
            // The header shows only when selectedId resolves to a City; otherwise it is hidden.
            if (selectedId != 0 && City.getCityById(selectedId) != null) {
                locationLayout.setVisibility(View.VISIBLE);
                currentFlag.setImageResource(AppUtil.getCountryFlagResId(CountrySetterActivity.this,
                        City.getCityById(selectedId).iso));
                currentName.setText(City.getCityDisplayName(selectedId, true));
            } else {
                locationLayout.setVisibility(View.GONE);
            }

            // A null or empty keyword restores the full list.
            if (TextUtils.isEmpty(keyword)) {
                adapter.replaceData(allCountries);
            } else {
                filteredCountries.clear();
                for (City city : allCountries) {
                    // A name matches when it contains the keyword as typed, or contains it
                    // ignoring case under the default locale, e.g. "chi" matches "China" through
                    // the lower-cased test.
                    if (city.name.contains(keyword) || city.name.toLowerCase().contains(keyword.toLowerCase())) {
                        filteredCountries.add(city);
                    }
                }
                adapter.setNewData(filteredCountries);
            }

            // Rebuilt from the adapter's current data after every filter, so the side bar scrolls
            // to positions in the list on screen. With tags A, A, B, A gets {0, 2} and B gets {2,
            // -1}. A tag that appears in two separate runs keeps only its later range.
            if (letterIndex != null) {
                letterIndex.clear();
                int[] range = null;
                String lastTag = null;

                for (int i = 0; i < adapter.getData().size(); i++) {
                    City city = adapter.getData().get(i);
                    if (!TextUtils.equals(lastTag, city.tag)) {
                        lastTag = city.tag;
                        // Closes the previous run at the row where the new tag starts.
                        if (range != null) range[1] = i;
                        range = new int[]{i, -1};
                        letterIndex.put(lastTag, range);
                    }
                }
            }
        });
    }

    private void trackEvent(String eventID) {
        EventReporter.report("73", eventID);
    }

    @Override
    public void onBackPressed() {
        // The event is reported even when the back press is then refused.
        trackEvent("98");
        if (showNoSelectionTip()) return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        if (v.getId() == com.galmeto.future.R.id.kk_setter_country_del) { // 清空
            // setText(null) fires onTextChanged with empty text, which hides this button and
            // restores the full list.
            searchInput.setText(null);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CountrySetterActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_activity_country_setter);

        // Math.abs turns a negative id positive, e.g. -5 becomes 5; the CommonSetting value is
        // used when the extra is absent.
        selectedId = Math.abs(getIntent().getIntExtra("cityId", CommonSetting.getInstance().getCityId()));

        initView();

        // Must come after initView, which creates the adapter, letterIndex and header views this
        // uses; it also fills the list for the first time.
        filterCountries(null);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent result = new Intent();
        // The position indexes the adapter's current data, so a tap in a filtered list returns
        // that filtered row's id, as an int under "cityId".
        result.putExtra("cityId", this.adapter.getData().get(position).id);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,CountrySetterActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CountrySetterActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CountrySetterActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CountrySetterActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CountrySetterActivity.class.getName());
        super.onStop();
    }
}
