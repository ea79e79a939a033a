package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class StFilterModelBean implements Serializable {
}
