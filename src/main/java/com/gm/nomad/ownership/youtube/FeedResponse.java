/*
 * Contract for parsed feed JSON: an error flag and the videos array.
 */
package com.gm.nomad.ownership.youtube;

import com.gm.nomad.ownership.youtube.models.Video;

public interface FeedResponse {
  boolean hasError();

  Video[] getVideos();
}
