/*
 * One media item of a post, holding a device path and a remote url; isLocal picks which one is
 * shown.
 */
package com.galmeto.meshow.discovery;

public class PublishMedia {
    public boolean isLocal;
    public String localPath;
    public String url;
    public Long extraId;
    public Long createTime;

}
