package com.galmeto.meshow.room.net.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.message.parser.RankListParser;
import com.galmeto.kkcommon.sns.parser2.ActorInfoParser;
import com.galmeto.meshow.room.struct.RoomSettings;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The socket listener of a programme room: every message goes to the room's listener first; the
 * programme's own messages that it leaves unhandled reach the callbacks here: the actor on stage
 * (a new actor info), a request to reload the friends list, and the room's rank list that the
 * rank board asked for (its rows and rank type). The rank callbacks are the programme's rank board.
 */
public abstract class ProgramMessageListener extends SocketListenerWrapper {

    /** The actor now on the programme's stage (ActorInfoParser). */
    static final int ACTOR_INFO = 10010809;
    /** The friends list of the programme changed. */
    static final int FRIEND_LIST = 10010813;
    /** The room's rank list (MessageBuilder's star and rich rank, RankListParser). */
    static final int RANK_LIST = 10010433;

    public ProgramMessageListener(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean onUnknownMessage(int tag, JSONObject obj) {
        if (super.onUnknownMessage(tag, obj)) {
            return true;
        }
        switch (tag) {
            case ACTOR_INFO:
                ActorInfoParser parser = new ActorInfoParser(obj);
                parser.parse();
                onActorInfoLoaded(parser);
                return true;
            case FRIEND_LIST:
                onFriendListLoaded();
                return true;
            case RANK_LIST:
                RankListParser ranks = new RankListParser(obj);
                ranks.parse();
                onRankListUpdated(ranks.rooms, ranks.rankType);
                return true;
            default:
                return false;
        }
    }

    /** The rank of the room's actor changed. */
    public abstract void onRankUpdated(long roomId, long rank);

    public abstract void onRankListUpdated(ArrayList<RoomSettings> rankList, int count);

    public abstract void onRankItemUpdated(RoomSettings rank, int count);

    public abstract void onFriendListLoaded();

    public abstract void onActorInfoLoaded(ActorInfoParser parser);
}
