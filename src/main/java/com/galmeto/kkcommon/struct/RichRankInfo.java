package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RichRankInfo implements Serializable {
}
