/*
 * Shows a list of game invitations as cards. Each card has a court picture, the game title, venue,
 * date, time, attendance, a status dot, a cancelled marker and a booked badge. RecyclerView calls
 * onCreateViewHolder to inflate a card, and MyViewHolder looks up the card's views once.
 * RecyclerView then calls onBindViewHolder for each position to fill those views and attach new
 * click listeners. Tapping the card opens the invitation details screen with the game and its
 * current adapter position. The share icon passes the game id, image, sport and venue to
 * FirebaseDynamicLink.
 */
package com.evrevio.sportify.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Invitation_Game_Details_Activity;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Utilities.FirebaseDynamicLink;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class InvitationGameRecyclerViewAdapter extends RecyclerView.Adapter<InvitationGameRecyclerViewAdapter.MyViewHolder> {
    private Activity activity;
    /**
     * The constructor stores the caller's list itself, so getItemCount and binding always see its
     * current contents. It must not be null.
     */
    private List<GameDetailData> invitationGameList ;

    public InvitationGameRecyclerViewAdapter(Activity activity, List<GameDetailData> invitationGameList){
        this.activity = activity;
        this.invitationGameList = invitationGameList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.cardview_invitation_games,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // This is final so the two listeners created below can capture this position's item. Each
        // bind replaces both listeners, so a recycled card acts on the game it now shows.
        final GameDetailData invitationGameListData = invitationGameList.get(position);
        Context context = holder.courtImage.getContext();

        // The same options are applied to both image sources below, with animation turned off.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter().dontAnimate().dontTransform();

        // A null branchImage means there is no venue photo, so a bundled picture is chosen by
        // sport type. getSportType must not be null, because a switch on a null String throws
        // NullPointerException.
        if(invitationGameListData.branchImage == null){
            switch (invitationGameListData.getSportType()){
                case  "Badminton" :
                    Glide.with(context).load(R.drawable.badminton_court_image).apply(requestOptions).into(holder.courtImage);
                    break;
                case "Basketball":
                    Glide.with(context).load(R.drawable.baseketball_court_image).apply(requestOptions).into(holder.courtImage);
                    break;
                case "Golf":
                    Glide.with(context).load(R.drawable.golf_image).apply(requestOptions).into(holder.courtImage);
                    break;
                case "Futsal":
                    Glide.with(context).load(R.drawable.futsal_court_image).apply(requestOptions).into(holder.courtImage);
                    break;
                case "Table Tennis" :
                    Glide.with(context).load(R.drawable.table_tenis_image).apply(requestOptions).into(holder.courtImage);
                    break;
                // An unknown sport type shows no picture; the fields below are still bound.
                default:
                    break;
            }
        }
        else{
            // The remote address is baseUrl + branchGallery + branchId + "/" + image name. For
            // example, branchId 12 and image "a.jpg" end in "12/a.jpg".
            String url = context.getString(R.string.baseUrl) +context.getString(R.string.branchGallery) +
                    invitationGameListData.branchId + "/" + invitationGameListData.getBranchImage();
            Glide.with(context).load(url).apply(requestOptions).into(holder.courtImage);
        }


        // A status of "delete" shows the cancelled marker. Both branches set visibility because a
        // recycled card keeps whatever state it had before. getGameStatus must not be null.
        if(invitationGameListData.getGameStatus().equals("delete")){
            holder.cancelledCourt.setVisibility(View.VISIBLE);

        }
        else{
            holder.cancelledCourt.setVisibility(View.GONE);
        }
        holder.courtName.setText(invitationGameListData.getCourtName());
        holder.venue.setText(invitationGameListData.getVenueName());
        // An empty title falls back to the venue name. gameTitle must not be null, since isEmpty
        // is called on it.
        if(invitationGameListData.gameTitle.isEmpty()){
            holder.gameTitle.setText(invitationGameListData.getVenueName());

        }
        else {
            holder.gameTitle.setText(invitationGameListData.getGameTitle());
        }
        holder.selectedDate.setText(invitationGameListData.getDate());
        holder.selectedTime.setText(invitationGameListData.getTime());
        holder.courtName.setText(invitationGameListData.getCourtName());
        // For example, 3 accepted out of 8 invited reads "3/8 people going".
        String playerDetail = invitationGameListData.totalAccepted + "/"+ invitationGameListData.totalInvited +" people going";
        holder.playerCount.setText(playerDetail);
        // The dot is filled with a colour resource: gray for "pending", the app colour for
        // "accepted" and red for "decline". Any other value sets nothing here.
        if(invitationGameListData.invitationStatus.equals("pending")){
            holder.invitationStatus.setImageResource(R.color.gray_background);
        }
        else if(invitationGameListData.invitationStatus.equals("accepted")){
            holder.invitationStatus.setImageResource(R.color.sportifyColor);
        }
        else if(invitationGameListData.invitationStatus.equals("decline")){
            holder.invitationStatus.setImageResource(R.color.tw__composer_red);
        }

        // INVISIBLE keeps the badge's space in the layout, while the cancelled marker uses GONE
        // and gives up its space.
        if(invitationGameListData.isBooked){
            holder.booked.setVisibility(View.VISIBLE);
        }
        else{
            holder.booked.setVisibility(View.INVISIBLE);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,Invitation_Game_Details_Activity.class);
                intent.putExtra("invitationGame", invitationGameListData);
                // The position is read at click time, not taken from the bind argument, so it
                // follows any moves made since the card was bound.
                intent.putExtra("position", holder.getAdapterPosition());
                activity.startActivityForResult(intent, -1);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // branchImage is null on the stock-drawable path, which Uri.parse rejects, so the
                // share link then goes without an image.
                Uri uri = invitationGameListData.branchImage == null ? null : Uri.parse(invitationGameListData.branchImage);
               FirebaseDynamicLink createDynamicLink =  new FirebaseDynamicLink(activity,invitationGameListData.getGameId(), uri,invitationGameListData.getSportType(), invitationGameListData.getVenueName());
               createDynamicLink.onCreateLinkListener();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is simply the size of the held list.
        return invitationGameList.size();
    }

    /**
     * Caches each view lookup for one inflated cardview_invitation_games card, so binding never
     * calls findViewById again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView courtImage;
        TextView courtName,venue,selectedDate,selectedTime,playerCount, gameTitle;
        CircleImageView invitationStatus;
        CardView cardView;
        LinearLayout booked;
        ImageView  cancelledCourt;
        ImageView shareButton;
        private MyViewHolder(View view){
            super(view);

            cancelledCourt = view.findViewById(R.id.invitation_cancelled_game_image);
            courtImage = view.findViewById(R.id.invitation_game_image);
            courtName = view.findViewById(R.id.invitation_courtName);
            selectedDate = view.findViewById(R.id.invitation_date);
            selectedTime = view.findViewById(R.id.invitation_time);
            venue = view.findViewById(R.id.invitation_venue);
            playerCount = view.findViewById(R.id.invitation_player_count);
            invitationStatus = view.findViewById(R.id.invitationStatus);
            cardView =view.findViewById(R.id.invitation_game_cardView);
            gameTitle = view.findViewById(R.id.invitation_gameTitle);
            booked = view.findViewById(R.id.invitation_booked);
            shareButton= view.findViewById(R.id.invitation_share);
        }
    }
}
