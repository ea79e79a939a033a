package com.galmeto.meshow.struct;

/**
 * The result of a wheel game, as the room's socket sends it (BeanParser).
 */
public class WheelPanResult {
}
