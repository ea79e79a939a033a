package com.galmeto.meshow.struct;

import java.util.ArrayList;

/**
 * A first-charge offer: the gift it gives (id, name, picture, price) and the payment of each city.
 */
public class RoomFirstChargeConfig {
    public long giftId;
    public String giftName;
    public String giftShowUrl;
    public long giftPrice;
    public ArrayList<RoomFirstChargeCityConfig> cityConfigs;
}
