/*
 * Groups an owner contact with its member contacts, a room profile, timestamps and a pinned flag.
 */
package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

import com.galmeto.kkcommon.sns.upload.SnsContact;

public class ContactBundle {
    public SnsContact owner;
    public long updatedAt;
    public Long lastSeen;
    public boolean pinned;
    public RoomInfo profile;
    public ArrayList<SnsContact> members;
}
