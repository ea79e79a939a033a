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
     * Returns null if nothing is registered under LOGIN.
     */
    public LoginModule getLoginModule() {
        return (LoginModule) modules.get(BaseModule.ModuleKey.LOGIN);
    }

    static class ModuleFactory {
        static ModuleRegistry create() {
            return new ModuleRegistry();
        }
    }
}
