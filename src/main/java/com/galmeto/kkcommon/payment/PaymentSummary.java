package com.galmeto.kkcommon.payment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentSummary implements Serializable {
    private static final long serialVersionUID = 8482023158694636747L;

    /**
     * Starts empty; ArrayList and PaymentItem are both Serializable, so the whole summary
     * serializes.
     */
    public List<PaymentItem> items = new ArrayList<>();
    public int maxAmount;
    public int minAmount;
    public int count;
    /** The gift package of the channel: its id, its worth and its gifts. */
    public int packageId;
    public int worth;
    public List<PaymentItem> giftList = new ArrayList<>();
}
