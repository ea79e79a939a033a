/*
 * Shows a group's members in a five-column grid, with a count header and an add button that opens
 * GroupInviteDialog for the current groupId. The click handler reads groupId and pageName at tap
 * time, so setGroupId and setPageName must be called before the user taps. An empty pageName
 * suppresses every analytics event. setMemberData fills the grid and can route item child clicks
 * to an OnMemberClickListener.
 */
package com.galmeto.meshow.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.im.adapter.GroupMemberAdapter2;
import com.galmeto.meshow.im.invite.GroupInviteDialog;

public class GroupMemberView extends LinearLayout {

    private Context context;
    private RecyclerView memberRecycler;
    private GroupMemberAdapter2 memberAdapter;
    private TextView memberCountText;
    private View addButton;
    private GroupInviteDialog inviteDialog;
    private String pageName;
    private long groupId;
    private View rootView;

    public GroupMemberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_view_group_member, this);
        memberCountText = findViewById(R.id.kk_group_home_page_mem_num);
        memberRecycler = (RecyclerView) findViewById(R.id.kk_group_home_page_mem_rv);
        memberRecycler.setLayoutManager(new GridLayoutManager(context, 5));
        memberAdapter = new GroupMemberAdapter2();
        memberRecycler.setAdapter(memberAdapter);
        addButton = findViewById(R.id.kk_group_home_page_mem_add);
        // Each tap logs "group_invite_join". It then reuses one dialog instance, set up for the
        // current groupId with single selection.
        addButton.setOnClickListener(v -> {
            setActionEvent("group_invite_join");
            // The dialog is created on the first tap and kept for all later taps. reset is called
            // on every tap before the new settings are applied.
            if (inviteDialog == null) {
                inviteDialog = new GroupInviteDialog(context);
            }
            inviteDialog.reset();
            inviteDialog.setGroupId(groupId);
            inviteDialog.setMultiSelect(false);
            // The dialog is shown only while the host activity is alive. "group_invite_dialog" is
            // logged only when it is actually shown.
            if (AppUtil.isActivityAlive(context)) {
                inviteDialog.show();
                setActionEvent("group_invite_dialog");
            }
        });
    }

    /**
     * Events need a page name. Without one, nothing is reported.
     */
    private void setActionEvent(String action) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        EventReporter.onEvent(pageName, action);
    }

    /**
     * A call with exactly one String resolves to the single-argument overload above, because Java
     * prefers fixed arity over varargs. This overload therefore runs only for zero arguments or
     * two or more. It reports the action "member_avatar_lick" with the given params.
     */
    private void setActionEvent(String... params) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        EventReporter.onEventWithParams(pageName, "member_avatar_lick", params);
    }

    public void setMemberData(GroupMemberListInfo info, OnMemberClickListener listener) {
        if (info == null) {
            return;
        }
        memberAdapter.setUrlPrefix(info.portraitPrefix);
        // The header count comes from info.count, not from the size of memberList, so the two can
        // differ.
        memberCountText.setText(context.getString(R.string.kk_Squad_Members_, String.valueOf(info.count)));
        memberAdapter.setNewData(info.memberList);
        // With a null listener, no new click listener is set, and any listener from an earlier
        // call stays attached.
        if (listener != null) {
            memberAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                // The item is looked up by position at click time. A null item is ignored.
                GroupMemberInfo memberInfo = memberAdapter.getItem(position);
                if (memberInfo == null) {
                    return;
                }
                listener.onMemberSelected(memberInfo);
            });
        }
    }

    public interface OnMemberClickListener {
        void onMemberSelected(GroupMemberInfo member);
    }

    /**
     * This is the only place in this class that makes the add button visible.
     */
    public void showAddButton() {
        if (addButton == null) {
            return;
        }
        addButton.setVisibility(VISIBLE);
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
