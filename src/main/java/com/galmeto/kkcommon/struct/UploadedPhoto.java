package com.galmeto.kkcommon.struct;

/**
 * The data of an upload-result message (AppMessage type 206) for a picture that was uploaded.
 */
public class UploadedPhoto {
}
