package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.SortableItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the parsers whose answer carries the user's task list.
 */
public abstract class TaskListParser extends ResponseParser {

    /**
     * Null until a list is parsed; entries keep the server's order.
     */
    public ArrayList<SortableItem> taskList;

    /** The same list as taskList, under the names that the other readers use. */
    public ArrayList<SortableItem> tasks;
    public ArrayList<SortableItem> items;

    /**
     * Replaces taskList with the tasks of array. An element that is not an object is skipped.
     */
    protected void parseTaskList(JSONArray array) {
        ArrayList<SortableItem> tasks = new ArrayList<SortableItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject task = array.optJSONObject(i);
            if (task == null) {
                continue;
            }
            SortableItem item = new SortableItem();
            item.sequenceId = task.optLong("sequenceId");
            item.label = task.optString("label");
            item.rank = task.optInt("rank");
            item.count = task.optInt("count");
            item.priority = task.optInt("priority");
            tasks.add(item);
        }
        taskList = tasks;
        this.tasks = tasks;
        items = tasks;
    }
}
