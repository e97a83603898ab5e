/*
 * Gson target for a page of news: the "data" array becomes RssFeedTopNewsClass rows, and the list
 * is empty when the key is absent.
 */
package com.zenvitec.Bean;

import java.util.ArrayList;
import java.util.List;

/** One page of news rows, as the news and listing replies send it. */
public class RssFeedTopNewsClassList {
    private List<RssFeedTopNewsClass> data = new ArrayList<>();

    public List<RssFeedTopNewsClass> getData() {
        return data;
    }

    public static class RssFeedTopNewsClass {
        private String id, title, tag, date, image;

        /**
         * The JSON field is "id", exposed as getNewsId; the news adapter passes it on as the
         * detail's key.
         */
        public String getNewsId() { return id; }
        public String getTitle() { return title; }
        public String getTag() { return tag; }
        public String getDate() { return date; }
        public String getImage() { return image; }
    }
}
