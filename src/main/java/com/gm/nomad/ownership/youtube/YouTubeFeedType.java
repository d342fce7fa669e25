/*
 * Pairs a feed's base URL with the class its JSON response is parsed into.
 */
package com.gm.nomad.ownership.youtube;

public interface YouTubeFeedType {
    Class getFeedResponseClass();

    String getBaseFeedUrl();
}
