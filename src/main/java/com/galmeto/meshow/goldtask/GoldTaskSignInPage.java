/*
 * Overrides SignInAdapter hooks to give sign-in its gold-task look. It uses GoldTaskActivityStyle
 * as the day adapter and two task-activity layouts for the header and task views. hasHeaderRow
 * reports no header row, and the list, title and subtitle get the kk_ffffff and kk_333333 colour
 * resources. Each styling hook does nothing when handed a null view.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.meshow.room.R;

/**
 * 金币任务活动风格签到Page
 * Gold task activity style sign-in page.
 */
public class GoldTaskSignInPage extends SignInAdapter {
    public GoldTaskSignInPage(Context context) {
        super(context);
    }

    @Override
    protected SignInDayAdapter createDayAdapter() {
        return new GoldTaskActivityStyle(context);
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the view to the caller; the parent only
        // supplies layout params for the root.
        return LayoutInflater.from(context).inflate(
                R.layout.kk_task_activity_sign_in_item, parent, false);
    }


    @Override
    protected View createTaskView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(
                R.layout.kk_task_activity_recycler_item, parent, false);
    }

    /**
     * Reports no header row to the base adapter, although createHeaderView still supplies a
     * layout.
     */
    @Override
    protected boolean hasHeaderRow() {
        return false;
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
       if(null != recyclerView) {
           recyclerView.setBackgroundResource(R.color.kk_ffffff);
       }
    }

    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(context, R.color.kk_ffffff);
    }

    @Override
    protected void styleTitle(TextView title) {
       if(null != title) {
           title.setBackgroundResource(R.color.kk_ffffff);
       }

    }

    @Override
    protected void styleSubtitle(TextView subtitle) {
      if(null != subtitle) {
          subtitle.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
      }

    }
}
