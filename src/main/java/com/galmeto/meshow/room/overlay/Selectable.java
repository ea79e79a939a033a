/*
 * Declares a single readiness check that implementing types answer.
 */
package com.galmeto.meshow.room.overlay;

public interface Selectable {
    boolean isReady();
}
