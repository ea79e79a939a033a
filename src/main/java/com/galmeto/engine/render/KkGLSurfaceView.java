package com.galmeto.engine.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for the push engine's GL preview view (the engine's renderer is not part of this
 * build): a plain SurfaceView that the engine shows the camera picture on. While the view is only
 * being moved to another parent (setIsRemoveOrAdd(true)), the next loss of its surface is taken as
 * part of the move and clears the flag.
 */
public class KkGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private boolean removeOrAdd = false;

    public KkGLSurfaceView(Context context) {
        this(context, null);
    }

    public KkGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setIsRemoveOrAdd(boolean removeOrAdd) {
        this.removeOrAdd = removeOrAdd;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (removeOrAdd) {
            removeOrAdd = false;
        }
    }
}
