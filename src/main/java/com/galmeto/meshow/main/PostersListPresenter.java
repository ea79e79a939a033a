/*
 * Submits the poster requests through RequestDispatcher and reports each outcome to the attached
 * PostersListView. Every callback checks success first, and on failure passes the server's code to
 * onRequestFailed. On success, getPosters converts the returned items into PosterInfo objects and
 * hands the list over. setPoster and deletePoster carry no data back and only signal success.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.meshow.room.http.reqtask.DeletePosterReq;
import com.galmeto.meshow.room.http.reqtask.GetPosterCountReq;
import com.galmeto.meshow.room.http.reqtask.SetPosterReq;
import com.galmeto.meshow.room.struct.PosterInfo;
import com.galmeto.meshow.room.struct.SortableItem;

import java.util.ArrayList;

/**
 * Loads, sets and deletes the user's posters for PostersListActivity. A failed request reports
 * the server's code through onRequestFailed.
 */
public class PostersListPresenter extends com.galmeto.kkcommon.ui.BasePresenter<PostersListView> {

    public void getPosters() {
        // The callback runs when the request finishes, and it reaches the screen through getView()
        // at that time.
        RequestDispatcher.getInstance().submit(new GetPosterCountReq(getContext(), parser -> {
            if (!parser.isSuccess()) {
                getView().onRequestFailed(parser.getCode());
                return;
            }
            // The parser keeps the server's order with the cover poster (state 4) first.
            ArrayList<PosterInfo> list = new ArrayList<>();
            for (SortableItem item : parser.posters) {
                PosterInfo poster = new PosterInfo();
                poster.id = item.id;
                // The item's order field carries the poster state that PostersAdapter turns into a
                // label (1 under review, 3 rejected, 4 cover). Name carries the message and
                // posterPath the image url.
                poster.state = item.order;
                poster.message = item.name;
                poster.url = item.posterPath;
                list.add(poster);
            }
            getView().onGetPosters(list);
        }));
    }

    public void setPoster(long posterId) {
        RequestDispatcher.getInstance().submit(new SetPosterReq(getContext(), posterId, result -> {
            // The answer holds only success or a code, with no poster data.
            if (result.isSuccess()) {
                getView().onSetPosterSuccess();
            } else {
                getView().onRequestFailed(result.getCode());
            }
        }));
    }

    public void deletePoster(long posterId) {
        RequestDispatcher.getInstance().submit(new DeletePosterReq(getContext(), posterId, result -> {
            if (result.isSuccess()) {
                getView().onDeletePosterSuccess();
            } else {
                getView().onRequestFailed(result.getCode());
            }
        }));
    }
}
