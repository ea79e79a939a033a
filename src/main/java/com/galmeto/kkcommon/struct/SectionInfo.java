/*
 * Serializable section holding key, title, cover, a long version and a list of ContentKey items.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;
    public String title;
    public String cover;
    public long version;
    public ArrayList<ContentKey> items;
}
