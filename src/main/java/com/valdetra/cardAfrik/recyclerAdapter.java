/*
 * Binds a list of strings to rows inflated from the customlist layout in a RecyclerView.
 * onCreateViewHolder inflates a row and wraps it in a ViewHolder that looks up its child views
 * once. onBindViewHolder then fills that holder for a given position and attaches a click handler.
 * The list given to the constructor is kept by reference, so getItemCount and every bind read its
 * current contents.
 */
package com.valdetra.cardAfrik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.ViewHolder> {

    /**
     * Looks up the row's child views once, when the row is created, so binding a recycled row does
     * not search the view tree again.
     */
    public class ViewHolder extends  RecyclerView.ViewHolder{

            public RelativeLayout listMainRelative;
            public LinearLayout listInerRelative,customSenderLinear, customMessageLinear, customTimeLinear,customimageViewLinear;
            public TextView customListSender, customListMainMessageId, customlistTime;
            public ImageView  chatThumNailIimageView,chatDownloadIcon;
            public Button messageButton;

        public ViewHolder(View itemView) {
            super(itemView);
            listMainRelative = (RelativeLayout) itemView.findViewById(R.id.listMainRelative);
            listInerRelative = (LinearLayout) itemView.findViewById(R.id.listInerRelative);

            customSenderLinear = (LinearLayout) itemView.findViewById(R.id.customSenderLinear);
            customListSender = (TextView) itemView.findViewById(R.id.customListSender);
           customListMainMessageId = (TextView) itemView.findViewById(R.id.customListMainMessageId);
           customlistTime = (TextView) itemView.findViewById(R.id.customlistTime);
            customMessageLinear = (LinearLayout) itemView.findViewById(R.id.customMessageLinear);
            customTimeLinear = (LinearLayout) itemView.findViewById(R.id.customTimeLinear);
            customimageViewLinear = (LinearLayout) itemView.findViewById(R.id.customimageViewLinear);
            chatThumNailIimageView = (ImageView) itemView.findViewById(R.id.chatThumNailIimageView);
            chatDownloadIcon = (ImageView) itemView.findViewById(R.id.chatDownloadIcon);

        }
    }

    /**
     * Backing data: one row per element, indexed by adapter position.
     */
    private List<String> mContacts;



    public recyclerAdapter(List<String> contacts) {
        mContacts = contacts;
    }
    @Override
    public recyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing false for attachToRoot lets the RecyclerView add the row itself, while the
        // parent is still used to build the row root's layout params.
        View contactView = inflater.inflate(R.layout.customlist, parent, false);

        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(recyclerAdapter.ViewHolder viewHolder, int position) {
        // The RecyclerView passes positions from 0 to getItemCount() minus one, so this lookup
        // stays in range as long as the list does not shrink between count and bind.
        String contact = mContacts.get(position);


        TextView customListSender = viewHolder.customListSender;
        TextView customListMainMessageId = viewHolder.customListMainMessageId;
        TextView customlistTime = viewHolder.customlistTime;

        // Every row gets the same fixed text in all three views; the string from the list appears
        // only in the click Toast.
        customListSender.setText("helloooooo");
        customListMainMessageId.setText("helloooooo");
        customlistTime.setText("helloooooo");

                if (contact.toLowerCase().contains("1")) {
                }
                Button messageButton = viewHolder.messageButton;

              // Copied into a final local so the anonymous listener below can capture it; for
              // example "Room1" becomes "room1".
              final String contactName = contact.toLowerCase();

                // A new listener replaces the previous one on each bind, so a recycled row always
                // reports the entry for its current position.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Toast.makeText(v.getContext(), contactName + "", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so rows added to the shared list show up after the adapter is
        // notified.
        return mContacts.size();
    }
}
