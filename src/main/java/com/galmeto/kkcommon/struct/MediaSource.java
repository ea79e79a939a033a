/*
 * Serializable media reference: its URL, creation time and whether it is local.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class MediaSource implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mediaUrl;
    public long createTime;
    public boolean isLocal;
}
