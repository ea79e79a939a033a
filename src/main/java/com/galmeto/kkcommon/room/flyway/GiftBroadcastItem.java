/*
 * Renders one gift-broadcast line for a marquee into an offscreen bitmap and then shows that
 * bitmap as an OpenGL texture. prepareBitmap measures each segment in turn: price, sender level
 * icon and medal, sender name, the "sent" text, receiver icons and name, group count, count, gift
 * name and gift icon. It sums these widths into itemWidth, allocates the bitmap and paints the
 * segments left to right. draw runs on the GL thread and uploads the bitmap through loadTexture
 * when no texture exists. Medal and gift images load asynchronously on the main looper, and their
 * callbacks call resetTexture under lock, so the next draw deletes the old texture and uploads the
 * new picture. The same lock guards draw, release and getItemWidth.
 */
package com.galmeto.kkcommon.room.flyway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 礼物广播：通过 canvas 将文字和图标绘制为一张图片，再作为纹理绘制
 */
public class GiftBroadcastItem extends TextureItem {

    /**
     * Size of the allocated bitmap, taken from getTextureSize for the content width and row
     * height, so it can be larger than the drawn area that loadTexture maps with texture
     * coordinates.
     */
    private int wrapWidth;// 真实wrapBitmap的宽高
    private int wrapHeight;

    private static final int WHITE = Color.parseColor("#ffffff");
    private static final int TRANSLUCENT_WHITE = Color.parseColor("#80ffffff");

    private int senderId;
    private int type;
    private long roomId;
    private long amount;
    public int count;
    public int groupCount;
    public RoomMember sender; // 发送者
    public RoomMember receiver; // 接收者
    public GiftInfo gift;

    private Bitmap wrapBitmap;
    private Bitmap remoteBitmap; // 礼物图片

    private int spacing = AppUtil.dpToPx(3);

    private final String tag = GiftBroadcastItem.class.getSimpleName();
    // 绘制顶点坐标 纹理坐标 索引
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;

    private int textureId; //纹理ID
    private boolean textureValid; //纹理操作是否有效
    private boolean loadFailed;

    /**
     * Padding of 5 density units added once for each of these that is present: sender level icon,
     * sender medal, receiver medal, the sent text and a gift icon URL. With density 3 each adds
     * 15px, so four of them add 60px to itemWidth.
     */
    private float contentWidth; // 累计的额外间距

    /**
     * Total measured width of all segments plus contentWidth. It is read by loadTexture for the
     * quad and texture coordinates, and under lock by getItemWidth.
     */
    private float itemWidth;

    /**
     * Shared by draw, release, getItemWidth and the image callbacks. Those callbacks run on the
     * main thread and rebuild the bitmap while the GL thread may be drawing.
     */
    private Object lock = new Object();

    /**
     * Level and medal icons kept between prepareBitmap calls. A medal set here by a load callback
     * is scaled and drawn on the next rebuild.
     */
    Bitmap senderLevelBitmap = null;
    Bitmap senderMedalBitmap = null;
    Bitmap receiverLevelBitmap = null;
    Bitmap receiverMedalBitmap = null;

    int senderMedalWidth = 0;
    int receiverMedalWidth = 0;

    Handler mainHandler;


    public GiftBroadcastItem(Context ctx, int senderId, long roomId, int uRightQuat, long sendPrice, int sendAmount, int amountUnit, RoomMember sendInfo, RoomMember recvInfo, GiftInfo giftInfo) {
        super(ctx, false);
        this.senderId = senderId;
        this.setType(uRightQuat);
        this.roomId = roomId;
        this.amount = sendPrice;
        this.count = sendAmount;
        this.sender = sendInfo;
        this.groupCount = amountUnit;
        this.receiver = recvInfo;
        this.gift = giftInfo;

        senderLevelBitmap = null;
        senderMedalBitmap = null;
        receiverLevelBitmap = null;
        receiverMedalBitmap = null;

        // The medal fields are null at this point, so this first build starts the medal downloads
        // and draws the line without medals.
        prepareBitmap();
    }

