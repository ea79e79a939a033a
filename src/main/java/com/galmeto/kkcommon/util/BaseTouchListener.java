package com.galmeto.kkcommon.util;

import android.view.View;

/**
 * Base of the room's touch handlers.
 */
public abstract class BaseTouchListener implements View.OnTouchListener {
}
