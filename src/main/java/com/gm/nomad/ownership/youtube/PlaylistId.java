/*
 * YouTube feed type for a single playlist: the base URL is the playlists feed path followed by the
 * id, and the JSON is parsed into Playlist.
 */
package com.gm.nomad.ownership.youtube;

import com.gm.nomad.ownership.youtube.models.Playlist;

public class PlaylistId implements YouTubeFeedType {
    private final String playlistId;

    public PlaylistId(String playlistId) {

        this.playlistId = playlistId;
    }

    @Override
    public Class getFeedResponseClass() {
        return Playlist.class;
    }

    @Override
    public String getBaseFeedUrl() {
        return "http://gdata.youtube.com/feeds/api/playlists/" + playlistId;
    }
}
