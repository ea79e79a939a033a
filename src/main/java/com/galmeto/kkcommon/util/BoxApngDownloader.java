package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.DownloadItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 盒子内的活动下载
 *
 */
@NBSInstrumented
public class BoxApngDownloader {

    /**
     * Replaced wholesale by setItems and may become null; startDownload checks for that.
     */
    private List<DownloadItem> items = new ArrayList<>();
    public String saveDir;
    private DownloadListener2 listener;

    public void setItems(List<DownloadItem> items, String saveDir) {
        this.items = items;
        this.saveDir = saveDir;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * Downloads only the first item, blocking the calling thread, so Android requires a background
     * thread. The listener must be set before calling.
     */
    public void startDownload() {
        if (items == null || items.size() == 0)
            return;

        DownloadItem item = items.get(0);
        if (item == null) return;

        String url = item.url;
        String imMsgId = "" + item.id;
        String fileName = item.getFileName();
        HttpURLConnection conn = null;
        try {

            URL apngUrl = new URL(url);

            conn = (HttpURLConnection) NBSInstrumentation.openConnection(apngUrl.openConnection());
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            conn.connect();


            int contentLength = conn.getContentLength();
            // A non-200 response logs and reports an error to the listener.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.logWarning("BoxApngDownloader", "ResponseCode:" + conn.getResponseCode() + ", msg:" + conn.getResponseMessage());
                InputStream errorStream = conn.getErrorStream();
                if (errorStream != null)
                    errorStream.close();
                listener.onError(item);
                listener.onProgress(0, 0);
                return;
            }

            //把图片放到APP本地各个文件里面.
            File file = new File(saveDir);
            if (!file.exists())
                file.mkdir();
            // Bytes go to a temp_ file first. The final name appears only after Content-Length
            // bytes are read (or the stream ends when no length is given), so a partial file never
            // carries it.
            File f = new File(file, "temp_" + fileName);
            if (f.exists())
                AppUtil.deleteRecursive(f);

            // 先写入临时文件,读满 contentLength(无长度时读到流末尾)后才重命名为正式文件
            try (BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream())) {
                try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(f))) {
                    byte[] buffer = new byte[1024];
                    int write = 0;
                    while (true) {
                        int num = inputStream.read(buffer);
                        if (num > 0) {
                            outputStream.write(buffer, 0, num);
                            write += num;

                            // With a known Content-Length, success depends on the byte count
                            // exactly matching it. A stream that ends short is reported as an
                            // error and the temp file is removed.
                            if (write == contentLength) {
                                break;
                            }
                        } else if (num < 0) {
                            // 流已结束
                            break;
                        }
                    }
                    if (contentLength > 0 && write != contentLength) {
                        throw new IOException("stream ended early: " + write + "/" + contentLength);
                    }
                    inputStream.close();
                    outputStream.close();
                    f.renameTo(new File(file, fileName));

                    // onSuccess is called before the progress reset, always with addIndex true.
                    listener.onSuccess(item, saveDir, true);
                    listener.onProgress(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    f.delete();
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Copy errors are rethrown by the inner catch and also reach here.
            listener.onError(item);
            listener.onProgress(0, 0);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public interface DownloadListener2 {
        /**
         * 下载失败
         */
        void onError(DownloadItem item);

        /**
         * 下载成功
         * @param saveDir 本地存储目录
         */
        void onSuccess(DownloadItem item, String saveDir, boolean addIndex);

        void onProgress(int totalNum, int currentNum);
    }
}
