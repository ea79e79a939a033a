/*
 * The assistant's message box, stored as MessageDao rows in the msg_secretary table.
 */
package com.galmeto.kkcommon.msgdb.dao;

import android.content.Context;

/**
 * The assistant's (secretary's) message box.
 */
public class SecretaryMessageDao extends MessageDao {

    public SecretaryMessageDao(Context context) {
        super(context, "msg_secretary");
    }
}
