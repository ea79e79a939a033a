/*
 * A BaseBean extended with accountUserId, thumb and large image fields, and userData and userText
 * strings, all serializable public fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class SystemMessage extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long accountUserId;
    public String thumb;
    public String largeImage;
    public String userData;
    public String userText;
    public String largeImageUrl;
}
