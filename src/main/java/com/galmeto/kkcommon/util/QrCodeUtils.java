/*
 * Builds QR code images with ZXing and saves them as JPEG files, optionally with a logo drawn over
 * the center. createQrCode encodes a defaultSize square through writeQrCodeFile. writeQrCodeFile
 * renders the BitMatrix into black and white pixels, passes the bitmap to overlayCenter when a
 * logo is given, and compresses the result to filePath. createQrCodeAsync runs the same path
 * without a logo on the TaskExecutor pool.
 */
package com.galmeto.kkcommon.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成工具
 *
 */
@NBSInstrumented
public class QrCodeUtils {

    /**
     * Public and mutable; createQrCode reads it on each call, so changing it changes the size of
     * later codes.
     */
    public static int defaultSize = 320;

    /**
     * Returns null when bitmap is null, has zero size, or drawing fails. Returns the input
     * unchanged when logo is null or has zero size.
     */
    private static Bitmap overlayCenter(Bitmap bitmap, Bitmap logo) {
        if (bitmap == null)
            return null;
        if (logo == null)
            return bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bitmap;
        }

        // Scales the logo to one fifth of the code width: a 320 wide code and a 100 wide logo give
        // 0.64, so the logo is drawn 64 pixels wide.
        float logoScale = width * 1.0f / 5 / logoWidth;

        Bitmap newBitmap =  Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Scaling about the bitmap center and then drawing the logo at the centered offset
            // keeps the scaled logo centered.
            canvas.scale(logoScale, logoScale, width / 2, height / 2);
            int centerWidth = (width - logoWidth) / 2;
            int centerHeight = (height - logoHeight) / 2;
            canvas.drawBitmap(logo, centerWidth, centerHeight, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            newBitmap = null;
            e.getStackTrace();
        }
        return newBitmap;
    }

    /**
     * 生成二维码,异步版本
     * @param content 二维码内容
     * @param filePath 要保存二维码的文件路径
     * @param callback 成功回调接口
     */
    public static void createQrCodeAsync(final String content, final String filePath, final QrCodeCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The callback runs on the pool thread and only on success; a failure produces no
                // call.
                if (createQrCode(content, null, filePath)) {
                    if (callback != null)
                        callback.onQrCodeCreated(filePath);
                }
            }
        });
    }

    private static boolean writeQrCodeFile(String content, int widthPix, int heightPix, Bitmap logo, String filePath) {
        // Null or empty content returns false before any encoding.
        if (content == null || "".equals(content)) {
            return false;
        }

        try {
            // 配置参数
            Map<EncodeHintType, Object> hst = new HashMap<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is ZXing's highest error correction level.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 纠错等级
            // Leaves a quiet zone of one module around the code.
            hst.put(EncodeHintType.MARGIN, 1);
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Set modules become opaque black and all others opaque white, stored row by
                    // row at index y * widthPix + x.
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }

            // 生成二维码图片的格式，使用RGB_565
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            if (logo != null) {
                bitmap = overlayCenter(bitmap, logo);
            }

            // A null result from overlayCenter returns early, so no file is written.
            if (bitmap == null) {
                return false;
            }
            //写文件
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                // Quality 100; returns false if compression fails.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 生成二维码
     * @param content 二维码内容
     * @param logo 二维码logo,可以为null
     * @param filePath 要保存二维码的文件路径
     * @return 生成二维码+写文件是否成功
     */
    public static boolean createQrCode(String content, Bitmap logo, String filePath) {
        return writeQrCodeFile(content, defaultSize, defaultSize, logo, filePath);
    }

    /**
     * 二维码生成回调接口
     *
     */
    public interface QrCodeCallback {
        /**
         * 二维码写文件成功回调
         *
         * @param filePath 二维码路径
         */
        void onQrCodeCreated(String filePath);
    }
}
