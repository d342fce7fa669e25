/*
 * YouTube feed type for one user's uploads: it forms the uploads feed base URL from the author
 * name, and its JSON is parsed into User.
 */
package com.gm.nomad.ownership.youtube;

import com.gm.nomad.ownership.youtube.models.User;

public class Author implements YouTubeFeedType {

    private final String author;

    public Author(String author) {
        this.author = author;
    }

    @Override
    public Class getFeedResponseClass() {
        return User.class;
    }

    @Override
    public String getBaseFeedUrl() {
        return "http://gdata.youtube.com/feeds/api/users/" + author + "/uploads";
    }
}
