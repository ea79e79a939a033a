package com.galmeto.meshow.room.overlay;

/**
 * The loading layer a program room shows while its actor changes; ActorChangeLoadingManager
 * draws it.
 */
public interface ActorChangeLoader {
    void showActorChangeLoading(String url, String nickName);

    void hideActorChangeLoading();
}
