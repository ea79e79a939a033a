package com.galmeto.kkcommon.payment;

public class PayMethod {
}
