/*
 * Drives a paged group-member management list: it turns member pages into header, admin and member
 * rows, lets the viewer select rows in one of several edit modes, and forwards the chosen action
 * to a GroupMemberActionListener. refreshData asks the listener for a page, and the host answers
 * through onGotGroupMembers or onGotGroupMembersFailed. Header and row clicks switch the adapter's
 * edit mode, which calls back through selectionListener into refreshBottomActions to restyle the
 * action bar. Action buttons show a loading dialog and call the listener, and the host's
 * on...Success callbacks hide it and usually reload from page 0. setGroupInfo should come before
 * loading, because a null groupInfo makes every click a no-op and requests group id 0.
 */
package com.galmeto.meshow.im.group4;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.im.adapter.GroupMemberAdapter;
import com.galmeto.meshow.im.bean.ConversationTag;
import com.galmeto.meshow.im.bean.GroupMemberItem;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberManagerView implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    private static final String TAG = "x1";
    private Context context;
    private View rootView;
    private GroupMemberActionListener listener;
    private RecyclerView memberRecyclerView;
    private View bottomActionLayout;
    private Button setAdminButton;
    private View ownerDeleteLayout;
    private View setOwnerLayout;
    private Button setOwnerButton;
    private Button deleteMemberButton;
    /**
     * Index of the last page requested; refreshData resets it to 0 or increments it, and a failed
     * later page steps it back by one.
     */
    private int pageIndex = 0;

    private GroupInfo groupInfo;

    private GroupMemberAdapter adapter;

    /**
     * Holds only the admin rows of the most recent first page; it is cleared and refilled only
     * when page 0 arrives, so later pages never add to it.
     */
    private List<GroupMemberItem> items = new ArrayList<>();
    /**
     * Recomputed on each first page as managerMaxCount minus the admin list size; it caps how many
     * members can be picked in admin-add mode.
     */
    private int remainingAdminSlots; //剩余可选择管理员数量

    private AnimProgressBar progressBar;
    private LoadingDialog loadingDialog;
    /**
     * At most one confirmation dialog is tracked; showConfirmDialog dismisses the previous one
     * before storing the new one.
     */
    private Dialog confirmDialog;

    /**
     * Restyles the bottom bar for an edit mode and the current selection count: a gradient
     * background with enabled buttons when an action is possible, otherwise a solid grey
     * background with disabled buttons.
     */
    private void refreshBottomActions(GroupMemberAdapter.GroupEditMode editMode) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "refreshBottomActionView editMode = " + editMode);
        switch (editMode) {
            case EDIT_NONE:
                bottomActionLayout.setVisibility(View.GONE);
                break;
            case EDIT_ADMIN_REMOVE:
                bottomActionLayout.setVisibility(View.VISIBLE);
                bottomActionLayout.setBackground(new DrawableCreator.Builder().setSolidColor(AppUtil.getColor(R.color.kk_D4D5D6)).build());

                ownerDeleteLayout.setVisibility(View.GONE);
                setAdminButton.setVisibility(View.VISIBLE);
                setAdminButton.setEnabled(false);
                break;
            case EDIT_ADMIN_ADD_REMOVE:
                bottomActionLayout.setVisibility(View.VISIBLE);

                // Enabled only when slots remain and something is selected; for example, 5 max
                // admins with 5 already set gives 0 slots, so the bar stays grey even with a
                // selection.
                boolean showSetAdminLayout = adapter != null && remainingAdminSlots > 0 && adapter.getSelectedCount() > 0;
                if (showSetAdminLayout) {
                    bottomActionLayout.setBackground(new DrawableCreator.Builder()
                            .setGradient(DrawableCreator.Gradient.Linear)
                            .setGradientAngle(0)
                            .setGradientColor(AppUtil.getColor(R.color.kk_EE53BF), AppUtil.getColor(com.galmeto.future.R.color.kk_d9298b))
                            .build());
                    setAdminButton.setEnabled(true);
                } else {
                    bottomActionLayout.setBackground(new DrawableCreator.Builder().setSolidColor(AppUtil.getColor(R.color.kk_D4D5D6)).build());
                    setAdminButton.setEnabled(false);
                }

                ownerDeleteLayout.setVisibility(View.GONE);
                setAdminButton.setVisibility(View.VISIBLE);
                break;
            case EDIT_MEMBER:
                bottomActionLayout.setVisibility(View.VISIBLE);
                boolean enableEdit = adapter != null && adapter.getSelectedCount() > 0;
                if (enableEdit) {
                    bottomActionLayout.setBackground(new DrawableCreator.Builder()
                            .setGradient(DrawableCreator.Gradient.Linear)
                            .setGradientAngle(0)
                            .setGradientColor(AppUtil.getColor(R.color.kk_EE53BF), AppUtil.getColor(com.galmeto.future.R.color.kk_d9298b))
                            .build());

                    // The set-owner control appears only for identity 2 with exactly one member
                    // selected; with two or more selected, only delete stays enabled.
                    if (groupInfo != null && groupInfo.identity == 2 && adapter.getSelectedCount() == 1) {
                        setOwnerLayout.setVisibility(View.VISIBLE);
                        setOwnerButton.setEnabled(true);
                        deleteMemberButton.setEnabled(true);
                    } else {
                        setOwnerLayout.setVisibility(View.GONE);
                        setOwnerButton.setEnabled(false);
                        deleteMemberButton.setEnabled(true);
                    }
                } else {
                    bottomActionLayout.setBackground(new DrawableCreator.Builder().setSolidColor(AppUtil.getColor(R.color.kk_D4D5D6)).build());
                    // With nothing selected the set-owner row stays visible but both buttons are
                    // disabled.
                    setOwnerLayout.setVisibility(View.VISIBLE);
                    setOwnerButton.setEnabled(false);
                    deleteMemberButton.setEnabled(false);
                }

                setAdminButton.setVisibility(View.GONE);
                ownerDeleteLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Views are looked up and the adapter is wired immediately, so rootView must already contain
     * the member list layout.
     */
    public GroupMemberManagerView(@NonNull Context context, @NonNull View rootView, GroupMemberActionListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
        initViews();
    }

    private void trackEvent(String action) {
        EventReporter.onEvent("group_member_manager_page", action);
    }

    /**
     * Each call replaces any showing confirmation dialog, so two confirmations never stack.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        dismissConfirmDialog();
        confirmDialog = com.galmeto.kkcommon.util.AppUtil.showDialogWithTwoButtons(context, null, message, com.galmeto.kkcommon.util.AppUtil.getResStringApp(R.string.kk_Confirm_), confirmListener, com.galmeto.kkcommon.util.AppUtil.getResStringApp(com.galmeto.future.R.string.kk_Cancel_), cancelListener, true);
    }

    private void showLoading() {
        if (null == loadingDialog) {
            loadingDialog = com.galmeto.kkcommon.util.AppUtil.createLoadingDialog(context, context.getString(com.galmeto.future.R.string.kk_loading));
        }
        // The dialog is shown only while the owning activity is alive, which avoids showing a
        // window on a finished activity.
        if (null != loadingDialog && com.galmeto.kkcommon.util.AppUtil.isActivityAlive(context)) {
            loadingDialog.show();
        }
    }

    private void dismissConfirmDialog() {
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    private void hideLoading() {
        if (null != loadingDialog && com.galmeto.kkcommon.util.AppUtil.isActivityAlive(context)) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the tag chips for a member row: an optional active tag when active is 1, then gender
     * and city tags, which are always added; a null member yields an empty list.
     */
    private List<ConversationTag> buildInfoItems(GroupMemberInfo memberInfo) {
        List<ConversationTag> infos = new ArrayList<>();
        if (null == memberInfo) {
            return infos;
        }

        if (memberInfo.active == 1) {
            infos.add(new ConversationTag(ConversationTag.TagType.active, com.galmeto.kkcommon.util.AppUtil.getResStringApp(com.galmeto.future.R.string.kk_group_label_active)));
        }
        infos.add(new ConversationTag(ConversationTag.TagType.gender, memberInfo.gender));
        infos.add(new ConversationTag(ConversationTag.TagType.city, City.getCityDisplayName(memberInfo.city, true)));

        return infos;
    }

    /**
     * Binds the bottom-bar buttons and sets up the adapter, whose empty view is a progress bar
     * that later turns into a no-data or retry view.
     */
    private void initViews() {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "initViews");
        memberRecyclerView = rootView.findViewById(com.galmeto.future.R.id.group_members_rcv);

        bottomActionLayout = rootView.findViewById(com.galmeto.future.R.id.group_member_bottom_action_rl);
        setAdminButton = rootView.findViewById(com.galmeto.future.R.id.set_as_admin_btn);
        setAdminButton.setOnClickListener(v -> {
            // Only identity 2 may add admins; the selected ids are handed to the listener, and
            // onSetAdminSuccess is expected to hide the loading dialog.
            if (groupInfo != null && groupInfo.identity == 2) {
                NullSafe.ifPresent(listener, l -> {
                    showLoading();
                    l.addAdmins(adapter.getSelectedIds());
                });
                EventReporter.onEvent("group_member_manager_page", "group_set_as_admin_click");
            }
        });
        ownerDeleteLayout = rootView.findViewById(com.galmeto.future.R.id.set_owner_and_delete_ll);
        setOwnerLayout = rootView.findViewById(com.galmeto.future.R.id.set_as_owner_ll);
        setOwnerButton = rootView.findViewById(com.galmeto.future.R.id.set_as_owner_btn);
        setOwnerButton.setOnClickListener(v -> {
            if (groupInfo != null && groupInfo.identity == 2) {
                trackEvent("set_ceo_click");
                showConfirmDialog(com.galmeto.kkcommon.util.AppUtil.getResStringApp(com.galmeto.future.R.string.kk_group_set_as_owner), (dialog, which) -> {
                    dismissConfirmDialog();
                    // The transfer goes ahead only when exactly one member is still selected at
                    // the moment of confirmation, because the selection can change while the
                    // dialog is open.
                    if (adapter.getSelectedIds() != null && adapter.getSelectedIds().size() == 1) {
                        NullSafe.ifPresent(listener, l -> {
                            showLoading();
                            l.transferOwner(adapter.getSelectedIds().get(0));
                        });
                    }
                    EventReporter.onEvent("group_set_as_admin_pop", "group_set_as_admin_ok_click");
                }, (dialog, which) -> {
                    dismissConfirmDialog();
                    EventReporter.onEvent("group_set_as_admin_pop", "group_set_as_admin_cancel_click");
                });
                trackEvent("set_ceo_dialog");
            }
        });
        deleteMemberButton = rootView.findViewById(com.galmeto.future.R.id.delete_member_btn);
        deleteMemberButton.setOnClickListener(v -> {
            // Identities 1 and 2 may delete; other identities tap the button with no effect.
            if (groupInfo != null) {
                if (groupInfo.identity == 2 || groupInfo.identity == 1) {
                    showConfirmDialog(com.galmeto.kkcommon.util.AppUtil.getResStringApp(com.galmeto.future.R.string.kk_group_delete_member), (dialog, which) -> {
                        dismissConfirmDialog();
                        // The selection is read again on confirmation; an empty selection closes
                        // the dialog without calling the listener.
                        if (adapter.getSelectedIds() != null && adapter.getSelectedIds().size() > 0) {
                            NullSafe.ifPresent(listener, l -> {
                                showLoading();
                                l.deleteMembers(adapter.getSelectedIds());
                            });
                        }
                        EventReporter.onEvent("group_delete_member_pop", "group_member_delete_yes_click");
                    }, (dialog, which) -> {
                        dismissConfirmDialog();
                        EventReporter.onEvent("group_delete_member_pop", "group_member_delete_cancel_click");
                    });
                    EventReporter.onEvent("group_member_manager_page", "group_member_delete_click");
                }
            }
        });

        // The adapter starts with no data; rows arrive later through setNewData on the first page.
        adapter = new GroupMemberAdapter(null, selectionListener);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        progressBar = new AnimProgressBar(context);
        progressBar.showLoading();
        adapter.setLoadMoreView(new LoadMoreView2());
        adapter.setEmptyView(progressBar);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        // Load-more stays off until the first page is shown, so the empty list cannot trigger a
        // page-1 request before page 0 exists.
        adapter.setEnableLoadMore(false);
        // Each load-more request increments pageIndex through refreshData(true).
        adapter.setOnLoadMoreListener(() -> refreshData(true) , memberRecyclerView);
        memberRecyclerView.setAdapter(adapter);
    }

    /**
     * Answers the adapter's questions about selection, role and admin slots from this view's
     * state, and routes edit-mode changes back to refreshBottomActions.
     */
    private GroupMemberAdapter.GroupMemberSelectionListener selectionListener = new GroupMemberAdapter.GroupMemberSelectionListener() {
        @Override
        public boolean isSelected(long userId) {
            // Reports true when the user id matches any admin row kept in items, so it reflects
            // admin membership from the last first page rather than the adapter's own selection.
            if (items == null) return false;

            for (GroupMemberItem memberItem : items) {
                if (memberItem.memberInfo != null && memberItem.memberInfo.userId == userId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getIdentity() {
            // Falls back to 0 when no group is set, which grants none of the identity 1 or 2
            // permissions checked in this class.
            return groupInfo != null ? groupInfo.identity : 0;
        }

        @Override
        public void onEditModeChanged(GroupMemberAdapter.GroupEditMode editMode) {
            refreshBottomActions(editMode);
        }

        @Override
        public boolean hasRemainingSlots() {
            return remainingAdminSlots > 0;
        }

        @Override
        public boolean isItemsEmpty() {
            // True when the last first page had no admin rows.
            return items.size() == 0;
        }
    };

    /**
     * A nonzero liveType opens the live room, passing the same id as both room and user id; a
     * liveType of 0 opens the user's profile instead.
     */
    private void jumpToRoom(long roomId, int actorTagId, int liveType, int screenType) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "jumpToRoom userId = " + roomId + " roomSource = " + actorTagId + " liveType = " + liveType + " screenType = " + screenType);

        if (liveType != 0) {
            com.galmeto.kkcommon.util.AppUtil.enterRoom(context, roomId, roomId, actorTagId, screenType);
        } else {
            com.galmeto.kkcommon.util.AppUtil.openUserProfile(context, roomId);
        }
    }

    /**
     * Refreshes the bar with the current mode and then reloads page 0 so the deleted members drop
     * out of the list.
     */
    public void onDeleteMemberSuccess() {
        hideLoading();
        AppUtil.showToastResId(com.galmeto.future.R.string.kk_delete_group_member_success);
        refreshBottomActions(adapter.getEditMode());
        refreshData(false);
    }

    /**
     * Page 0 rebuilds the whole list with headers and admin rows and resets items and
     * remainingAdminSlots; later pages only append plain member rows. A null result is ignored,
     * leaving the progress bar as it is.
     */
    public void onGotGroupMembers(boolean loadMore,GroupMemberListInfo groupMemberListInfo, int pageIndex) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onGotGroupMembers groupMemberListInfo = " + groupMemberListInfo + " pageIndex = " + pageIndex);

        if (null == groupMemberListInfo) {
            return;
        }

        progressBar.hideAll();
        List<GroupMemberItem> memberItems = new ArrayList<GroupMemberItem>();
        if (0 == pageIndex) { //第一页数据，head
            // For example, managerMaxCount 5 with 3 admins gives 2 slots; a null admin list counts
            // as 0 admins, giving 5.
            remainingAdminSlots = groupMemberListInfo.managerMaxCount - (null != groupMemberListInfo.managerList ? groupMemberListInfo.managerList.size() : 0);
            items.clear();
            GroupMemberItem manageTitleItem = new GroupMemberItem(0); //管理员标题
            Object[] titleParams = new Object[]{null != groupMemberListInfo.managerList ? groupMemberListInfo.managerList.size() : 0, groupMemberListInfo.managerMaxCount};

            manageTitleItem.title = AppUtil.getFormattedString(com.galmeto.future.R.string.kk_group_admin_title, titleParams);
            // The admin header is editable only for identity 2 and only on a fresh load; a
            // load-more page never reaches this branch with loadMore true in practice because
            // pageIndex is then above 0.
            manageTitleItem.editable = !loadMore && groupInfo != null && groupInfo.identity == 2;
            memberItems.add(manageTitleItem);

            if (null != groupMemberListInfo.managerList && groupMemberListInfo.managerList.size() > 0) {
                for (GroupMemberInfo memberInfo : groupMemberListInfo.managerList) {
                    GroupMemberItem item = new GroupMemberItem(2); //管理员
                    item.memberInfo = memberInfo;
                    item.tags = buildInfoItems(memberInfo);
                    memberItems.add(item);
                    items.add(item);
                }
                // The add-admin row appears only when slots remain and the adapter is already in
                // an admin edit mode; with no admins, the placeholder row appears instead and no
                // add row is added.
                if (remainingAdminSlots > 0 && adapter != null && (adapter.isAdminAddMode() || adapter.isAdminRemoveMode())) {
                    memberItems.add(new GroupMemberItem(3)); //添加管理员
                }
            }else {
                final GroupMemberItem emptyItem = new GroupMemberItem(1); //无管理员
                memberItems.add(emptyItem);
            }

            GroupMemberItem memberTitleItem = new GroupMemberItem(4); //群成员标题
            memberTitleItem.title = AppUtil.getFormattedString(com.galmeto.future.R.string.kk_group_member_title, groupMemberListInfo.count, groupMemberListInfo.memberMaxCount);

            // Identities 1 and 2 may edit members, while only identity 2 may edit admins.
            memberTitleItem.editable = !loadMore && groupInfo != null && (groupInfo.identity == 1 || groupInfo.identity == 2);
            memberItems.add(memberTitleItem);

            // The bar is restyled from the current edit mode after a reload, since the slot count
            // may have changed.
            NullSafe.ifPresent(adapter, a -> refreshBottomActions(a.getEditMode()));
        }

        if (null != groupMemberListInfo.memberList && groupMemberListInfo.memberList.size() > 0) {

            for (GroupMemberInfo memberInfo : groupMemberListInfo.memberList) {
                GroupMemberItem item = new GroupMemberItem(5); //群成员
                item.memberInfo = memberInfo;
                item.tags = buildInfoItems(memberInfo);
                memberItems.add(item);
            }
        }

        // Page 0 always adds at least the two header rows, so it normally reaches setNewData; that
        // call also turns load-more on.
        if (0 == pageIndex) {
            if (memberItems.size() == 0) {
                progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_no_data));
            } else {
                NullSafe.ifPresent(adapter, a -> {
                    a.setNewData(memberItems);
                    a.setEnableLoadMore(true);
                });
            }
        } else {
            // An empty later page ends load-more; a non-empty one appends and completes, letting
            // the next scroll request another page.
            if (memberItems.size() == 0) {
                NullSafe.ifPresent(adapter, a -> a.loadMoreEnd());
            } else {
                NullSafe.ifPresent(adapter, a -> {
                    a.addData(memberItems);
                    a.loadMoreComplete();
                });
            }
        }

    }
    

    /**
     * A failed first page shows a retry view that reloads from page 0. A failed later page marks
     * load-more as failed and steps the page index back, so a retry asks for that page again.
     */
    public void onGotGroupMembersFailed(int pageIndex) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onGotGroupMembersFailed pageIndex = " + pageIndex);
        if (0 == pageIndex) {
            progressBar.showRetry();
            progressBar.setRetryClickListener(v -> {
                refreshData(false);
            });
        } else {
            // Step back so that the load-more retry asks for the same page again.
            this.pageIndex = pageIndex - 1;
            NullSafe.ifPresent(adapter, a -> a.loadMoreFail());
        }
    }

    /**
     * Reloads page 0 so the removed admin and the slot count both update.
     */
    public void onRemoveGroupAdminSuccess(long adminId) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onRemoveGroupAdminSuccess adminId = " + adminId);
        hideLoading();
        AppUtil.showToastResId(com.galmeto.future.R.string.kk_delete_group_member_success);
        refreshData(false);
    }

    /**
     * Posts a custom event with a fixed code and reports a role change of -1 to the listener; the
     * list itself is not reloaded here.
     */
    public void onSetAdminSuccess() {
        hideLoading();
        AppUtil.showToastResId(com.galmeto.future.R.string.kk_set_group_admin_success);
        EventBusHelper.postCustomEvent(new CustomEvent<>(-65421));
        NullSafe.ifPresent(listener, l -> l.onRoleChanged(-1));
    }

    /**
     * Clears the selection before refreshing the bar so its buttons return to the disabled state,
     * then reloads page 0 for the new roles.
     */
    public void onSetOwnerSuccess() {
        hideLoading();
        AppUtil.showToastResId(com.galmeto.future.R.string.kk_set_group_admin_success);
        NullSafe.ifPresent(adapter, a -> a.clearSelection());
        refreshBottomActions(adapter.getEditMode());
        refreshData(false);
    }

    /**
     * A fresh load sets pageIndex to 0; a load-more goes to the next page, e.g. from 2 to 3. Pages
     * are requested 10 at a time.
     */
    public void refreshData(boolean loadMore) {
        if (!loadMore) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        com.paytm.pgsdk.PaytmLog.debug(TAG, "refreshData mPageIndex = " + pageIndex + " loadMore = " + loadMore);
        // Without a group set, group id 0 is requested.
        NullSafe.ifPresent(listener, l -> l.loadMembers(groupInfo ==null ?0 :groupInfo.id, pageIndex, 10));
    }

    /**
     * Only stores the group; it does not trigger a load.
     */
    public void setGroupInfo(GroupInfo groupInfo) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "setGroupInfo groupInfo = " + groupInfo);
        this.groupInfo = groupInfo;
    }

    /**
     * Dismisses both dialogs, destroys the adapter and drops the listener, so no later callback
     * can reach the host.
     */
    public void release() {
        dismissConfirmDialog();
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        NullSafe.ifPresent(adapter, a -> a.destroy());

        // After this, NullSafe guards turn every listener call into a no-op.
        listener = null;

        items.clear();

        groupInfo = null;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onItemChildClick position = " + position + " view = " + view);
        // Child clicks are ignored until both the adapter and the group exist, since every branch
        // checks the viewer's identity.
        if (null == this.adapter || null == groupInfo) {
            return;
        }

        // Header rows switch the edit mode through their edit and done views, while admin rows
        // remove that admin through their delete icon.
        GroupMemberItem memberItem = (GroupMemberItem) this.adapter.getItem(position);
        NullSafe.ifPresent(memberItem, m -> {
            if (memberItem.getItemType() == 0) { //管理员标识
                if (view.getId() == com.galmeto.future.R.id.item_head_edit_tv) {
                    if (groupInfo.identity == 2) {//群主可以编辑管理员
                        NullSafe.ifPresent(this.adapter, a -> a.setEditMode(GroupMemberAdapter.GroupEditMode.EDIT_ADMIN_REMOVE));
                        EventReporter.onEvent("group_member_manager_page", "group_admin_edit_click");
                    }
                } else if (view.getId() == com.galmeto.future.R.id.item_head_edit_complete_tv) {
                    if (groupInfo.identity == 2) {//群主可以编辑管理员
                        NullSafe.ifPresent(this.adapter, a -> a.setEditMode(GroupMemberAdapter.GroupEditMode.EDIT_NONE));
                        EventReporter.onEvent("group_member_manager_page", "group_admin_edit_complete_click");
                    }
                }
            } else if (memberItem.getItemType() == 2) { //管理员
                //删除管理员
                if (view.getId() == com.galmeto.future.R.id.admin_delete_icon) {
                    // Admin removal needs identity 2 and a row with member data; the list reloads
                    // on onRemoveGroupAdminSuccess.
                    if (groupInfo.identity == 2 && null != memberItem.memberInfo) {//群主可以编辑管理员
                        NullSafe.ifPresent(listener, l -> {
                            showLoading();
                            l.removeAdmin(memberItem.memberInfo.userId);
                        });
                        EventReporter.onEvent("group_member_manager_page", "group_delete_admin_click");
                    }
                }
            } else if (memberItem.getItemType() == 4) { //群成员标识
                if (view.getId() == com.galmeto.future.R.id.item_head_edit_tv) {
                    if (groupInfo.identity == 2 || groupInfo.identity == 1) {//群主或管理可以编辑群成员
                        NullSafe.ifPresent(this.adapter, a -> a.setEditMode(GroupMemberAdapter.GroupEditMode.EDIT_MEMBER));
                        EventReporter.onEvent("group_member_manager_page", "group_member_edit_click");
                    }
                } else if (view.getId() == com.galmeto.future.R.id.item_head_edit_complete_tv) {
                    if (groupInfo.identity == 2 || groupInfo.identity == 1) {//群主或管理可以编辑群成员
                        NullSafe.ifPresent(this.adapter, a -> a.setEditMode(GroupMemberAdapter.GroupEditMode.EDIT_NONE));
                        EventReporter.onEvent("group_member_manager_page", "group_member_edit_complete_click");
                    }
                }
            }
        });

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onItemClick position = " + position + " view = " + view + " mGroupInfo = " + groupInfo);
        if (null == this.adapter || null == groupInfo) {
            return;
        }

        // Row taps are ignored until both the adapter and the group exist, and what a tap does
        // depends on the row type and the adapter's edit mode.
        GroupMemberItem memberItem = (GroupMemberItem) this.adapter.getItem(position);
        NullSafe.ifPresent(memberItem, m -> {
            if (memberItem.getItemType() == 3) { //添加管理员
                if (groupInfo.identity == 2) {//群主可以添加管理员
                    NullSafe.ifPresent(this.adapter, a -> a.setEditMode(GroupMemberAdapter.GroupEditMode.EDIT_ADMIN_ADD_REMOVE));
                    EventReporter.onEvent("group_member_manager_page", "group_add_admin_click");
                }
            } else if (memberItem.getItemType() == 5) { //群成员
                // In normal mode tapping a member opens its room or profile; in edit modes the
                // same tap toggles selection instead.
                if (this.adapter.isNormalMode()) {//点击头像跳房间
                    NullSafe.ifPresent(memberItem.memberInfo, a -> jumpToRoom(a.userId, a.roomSource, a.liveType, a.screenType));
                } else if (this.adapter.isAdminAddMode()) {//编辑管理员
                    // In admin-add mode, only identity 2 can pick members whose identity is 0.
                    if (groupInfo.identity == 2 && null != memberItem.memberInfo && memberItem.memberInfo.identity == 0) {//群主可以选择管理员（非管理员，剩余可添加人数大于选中人数)
                        // Picking a new member once the selection has reached the slot count shows
                        // a toast; for example, with 2 slots and 2 selected, a third tap is
                        // refused, but tapping a selected member still deselects it.
                        if (this.adapter.getSelectedCount() >= remainingAdminSlots && !this.adapter.isItemSelected(memberItem)) {
                            AppUtil.showToastMessage(context.getString(com.galmeto.future.R.string.kk_group_support_max_admin_count, String.valueOf(remainingAdminSlots)));
                        } else {
                            this.adapter.toggleSelection(memberItem, position, true);
                            refreshBottomActions(this.adapter.getEditMode());
                            EventReporter.onEvent("group_member_manager_page", "group_member_item_select_click");
                        }
                    }
                }else if (this.adapter.isMemberEditMode()) {
                    // In member-edit mode, identity 2 may select anyone except identity 2 rows,
                    // while identity 1 may select only rows whose identity is neither 1 nor 2.
                    if (groupInfo.identity == 2 && null != memberItem.memberInfo && memberItem.memberInfo.identity != 2) {//群主可以选择其他人（非群主）
                        this.adapter.toggleSelection(memberItem, position, true);
                        refreshBottomActions(this.adapter.getEditMode());
                        EventReporter.onEvent("group_member_manager_page", "group_member_item_select_click");
                    } else if ((groupInfo.identity == 1 && null != memberItem.memberInfo && memberItem.memberInfo.identity != 2  && memberItem.memberInfo.identity != 1)) {   //管理员可以选择其他人（非群主、非管理）
                        this.adapter.toggleSelection(memberItem, position, true);
                        refreshBottomActions(this.adapter.getEditMode());
                        EventReporter.onEvent("group_member_manager_page", "group_member_item_select_click");
                    }
                }
            } else if (memberItem.getItemType() == 2) { //管理员,点击头像跳房间
                // Admin rows open a room or profile only in normal mode; in edit modes a tap does
                // nothing.
                if (this.adapter.isNormalMode()) {
                    NullSafe.ifPresent(memberItem.memberInfo, a -> jumpToRoom(a.userId, a.roomSource, a.liveType, a.screenType));
                }
            }
        });
    }

    /**
     * Callbacks through which the view asks its host to load pages and change roles; the host
     * reports results back through the public on... methods.
     */
    public interface GroupMemberActionListener {
        void onRoleChanged(int newRole);
        void loadMembers(long groupId, int pageIndex, int pageSize);
        void removeAdmin(long adminId);
        void transferOwner(long userId);
        void deleteMembers(List<Long> userIds);
        void addAdmins(List<Long> userIds);
    }

}
