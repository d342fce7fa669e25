/*
 * Receives the outcome of a video feed fetch: the videos on success, or one of three kinds of
 * failure.
 */
package com.gm.nomad.ownership.youtube;

import com.gm.nomad.ownership.youtube.models.Video;

public interface GetPlaylistFeedCallback {
    void getPlaylistFeedCallback(Video[] videoList);

    void onTimeout();

    void onError();

    void onConnectionError();
}
