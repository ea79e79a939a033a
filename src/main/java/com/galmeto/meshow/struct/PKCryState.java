package com.galmeto.meshow.struct;

/**
 * The state of the "wipe the tears" stage of a PK, as the room's socket sends it (BeanParser).
 */
public class PKCryState {
}
