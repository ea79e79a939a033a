package com.galmeto.kkcommon.sns;

/**
 * Server status and related return codes
 */
public final class ReturnCodes {
	public static int sendLuckyBagTag = 40000018;
	// set by resetCodes()
	public static int roomOpenTag;
	public static int roomEntryTag;
	public static int grabCashBagTag;
	public final static void resetCodes(){
		roomOpenTag = 20031005;
		roomEntryTag = 20031008;
		grabCashBagTag = 20031006;
		sendLuckyBagTag = 40000018;
	}
}
