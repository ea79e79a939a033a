package com.galmeto.meshow.struct;

/**
 * The income list of the seats of a voice party, as the room's socket pushes it to the seat rank.
 */
public class VoicePartyInComeListInfo {
}
