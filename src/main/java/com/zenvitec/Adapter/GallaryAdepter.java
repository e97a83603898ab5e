/*
 * Shows each picked image as a small thumbnail decoded from its file path.
 */
package com.zenvitec.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitec.Bean.GallaryBean;
import com.zenvitec.R;
import com.zenvitec.Util.BitmapLoader;

import java.util.ArrayList;

/** The strip of images picked for a comment, a thumbnail each. */
public class GallaryAdepter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<GallaryBean> beans;
    private final Context context;

    public GallaryAdepter(ArrayList<GallaryBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is an empty anonymous subclass because RecyclerView.ViewHolder is abstract;
        // the image view is looked up again on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_gallary, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView image = holder.itemView.findViewById(R.id.img_gallary);
        // The file is decoded on the main thread at bind time, halved in size while both sides
        // stay at least 100 pixels.
        image.setImageBitmap(BitmapLoader.decodeSampledBitmap(beans.get(position).getImagePath(), 100, 100));
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }
}
