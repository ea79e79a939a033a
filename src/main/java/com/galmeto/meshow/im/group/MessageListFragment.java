/*
 * Hosts the conversation list by handing its root view to a ConversationPresenter and forwarding
 * the activity-created, result, resume and destroy events to it.
 */
package com.galmeto.meshow.im.group;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.im.home.ConversationPresenter;

public class MessageListFragment extends BaseFragment {

    private ConversationPresenter listPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_message_list;
    }

    @Override
    protected void initViews() {
        listPresenter = new ConversationPresenter(rootView, getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unread counts are requested once the activity exists; this is skipped if initViews has
        // not created the presenter.
        NullSafe.ifPresent(listPresenter, p -> listPresenter.requestUnreadRefresh());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without checking the request code or the result code.
        NullSafe.ifPresent(listPresenter, p -> listPresenter.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NullSafe.ifPresent(listPresenter, p -> listPresenter.onDestroy());
    }

    @Override
    public void onResume() {
        super.onResume();
        NullSafe.ifPresent(listPresenter, p -> listPresenter.onResume());
    }
}
