/*
 * Hosts a task page: it wires a vertical RecyclerView to a SignInAdapter made by the subclass,
 * shows a loading indicator until sign-in data arrives, and passes data and status updates through
 * to the adapter. setListeners stores the listeners and also pushes them to the adapter if one
 * already exists.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.SignInInfo;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.R;

import java.util.List;

public abstract class SignInPage extends TaskViewHolder implements Callback2 {
    private RecyclerView recyclerView;
    private RelativeLayout bodyLayout;
    private AnimProgressBar progressBar;
    private SignInAdapter adapter;
    private String registrationKey;
    private TaskActionListener actionListener;
    private OnTaskDayClickListener takeListener;

    public SignInPage(Context context, View view) {
        super(context, view);
        // Registers for callbacks before initViews runs, keeping the key so onShow can drop the
        // registration.
        this.registrationKey = CallbackManager.getInstance().register(this);
        initViews();
    }

    @Override
    protected void onShow() {
        super.onShow();

        // The registration is dropped on the first show and the key is cleared, so later shows
        // skip this step.
        if (registrationKey != null) {
            CallbackManager.getInstance().unregister(registrationKey);
            registrationKey = null;
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Results delivered while the page is registered arrive here and are not acted on.
     */
    @Override
    public void onResult2(ResponseParser parser) {
    }

    protected void initViews() {
        // The subclass receives the body layout before the list and adapter are set up.
        this.bodyLayout = (RelativeLayout) findView(R.id.body_rl);
        setBodyLayout(bodyLayout);
        progressBar = (AnimProgressBar) findView(R.id.loading_progress);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // createAdapter is called once here; any stored listeners are copied to it, and later ones
        // arrive through setListeners.
        adapter = createAdapter();
        if (actionListener != null) {
            adapter.setActionListener(actionListener);
        }
        if (takeListener != null) {
            adapter.setOnTakeClickListener(takeListener);
        }
        recyclerView.setAdapter(adapter);

        // The list stays hidden behind the progress indicator until showSignInData receives
        // non-null data.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showSignInData(List<SortableItem> tasks, SignInInfo signInInfo) {
        // Null tasks or a null SignInInfo are ignored and the loading state stays, which also
        // keeps a null task list away from SignInAdapter.setData.
        if (tasks == null || signInInfo == null) return;
        if (adapter == null) return;
        adapter.setData(tasks, signInInfo);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Does nothing without an adapter; the adapter itself ignores null or empty updates.
     */
    public void updateTaskStatus(List<SortableItem> updatedTasks) {
        if (adapter != null) {
            adapter.updateTaskStatus(updatedTasks);
        }
    }

    public void setListeners(TaskActionListener actionListener,
                             OnTaskDayClickListener takeListener) {
        this.actionListener = actionListener;
        this.takeListener = takeListener;
        if (adapter != null) {
            adapter.setActionListener(actionListener);
            adapter.setOnTakeClickListener(takeListener);
        }
    }

    /**
     * onTaskClaim receives the sequenceId of a priority-1 task row that was clicked, and onTaskGo
     * receives that of a listed priority-0 task.
     */
    public interface TaskActionListener {
        void onTaskClaim(long taskId);

        void onTaskGo(long taskId);
    }

    // Abstract methods for subclass customization

    protected abstract void setBodyLayout(RelativeLayout layout);

    protected abstract SignInAdapter createAdapter();
}
