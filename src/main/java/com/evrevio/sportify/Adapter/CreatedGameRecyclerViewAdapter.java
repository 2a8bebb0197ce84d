/*
 * Shows the user's created games as cards in a RecyclerView, each with a court picture, names,
 * date, time, a booked badge and a head count. onBindViewHolder fills the holder's cached views
 * from the GameDetailData at that position. A card tap opens Created_Game_Details_Activity with
 * the game and its position, and a share tap builds a FirebaseDynamicLink. The picture comes from
 * the server's branch gallery when branchImage is set, and otherwise from a bundled drawable
 * picked by sport type.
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
import com.evrevio.sportify.Created_Game_Details_Activity;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Utilities.FirebaseDynamicLink;

import java.util.List;

public class CreatedGameRecyclerViewAdapter extends RecyclerView.Adapter<CreatedGameRecyclerViewAdapter.MyViewHolder> {

    private List<GameDetailData> createdGameListDataList;
    private Activity activity;

    /**
     * Looks up each card's child views once, at creation, so binding only has to set their
     * contents.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView courtImage, shareButton;
        TextView courtName, venue, selectedDate, selectedTime, playerCount, gameTitle;
        CardView cardView;
        LinearLayout booked;

        private MyViewHolder(View itemView) {
            super(itemView);

            courtImage = itemView.findViewById(R.id.cg_game_image);
            courtName = itemView.findViewById(R.id.cg_courtName);
            selectedDate =  itemView.findViewById(R.id.cg_date);
            selectedTime = itemView.findViewById(R.id.cg_time);
            venue = itemView.findViewById(R.id.cg_venue);
            playerCount = itemView.findViewById(R.id.cg_player_count);
            cardView = itemView.findViewById(R.id.cg_cardView);
            booked = itemView.findViewById(R.id.cg_booked);
            gameTitle = itemView.findViewById(R.id.cg_gameTitle);
            shareButton = itemView.findViewById(R.id.cg_share);
        }
    }

    /**
     * The Activity is used for inflating cards, starting the details screen and building share
     * links.
     */
    public CreatedGameRecyclerViewAdapter(Activity activity, List<GameDetailData> createdGameListDataList){
        this.createdGameListDataList = createdGameListDataList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return createdGameListDataList.size(); //Get total item in list
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.cardview_created_games, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {

        final GameDetailData createdGameListData = createdGameListDataList.get(position);

        // The Glide requests use the image view's own context.
        Context context = myViewHolder.courtImage.getContext();
        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();

        if (createdGameListData.branchImage == null) { //branch image
            // Sport names must match these strings exactly; any other value loads nothing into
            // courtImage, and a null sport type throws.
            switch (createdGameListData.getSportType()) {
                case "Badminton":
                    Glide.with(context).load(R.drawable.badminton_court_image)
                            .apply(requestOptions)
                            .into(myViewHolder.courtImage);
                    break;
                case "Golf":
                    Glide.with(context).load(R.drawable.golf_image)
                            .apply(requestOptions)
                            .into(myViewHolder.courtImage);
                    break;
                case "Basketball":
                    Glide.with(context).load(R.drawable.baseketball_court_image)
                            .apply(requestOptions)
                            .into(myViewHolder.courtImage);
                    break;
                case "Table Tennis":
                    Glide.with(context).load(R.drawable.table_tenis_image)
                            .apply(requestOptions)
                            .into(myViewHolder.courtImage);
                    break;
                case "Futsal":
                    Glide.with(context).load(R.drawable.futsal_court_image)
                            .apply(requestOptions)
                            .into(myViewHolder.courtImage);
                    break;
                default:
                    break;
            }
        } else {
            // The remote picture URL is baseUrl + branchGallery + branchId + "/" + image name,
            // with the first two taken from string resources.
            Glide.with(context).load(context.getString(R.string.baseUrl)+context.getString(R.string.branchGallery)+createdGameListData.branchId+"/"+createdGameListData.getBranchImage())
                    .apply(requestOptions)
                    .into(myViewHolder.courtImage);
        }

        myViewHolder.courtName.setText(createdGameListData.getCourtName());
        myViewHolder.venue.setText(createdGameListData.getVenueName());
        myViewHolder.selectedDate.setText(createdGameListData.getDate());
        myViewHolder.selectedTime.setText(createdGameListData.getTime());
        myViewHolder.courtName.setText(createdGameListData.getCourtName());

        // INVISIBLE keeps the badge's space in the layout, so cards line up whether or not the
        // game is booked.
        if ( createdGameListData.isBooked){
            myViewHolder.booked.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.booked.setVisibility(View.INVISIBLE);
        }

        // totalAccepted is a string, and "0" is shown as 1: totalAccepted "0" with totalInvited
        // "4" gives "1/4 people going", while "2" and "4" give "2/4 people going".
        if (createdGameListData.totalAccepted.equals("0")){
            myViewHolder.playerCount.setText("1/"+createdGameListData.totalInvited + " people going");

        } else {
            myViewHolder.playerCount.setText(createdGameListData.totalAccepted+"/"+createdGameListData.totalInvited + " people going");
        }

        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game is passed as an extra, so GameDetailData must be Serializable or
                // Parcelable; the position is read at tap time with getAdapterPosition, which
                // follows moves since binding and is NO_POSITION (-1) once the item is removed.
                Intent intent = new Intent(activity, Created_Game_Details_Activity.class);
                intent.putExtra("createdGame", createdGameListData);
                intent.putExtra("position", myViewHolder.getAdapterPosition());
                activity.startActivity(intent);
            }
        });

        // gameTitle must be non-null; an empty title falls back to the venue name.
        if (createdGameListData.gameTitle.isEmpty()){
            myViewHolder.gameTitle.setText(createdGameListData.getVenueName());
        } else {
            myViewHolder.gameTitle.setText(createdGameListData.getGameTitle());
        }

        myViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A game without a venue picture has a null branchImage, which Uri.parse rejects.
                Uri uri = createdGameListData.branchImage == null ? null : Uri.parse(createdGameListData.branchImage);
                // A new builder is made on each tap with the game id, the optional picture uri,
                // the sport type and the venue name, and then onCreateLinkListener is called on
                // it.
                FirebaseDynamicLink firebaseDynamicLink = new FirebaseDynamicLink(activity, createdGameListData.getGameId(), uri, createdGameListData.getSportType(), createdGameListData.getVenueName());
                firebaseDynamicLink.onCreateLinkListener();
            }
        });
    }
}
