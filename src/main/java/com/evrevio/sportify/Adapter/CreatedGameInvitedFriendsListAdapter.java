/*
 * Builds one list row per invited friend of a created game, showing the friend's name and an icon
 * chosen by the joining status. Each getView call inflates a fresh row, reads the entry at that
 * position and wires two click handlers. Both report back through the single ItemClickedInterface
 * passed in: a row tap goes through its OnUserClickedListener side, and an icon tap is reported
 * only for pending invitations.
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
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Interface.ItemClickedInterface;
import com.evrevio.sportify.Interface.OnUserClickedListener;
import com.evrevio.sportify.R;

import java.util.List;

public class CreatedGameInvitedFriendsListAdapter extends ArrayAdapter<FriendInvitationListData> {

    private Context context;
    int resource;
    List<FriendInvitationListData> friendInvitationListData;
    private GameDetailData createdGameListData;
    private ItemClickedInterface itemListener;
    /**
     * Holds whichever row getView built last, so the click handlers read the list by position
     * instead of this field.
     */
    private FriendInvitationListData invitedFriendData;

    public CreatedGameInvitedFriendsListAdapter(Context context, int resource, List<FriendInvitationListData> friendInvitationListData, GameDetailData createdGameListData, ItemClickedInterface itemListener) {
        super(context, resource, friendInvitationListData);
        this.context = context;
        this.resource = resource;
        this.createdGameListData = createdGameListData;
        this.itemListener = itemListener;
        this.friendInvitationListData = friendInvitationListData;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is not used, so nothing carries over
        // from an earlier row.
        View view = layoutInflater.inflate(R.layout.list_item_cg_invited_friends, parent, false);

        invitedFriendData = friendInvitationListData.get(position);
        TextView contactName = view.findViewById(R.id.cg_contact_name);
        ImageView cancelInvitation = view.findViewById(R.id.cg_cancel_invitation);

        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();

        // A status other than accepted, pending or decline loads no image, leaving whatever the
        // layout sets for the icon; a null status throws here.
        if (invitedFriendData.getJoiningStatus().equals("accepted")){
            Glide.with(context).load(R.drawable.tickmark_icon2)
                    .apply(requestOptions)
                    .into(cancelInvitation);

        } else if (invitedFriendData.getJoiningStatus().equals("pending")){
            Glide.with(context).load(R.drawable.delete_invite_icon)
                    .apply(requestOptions)
                    .into(cancelInvitation);

        } else if (invitedFriendData.getJoiningStatus().equals("decline")){
            Glide.with(context).load(R.drawable.delete_cross_icon)
                    .apply(requestOptions)
                    .into(cancelInvitation);
        }

        contactName.setText(invitedFriendData.getName());
        // The activity handles both row callbacks: a tap on the row opens the friend's profile.
        view.setOnClickListener(new View.OnClickListener() {
            // itemListener must also implement OnUserClickedListener, or this cast throws
            // ClassCastException when tapped; the tag "friend" and the row position are passed on.
            @Override
            public void onClick(View v) {
                ((OnUserClickedListener) itemListener).onClick("friend", position);
            }
        });

        cancelInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the tapped position to standard output.
                System.out.println("remove " + position);

                // Only pending invitations can be cancelled
                if (friendInvitationListData.get(position).getJoiningStatus().equals("pending")){
                    // The status is read again at tap time, so the check uses the list entry as it
                    // is then, not as it was when the row was built.
                    itemListener.itemClickedListener(v,position);
                }

            }
        });

        return view;
    }
}
