/*
 * Binds news rows from a list of plain objects, casting each to RssFeedTopNewsClass and loading
 * its image with Glide. A tap pushes the current screen code on GlobalData's back stack, sets the
 * code to 95, and asks the hosting Master_MainActivity to open the detail with the item's id. The
 * context must therefore be that activity, and every item must be a news row, or the casts throw.
 */
package com.zenvitec.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvitec.Bean.RssFeedTopNewsClassList.RssFeedTopNewsClass;
import com.zenvitec.Master_MainActivity;
import com.zenvitec.R;
import com.zenvitec.Util.GlobalData;

import java.util.ArrayList;

/** News rows (title, tag, date, image); a tap opens that news item's detail (screen 95). */
public class RssFeedTopNewDataAdapter extends RecyclerView.Adapter<RssFeedTopNewDataAdapter.Holder> {
    /**
     * Not final because updateList swaps in a new list.
     */
    private ArrayList<Object> items;
    private final Context context;

    public RssFeedTopNewDataAdapter(ArrayList<Object> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void updateList(ArrayList<Object> items) {
        // The list is replaced by reference, and every row is redrawn because no finer change is
        // known.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_rss_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final RssFeedTopNewsClass news = (RssFeedTopNewsClass) items.get(position);
        holder.title.setText(news.getTitle());
        holder.tag.setText(news.getTag());
        holder.date.setText(news.getDate());
        Glide.with(context).load(news.getImage()).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // The push must come before the code changes, so going back restores the screen that
            // was showing and not 95.
            GlobalData.fragmentStack.push(GlobalData.currentFragment);
            GlobalData.currentFragment = 95;
            Bundle bundle = new Bundle();
            // The key spelling "rssFeedid" must match whatever reads this bundle on the detail
            // side.
            bundle.putString("rssFeedid", news.getNewsId());
            ((Master_MainActivity) context).openRssFeedDetail(bundle);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The views are looked up once per inflated row and reused on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, tag, date;
        final ImageView image;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_title);
            tag = view.findViewById(R.id.txt_tag);
            date = view.findViewById(R.id.txt_date);
            image = view.findViewById(R.id.img_news);
        }
    }
}
