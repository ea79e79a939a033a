/*
 * Shows a selectable list of countries under a header for the current region. On create it binds
 * the views and then starts a load through the presenter. The presenter's callbacks either fill
 * the adapter and header count, or switch the progress view into a retry or no-data state. Tapping
 * a row stores that row's code in the region manager, sets RESULT_OK and finishes. The lifecycle
 * overrides surround the superclass calls with tracing instrumentation.
 */
package com.galmeto.meshow.main.country;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.sns.ErrorCode;
import com.galmeto.kkcommon.struct.Country;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.Util;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.RegionManager;
import com.galmeto.meshow.struct.CountryItem;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@TrackedPage
@NBSInstrumented
public class SwitchCountryActivity extends BaseMvpActivity<CountryView, CountryPresenter> implements CountryView {

    private RecyclerView recyclerView;
    private AnimProgressBar progressBar;
    private CountryAdapter adapter;

    private ImageView headImage;
    private TextView headName;
    private TextView headCount;

    private void initView() {
        initTitleBar(getString(R.string.kk_select_region));
        recyclerView = findViewById(R.id.kk_switch_country_recyclerView);
        headImage = findViewById(R.id.kk_switch_country_head_image);
        headName = findViewById(R.id.kk_switch_country_head_name);
        headCount = findViewById(R.id.kk_switch_country_head_count);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = new AnimProgressBar(this);
        adapter = new CountryAdapter();
        recyclerView.setAdapter(adapter);
        adapter.openLoadAnimation();
        // The progress bar is the adapter's empty view, so it is shown while the adapter holds no
        // data. It carries the loading, retry and no-data states in turn.
        adapter.setEmptyView(progressBar);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            CountryItem countryInfo = (CountryItem) adapter.getItem(position);
            // A null item still finishes the activity but sets no result, so the caller gets the
            // default canceled result.
            if(countryInfo != null)
            {
                RegionManager.getInstance().setCountryCode(countryInfo.getCode());
                setResult(RESULT_OK);
            }
            finish();
        });

        // The header's flag and name reflect the region code at creation time. The talent count is
        // filled in later, once the list arrives.
        headImage.setImageResource(Util.getResourceId(this, Country.getFlagName(RegionManager.getInstance().getCountryCode())));
        headName.setText(Country.getCountryName(RegionManager.getInstance().getCountryCode(), true));
    }

    private void loadData() {
        // Guards against running before initView has created the adapter and progress bar. The
        // retry click also re-enters here.
        if (adapter == null) {
            return;
        }
        progressBar.showLoading();
        mPresenter.loadCountries();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the load has been submitted, so the
        // traced span covers view setup and the request.
        NBSTraceEngine.startTracing(SwitchCountryActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_switch_country);
        initView();
        loadData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onLoadFailed(long errorCode) {
        if (progressBar == null) {
            return;
        }
        // The spinner is replaced by an error tip and a retry button. The button reruns loadData,
        // which shows the loading state again.
        progressBar.setRetryView(ErrorCode.getErrorTip(errorCode));
        progressBar.setRetryClickListener(view -> loadData());
    }

    @Override
    public void onEmpty() {
        if (progressBar == null) {
            return;
        }

        progressBar.showNoDataImage();
    }

    @Override
    public void onCountriesLoaded(ArrayList<CountryItem> countries) {
        if(adapter == null)
            return;

        // Replacing the data hides the empty progress view once at least one item is present.
        adapter.setNewData(countries);

        // The header count is set for each item whose code equals the region manager's code and
        // whose count is nonzero. If no item matches, the header count is left as it was. Unlike
        // the adapter, this check ignores the user-country setting.
        for (CountryItem countryInfo : countries) {
            if(countryInfo.getCode() == RegionManager.getInstance().getCountryCode() && countryInfo.getTalentCount() != 0) {
                headCount.setText(getString(R.string.kk_talents, String.valueOf(countryInfo.getTalentCount())));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, SwitchCountryActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SwitchCountryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SwitchCountryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SwitchCountryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported before super.onStop, and there is no end call, unlike the start,
        // restart and resume overrides.
        NBSApplicationStateMonitor.getInstance().activityStopped(SwitchCountryActivity.class.getName());
        super.onStop();
    }
}
