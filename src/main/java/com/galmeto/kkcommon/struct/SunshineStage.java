package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class SunshineStage implements Serializable {
}
