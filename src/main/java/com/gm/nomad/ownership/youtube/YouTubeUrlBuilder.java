/*
 * Builds a feed URL from a feed type's base URL plus fixed query parameters and optional paging
 * values set through chainable setters.
 */
package com.gm.nomad.ownership.youtube;

public class YouTubeUrlBuilder {
    private final YouTubeFeedType mFeed;

    /**
     * -1 means unset; any value of zero or below is left out of the URL.
     */
    private int mStartIndex = -1;
    private int mMaxResults = -1;

    public YouTubeUrlBuilder(YouTubeFeedType feed) {
        mFeed = feed;
    }

    public YouTubeUrlBuilder setStartIndex(int index) {
        mStartIndex = index;
        return this;
    }

    public YouTubeUrlBuilder setMaxResults(int max) {
        mMaxResults = max;
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder(mFeed.getBaseFeedUrl());
        addParameters(sb);
        return sb.toString();
    }

    /**
     * The base URL must carry no query string, because a question mark is always appended. For
     * example, start index 11 and max results 10 give
     * base?v=2&alt=jsonc&orderby=viewCount&start-index=11&max-results=10.
     */
    private void addParameters(StringBuilder sb) {
        sb.append("?v=2&alt=jsonc");
        sb.append("&orderby=viewCount");
        appendStartIndex(sb);
        appendMaxResults(sb);
    }

    private void appendMaxResults(StringBuilder sb) {
        if (mMaxResults > 0) {
            sb.append("&max-results=");
            sb.append(mMaxResults);
        }
    }

    private void appendStartIndex(StringBuilder sb) {
        if (mStartIndex > 0) {
            sb.append("&start-index=");
            sb.append(mStartIndex);
        }
    }
}
