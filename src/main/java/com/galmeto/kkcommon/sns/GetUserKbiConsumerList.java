package com.galmeto.kkcommon.sns;

import java.util.List;

/**
 * A page of the user's spending records, as the server answers it. showGem 1 marks an amount in
 * gems rather than diamonds.
 */
public class GetUserKbiConsumerList {

    public List<KbiConsumerListBean> kbiConsumerList;

    public static class KbiConsumerListBean {
        public long consumerTime;
        public long amount;
        public String desc;
        public int showGem;
    }
}
