package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ErrorData implements Serializable {
}
