package com.galmeto.kkcommon.module;

import android.util.SparseArray;

/**
 * 已注册模块管理
 */
public class ModuleRegistry {
    SparseArray<BaseModule> modules;

    static ModuleRegistry instance;

    /**
     * Call only after getInstance; with no instance this throws NullPointerException. The next
     * getInstance builds a fresh, empty registry.
     */
    public static void reset() {
        instance.modules.clear();
        instance = null;
    }

    public static ModuleRegistry getInstance() {
        if (instance == null) {
            instance = ModuleFactory.create();
            instance.modules = new SparseArray<>();
        }
        return instance;
    }

    public void register(int key, BaseModule module) {
        instance.modules.put(key, module);
    }

    public BaseModule getModule(int key) {
        return modules.get(key);
    }

    /**
     * Returns null if nothing is registered under ROOM. Throws ClassCastException if another
     * module type holds that key.
     */
    public RoomModule getRoomModule() {
        return (RoomModule) modules.get(BaseModule.ModuleKey.ROOM);
    }

    /**
     * The module registered under LOGIN; when there is none, one that builds the room module's room
     * popup (the login popup), registered from then on. Null when neither is registered.
     */
    public LoginModule getLoginModule() {
        BaseModule module = modules.get(BaseModule.ModuleKey.LOGIN);
        if (module == null) {
            RoomModule room = getRoomModule();
            if (room != null) {
                module = LoginModule.of(room);
            }
        }
        return (LoginModule) module;
    }

    static class ModuleFactory {
        static ModuleRegistry create() {
            return new ModuleRegistry();
        }
    }
}
