package com.obs.services;

import com.obs.services.exception.ObsException;
import com.obs.services.model.HeaderResponse;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the OBS object storage client. The cloud endpoint can't be reached from here: the
 * client keeps a local object store (the system temp folder's "obs" folder, bucket/key), copies
 * the uploaded file into it, reports progress at the request's interval and answers 200; a
 * missing file answers an ObsException with 400.
 */
public class ObsClient {
    private final String endpoint;
    private String accessKey;
    private String secretKey;
    private String securityToken;

    public ObsClient(String accessKey, String secretKey, String securityToken, String endpoint) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.securityToken = securityToken;
        this.endpoint = endpoint;
    }

    public void refresh(String accessKey, String secretKey, String securityToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.securityToken = securityToken;
    }

    public HeaderResponse putObject(PutObjectRequest request) {
        File src = request.getFile();
        if (src == null || !src.isFile()) {
            throw new ObsException(400, "InvalidArgument", "no file to upload");
        }
        File target = new File(new File(System.getProperty("java.io.tmpdir"), "obs"),
                request.getBucketName() + File.separator + request.getObjectKey());
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        long total = src.length();
        long done = 0;
        long lastReported = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (request.getProgressListener() != null && (done - lastReported >= request.getProgressInterval() || done == total)) {
                    lastReported = done;
                    request.getProgressListener().progressChanged(new ProgressStatus(done, total));
                }
            }
        } catch (java.io.IOException e) {
            throw new ObsException(500, "InternalError", e.toString());
        }
        return new HeaderResponse(200);
    }
}
