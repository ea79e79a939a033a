package com.galmeto.meshow.main;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.room.struct.PosterInfo;

import java.util.ArrayList;

/**
 * Callbacks from PostersListPresenter to the poster list screen.
 */
public interface PostersListView extends BaseView {

    void onRequestFailed(long rc);

    void onGetPosters(ArrayList<PosterInfo> list);

    void onSetPosterSuccess();

    void onDeletePosterSuccess();
}
