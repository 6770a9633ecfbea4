/*
 * Shows the app feed held in the static lists of AppLists as rows with an icon and a name, and
 * opens a row's link with an ACTION_VIEW intent when it is tapped. The row count comes from
 * appLinks alone, while the icon and name for a row are read by the same index, so the three lists
 * must be filled in step. The adapter reads the lists live and keeps no copy of them. Rows are
 * inflated from the activity_ads layout, and their views are looked up once in AppViewHolder.
 */
package com.galrenex.jiotune.setcallertune;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrenex.jiotunes.setcallertune.R;

import com.squareup.picasso.Picasso;

public class AppListAdapter extends RecyclerView.Adapter {

    /**
     * Every context-bound call in this adapter goes through this context: Picasso loads,
     * startActivity in the tap handler, and the toast.
     */
    public Context context;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return AppLists.appLinks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((AppViewHolder) holder, position);
    }

    /**
     * Fills one row from index position of the three lists. If any list is null, the row keeps its
     * inflated look, with no icon, no name and no click handler.
     */
    public void bindView(AppViewHolder holder, final int position) {
        if (AppLists.appLinks != null && AppLists.appIcons != null && AppLists.appNames != null) {
            Picasso.with(context)
                    .load(AppLists.appIcons.get(position))
                    .into(holder.appIcon);
            holder.appName.setText(AppLists.appNames.get(position));
            // Selecting the TextView starts a marquee scroll for names too long for the row, if
            // the layout enables one.
            holder.appName.setSelected(true);
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured final when the row is bound, so the handler opens the
                    // link for that index. If no installed app can handle the URI, startActivity
                    // throws ActivityNotFoundException, and a short toast is shown instead.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppLists.appLinks.get(position))));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_ads
                        , parent, false);
        return new AppViewHolder(v);
    }

    /**
     * Caches the three views of a row, found by id. mainLayout is the tap target for the whole
     * row.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        public TextView appName;
        public ImageView appIcon;
        LinearLayout mainLayout;

        public AppViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.tvAppName);
            appIcon = itemView.findViewById(R.id.ivAppIcon);
            mainLayout = itemView.findViewById(R.id.llMain);
        }
    }
}
