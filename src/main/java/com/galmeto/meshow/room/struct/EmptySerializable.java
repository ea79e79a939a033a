package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * @content: 用于占位
 */
public class EmptySerializable implements Serializable {
}
