package com.galmeto.kkcommon.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A FromWhereActivity built around a list: its layout holds a ListView with the id
 * android.R.id.list, whose item clicks come to onListItemClick.
 */
public class FromWhereListActivity extends FromWhereActivity {
    private ListView listView;

    public ListView getListView() {
        if (listView == null) {
            listView = findViewById(android.R.id.list);
            if (listView != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onListItemClick(listView, view, position, id);
                    }
                });
            }
        }
        return listView;
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
