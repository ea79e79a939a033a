/*
 * Abstract base whose refresh hook does nothing unless a subclass overrides it.
 */
package com.galmeto.meshow.goldtask;

public abstract class GoldTaskBase {
    public void refresh() {
    }
}
