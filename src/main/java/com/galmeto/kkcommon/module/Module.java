/*
 * Contract for a module: a registry key and a clear method.
 */
package com.galmeto.kkcommon.module;

/**
 * 功能模块
 */
public interface Module {
    int getKey();

    void clear();
}
