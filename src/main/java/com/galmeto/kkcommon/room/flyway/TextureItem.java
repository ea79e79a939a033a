package com.galmeto.kkcommon.room.flyway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;

import javax.microedition.khronos.opengles.GL10;

/**
 * One item of the room's flyway: a message drawn once into a bitmap, then shown as a texture
 * that moves across the {@link MarqueeView}. Subclasses draw their bitmap in
 * {@link #prepareBitmap()} and upload it in {@link #draw(GL10)}; this class gives them the paint,
 * the sizes and the GL buffers.
 */
public abstract class TextureItem {

    /** Hears the item's width change, once an image it waited for has come. */
    public interface WidthListener {
        void onWidthChanged(TextureItem item, float width);
    }

    /** The item waits to be shown. */
    public static final int STATE_WAITING = 0;
    /** The item moves across the marquee. */
    public static final int STATE_SHOWING = 1;
    /** The item has passed. */
    public static final int STATE_DONE = 2;

    protected final Context context;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0: the item's quad is laid from the bottom left; 1: from the top left. */
    protected int vertexMode;
    protected volatile int state = STATE_WAITING;
    protected WidthListener widthListener;
    /** Whether the item comes from another room than the one shown. */
    protected boolean remote;
    /** How many times the item was sent across rooms; above 0 the room shows it on its own. */
    public int ambitusSend;
    public int type;
    public int level;

    protected TextureItem(Context context, boolean topLeft) {
        this.context = context;
        this.vertexMode = topLeft ? 1 : 0;
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    /** Draws the item into its bitmap. */
    public abstract void prepareBitmap();

    /** Frees the item's bitmaps and buffers. */
    protected abstract void release();

    protected abstract float getItemWidth();

    /** Marks the texture for a new upload at the next draw. */
    protected abstract void invalidateTexture();

    /** Draws the item's texture at the current place. */
    protected abstract void draw(GL10 gl);

    public abstract Long getRoomId();

    public abstract int getSenderId();

    public abstract int getType();

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setWidthListener(WidthListener widthListener) {
        this.widthListener = widthListener;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    /** The top at which a bitmap sits centred in the marquee's height. */
    protected float getBitmapTop(Bitmap bitmap) {
        return bitmap == null ? 0 : (MarqueeView.itemHeight - bitmap.getHeight()) / 2f;
    }

    /** The smallest power of two that holds size, as GL textures want. */
    protected int getTextureSize(int size) {
        int result = 1;
        while (result < size) {
            result <<= 1;
        }
        return result;
    }

    /** The bitmap scaled to 4/5 of the marquee's height, its sides in proportion. */
    protected Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getHeight() == 0) {
            return bitmap;
        }
        int height = Math.max(1, (int) (MarqueeView.itemHeight * 4 / 5));
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** An amount with thousands separated, such as 12,345. */
    protected String formatAmount(long amount) {
        return new DecimalFormat("#,###").format(amount);
    }

    protected FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** The quad of an item width by height, its corners in the order of the index buffer. */
    protected FloatBuffer createVertexBuffer(float width, float height, int mode) {
        float[] points = mode == 1
                ? new float[]{0, -height, width, -height, 0, 0, width, 0}
                : new float[]{0, 0, width, 0, 0, height, width, height};
        return createFloatBuffer(points);
    }

    /** The two triangles of the quad. */
    protected ShortBuffer createIndexBuffer() {
        short[] indices = {0, 1, 2, 1, 2, 3};
        ShortBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(indices).position(0);
        return buffer;
    }

    /** Uploads the bitmap as a new texture and returns its id. */
    protected int createTexture(Bitmap bitmap, GL10 gl) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }
}
