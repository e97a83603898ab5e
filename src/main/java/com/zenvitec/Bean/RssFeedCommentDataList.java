/*
 * Gson target for the "comment_list" array; the items stay untyped Objects, and a reply without
 * the key leaves the list empty instead of null.
 */
package com.zenvitec.Bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The comments of a news detail reply. */
public class RssFeedCommentDataList {
    @SerializedName("comment_list")
    private List<Object> commentList = new ArrayList<>();

    public List<Object> getCommentList() {
        return commentList;
    }
}
