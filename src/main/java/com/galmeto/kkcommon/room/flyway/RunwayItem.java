package com.galmeto.kkcommon.room.flyway;

import android.content.Context;

/**
 * A flyway item of the runway: a tap on it opens the status of its sender, of its type and level.
 */
public abstract class RunwayItem extends TextureItem {

    protected RunwayItem(Context context, boolean topLeft) {
        super(context, topLeft);
    }
}
