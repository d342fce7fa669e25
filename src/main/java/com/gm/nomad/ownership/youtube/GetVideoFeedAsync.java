/*
 * Fetches a YouTube video feed off the main thread and reports the outcome to a callback.
 * doInBackground builds the URL, downloads and parses the JSON, stores the videos in a field and
 * returns a status code. onPostExecute turns that code into one callback call. Paging setters
 * change the shared builder, so they take effect only when called before execute.
 */
package com.gm.nomad.ownership.youtube;

import android.os.AsyncTask;
import android.util.Log;

import com.gm.nomad.ownership.util.HttpUtil;
import com.gm.nomad.ownership.youtube.models.Video;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

public class GetVideoFeedAsync extends AsyncTask<Void,Void,Integer> {
    private static final String TAG = GetVideoFeedAsync.class.getSimpleName();
    private final YouTubeFeedType mFeed;
    private Video[] videos;
    private final YouTubeUrlBuilder mYouTubeUrlBuilder;

    /**
     * Status codes passed from doInBackground to onPostExecute; each maps to one callback method.
     */
    private final int SUCCESS_OK = 0;
    private final int ERROR_TIMEOUT = 1;
    private final int ERROR_UNKNOWN = 2;
    private final int ERROR_CONNECTION = 3;

    private final GetPlaylistFeedCallback mCallback;

    public GetVideoFeedAsync(YouTubeFeedType feed, GetPlaylistFeedCallback event) {
        mCallback = event;
        mFeed = feed;
        mYouTubeUrlBuilder = new YouTubeUrlBuilder(feed);
    }

    public void setStartIndex(int startIndex) {
        mYouTubeUrlBuilder.setStartIndex(startIndex);
    }

    public void setMaxResults(int maxResults) {
        mYouTubeUrlBuilder.setMaxResults(maxResults);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // Any failure here, including a string that URI.create rejects, falls through to the
            // generic catch as ERROR_UNKNOWN.
            URI uri = URI.create(mYouTubeUrlBuilder.build());
            final String json = HttpUtil.get(uri);

            Gson gson = new GsonBuilder().create();
            // The feed type's class has to implement FeedResponse, or the cast throws and
            // ERROR_UNKNOWN results; a null parse result likewise throws at hasError.
            FeedResponse response = (FeedResponse) gson.fromJson(json, mFeed.getFeedResponseClass());

            if (response.hasError()) {
                return ERROR_UNKNOWN;
            } else {
                // Kept in a field because only the status code travels to onPostExecute.
                videos = response.getVideos();
                return SUCCESS_OK;
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, e.toString(), e);
            return ERROR_CONNECTION;
        } catch (SocketTimeoutException e) {
            Log.e(TAG, e.toString(), e);
            return ERROR_TIMEOUT;
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return ERROR_UNKNOWN;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        // A cancelled task fires no callback.
        if (isCancelled()) {
            Log.i(TAG, "Ignoring canceled task");
        } else if (mCallback != null) {
            switch (status) {
                case SUCCESS_OK:
                    mCallback.getPlaylistFeedCallback(videos);
                    break;
                case ERROR_TIMEOUT:
                    mCallback.onTimeout();
                    break;
                case ERROR_UNKNOWN:
                    mCallback.onError();
                    break;
                case ERROR_CONNECTION:
                    mCallback.onConnectionError();
                    break;
                default:
                    throw new IllegalStateException("Unhandled return status!");
            }
        }
    }
}
