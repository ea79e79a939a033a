/*
 * Manages the stickers an anchor places over a live room. The constructor fetches the room's
 * sticker catalog once and keeps it in roomPasters. The picker dialog and the saved-sticker
 * restore both need that catalog, so each can park a task that runs when the fetch succeeds. A
 * picked, restored, moved or re-texted sticker list is shown through the PasterRemoveArea
 * presenter. sendPasterSelect then sends that list to the room host and saves it in PushConfig,
 * which is where the next restore reads it from. Most entry points do nothing while the panel is
 * not visible.
 */
package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.BiConsumer;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.struct.RoomPastersInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.room.PushRoomView;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.pk.paster.PasterView;
import com.galmeto.meshow.room.message.RankApi;
import com.galmeto.meshow.room.overlay.PasterPresenter;

import java.util.ArrayList;
import java.util.Iterator;

public class PasterPanel extends PasterPresenter {
    private final static String TAG="n0";
    private PasterView pasterView;
    /**
     * Receives the id and text of a tapped on-screen sticker; destroy sets it to null, so taps
     * after that are dropped.
     */
    public BiConsumer<Integer,String> callback;
    /**
     * 主播选择 和放回的贴纸信息
     */
    private ArrayList<PasterInfo> selectedPasters;
    private PopupLayer actionDialog;
    private PushRoomView actionHost;
    private RoomPastersInfo roomPasters;

    /**
     * Set when the picker opens before the catalog has loaded; it runs once after a successful
     * fetch and is then cleared. If the fetch fails it never runs.
     */
    private ExecutableTask pendingOnShow;

    /**
     * Deferred restore of saved stickers, waiting for the catalog. A room state change or destroy
     * drops it.
     */
    private ExecutableTask pendingOnLoad;

    public PasterPanel(Context context, View root, PopupLayer dialog, PushRoomView host, BiConsumer<Integer, String> callback) {
        super(context, root);
        actionDialog = dialog;
        actionHost = host;
        this.callback = callback;
        // The fetch starts here and is never retried, so a failed request leaves roomPasters null
        // for the panel's whole life.
        requestPasters();
    }



    /**
     * Restores the stickers saved in PushConfig after a room change. It drops entries the current
     * catalog no longer offers and shows the rest. If the catalog is still loading, the same work
     * is deferred. The deferred lambda reads the selectedPasters field when it runs, so a sticker
     * picked in the meantime is what gets filtered.
     */
    private void checkIfNeedSendPasters() {
        if (!isVisible()) {
            return;
        }
        selectedPasters = PushConfig.getInstance().getPasterInfos();
        com.paytm.pgsdk.PaytmLog.debug(TAG, "checkIfNeedSendPasters pasterInfos = " + selectedPasters);
        if (selectedPasters == null) {
            return;
        }
        if (roomPasters == null){
            pendingOnLoad=()->{
                removeInvalidPasters(roomPasters, selectedPasters);
                if (selectedPasters.size() > 0) {
                    showPasters(selectedPasters);
                }
            };
            return;
        }
        removeInvalidPasters(roomPasters, selectedPasters);
        if (selectedPasters.size() > 0) {
            showPasters(selectedPasters);
        }
    }

