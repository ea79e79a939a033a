package com.galmeto.meshow.struct;

import java.util.ArrayList;

/**
 * The first-charge offers, as GetFirstChargeConfigReq gets them.
 */
public class RoomFirstChargeConfigs {
    public ArrayList<RoomFirstChargeConfig> value;
}
