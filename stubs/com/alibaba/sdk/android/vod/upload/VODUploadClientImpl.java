/*
 * Unlike the SDK, which sends each file to the cloud with the auth and address set for it, nothing
 * leaves the device here. The upload auth is ignored, and one address is kept for all files: the
 * last one set. The token-expiry and retry callbacks are never made.
 */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VOD upload SDK's client. The video cloud can't be reached from here: an
 * upload stores the file in the app's "vod_upload" folder, under the upload address given for it,
 * telling the callback when it starts, how far it got and how it ended.
 */
public class VODUploadClientImpl implements VODUploadClient {
    private final File store;
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;
    private String address;

    public VODUploadClientImpl(Context context) {
        store = new File(context.getFilesDir(), "vod_upload");
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, vodInfo));
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        this.address = uploadAddress;
    }

    @Override
    public void start() {
        final List<UploadFileInfo> batch = new ArrayList<>(files);
        files.clear();
        new Thread(() -> {
            for (UploadFileInfo info : batch) {
                upload(info);
            }
        }, "vod-upload").start();
    }

    private void upload(UploadFileInfo info) {
        if (callback != null) {
            callback.onUploadStarted(info);
        }
        File src = new File(info.getFilePath());
        if (!src.isFile()) {
            if (callback != null) {
                callback.onUploadFailed(info, "FileNotExist", "no file " + info.getFilePath());
            }
            return;
        }
        store.mkdirs();
        String name = address != null ? Integer.toHexString(address.hashCode()) + "_" + src.getName() : src.getName();
        long total = src.length();
        long done = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(new File(store, name))) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (callback != null) {
                    callback.onUploadProgress(info, done, total);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onUploadFailed(info, "UploadError", e.toString());
            }
            return;
        }
        if (callback != null) {
            callback.onUploadSucceed(info);
        }
    }
}
