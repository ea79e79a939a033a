package com.galmeto.meshow.struct;

/**
 * A failed try to wipe the tears of the loser of a PK, as the room's socket sends it (BeanParser).
 */
public class WipeCryResult {
}