    /**
     * Removes, in place, every entry not found by equals in the text list or the picture list.
     * Example: selected [A, B], text list [A], picture list null gives [A]. A null catalog or
     * empty selection leaves the list untouched.
     */
    private void removeInvalidPasters(RoomPastersInfo roomPastersInfo, ArrayList<PasterInfo> selectedPasters) {
        if (roomPastersInfo != null && selectedPasters != null && selectedPasters.size() != 0) {
            Iterator<PasterInfo> iterator = selectedPasters.iterator();
            while (iterator.hasNext()) {
                PasterInfo pasterInfo = iterator.next();
                boolean valid = false;
                if (roomPastersInfo.textPasterList != null) {
                    //textPasters
                    valid = roomPastersInfo.textPasterList.contains(pasterInfo);
                }
                //picturePasters
                if (!valid && roomPastersInfo.picturePasterList != null) {
                    valid = roomPastersInfo.picturePasterList.contains(pasterInfo);
                }
                if (!valid) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Callbacks from the picker view shown inside actionDialog; both close the dialog.
     */
    private PasterView.PasterViewListener pasterListener = new PasterView.PasterViewListener() {
        @Override
        public void onClose() {
            if (actionDialog != null && actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
        }

        @Override
        public void onPasterPicked(PasterInfo pasterInfo) {
            if (actionDialog != null && actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
            if (pasterInfo != null) {
                // A pick replaces the whole selection with one sticker, so the picker never adds
                // to earlier stickers.
                selectedPasters = new ArrayList<>();
                PasterInfo selected = new PasterInfo(pasterInfo);//防止修改roomPasters中所含数据
                selectedPasters.add(selected);
                showPasters(selectedPasters);
                EventReporter.report("pasters_pop_page", "pasterSelect", "pasterId", "" + pasterInfo.id);
            }
        }
    };

    /**
     * Events from the on-screen sticker area created in getOrCreatePresenter.
     */
    private PasterRemoveArea.PasterCallback pasterCallback = new PasterRemoveArea.PasterCallback() {
        @Override
        public void onPasterRemove(int pasterId) {
            // Removal edits the list saved in PushConfig, not selectedPasters. It drops only the
            // first entry with a matching id. The list is sent again even when no id matched.
            ArrayList<PasterInfo> oldPasters = PushConfig.getInstance().getPasterInfos();
            int index = -1;
            if (oldPasters != null && oldPasters.size() > 0) {
                for (int i = 0; i < oldPasters.size(); i++) {
                    PasterInfo p = oldPasters.get(i);
                    if (pasterId == p.id) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0 && oldPasters != null) {
                oldPasters.remove(index);
            }
            sendPasterSelect(oldPasters);
        }

        @Override
        public void onPasterMoved(int pasterId, float left, float top) {
            if (!isVisible()) {
                return;
            }
            com.paytm.pgsdk.PaytmLog.debug(TAG, "onPositionChange pasterId = " + pasterId + " left = " + left + " top  = " + top);
            // A move is sent only when the id is in selectedPasters; the new coordinates are
            // written into that entry first.
            if (updatePasterPosition(pasterId, left, top)) {
                sendPasterSelect(selectedPasters);
            }
        }

        @Override
        public void onPasterClick(int id, String text) {
            NullSafe.ifPresent(callback,c->c.accept(id,text));
        }
    };


    /**
     * Writes the coordinates into the first entry with this id and reports whether one was found;
     * returns false for a null or empty selection.
     */
    private boolean updatePasterPosition(int pasterId, float posX, float posY) {
        if (selectedPasters == null || selectedPasters.size() <= 0) {
            return false;
        }

        for (PasterInfo p : selectedPasters) {
            if (p.id == pasterId) {
                p.posX = posX;
                p.posY = posY;
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as updatePasterPosition, but replaces the entry's defaultText.
     */
    private boolean updatePasterText(int pasterId, String content) {
        if (selectedPasters == null || selectedPasters.size() <= 0) {
            return false;
        }

        for (PasterInfo p : selectedPasters) {
            if (p.id == pasterId) {
                p.defaultText = content;
                return true;
            }
        }
        return false;
    }

    private void requestPasters() {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "requestPasters");
        KkApiClient.getInstance().getRoomPasters(new ResponseCallback<RoomPastersInfo>() {
            @Override
            public void onError(long code, String msg) {
                com.paytm.pgsdk.PaytmLog.debug(TAG, "requestPasters onError code = " + code + " msg = " + msg);
            }

            @Override
            public void onSuccess(RoomPastersInfo roomPastersInfo) {
                com.paytm.pgsdk.PaytmLog.debug(TAG, "requestPasters onResult roomPastersInfo = " + roomPastersInfo);
                roomPasters = roomPastersInfo;
                // The picker task runs before the restore task. Each runs at most once, because it
                // is cleared after it executes.
                if (pendingOnShow !=null){
                    pendingOnShow.execute();
                    pendingOnShow =null;
                }
                if (pendingOnLoad !=null){
                    pendingOnLoad.execute();
                    pendingOnLoad =null;
                }

            }
        });
    }


    /**
     * 发送贴纸信息
     */
    private void sendPasterSelect(ArrayList<PasterInfo> pasters) {
        // A hidden panel or a null list or host sends nothing and saves nothing, so PushConfig
        // keeps its last value.
        if (!isVisible()) {
            return;
        }
        com.paytm.pgsdk.PaytmLog.debug(TAG, "sendPasterSelect pasterInfos = " + pasters + " mAction = " + actionHost);
        if (pasters == null || actionHost == null) {
            return;
        }
        actionHost.sendMessage(RankApi.buildPasterMessage(pasters));
        //保存选中的贴纸信息
        PushConfig.getInstance().setPasterInfos(pasters);
    }

    /**
     * Applies text typed for a sticker; the list is shown and sent again only when the id is in
     * the current selection.
     */
    public void onPasterInputOk(int pasterId, String content) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onPasterInputOk pasterId = " + pasterId + " content = " + content);
        if (updatePasterText(pasterId, content)) {
            showPasters(selectedPasters);
        }
    }

    public void showPasters(ArrayList<PasterInfo> pasters) {
        if (!isVisible()){
            return;
        }
        // On the main thread, the stub is inflated and the presenter created before the stickers
        // are drawn and sent, so the first call can draw them.
        runOnMainThread(()-> {
            ensureInitialized();
            NullSafe.ifPresent(presenter,c->c.showPasters(pasters));
            sendPasterSelect(pasters);
        });
    }


    public void showPasterDialog() {
        if (!isVisible()){
            return;
        }
        // Local copies keep the null check and the later calls working on the same objects.
        final PopupLayer actionDialog = this.actionDialog;
        final Context context = this.context;
        if (actionDialog==null||context==null){
            return;
        }
        if (actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
        // The picker view is built once and reused each time the dialog opens.
        if (pasterView == null) {
            pasterView = new PasterView(context, pasterListener);
        }
        actionDialog.setContent(pasterView);
        actionDialog.setGravity(Gravity.BOTTOM);
        RoomPastersInfo roomPastersInfo = this.roomPasters;
        if (roomPastersInfo!=null){
            pasterView.setPasters(roomPastersInfo);
        }else {
            // Only the most recent opening is remembered; a later call before the catalog loads
            // replaces this task.
            pendingOnShow= ()-> pasterView.setPasters(this.roomPasters);
        }
        actionDialog.show();
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
        // A room state change cancels any restore still waiting for the catalog.
        pendingOnLoad=null;
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
        checkIfNeedSendPasters();
    }

    @Override
    public void destroy() {
        super.destroy();
        callback = null;
        pendingOnLoad=null;
        pendingOnShow=null;
    }

    @Override
    protected com.galmeto.meshow.room.overlay.PasterView getOrCreatePresenter() {
        // Creates the presenter at most once, and only after the stub has given a pasterRoot.
        if (presenter==null&&context!=null&&pasterRoot!=null){
            presenter = new PasterRemoveArea(context, pasterRoot, pasterCallback);
        }
        return presenter;
    }

    @Override
    protected void ensureInitialized() {
        if (!isVisible()){
            return;
        }
        // A null pasterRoot means the stub has not been inflated yet; inflating happens only on
        // this first pass.
        if (pasterRoot == null) {
            ((ViewStub) rootView.findViewById(R.id.stub_paster_view)).inflate();
            pasterRoot = rootView.findViewById(R.id.paster_root);
            presenter= getOrCreatePresenter();
            com.paytm.pgsdk.PaytmLog.debug(TAG, "checkInit init end");
        }
    }

}
