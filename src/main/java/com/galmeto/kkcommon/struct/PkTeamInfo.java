package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A PK team, the room summary that the PK props popup reads: roomId is the team's room (its
 * actor's id), time the team's PK total (its score), as the pkTotal of its team info gives it.
 */
public class PkTeamInfo extends RoomSummary implements Serializable {

    private static final long serialVersionUID = 1L;
}
