/*
 * List adapter over RoomNode items for four list kinds, chosen by an int type. Type 2 pages
 * getUserManageRoomList, type 3 pages getUserGuardList by offset, type 4 makes no request and only
 * reports a count, and any other type in requestNextPage calls getFansWithFlag. The adapter only
 * issues requests. The caller hands each page back through setFollowData and guard car results
 * through onGuardCarUpdated. A click opens the apply-live page, a profile or the room. A long
 * click opens a guard dialog for type 3 or a manage dialog for type 2. reloadFollows resets the
 * inherited paging state and requests the first page again.
 */
package com.galmeto.meshow.main.myfollow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.config.RoomConfig;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.galmeto.meshow.room.http.UrlConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class MyFollowAdapter extends FansOrFollows.FansAdapter {
    private static final String TAG = "MyFollowAdapter";
    /**
     * Holds the ServerTasks returned by getFansWithFlag, and is cleared in onActivityDestroy.
     */
    private PageDataHolder followPresenter = new PageDataHolder();
    private String followIds;
    private int followType = 0;
    private CountListener countListener;
    private GuardSetDialog guardDialog = null;
    private ManageSetDialog manageDialog = null;
    private ListView listView;

    public MyFollowAdapter(ListView listView, Context context, final int type) {
        super(context);
        followType = type;
        this.listView = listView;
        followIds = LocalSettings.getInstance().getFollowIds();
        Logger.logDebug(TAG, "mFollowIds=" + followIds);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                NBSActionInstrumentation.onItemClickEnter(arg1, position, this);
                // The load-more footer row has no RoomNode behind it, so clicks on it are ignored
                // before items.get is called.
                if(isLoadMorePosition(position)){
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                RoomNode room = items.get(position);
                // The clicked position is stored in the shared static RoomConfig field before the
                // room is opened.
                RoomConfig.clickPosition = position;
                onRoomClick(room);
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (isLoadMorePosition(arg2)) {
                    return false;
                }
                // type is the final constructor argument captured by this listener, and has the
                // same value as followType.
                if (type == 3) {
                    RoomNode room = items.get(arg2);
                    showGuardDialog(room);
                    return true;
                } else if (type == 2) {
                    RoomNode room = items.get(arg2);
                    showManageDialog(room);
                    return true;
                }
                return false;
            }
        });
    }

    private void notifyCount(int count) {
        if (countListener != null) {
            countListener.onCountChanged(count);
        }
    }

    private void onRoomClick(RoomNode room) {
        // For the user's own room while getActorTag() is 0 or below, the apply-live web page
        // opens instead of the room.
        if (room.userId == LocalSettings.getInstance().getUserId() && LocalSettings.getInstance().getActorTag() <= 0) {
            Intent intent = new Intent(context, ActionWebview.class);
            intent.putExtra("ActionWebview.url", UrlConfig.getApplyLiveUrl());
            intent.putExtra("ActionWebview.title", context.getString(R.string.my_liveroom_request));
            intent.putExtra("roomSource", room.roomSource);
            context.startActivity(intent);
        } else if (room.playState == 0) {
            AppUtil.openUserProfileSimple(context, room.userId, false, false,
                    room.avatar,room.isActor());
            if (followType == 3) {
                EventReporter.report("136", "13602");
            } else if (followType == 2) {
                EventReporter.report("137", "13702");
            } else if (followType == 1) {
                EventReporter.report("135", "13502");
            }
        } else {
            // The global room id and load state are set before enterRoomFromNode is called.
            AppEnvironment.liveRoomId = room.userId;
            AppEnvironment.loadState = 8;
            AppUtil.enterRoomFromNode(context, room);
            // Type 4 reports only on room entry; the profile branch above sends no report for it.
            if(followType == 4) {
                EventReporter.report("76","7601");
            }
            else if (followType == 3) {
                EventReporter.report("136", "13601");
            } else if (followType == 2) {
                EventReporter.report("137", "13701");
            } else if (followType == 1) {
                EventReporter.report("135", "13501");
            }
        }
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View userView = super.getView(position, convertView, parent);
        return userView;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        followIds = null;
        followPresenter.clear();
    }

    @Override
    protected void requestNextPage() {
        if(followType == 4) {
            // Type 4 sends no request and only reports how many items the list holds now.
            notifyCount(items.size());
        }
        else if (followType == 2) {
            HttpManager.getInstance().getUserManageRoomList(LocalSettings.getInstance().getUserId(), pageIndex + 1);
        } else if (followType == 3) {
            // The guard list pages by offset and not by page number. With 20 items loaded, it asks
            // for 10 entries starting at 20.
            HttpManager.getInstance().getUserGuardList(LocalSettings.getInstance().getUserId(), items.size(), 10);
        }
        else {
            ServerTask task = HttpManager.getInstance().getFansWithFlag(LocalSettings.getInstance().getUserId(),
                    pageIndex + 1, true);
            if (null != task) {
                followPresenter.addTask(task);
            }
        }
    }

    public void setFollowData(ArrayList<RoomNode> data) {
        // followIds is read again from LocalSettings after each page is appended.
        super.appendPage(data);
        followIds = LocalSettings.getInstance().getFollowIds();
    }

    public void showManageDialog(RoomNode room) {
        if (manageDialog != null) {
            manageDialog = null;
        }
        manageDialog = new ManageSetDialog(context, room.roomId);
        manageDialog.setListener(new ManageSetDialog.RoomIdListener() {
            @Override
            public void onConfirm(long roomId) {
                // The result of cancelUserAdmin is not handled by this adapter.
                HttpManager.getInstance().cancelUserAdmin(roomId);
            }
        });
        manageDialog.show();
    }

    public void showGuardDialog(RoomNode room) {
        if (guardDialog != null) {
            guardDialog = null;
        }
        guardDialog = new GuardSetDialog(context, room);
        guardDialog.show();
    }

    public boolean hasMore() {
        return loadingMore;
    }

    /**
     * Only return code 0 changes anything. The first item whose roomId matches the message's int
     * parameter has its isOpenGuardCar flipped, and the loop stops there. The dialog's own
     * RoomNode is flipped separately in GuardSetDialog.onMessage.
     */
    public void onGuardCarUpdated(AppMessage msg) {
        long returnCode = msg.getReturnCode();
        if(returnCode == 0){
            int roomId = msg.getIntLParam();
            for (int i = 0; i < items.size(); i++) {
                RoomNode room = items.get(i);
                if (room.roomId == roomId) {
                    room.isOpenGuardCar = !room.isOpenGuardCar;
                    return;
                }
            }
        }else{
            return;
        }
    }


    public void reloadFollows(int type) {
        Logger.logDebug(TAG, "===>reloadFollows");
        if (items != null) {
            items.clear();
        }
        // Paging is reset before the request, so pageIndex + 1 is 1 and items.size() is 0. The
        // first request is therefore page 1, or offset 0 for type 3.
        loadingMore = false;
        reachedEnd = false;
        pageIndex = 0;
        maxPage = 0;
        itemCount = 0;
        if (type == 1) {
            ServerTask task = HttpManager.getInstance().getFansWithFlag(LocalSettings.getInstance().getUserId(),
                    pageIndex + 1, true);
            if (null != task) {
                followPresenter.addTask(task);
            }
        } else if (type == 2) {
            HttpManager.getInstance().getUserManageRoomList(LocalSettings.getInstance().getUserId(), pageIndex + 1);
        } else if (type == 3) {
            HttpManager.getInstance().getUserGuardList(LocalSettings.getInstance().getUserId(), items.size(), 10);
        }
        else if (type == 4) {
            // Type 4 reports a count of 0 because the list was just cleared.
            notifyCount(0);
        }
    }

    /**
     * Lets a caller learn the item count that type 4 lists report.
     */
    public static interface CountListener {
        public void onCountChanged(int count);
    }
}
