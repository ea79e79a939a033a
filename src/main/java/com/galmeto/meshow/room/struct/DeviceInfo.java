package com.galmeto.meshow.room.struct;

/**
 * One device bound to the account, as DeviceListParser reads it from the device list. Not the
 * kkcommon.struct.DeviceInfo, which describes the device the app runs on.
 */
public class DeviceInfo {
    public String uid;
    public String name;
    public String model;

}
