/*
 * Base for modules that register themselves with ModuleRegistry under their own getKey value as
 * they are constructed.
 */
package com.galmeto.kkcommon.module;

/**
 * 模块基类
 */
public abstract class BaseModule implements Module {
    public BaseModule() {
        // getKey is a virtual call made before the subclass's fields are initialized, so it must
        // not depend on them; a later module with the same key replaces the earlier one.
        ModuleRegistry.getInstance().register(getKey(), this);
    }

    public static class ModuleKey {
        public static int ROOM;
        public static int WALLET = 4;
        /** The login module's key. */
        public static int LOGIN = 5;
    }
}
