package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served here): an item that names its own
 * view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
