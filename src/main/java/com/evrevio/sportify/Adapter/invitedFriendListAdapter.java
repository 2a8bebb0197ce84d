/*
 * Lists friends picked for an invitation, each with a cancel icon. Tapping the icon removes that
 * friend from the backing list, refreshes the rows and then has Utility recompute the given
 * ListView's height.
 */
package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevio.sportify.Data.InvitedFriendData;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Utilities.Utility;

import java.util.List;

public class invitedFriendListAdapter extends ArrayAdapter<InvitedFriendData> {

    Context context;
    int resource;
    List<InvitedFriendData> invitedFriendDataList;
    ListView invitedFriendListView;


    public invitedFriendListAdapter(Context context, int resource, List<InvitedFriendData> invitedFriendDataList, ListView invitedFriendListView) {
        super(context, resource, invitedFriendDataList);
        this.context = context;
        this.resource = resource;
        this.invitedFriendDataList = invitedFriendDataList;
        this.invitedFriendListView = invitedFriendListView;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates the layout passed to the constructor, which must contain contact_name and
        // cancel_invitation; convertView is not reused.
        View itemView = LayoutInflater.from(context).inflate(resource, parent, false);
        InvitedFriendData invitedFriendData = invitedFriendDataList.get(position);

        TextView nameTextView = itemView.findViewById(R.id.contact_name);
        ImageView cancelInvitationImageView = itemView.findViewById(R.id.cancel_invitation);

        nameTextView.setText(invitedFriendData.getName());
        cancelInvitationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes from the same list the adapter was built on, so the count drops at once.
                // position is the index captured when this row was made, and notifyDataSetChanged
                // rebuilds every row so the remaining ones get fresh positions.
                invitedFriendDataList.remove(position);
                notifyDataSetChanged();
                    //set listview height
                    Utility.setListViewHeightBasedOnChildren(invitedFriendListView);


            }
        });
        return itemView;
    }
}
