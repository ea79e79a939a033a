package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class OrderItem implements Serializable {
}
