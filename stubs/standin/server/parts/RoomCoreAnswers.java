package standin.server.parts;

import standin.server.Routes;

/**
 * Stand-in for the app's servers (not the real service): the answers that the room-core jobs need.
 * (The like of a news item, DynamicLikeReq, is a request of part room-data: RoomDataAnswers.)
 */
public class RoomCoreAnswers implements Routes.Answers {

    @Override
    public void register(Routes routes) {
    }
}
