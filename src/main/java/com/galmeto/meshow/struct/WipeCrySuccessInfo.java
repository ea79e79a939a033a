package com.galmeto.meshow.struct;

/**
 * The tears of the loser of a PK were wiped: it ends the PK (BeanParser fills it from the room's
 * socket).
 */
public class WipeCrySuccessInfo {
}
