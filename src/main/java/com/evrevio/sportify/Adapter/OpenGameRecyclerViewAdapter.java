/*
 * Shows a list of open games as cards. Each card has a court picture, title, venue, date, time,
 * attendance count and a booked badge. onCreateViewHolder inflates cardview_open_games and
 * MyViewHolder caches its views. onBindViewHolder fills those views for each position and attaches
 * new listeners. Tapping a card opens the open game details screen with the game as an extra. The
 * share icon hands the game id, image, sport and venue to FirebaseDynamicLink. Unlike the
 * invitation list, no position is passed along and no result is requested.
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
import com.evrevio.sportify.Open_Game_Details_Activity;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Utilities.FirebaseDynamicLink;

import java.util.List;

public class OpenGameRecyclerViewAdapter extends RecyclerView.Adapter<OpenGameRecyclerViewAdapter.MyViewHolder> {
    Activity activity;
    /**
     * The adapter keeps this list by reference, so the caller's later changes show up after the
     * adapter is notified.
     */
    List<GameDetailData> openGameList ;

    public OpenGameRecyclerViewAdapter(Activity activity, List<GameDetailData> openGameList){
        this.activity = activity;
        this.openGameList = openGameList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.cardview_open_games,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // This is final so the click listeners below can capture this position's game. Each bind
        // replaces those listeners.
        final GameDetailData openGameListData = openGameList.get(position);
        Context context = holder.courtImage.getContext();
          RequestOptions requestOptions = new RequestOptions();
          requestOptions.fitCenter().dontAnimate().dontTransform();

          // A null branchImage falls back to a bundled picture for the sport. A sport matching no
          // case loads nothing. Switching on a null sport type throws NullPointerException.
          if(openGameListData.branchImage == null){
              switch (openGameListData.getSportType()){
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
              }
          }
        else{
            // The address is built as baseUrl + branchGallery + branchId + "/" + image name. For
            // example, branchId 7 and image "b.png" end in "7/b.png".
            String url = context.getString(R.string.baseUrl) + context.getString(R.string.branchGallery) +
                    openGameListData.branchId + "/" + openGameListData.getBranchImage();
            Glide.with(context).load(url).apply(requestOptions).into(holder.courtImage);
        }

        holder.courtName.setText(openGameListData.getCourtName());
        // An empty title shows the venue name instead. The title must not be null.
        if(openGameListData.gameTitle.isEmpty()){
            holder.gameTitle.setText(openGameListData.getVenueName());

        }
        else {
            holder.gameTitle.setText(openGameListData.getGameTitle());
        }
        holder.venue.setText(openGameListData.getVenueName());
        holder.selectedDate.setText(openGameListData.getDate());
        holder.selectedTime.setText(openGameListData.getTime());
        holder.courtName.setText(openGameListData.getCourtName());
        // For example, 0 accepted out of 5 invited reads "0/5 people going".
        String playerDetail = openGameListData.totalAccepted + "/"+ openGameListData.totalInvited +" people going";

        holder.playerCount.setText(playerDetail);
        // Visibility is set in both branches because recycled cards keep their previous badge
        // state. INVISIBLE keeps the badge's space in the layout.
        if(openGameListData.isBooked){
            holder.booked.setVisibility(View.VISIBLE);
        }
        else{
            holder.booked.setVisibility(View.INVISIBLE);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,Open_Game_Details_Activity.class);
                intent.putExtra("openGame", openGameListData);
                // A plain start, so the details screen sends nothing back to this list.
                activity.startActivity(intent);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the stock-drawable path branchImage is null, which Uri.parse rejects, so the
                // share link then goes without an image.
                Uri uri = openGameListData.branchImage == null ? null : Uri.parse(openGameListData.branchImage);
                FirebaseDynamicLink createDynamicLink =  new FirebaseDynamicLink(activity,openGameListData.getGameId(), uri,openGameListData.getSportType(), openGameListData.getVenueName());
                createDynamicLink.onCreateLinkListener();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the current size of the held list.
        return openGameList.size();
    }
    /**
     * Caches the views of one open-game card, so binding skips repeated lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView courtImage;
        TextView courtName,venue,selectedDate,selectedTime,playerCount,gameTitle;

        ImageView shareButton;
        LinearLayout booked;
        CardView cardView;
        private MyViewHolder(View view){
            super(view);
            courtImage = view.findViewById(R.id.open_game_image);
            courtName = view.findViewById(R.id.open_courtName);
            selectedDate = view.findViewById(R.id.open_date);
            selectedTime = view.findViewById(R.id.open_time);
            venue = view.findViewById(R.id.open_venue);
            playerCount = view.findViewById(R.id.open_player_count);
            cardView =view.findViewById(R.id.open_cardView);
            gameTitle = view.findViewById(R.id.open_gameTitle);
            booked = view.findViewById(R.id.open_booked);
            shareButton= view.findViewById(R.id.open_share);
        }
    }
}
