/*
 * Keeps the room's fragments and their socket message adapters in one process-wide instance, filed
 * under typeKey. typeKey keeps only bit 2 of a room type, so there are just two slots, 0 and 2.
 * register puts a fragment and its wrapped adapter in its slot, replacing whatever was there.
 * getFragment, contains, remove and getCurrent look up types through the same key. fragmentStates
 * is a separate flag map whose keys are used as passed, and fragmentList is a plain list that
 * clearAll leaves alone.
 */
package com.galmeto.kkcommon.room;

import android.util.SparseArray;

import com.galmeto.kkcommon.exception.MustOverrideException;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages room fragments
 */

public class RoomFragmentManager {
    /**
     * Holds the raw type; getCurrent maps it through typeKey.
     */
    int currentType;
    SparseArray<BaseRoomFragment> fragments = new SparseArray<>();
    SparseArray<Boolean> fragmentStates = new SparseArray<>();
    private SparseArray<MessageListener> adapters = new SparseArray<>(2);
    public List<BaseRoomFragment> fragmentList = new ArrayList<>();

    public BaseRoomFragment getCurrent() {
        return getFragment(currentType);
    }

    private static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, which creates the single
         * instance.
         */
        public static volatile RoomFragmentManager instance = new RoomFragmentManager();
    }

    public static RoomFragmentManager getInstance() {
        return SingletonHolder.instance;
    }

    public RoomFragmentManager register(BaseRoomFragment fragment) {
        if (fragment != null) {
            if (fragment.getRoomType() <= 0) {
                // A fragment whose getRoomType() is 0 or negative is rejected.
                throw new MustOverrideException("getFragmentType()", BaseRoomFragment.class);
            }
            // The key is roomType & 2, so types 1 and 5 share slot 0 and types 3 and 6 share slot
            // 2; a later register replaces the fragment and adapter in that slot.
            adapters.put(typeKey(fragment.getRoomType()), new BaseKKRoom.SocketErrorCallback(fragment.createRoomAdapter()));
            fragments.put(typeKey(fragment.getRoomType()), fragment);
        }
        return this;
    }

    public void addFragment(BaseRoomFragment fragment) {
        fragmentList.add(fragment);
    }

    public void clearAll() {
        if (fragments != null) {
            fragments.clear();
        }
        if (adapters != null) {
            adapters.clear();
        }
        if (fragmentStates != null) {
            fragmentStates.clear();
        }
    }

    public boolean contains(int type) {
        return fragments.get(typeKey(type)) != null;
    }

    public BaseRoomFragment getFragment(int type) {
        return fragments.get(typeKey(type));
    }

    public SparseArray<MessageListener> getAdapters() {
        return adapters;
    }

    public boolean hasFragments() {
        return fragments != null && fragments.size() > 0;
    }

    public void forEach(FragmentVisitor visitor) {
        if (fragments == null) {
            return;
        }
        // Walks indexes from the end; SparseArray keeps keys ascending, so slot 2 is visited
        // before slot 0. An exception from one visit is logged and the loop goes on to the next
        // fragment.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            try {
                int key = fragments.keyAt(i);
                visitor.visit(key, fragments.get(key));
            } catch (Exception e) {
                Logger.logWarning("hsw", e.toString());
            }
        }
    }

    public Boolean getState(int type) {
        Boolean val = fragmentStates.get(type);
        // A missing flag reads as false.
        return val != null && val;
    }

    public boolean allViewCreated() {
        // Returns false when no fragment is registered, even though none is waiting for its view.
        if (fragments == null || fragments.size() <= 0) {
            return false;
        }
        for (int i = 0; i < fragments.size(); i++) {
            if (!fragments.valueAt(i).isViewCreated()) {
                return false;
            }
        }
        return true;
    }

    public interface FragmentVisitor {
        void visit(int type, BaseRoomFragment fragment);
    }

    public boolean isType(int type) {
        BaseRoomFragment fragment = fragments.get(typeKey(type));
        // True only when the slot holds a fragment of exactly this type: with a type 1 fragment in
        // slot 0, isType(5) is false.
        return fragment != null && fragment.getRoomType() == type;
    }

    public int size() {
        return fragments != null ? fragments.size() : 0;
    }

    public void clearState(int type) {
        // Removes the flag under the key as passed; clearStateOf uses typeKey(type), so it only
        // matches flags marked with that same key.
        fragmentStates.remove(type);
    }

    public void clearStateOf(int type) {
        clearState(typeKey(type));
    }

    public static int typeKey(int roomType) {
        return roomType & 2;
    }

    public void markState(int type) {
        // SparseArray.append is fastest when the key is greater than all current keys and
        // otherwise acts like put.
        fragmentStates.append(type, true);
    }

    public void reset() {
        clearAll();
    }

    public BaseRoomFragment remove(int type) {
        // Removes both the fragment and its adapter from the slot but leaves any state flag in
        // place; returns the removed fragment or null.
        BaseRoomFragment f = fragments.get(typeKey(type));
        fragments.remove(typeKey(type));
        adapters.remove(typeKey(type));
        return f;
    }

    public void setCurrentType(int i) {
        this.currentType = i;
    }
}
