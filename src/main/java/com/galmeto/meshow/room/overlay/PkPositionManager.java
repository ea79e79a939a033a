/*
 * Maps PK user ids to layout regions taken from one mic template (id 50403) and returns them as
 * fractions of the screen. The constructor starts loadPkTemplate, which fills the template at
 * once, after MicTemplateManager finishes loading, or not at all, depending on its load state.
 * addPkPos uses checkTemplate as a synchronous fallback when the template is still null. Region
 * lookups and updates are synchronized on the instance, and resetPk clears both the mapping and
 * the template so the next addPkPos fetches it again.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.HashMap;

public class PkPositionManager extends BaseRoomView {
    private static final String TAG = PkPositionManager.class.getSimpleName();
    /**
     * Holds one region per uid; a later addPkPos with a matching pos for the same uid replaces the
     * earlier entry.
     */
    protected HashMap<Long, MicTemplateManager.Region> regionsByUid = new HashMap<>();
    /**
     * Null until a load succeeds, and set back to null by resetPk.
     */
    private MicTemplateManager.Template template;

    public PkPositionManager() {
        super();
        loadPkTemplate();
    }

    /**
     * Tries in order: the cached template, a lookup in MicTemplateManager, then loadSampleTemplate
     * followed by a second lookup. It returns false only if all of these leave it null.
     */
    private boolean checkTemplate() {
        Logger.logDebug(TAG, "checkTemplate mCurTemplate = " + template);
        if (template != null) {
            return true;
        } else {
            template = MicTemplateManager.getInstance().getTemplate(50403);
            if (template != null) {
                return true;
            } else {
                MicTemplateManager.getInstance().loadSampleTemplate();
                template = MicTemplateManager.getInstance().getTemplate(50403);
                return template != null;
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        resetPk();
    }

    public synchronized void addPkPos(long uid, int pos) {
        Logger.logDebug(TAG, "addPKPos userId = " + uid + "  pos = " + pos);
        // A non-positive uid or a negative pos is ignored without touching the map.
        if (uid <= 0 || pos < 0) {
            return;
        }
        if (!checkTemplate()) {
            return;
        }
        // Only the first region whose pos matches is stored. With no match nothing is added, and
        // any earlier entry for the uid stays.
        for (MicTemplateManager.Region region : template.regions) {
            if (pos != region.pos) {
                continue;
            }
            regionsByUid.put(uid, region);
            break;
        }
    }

    public synchronized void resetPk() {
        clearPkPos();
        template = null;
    }

    public synchronized void clearPkPos() {
        Logger.logDebug(TAG, "clearPKPos");
        if (regionsByUid == null || regionsByUid.size() == 0)
            return;
        regionsByUid.clear();
    }

    /**
     * Returns a new Region rather than the template's own object, and casts the uid to int.
     */
    public synchronized Region getPkPos(long uid) {
        Logger.logDebug(TAG, "getPKPos userId = " + uid);
        if (uid <= 0)
            return null;
        MicTemplateManager.Region tempRegain = regionsByUid.get(uid);
        if (tempRegain == null) {
            return null;
        } else {
            Region region = new Region();
            region.uid = (int) uid;
            // Multiplying by 1.0f forces float division, so a template x of 25 gives posX 0.25
            // instead of the 0 that integer division would give.
            region.posX = tempRegain.x * 1.0f / 100;
            region.posY = tempRegain.y * 1.0f / 100;
            region.width = tempRegain.width * 1.0f / 100;
            region.height = tempRegain.height * 1.0f / 100;
            region.zOrder = tempRegain.zOrder;
            return region;
        }
    }

    /**
     * Empty, so stored positions survive a room change; only destroy, resetPk or clearPkPos remove
     * them.
     */
    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
    }

    /**
     * Unlike getPkPos, this returns the template's own region object with its raw values, not a
     * fractional copy.
     */
    public synchronized MicTemplateManager.Region getRegionByUid(long uid) {
        Logger.logDebug(TAG, "getRegionFromUid userId = " + uid);
        if (uid <= 0)
            return null;
        return regionsByUid.get(uid);
    }

    /**
     * While MicTemplateManager is requesting, the lookup is queued with deferTask. When loading is
     * done, it runs at once. With nothing loaded, it is queued and loadDefault is started. Any
     * other state leaves the template for checkTemplate to fetch later.
     */
    public void loadPkTemplate() {
        Logger.logDebug(TAG, "setPKTemplate ");
        ExecutableTask initTemplateTask = new ExecutableTask() {
            @Override
            public void execute() {
                template = MicTemplateManager.getInstance().getTemplate(50403);
                Logger.logDebug(TAG, "initPKTemplate after execute  mCurTemplate = " + template);
            }
        };
        if (MicTemplateManager.getInstance().getLoadState() == MicTemplateManager.LoadState.requesting) {
            MicTemplateManager.getInstance().deferTask(initTemplateTask);
        } else if (MicTemplateManager.getInstance().getLoadState() == MicTemplateManager.LoadState.done) {
            initTemplateTask.execute();
        } else if (MicTemplateManager.getInstance().getLoadState() == MicTemplateManager.LoadState.none) {
            MicTemplateManager.getInstance().deferTask(initTemplateTask);
            MicTemplateManager.getInstance().loadDefault();
        }
    }
}
