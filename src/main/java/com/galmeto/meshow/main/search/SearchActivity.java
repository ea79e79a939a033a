/*
 * Runs the search screen: an edit box with back, clear and search buttons, a tag list of saved
 * keywords and a recommendation list, laid over a result panel that takes the search view's place
 * once a keyword is searched. Enter, the search button and history tags all end in search(), which
 * records lastKeyword, shows the panel and has SearchHistoryPresenter reload history, which comes
 * back through showSearchHistory. The text watcher and the back, edit and clear clicks switch
 * between the search view and the panel. historyPresenter is created in onCreate and detached in
 * onDestroy, and every handler that uses it relies on that window.
 */
package com.galmeto.meshow.main.search;

import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.MyListView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.filter.KeywordFilter;
import com.galmeto.meshow.main.search.adapter.SearchRecommendAdapter;
import com.galmeto.meshow.main.search.presenter.SearchHistoryPresenter;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.widget.SearchFlowLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 搜索界面
 */
@NBSInstrumented
public class SearchActivity extends FromWhereActivity implements SearchHistoryView {

    private ImageView backButton;
    private ImageView clearButton;
    private ImageView searchButton;
    private EditText searchEdit;
    private LinearLayout historyLayout;
    private LinearLayout recommendLayout;
    private MyListView recommendListView;
    private SearchRecommendAdapter adapter;
    private SearchFlowLayout historyFlowLayout;
    private View searchView;
    /**
     * Panel around search_result_view; its isShowing() decides whether back, edit clicks and
     * repeat searches act on the results or on the search view.
     */
    private SearchResultPanel resultPresenter;
    private SearchHistoryPresenter historyPresenter;
    /**
     * Keyword of the latest search(); Enter and the search button skip a keyword equal to it while
     * the result panel is still showing.
     */
    private String lastKeyword;
    private Timer timer;
    private ImageView clearHistoryButton;


    /**
     * Returns true only when view is an EditText and the event lies outside its rectangle; a null
     * or other view gives false. Edges are exclusive, so with left 10 and width 100 an x of 10 or
     * 110 counts as outside and 50 as inside. The rectangle comes from getLocationInWindow, so it
     * is compared in window coordinates.
     */
    private boolean isPointOutsideEditText(View view, MotionEvent event) {
        if (null != view && view instanceof EditText) {
            int[] edittextPosition = {0, 0};
            view.getLocationInWindow(edittextPosition);
            int edittextTop = edittextPosition[1];
            int edittextBottom = edittextTop + view.getHeight();
            int edittextLeft = edittextPosition[0];
            int edittextRight = edittextLeft + view.getWidth();
            if (event.getX() > edittextLeft && event.getX() < edittextRight &&
                    event.getY() > edittextTop && event.getY() < edittextBottom) {
                return false;
            } else
                return true;
        }
        return false;
    }

    //初始化View
    private void initView() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(clickListener);
        searchEdit.setOnKeyListener(keyListener);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        // Search starts disabled and the clear button hidden; the text watcher toggles both once
        // text appears.
        searchButton.setEnabled(false);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(clickListener);
        backButton = (ImageView) findViewById(R.id.search_back);
        backButton.setOnClickListener(clickListener);

