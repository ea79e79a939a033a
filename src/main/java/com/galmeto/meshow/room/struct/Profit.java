package com.galmeto.meshow.room.struct;

import androidx.annotation.Keep;

/**
 * One day of the user's earnings (ProfitListParser fills it by field name): the day (yyyy-MM-dd),
 * the diamonds earned that day and the seconds lived.
 */
@Keep
public class Profit {
    public String date;
    public long income;
    public long duration;
}
