package com.galmeto.kkcommon.util;

public class LocaleHelper {
}
