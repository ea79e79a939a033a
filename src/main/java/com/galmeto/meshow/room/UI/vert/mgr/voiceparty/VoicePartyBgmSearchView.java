package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.meshow.room.R;

/**
 * The search bar of the voice party's music lists: the search key or the search icon hands the
 * keyword to the go-search callback; emptying the box hands on an empty keyword, which ends the
 * search.
 */
public class VoicePartyBgmSearchView extends LinearLayout {

    private final EditText searchEdit;
    private Consumer<String> goSearchCallback;

    public VoicePartyBgmSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.kk_voice_party_bgm_search_view, this, true);
        searchEdit = findViewById(R.id.bgm_search_edit);
        findViewById(R.id.bgm_search_icon).setOnClickListener(v -> goSearch());
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                goSearch();
                return true;
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    goSearch();
                }
            }
        });
    }

    public void setGoSearchCallback(Consumer<String> goSearchCallback) {
        this.goSearchCallback = goSearchCallback;
    }

    private void goSearch() {
        if (goSearchCallback != null) {
            goSearchCallback.accept(searchEdit.getText().toString().trim());
        }
    }

    /** Empties the box, which ends the search. */
    public void clearSearch() {
        searchEdit.setText(null);
    }

    /** Empties the box without telling the callback. */
    public void reset() {
        Consumer<String> callback = goSearchCallback;
        goSearchCallback = null;
        searchEdit.setText(null);
        goSearchCallback = callback;
    }
}
