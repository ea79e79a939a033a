/*
 * Collects the app's config lists (banners, payment channels, charge items, goods and coupons),
 * which start empty and only grow through the add methods. It is Serializable, so every list
 * element type must be serializable too for the object to be written out.
 */
package com.galmeto.kkcommon.cfg;

import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.payment.PaymentInfo;
import com.galmeto.kkcommon.payment.PaymentPlaceholder;
import com.galmeto.kkcommon.payment.PaymentSummary;
import com.galmeto.kkcommon.struct.BannerInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * app配置信息数据封装类
 */
public class AppConfigData implements Serializable {
	private static final long serialVersionUID = 4793381179548731167L;
	private ArrayList<BannerInfo> rooms = new ArrayList<BannerInfo>();
	private ArrayList<PaymentInfo> paymentChannels = new ArrayList<PaymentInfo>();
	private ArrayList<PaymentPlaceholder> chargeItems = new ArrayList<PaymentPlaceholder>();
	private ArrayList<PaymentSummary> goods = new ArrayList<PaymentSummary>();
	private ArrayList<PaymentHelper> coupons = new ArrayList<PaymentHelper>();
	
	public ArrayList<PaymentSummary> getGoods() {
        // Gives back a new list with the same elements, so callers can add or remove without
        // touching the held goods list, though the element objects themselves are shared.
        ArrayList<PaymentSummary> clone = new ArrayList<>();
        clone.addAll(goods);
        return clone;
	}
	/**
	 * Appends rather than replaces: adding the same list twice stores each entry twice, and a null
	 * argument leaves the list unchanged.
	 */
	public void addRooms(ArrayList<BannerInfo> rooms) {
		if (rooms != null)
			this.rooms.addAll(rooms);
	}
	
	public void addPaymentChannels(ArrayList<PaymentInfo> paymentChannels) {
		if (this.paymentChannels != null && paymentChannels != null)
			this.paymentChannels.addAll(paymentChannels);
	}
	
	public void addChargeItems(ArrayList<PaymentPlaceholder> chargeItems) {
		if (chargeItems != null)
			this.chargeItems.addAll(chargeItems);
	}
	
	public void addGoods(ArrayList<PaymentSummary> goods) {
		if (goods != null)
			this.goods.addAll(goods);
	}
	
	public void addCoupons(ArrayList<PaymentHelper> coupons) {
		if (coupons != null)
			this.coupons.addAll(coupons);
	}
}
