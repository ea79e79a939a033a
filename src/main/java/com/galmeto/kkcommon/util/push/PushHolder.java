package com.galmeto.kkcommon.util.push;

public class PushHolder {
}
