package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A user's item shown in the chat (a PK prop is one): the chat shows it as the gift it sends.
 */
public class ChatUser extends SendGift implements Serializable {

    private static final long serialVersionUID = 1L;
}
