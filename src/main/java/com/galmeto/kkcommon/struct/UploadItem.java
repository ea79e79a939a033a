/*
 * Pairs an upload id with the path of a file.
 */
package com.galmeto.kkcommon.struct;

public class UploadItem {
    public int uploadId;
    public String filePath;
}
