/*
 * Builds ListView rows for friends invited to a game, each with a name and an icon for their
 * joining status. Row taps go to OnUserClickedListener as the tag "friend" with the row position.
 */
package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Interface.OnUserClickedListener;
import com.evrevio.sportify.R;

import java.util.List;

public class invitationFriendListAdapter extends ArrayAdapter<FriendInvitationListData> {

    Context context;
    int resource;
    List<FriendInvitationListData> friendInvitationListData;
    OnUserClickedListener clickListener;


    public invitationFriendListAdapter(Context context, int resource, List<FriendInvitationListData> friendInvitationListData, OnUserClickedListener clickListener) {
        super(context, resource, friendInvitationListData);
        this.context = context;
        this.resource = resource;
        this.friendInvitationListData = friendInvitationListData;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The row layout is fixed here; the resource given to the constructor is only passed to
        // ArrayAdapter and stored. convertView is not reused, so each call inflates a new row.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_cg_invited_friends, parent, false);
        FriendInvitationListData invitedFriendData = friendInvitationListData.get(position);

        TextView nameTextView = itemView.findViewById(R.id.cg_contact_name);
        ImageView statusImageView = itemView.findViewById(R.id.cg_cancel_invitation);

        // One options object serves all three status loads.
        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();
        // getJoiningStatus must be non-null. "accepted" gives a tick, "pending" the pending icon
        // and "decline" a cross; any other value sets no image and leaves the layout's default.
        if(invitedFriendData.getJoiningStatus().equals("accepted")){
            Glide.with(context).load(R.drawable.tickmark_icon2).apply(requestOptions).into(statusImageView);
        }
        else if(invitedFriendData.getJoiningStatus().equals("pending")){
            Glide.with(context).load(R.drawable.pending_invite_icon).apply(requestOptions).into(statusImageView);
        }
        else if(invitedFriendData.getJoiningStatus().equals("decline")){
            Glide.with(context).load(R.drawable.delete_cross_icon).apply(requestOptions).into(statusImageView);
        }
        nameTextView.setText(invitedFriendData.getName());
        // position is final, so the listener reports the row index this view was built for.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick("friend", position);
            }
        });


        return itemView;
    }
}
