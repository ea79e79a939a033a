/*
 * Holds share text, an image and a URL, plus a price and a currency kept as strings.
 */
package com.galmeto.kkcommon.struct;

public class ShareConfig {
    public String imageUrl;
    public String shareUrl;
    public String content;

    public String price;
    public String currency;
}
