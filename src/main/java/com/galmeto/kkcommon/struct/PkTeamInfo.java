package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PkTeamInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The team's room (its actor's id). */
    public long roomId;
    /** The team's PK total (its score), as the pkTotal of its team info gives it. */
    public long time;
}
