package com.galmeto.kkcommon.sns.message;

/**
 * The punishment the winner of a PK chose for the loser (PunishmentSelectDialog).
 */
public class PunishmentMessage {

    /** The punishment's choice (PkInviteParser, onPkPunishmentStarted). */
    static final int PUNISHMENT = 10010536;

    /** punishmentId: the one chosen, or -1 to leave the choice to the server. */
    public static String create(int punishmentId) {
        return MessageBuilder.build(PUNISHMENT, "punishmentId", punishmentId);
    }
}
