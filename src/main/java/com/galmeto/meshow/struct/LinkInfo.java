/*
 * A title paired with a URL, both public and null until assigned.
 */
package com.galmeto.meshow.struct;

public class LinkInfo {

    public String title;

    public String url;

}
