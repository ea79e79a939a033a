package com.galmeto.meshow.room.net.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.message.parser.RankListParser;
import com.galmeto.kkcommon.sns.parser2.ActorInfoParser;
import com.galmeto.meshow.room.struct.RoomSettings;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The socket listener of a programme push room: every message goes to the room's listener first;
 * a change of the programme's friends list that it leaves unhandled asks for the friends again,
 * and the room's rank list that the rank board asked for reaches it. The other callbacks are the
 * programme's rank board and actor.
 */
public abstract class DelegatingMessageListener extends SocketListenerWrapper {

    /** The friends list of the programme changed. */
    static final int FRIEND_LIST = 10010813;
    /** The room's rank list (MessageBuilder's star and rich rank, RankListParser). */
    static final int RANK_LIST = 10010433;

    public DelegatingMessageListener(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean onUnknownMessage(int tag, JSONObject obj) {
        if (super.onUnknownMessage(tag, obj)) {
            return true;
        }
        if (tag == FRIEND_LIST) {
            onRequestFriends();
            return true;
        }
        if (tag == RANK_LIST) {
            RankListParser ranks = new RankListParser(obj);
            ranks.parse();
            onRankListUpdated(ranks.rooms, ranks.rankType);
            return true;
        }
        return false;
    }

    public abstract void onScoreChanged(long userId, long score);

    public abstract void onActorInfo(ActorInfoParser parser);

    public abstract void onRankListUpdated(ArrayList<RoomSettings> users, int number);

    public abstract void onRankUpdated(RoomSettings user, int number);

    public abstract void onUserChanged(long userId);

    public abstract void onRequestFriends();
}
