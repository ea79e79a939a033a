/*
 * Plain holder for share settings: an image, a share URL and text.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.Keep;

@Keep
public class GetShareConfigBean {

    public String img;
    public String shareUrl;
    public String content;
}
