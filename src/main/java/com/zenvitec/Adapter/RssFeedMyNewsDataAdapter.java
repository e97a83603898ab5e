/*
 * Inherits all binding, including the tap that opens the detail, so a change to the parent changes
 * both lists.
 */
package com.zenvitec.Adapter;

import android.content.Context;

import java.util.ArrayList;

/** The news listing's rows: the same rows as the top-news tab. */
public class RssFeedMyNewsDataAdapter extends RssFeedTopNewDataAdapter {
    public RssFeedMyNewsDataAdapter(ArrayList<Object> items, Context context) {
        super(items, context);
    }
}