        recommendListView = (MyListView) findViewById(R.id.search_recommend_listview);
        historyFlowLayout = (SearchFlowLayout) findViewById(R.id.search_history_flow_layout);
        historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);
        recommendLayout = (LinearLayout) findViewById(R.id.search_recommend_layout);
        clearHistoryButton = (ImageView) findViewById(R.id.search_btn_clear_history);
        clearHistoryButton.setOnClickListener(clickListener);
        List<SearchInterestBean> results = new ArrayList<>();
        adapter = new SearchRecommendAdapter(this);
        recommendListView.setAdapter(adapter);
        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NBSActionInstrumentation.onItemClickEnter(view, i, this);
                // The tapped recommendation is read straight from the adapter at position i, since
                // no header or footer is added to this list, and handed to onResultClicked.
                SearchInterestBean bean = (SearchInterestBean) adapter.getItem(i);
                onResultClicked(bean);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        searchView = findViewById(R.id.search_view);
        View resultView = findViewById(R.id.search_result_view);
        // The panel is built and initialised before the text watcher is attached, because
        // afterTextChanged calls resultPresenter.hide() whenever the text becomes empty.
        resultPresenter = new SearchResultPanel(this, resultView);
        resultPresenter.init();
        searchButton.setOnClickListener(clickListener);
        searchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * 点击搜索结果监听
     */
    private void onResultClicked(final SearchInterestBean bean) {
        if (bean == null) {
            return;
        }
        // The viewer's own entry with actorTag 1 on the app's first launch opens the start-live
        // flow; any other entry enters its room with a Search channel action and reports event
        // 4506 under page 45.
        if (bean.userId == LocalSettings.getInstance().getUserId()
                && bean.actorTag == 1
                && AppConfigManager.getInstance().getAppConfig().isFirstLaunch()) {//自己第一次开播不进房间 进入我要开播
            RoomTextUtil.openStartLive(SearchActivity.this);
        } else {
            AppUtil.enterRoomWithFrom(SearchActivity.this, bean.userId, bean.getRoomId(), bean.roomSource, bean.screenType,
                    AppUtil.getChannelAction(null, "Search"));
            EventReporter.reportUserEvent(SearchActivity.this, "45", "4506", bean.userId, "", "");
        }
    }


    /**
     * Ignores token and hides the keyboard for searchEdit through AppUtil.
     */
    private void hideKeyboard(IBinder token) {
        AppUtil.hideKeyboard(this, searchEdit);
    }

    @Override
    public void showSearchHistory(List<String> history) {
        // A null or empty list leaves historyLayout's visibility as it was; the clear-history
        // button hides it itself. Each tag click searches its text, then saves it and reloads
        // again, because the reload inside search() ran before the keyword was saved and would not
        // include it.
        if (history != null && history.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyFlowLayout.setTags(history, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    String tag = ((TextView) view).getText().toString();
                    search(tag);
                    historyPresenter.saveKeyword(tag);
                    historyPresenter.loadHistory();
                    EventReporter.reportEvent(SearchActivity.this, "45", "4502");
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

    }

    /**
     * 从界面外收起软键盘，清除焦点
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined. Touching outside the focused EditText hides the keyboard,
        // drops focus and locks recommendation scrolling; touching inside it, or while another
        // view has focus, unlocks scrolling. The event always goes on to super, so taps still
        // reach their targets.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            try {
                if (isPointOutsideEditText(v, event)) {
                    hideKeyboard(v.getWindowToken());
                    searchEdit.clearFocus();
                    recommendListView.setCanScroll(false);
                } else {
                    recommendListView.setCanScroll(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_search);
        initView();
        // initView must run first because the presenter is created after the views; it must exist
        // before onResume, which loads history through it.
        historyPresenter = new SearchHistoryPresenter(this);
        historyPresenter.attachView(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are taken off the edit box so its text, click and key callbacks no longer
        // reach this activity.
        NullSafe.ifPresent(searchEdit, text -> {
            text.removeTextChangedListener(textWatcher);
            text.setOnClickListener(null);
            text.setOnKeyListener(null);
        });
        {
            if (resultPresenter != null) {
                resultPresenter.destroy();
            }
        }
        historyPresenter.detach();
        historyPresenter = null;
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SearchActivity.class.getName());
        // Sets the shared page id to "45", the same page code this screen uses in its event
        // reports.
        ActivityDelegate.pageName = "45";
        super.onResume();
        // Each resume refocuses the edit box and reloads saved keywords.
        searchEdit.requestFocus();
        historyPresenter.loadHistory();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void search(String searchTag) {
        // lastKeyword is set first so later Enter and button checks compare against this tag.
        lastKeyword = searchTag;
        AppUtil.hideKeyboard(this, searchEdit);
        resultPresenter.show();
        searchEdit.clearFocus();
        searchView.setVisibility(View.GONE);
        resultPresenter.search(searchTag);
        // setText runs the text watcher; for a non-empty tag it only shows the clear button and
        // enables search, so the panel just shown stays visible.
        searchEdit.setText(searchTag);
        // The cursor moves to the end only for tags of up to 14 characters: a 10-character tag
        // puts it at 10, a 20-character tag leaves it where setText put it.
        if (searchTag.length() <= 14)
            searchEdit.setSelection(searchTag.length());
        historyPresenter.loadHistory();
    }

    /**
     * beforeTextChanged reads the old text and afterTextChanged the new one, so the clear and
     * search buttons follow each edit; emptying the box also hides the results and brings back the
     * search view.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (searchEdit.getText().length() <= 0) {
                clearButton.setVisibility(View.GONE);
                searchButton.setEnabled(false);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setEnabled(true);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (searchEdit.getText().length() <= 0) {
                clearButton.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                resultPresenter.hide();
                searchButton.setEnabled(false);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setEnabled(true);
            }
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only Enter is handled and the key action is not checked, so one press can arrive as
            // both down and up; the second returns false because the keyword now equals
            // lastKeyword with the panel showing. Empty, filtered or repeated trimmed text returns
            // false so the event keeps its default handling.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    String queryTag = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(queryTag) && !KeywordFilter.getInstance().isFiltered(queryTag)
                            && !(queryTag.equals(lastKeyword) && resultPresenter.isShowing())) {
                        historyPresenter.saveKeyword(queryTag);
                        search(queryTag);
                        return true;
                    }

            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            String newKey;
            switch (view.getId()) {
                // Back first closes the result panel; only when no results are showing does it
                // flag backPressed on the delegate and leave the screen.
                case R.id.search_back:
                    if (resultPresenter.isShowing()) {
                        resultPresenter.hide();
                        searchView.setVisibility(View.VISIBLE);

                    } else {
                        ((ActivityDelegate) callback).backPressed.set(true);
                        onBackPressed();
                        finish();
                    }
                    break;
                case R.id.search_btn: {
                    // Uses the untrimmed text. || binds looser than &&, so empty text alone stops
                    // here, while a repeated keyword stops only if results are showing. Each early
                    // return calls onClickEventExit itself because the call at the end is skipped.
                    newKey = searchEdit.getText().toString();
                    if (KeywordFilter.getInstance().isFiltered(newKey)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    Logger.d("ActivitySearch", "oldKey == " + lastKeyword + ", newkey == " + newKey);
                    if (TextUtils.isEmpty(newKey) || newKey.equals(lastKeyword) && resultPresenter.isShowing()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    historyPresenter.saveKeyword(newKey);
                    search(newKey);
                    break;
                }
                case R.id.search_edit: {
                    // Tapping the edit box while results show returns to the search view for a new
                    // query.
                    if (resultPresenter.isShowing()) {
                        resultPresenter.hide();
                        searchView.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.search_clear:
                    // Clearing runs the text watcher with empty text, which hides the panel and
                    // restores the search view.
                    searchEdit.setText("");
                    if (resultPresenter.isShowing()) {
                        resultPresenter.hide();
                        searchView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.search_btn_clear_history:
                    historyPresenter.clearHistory();
                    // historyLayout is hidden here because showSearchHistory never hides it for an
                    // empty list.
                    historyLayout.setVisibility(View.GONE);
                    EventReporter.reportEvent(SearchActivity.this, "45", "4505");
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the following lifecycle overrides only add NBS monitoring calls around the
        // default behaviour.
        NBSActionInstrumentation.onKeyDownAction(keyCode, SearchActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SearchActivity.class.getName());
        super.onStop();
    }
}
