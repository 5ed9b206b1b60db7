/*
 * Feeds a RecyclerView drawer list with one header row followed by one row per entry of the titles
 * array, so adapter position p maps to array index p - 1. getItemViewType picks the header type
 * for position 0. onCreateViewHolder inflates the matching layout, and ViewHolder looks up only
 * that layout's views. onBindViewHolder then fills them according to the type the holder stored.
 * The header's avatar and the rows' click listener are both set once, when a holder is created,
 * not on every bind.
 */
package com.zaldarex.dimmi.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.utility.Utility;
import com.squareup.picasso.Picasso;

public class DashboardDrawerAdapter extends RecyclerView.Adapter<DashboardDrawerAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private String mUserName;
    private String mEmail;
    private String mGravatarUrl;

    private String[] mTitles;
    private int[] mIcons;

    private View.OnClickListener listener;

    /**
     * The arrays are kept as given and read in parallel, so icons must hold at least as many
     * entries as titles; email must be non-null because the header lowercases it.
     */
    public DashboardDrawerAdapter(String[] titles, int[] icons,
                                  String userName, String email,
                                  String gravatarUrl) {
        mTitles = titles;
        mIcons = icons;
        mUserName = userName;
        mEmail = email;
        mGravatarUrl = gravatarUrl;
    }

    /**
     * Takes effect only for row holders created after this call, since onCreateViewHolder is the
     * only place the listener is attached.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DashboardDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ViewHolder vh;
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_header, parent, false);
            vh = new ViewHolder(v, viewType);
            // The avatar comes from the Gravatar service, keyed by a hash Utility computes from
            // the lowercased email, so differently cased spellings of one address load the same
            // picture.
            Picasso.with(parent.getContext()).load(
                    "http://www.gravatar.com/avatar/" + Utility.getMD5StringHash(mEmail.toLowerCase()))
                    .into(vh.gravatarPicture);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item, parent, false);
            if (listener != null) {
                v.setOnClickListener(listener);
            }
            vh = new ViewHolder(v, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is the clicked row's index into the titles array: the row at position 3 is
        // tagged 2, and the header is tagged -1.
        holder.itemView.setTag(position - 1);
        if (holder.holderId == 0) {
            holder.userName.setText(mUserName);
            holder.userEmail.setText(mEmail);
            holder.version.setText(Utility.getVersionName());
        } else {
            holder.title.setText(mTitles[position - 1]);
            holder.icon.setImageResource(mIcons[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty titles array still yields a one-row list.
        return mTitles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        TextView userName;
        TextView userEmail;
        TextView version;
        ImageView gravatarPicture;

        int holderId;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            holderId = viewType;

            if (viewType == TYPE_HEADER) {
                userName = itemView.findViewById(R.id.user_name);
                userEmail = itemView.findViewById(R.id.user_email);
                version = itemView.findViewById(R.id.app_version);
                gravatarPicture = itemView.findViewById(R.id.user_gravatar);
            } else {
                icon = itemView.findViewById(R.id.item_icon);
                title = itemView.findViewById(R.id.item_text);
            }
        }

    }

}
