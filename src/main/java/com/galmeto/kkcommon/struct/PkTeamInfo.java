package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PkTeamInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The team's room (its actor's id). */
    public long roomId;
    /** The team's punishment time left, in seconds; negative when it has none. */
    public long time;
}
