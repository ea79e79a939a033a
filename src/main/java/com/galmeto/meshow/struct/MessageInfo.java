/*
 * A serializable message record whose enabled flag starts true for new instances, with
 * serialVersionUID held fixed so stored copies can be read back.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    public long id;

    public String title;

    public String content;

    public String url;

    public int type;

    public int level;

    public boolean enabled = true;

    private static final long serialVersionUID = -9156141117630508636L;

    public MessageInfo() {
    }

}
