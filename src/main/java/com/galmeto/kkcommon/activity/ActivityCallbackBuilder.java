/*
 * Collects lifecycle handlers in the order they are added and joins them into one callback.
 * build() copies the list, so handlers added after a build don't reach a callback already built.
 */
package com.galmeto.kkcommon.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several lifecycle handlers into one ActivityCallback that calls each in the order added.
 */
public class ActivityCallbackBuilder {
    private final List<ActivityCallback> handlers = new ArrayList<>();

    public ActivityCallbackBuilder addHandler(ActivityCallback handler) {
        // Null handlers are dropped here, so the loops below never meet a null.
        if (handler != null) {
            handlers.add(handler);
        }
        // Returns the builder so that calls can be chained.
        return this;
    }

    public ActivityCallback build() {
        // The copy fixes this callback's handlers; later addHandler calls change only the
        // builder's list.
        final List<ActivityCallback> list = new ArrayList<>(handlers);
        return new ActivityCallback() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                // An exception thrown by one handler ends the loop, so the handlers after it miss
                // the event.
                for (ActivityCallback h : list) h.onCreate(savedInstanceState);
            }

            @Override
            public void onNewIntent(Intent intent) {
                for (ActivityCallback h : list) h.onNewIntent(intent);
            }

            @Override
            public void onStart() {
                for (ActivityCallback h : list) h.onStart();
            }

            @Override
            public void onResume() {
                for (ActivityCallback h : list) h.onResume();
            }

            @Override
            public void onPause() {
                for (ActivityCallback h : list) h.onPause();
            }

            @Override
            public void onBackPressed() {
                // Each handler is told of the back press, and none can stop the others, since the
                // calls return nothing.
                for (ActivityCallback h : list) h.onBackPressed();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                for (ActivityCallback h : list) h.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
                // Teardown runs in the order the handlers were added, not in reverse, so the first
                // handler added is destroyed first.
                for (ActivityCallback h : list) h.onDestroy();
            }
        };
    }
}
