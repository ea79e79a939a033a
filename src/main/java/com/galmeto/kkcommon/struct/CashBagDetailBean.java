/*
 * Serializable cash bag detail: sender, count and amount, time, portrait paths, admin and level
 * limits, state, and getList, the receiving users.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class CashBagDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int funTag;
    public String sendId;
    public int count;
    public long userId;
    public String nickName;
    public long amount;
    public long dtime;
    public String portrait_path_original;
    public String portrait_path_128;
    public int isRoomAdmin;
    public int level;
    public int minRichLevel;
    public ArrayList<GetListBean> getList;
    public int gender;
    public int state;
    public long getAmount;

    /**
     * One entry of getList, holding a receiving user's id, nickname, gender, portrait and amount.
     */
    public static class GetListBean implements Serializable {
        public int gender;
        public String portrait_path_128;
        public String nickName;
        public long amount;
        public long userId;
    }
}
