package com.galmeto.kkcommon.sns;

import java.util.List;

/**
 * A page of the user's income records, as the server answers it.
 */
public class GetUserKbiIncomeList {

    public List<KbiIncomeListBean> kbiIncomeList;

    public static class KbiIncomeListBean {
        public long incomeTime;
        public long amount;
        public String desc;
    }
}
