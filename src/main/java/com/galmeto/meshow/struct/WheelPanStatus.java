package com.galmeto.meshow.struct;

/**
 * The state of the wheel game of the room, as the room's socket sends it (BeanParser).
 */
public class WheelPanStatus {
}
