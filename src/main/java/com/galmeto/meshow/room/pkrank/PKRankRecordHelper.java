package com.galmeto.meshow.room.pkrank;

import android.content.Context;

import com.galmeto.meshow.goldtask.GoldTaskBase;

/**
 * Subclass of GoldTaskBase whose callback setter and both context methods have empty bodies, so
 * calling them changes nothing.
 */
public class PKRankRecordHelper extends GoldTaskBase {

    public interface HelperCallback{

    }

    public void setCallback(HelperCallback callback){
    }

    public void attachContext(Context context) {
    }

    public void bindContext(Context context) {

    }
}