    /**
     * Starts one image load for each medal of the user whose type equals 2, and passes every
     * loaded bitmap to the callback. If several medals qualify, each arrival overwrites the
     * previous one, so the last to finish is kept.
     */
    private void loadMedalBitmaps(final RoomMember user, final BitmapLoadCallback callback) {
        ArrayList<UserMedal> userInvitedmedals = user.getMedals();
        if (null != userInvitedmedals && userInvitedmedals.size() > 0) {
            for (int i = 0; i < userInvitedmedals.size(); i++) {
                final UserMedal medal = user.getMedals().get(i);
                Logger.logVerbose("hsw", "===glide== " + medal.getType());
                if (medal.getType() == 2) {
                    // Glide's into() must be called on the main thread, so the request is posted
                    // to the main looper, because prepareBitmap may run on the GL thread.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.with(context.getApplicationContext()).asBitmap().load(medal.getImageUrl())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            callback.onBitmapLoaded(resource);
                                        }


                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                    });
                }
            }
        }
    }

    interface BitmapLoadCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Recycles the old bitmap and redraws it. Marking the texture invalid makes the next draw()
     * delete it, rebuild the buffers and upload a new texture.
     */
    private void resetTexture() {
        // Recycles the old bitmap first so prepareBitmap allocates a fresh one. Callers hold lock,
        // so draw cannot upload the bitmap while it is being replaced.
        if (wrapBitmap != null && !wrapBitmap.isRecycled()) {
            wrapBitmap.recycle();
        }
        wrapBitmap = null;

        prepareBitmap();
        // If no texture has been created yet, nothing is invalidated, because draw will load one
        // from the new bitmap anyway.
        if (textureId > 0) {
            textureValid = false;
            if (vertexBuffer != null)
                vertexBuffer.clear();
            if (texCoordBuffer != null)
                texCoordBuffer.clear();
            if (indexBuffer != null)
                indexBuffer.clear();
        }
    }

    @Override
    public void prepareBitmap() {
        Logger.logInfo(tag, "prepareSrc " + senderMedalBitmap + "," + receiverMedalBitmap);

        // Every width is reset, so repeated calls from resetTexture recompute the layout from
        // scratch instead of adding to old values.
        itemWidth = 0;

        contentWidth = 0;
        senderMedalWidth = 0;
        receiverMedalWidth = 0;

        paint.setFakeBoldText(false);

        float amountWidth = 0;
        String priceStr = null;
        // A zero or negative amount leaves amountWidth at 0, and that 0 also skips the drawing
        // step for the price.
        if (amount > 0) {
            priceStr = formatAmount(amount) + " ";
            amountWidth = paint.measureText(priceStr);
        }

        float senderLevelWidth = 0;
        // Stealth members show a fixed stealth icon instead of a level icon. An OutOfMemoryError
        // while decoding it is caught, and the icon is then simply left out.
        if (sender.isStealth()) {
            try {
                senderLevelBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon)).getBitmap();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
            if (senderLevelBitmap != null) {
                senderLevelWidth = senderLevelBitmap.getWidth();

                contentWidth += AppEnvironment.density * 5;
            }
        } else {
            int imgResId = ResourceUtil.getRichLevelIconRes(sender.getRichLevel());
            senderLevelBitmap = ((BitmapDrawable) context.getResources().getDrawable(imgResId)).getBitmap();
            if (senderLevelBitmap != null) {
                senderLevelWidth = senderLevelBitmap.getWidth();

                contentWidth += AppEnvironment.density * 5;
            }

            // A medal already stored by an earlier callback is rescaled to 17x14 dp and counted in
            // the width. Otherwise a download starts, and its arrival triggers resetTexture, which
            // comes back here with the bitmap set.
            if (senderMedalBitmap != null) {
                int widthBitmap = AppUtil.dpToPxWithContext(this.context, 17f);
                int heightBitmap = AppUtil.dpToPxWithContext(this.context, 14f);

                senderMedalBitmap = Bitmap.createScaledBitmap(senderMedalBitmap, widthBitmap, heightBitmap, true);

                senderMedalWidth = senderMedalBitmap.getWidth();

                contentWidth += AppEnvironment.density * 5;

            } else {
                loadMedalBitmaps(sender, new BitmapLoadCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap == null) return;
                        senderMedalBitmap = bitmap;

                        synchronized (lock) {
                            Logger.logVerbose("prepareSrc", "downLoadRehargeMedal from ==>start");
                            resetTexture();
                        }

                    }
                });
            }

        }

        float receiverLevelWidth = 0;
        if (receiver.isStealth()) {
            try {
                receiverLevelBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon)).getBitmap();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
            if (receiverLevelBitmap != null) {
                receiverLevelWidth = receiverLevelBitmap.getWidth();

                contentWidth += AppEnvironment.density * 5;
            }
        } else {
            int imgResId = ResourceUtil.getRichLevelIconRes(receiver.getRichLevel());
            // A receiver with actor tag 1 shows the actor level icon instead of the rich level
            // icon.
            if (receiver.getActorTag() == 1) {
                imgResId = ResourceUtil.getActorLevelIconRes(receiver.actorLevel);
            }

            receiverLevelBitmap = ((BitmapDrawable) context.getResources().getDrawable(imgResId)).getBitmap();
            // Unlike the sender's level icon, the receiver's level icon adds no contentWidth
            // padding.
            if (receiverLevelBitmap != null) {
                receiverLevelWidth = receiverLevelBitmap.getWidth();
            }

            if (receiverMedalBitmap != null) {
                int widthBitmap = AppUtil.dpToPxWithContext(this.context, 17f);
                int heightBitmap = AppUtil.dpToPxWithContext(this.context, 14f);

                receiverMedalBitmap = Bitmap.createScaledBitmap(receiverMedalBitmap, widthBitmap, heightBitmap, true);


                receiverMedalWidth = receiverMedalBitmap.getWidth();

                contentWidth += AppEnvironment.density * 5;
            } else {
                loadMedalBitmaps(receiver, new BitmapLoadCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap == null) return;
                        receiverMedalBitmap = bitmap;

                        synchronized (lock) {
                            Logger.logVerbose("prepareSrc", "downLoadRehargeMedal to ==>start");
                            resetTexture();
                        }
                    }
                });
            }
        }


        float senderNameWidth = 0;
        if (sender.getNickName() != null) {
            senderNameWidth = paint.measureText(sender.getNickName() + " ");
        }

        float senderSentWidth = 0;
        String recvText = ResourceUtil.getString(R.string.kk_sent) + " ";
        if (recvText != null) {
            senderSentWidth = paint.measureText(recvText);

            contentWidth += AppEnvironment.density * 5;
        }

        float receiverNameWidth = 0;
        if (receiver.getNickName() != null) {
            receiverNameWidth = paint.measureText(receiver.getNickName() + " ");
        }

        float groupCountWidth = 0;
        // A group count of 1 or less is not shown. With groupCount 3 the measured text is "3"
        // followed by the kk_group string and a space.
        if (groupCount > 1) {
            groupCountWidth = paint.measureText(groupCount + ResourceUtil.getStringByName("kk_group") + " ");
        }

        float countWidth = 0;
        if (count > 0) {
            countWidth = paint.measureText(count + "");
        }

        // A single space between the count and the gift name. Its width is always positive, so it
        // is always drawn.
        float spaceWidth = paint.measureText(" ");

        float tagWidth = 0;

        float giftWidth = 0;
        if (gift.giftName != null) {
            giftWidth = paint.measureText(gift.giftName);
        }

        float giftImgEdge = 0;
        // Without an icon URL, no download starts and no padding is added for the icon.
        final String imgUrl = GiftManager.getInstance().getGiftIconUrl(gift.giftId);
        if (!TextUtils.isEmpty(imgUrl)) {

            // A download starts only when there is no usable icon yet. Rebuilds triggered by the
            // load callbacks therefore reuse the stored icon instead of fetching it again.
            if (remoteBitmap == null || remoteBitmap.isRecycled()) {
                if(mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.with(context).asBitmap().load(imgUrl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        // scaleBitmap's result replaces the raw resource. A null
                                        // or recycled result leaves the line without an icon and
                                        // triggers no rebuild.
                                        remoteBitmap = scaleBitmap(resource);
                                        if (remoteBitmap == null || remoteBitmap.isRecycled()) {
                                            return;
                                        }

                                        int curWidth = 0;
                                        synchronized (lock) {
                                            resetTexture();
                                            if (remoteBitmap != null)
                                                curWidth = remoteBitmap.getWidth();
                                        }

                                        // Listeners get the icon's own width, read under lock
                                        // right after the rebuild, not the new itemWidth.
                                        if (widthListener != null) {
                                            widthListener.onWidthChanged(GiftBroadcastItem.this, curWidth);
                                        }

                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                        // When Glide clears the target, the reference is dropped
                                        // so later builds do not draw a bitmap Glide may reuse.
                                        // The next prepareBitmap then starts a new load.
                                        remoteBitmap = null;
                                    }
                                });
                    }
                });
            }


            // 有可能此处 礼物大小变了
            if (remoteBitmap != null && !remoteBitmap.isRecycled()) {
                // On the first pass the icon is usually still loading, so it adds no width, but
                // its padding is already counted.
                giftImgEdge = remoteBitmap.getWidth();
            }
            contentWidth += AppEnvironment.density * 5;
        }
        float tagImgEdge = 0;

        itemWidth = contentWidth + amountWidth + senderLevelWidth + receiverLevelWidth
                + senderMedalWidth + receiverMedalWidth + senderNameWidth + senderSentWidth
                + receiverNameWidth + countWidth + spaceWidth + giftWidth + giftImgEdge
                + tagImgEdge + tagWidth + groupCountWidth;

        // The bitmap is sized through getTextureSize rather than the raw width. The drawn content
        // covers only the top-left itemWidth by itemHeight area.
        wrapWidth = getTextureSize((int) itemWidth);
        wrapHeight = getTextureSize((int) MarqueeView.itemHeight);
        Logger.logInfo(tag, "init wrapBitmap = " + wrapWidth + " x " + wrapHeight + "  itemWidth = " + itemWidth);

        Bitmap wrapBmp = null;
        try {
            wrapBmp = Bitmap.createBitmap(wrapWidth, wrapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // If the allocation fails, wrapBitmap stays null or whatever the caller left, and
            // itemWidth keeps the newly measured value.
            return;
        }

        Canvas canvas = new Canvas(wrapBmp);

        // Shared text baseline for every drawText call. Icons are instead placed vertically by
        // getBitmapTop.
        int y = (int) (19 * AppEnvironment.density);
        float startX = 0;

        // Segments are drawn in the same order they were measured, and each one moves startX by
        // its measured width. Icons add an extra spacing of 3dp after themselves.
        if (amountWidth > 0) {
            paint.setColor(TRANSLUCENT_WHITE);
            canvas.drawText(priceStr, startX, y, paint);
            startX += amountWidth;
        }
        if (senderLevelWidth > 0) {
            paint.setColor(WHITE);
            float top = getBitmapTop(senderLevelBitmap);
            canvas.drawBitmap(senderLevelBitmap, startX, top, paint);
            startX += senderLevelWidth + spacing;
        }
        if(senderMedalWidth > 0) {
            paint.setColor(WHITE);
            float top = getBitmapTop(senderMedalBitmap);
            canvas.drawBitmap(senderMedalBitmap, startX, top, paint);
            startX += senderMedalWidth + spacing;
        }

        if (senderNameWidth > 0) {
            paint.setColor(WHITE);
            canvas.drawText(sender.getNickName() + " ", startX, y, paint);
            startX += senderNameWidth;
        }
        if (senderSentWidth > 0) {
            paint.setColor(TRANSLUCENT_WHITE);
            canvas.drawText(recvText + " ", startX, y, paint);
            startX += senderSentWidth + spacing;
        }
        if (receiverLevelWidth > 0) {
            paint.setColor(WHITE);
            float top = getBitmapTop(receiverLevelBitmap);
            canvas.drawBitmap(receiverLevelBitmap, startX, top, paint);
            startX += receiverLevelWidth + spacing;
        }
        if (receiverMedalWidth > 0) {
            paint.setColor(WHITE);
            float top = getBitmapTop(receiverMedalBitmap);
            canvas.drawBitmap(receiverMedalBitmap, startX, top, paint);
            startX += receiverMedalWidth + spacing;
        }
        if (receiverNameWidth > 0) {
            paint.setColor(WHITE);
            canvas.drawText(receiver.getNickName() + " ", startX, y, paint);
            startX += receiverNameWidth;
        }
        if (groupCountWidth > 0) {
            paint.setColor(TRANSLUCENT_WHITE);
            canvas.drawText(groupCount + ResourceUtil.getStringByName("kk_group") + " ", startX, y, paint);
            startX += groupCountWidth;
        }
        if (countWidth > 0) {
            paint.setColor(TRANSLUCENT_WHITE);
            canvas.drawText(count + "", startX, y, paint);
            startX += countWidth;
        }
        if (spaceWidth > 0) {
            paint.setColor(TRANSLUCENT_WHITE);
            canvas.drawText(" ", startX, y, paint);
            startX += spaceWidth;
        }
        if (giftWidth > 0) {
            paint.setColor(TRANSLUCENT_WHITE);
            canvas.drawText(gift.giftName, startX, y, paint);
            startX += giftWidth;
        }
        // The gift icon is the last segment, so startX is not advanced after it.
        if (remoteBitmap != null && !remoteBitmap.isRecycled()) {
            paint.setColor(WHITE);
            float top = getBitmapTop(remoteBitmap);
            canvas.drawBitmap(remoteBitmap, startX, top, paint);
        }
        // The new bitmap is published only after it is fully painted, so loadTexture never uploads
        // a half-drawn image.
        wrapBitmap = wrapBmp;
    }

    /**
     * Frees both bitmaps and resets textureId to 0 under lock. The GL texture itself is not
     * deleted here, and a later draw rebuilds everything through loadTexture.
     */
    @Override
    protected void release() {
        synchronized (lock) {
            if (remoteBitmap != null && !remoteBitmap.isRecycled()) {
                remoteBitmap.recycle();
            }
            remoteBitmap = null;
            if (wrapBitmap != null && !wrapBitmap.isRecycled()) {
                wrapBitmap.recycle();
            }
            wrapBitmap = null;

            if (vertexBuffer != null) {
                vertexBuffer.clear();
            }
            if (texCoordBuffer != null) {
                texCoordBuffer.clear();
            }
            if (indexBuffer != null) {
                indexBuffer.clear();
            }

            textureId = 0;
        }
    }

    /**
     * Does nothing while a texture exists. Otherwise it rebuilds a missing bitmap, creates the
     * quad and index buffers, and uploads the bitmap. Any exception sets loadFailed, and draw then
     * stops drawing this item.
     */
    protected void loadTexture(GL10 gl) {
        Logger.logInfo(tag, "reLoadTexture");
        if (textureId == 0) {
            if (wrapBitmap == null || wrapBitmap.isRecycled()) {
                prepareBitmap();
            }
            try {
                vertexBuffer = createVertexBuffer(itemWidth, MarqueeView.itemHeight, vertexMode);
                indexBuffer = createIndexBuffer();
                // Maps only the painted part of the larger bitmap. With itemWidth 300 and
                // wrapWidth 512, maxTexX is 300 / 512 ≈ 0.586, so the unused right part of the
                // texture is never sampled.
                float maxTexX = itemWidth / wrapWidth;
                float maxTexY = MarqueeView.itemHeight / wrapHeight;
                // The first two vertices take v = maxTexY and the last two take v = 0, so the
                // texture's vertical direction is reversed relative to the vertex order.
                float texPoints[] = {
                        0, maxTexY,
                        maxTexX, maxTexY,
                        0, 0,
                        maxTexX, 0
                };
                texCoordBuffer = createFloatBuffer(texPoints);
                textureId = createTexture(wrapBitmap, gl);
                textureValid = true;
            } catch (Exception exception) {
                exception.printStackTrace();
                textureValid = false;
                loadFailed = true;
                return;
            }
        }
    }

    public void setType(int uRightQuat) {
        this.type = uRightQuat;
    }

    /**
     * Identity covers count, sender id, room id, type, amount, sender, receiver and gift, but not
     * groupCount. GiftInfo does not override equals, so gifts match only when both items hold the
     * same GiftInfo instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GiftBroadcastItem.class != o.getClass()) return false;

        GiftBroadcastItem that = (GiftBroadcastItem) o;

        if (count != that.count) return false;
        if (senderId != that.senderId) return false;
        if (roomId != that.roomId) return false;
        if (type != that.type) return false;
        if (amount != that.amount) return false;
        if (receiver != null ? !receiver.equals(that.receiver) : that.receiver != null)
            return false;
        if (sender != null ? !sender.equals(that.sender) : that.sender != null) return false;
        return gift != null ? gift.equals(that.gift) : that.gift == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items hash alike. Each long is folded by
        // XOR-ing its two 32-bit halves.
        int result = count;
        result = 31 * result + (receiver != null ? receiver.hashCode() : 0);
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        result = 31 * result + (gift != null ? gift.hashCode() : 0);
        result = 31 * result + senderId;
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        result = 31 * result + type;
        result = 31 * result + (int) (amount ^ (amount >>> 32));
        return result;
    }

    /**
     * Reads under lock because the main-thread callbacks rewrite itemWidth during resetTexture.
     */
    @Override
    protected float getItemWidth() {
        synchronized (lock) {
            return itemWidth;
        }
    }

    @Override
    public Long getRoomId() {
        return this.roomId;
    }

    @Override
    public String toString() {
        return sender.getNickName() + " send " + receiver.getNickName() + count + gift.tag + gift.giftName + "," + state + ",roomId = " + roomId;
    }

    @Override
    public int getSenderId() {
        return senderId;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Only clears the flag. The GL texture is deleted on the GL thread at the next draw, since GL
     * calls must run there.
     */
    @Override
    protected void invalidateTexture() {
        textureValid = false;
    }

    /**
     * Runs on the GL thread under lock. It deletes an invalidated texture first, then reloads when
     * textureId is 0, and draws only if the load succeeded. Once loadFailed is set, every later
     * call returns immediately, as no method here clears it.
     */
    @Override
    protected void draw(GL10 gl) {
        synchronized (lock) {
            if (loadFailed) return;
            if (!textureValid && textureId > 0) {
                gl.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = 0;
            }
            if (textureId == 0) {
                loadTexture(gl);
                if (loadFailed) return;
            }
            // Texturing and both client arrays are enabled only for this draw and disabled
            // afterwards, so the GL state is left as it was for other drawers.
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }


    /**
     * Plain holder for the gift's id, name and tag. The id is used to look up the icon URL.
     */
    public static class GiftInfo {

        public int giftId;
        public String giftName;
        public String tag;
    }
}
