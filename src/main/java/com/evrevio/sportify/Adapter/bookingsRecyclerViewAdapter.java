/*
 * Lists a user's bookings as cards showing the branch name, time, court, date and branch image.
 * Tapping a card opens the booking detail screen. The constructor builds one LayoutInflater from
 * the given context, and onCreateViewHolder reuses it. onBindViewHolder reads the court and date
 * from the first entry of each booking's bookedCourtsList. Each holder handles its own clicks and
 * forwards the constructor's bookingStatus, the booking and its position.
 */
package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrevio.sportify.Booking_Detail_Activity;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class bookingsRecyclerViewAdapter extends RecyclerView.Adapter<bookingsRecyclerViewAdapter.MyViewHolder>{
    Context context;
    private final LayoutInflater inflater;
    /**
     * The empty list is only a starting value, and the constructor always replaces it with the
     * caller's list.
     */
    List<BookingData> bookingDataList = Collections.emptyList();
    /**
     * The same status goes to every card's detail screen, unchanged.
     */
    String bookingStatus;
    public bookingsRecyclerViewAdapter(Context context, List<BookingData> bookingDataList, String bookingStatus){
        this.context = context;
        inflater =LayoutInflater.from(context);
        this.bookingDataList = bookingDataList;
        this.bookingStatus = bookingStatus;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =inflater.inflate(R.layout.cardview_booking_court,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final BookingData currentBookingData = bookingDataList.get(position);
        // Only the first booked court is shown, so bookedCourtsList needs at least one entry or
        // get(0) throws. For golf, a court of "9" reads "9 Holes". The sport type must not be
        // null.
        if(currentBookingData.getSportType().equals("Golf")){
            holder.courtName.setText(currentBookingData.bookedCourtsList.get(0).assignedCourt + " Holes");
        }
        else{
            holder.courtName.setText(currentBookingData.bookedCourtsList.get(0).assignedCourt);
        }

        holder.branchName.setText(currentBookingData.branchName);
        holder.time.setText(currentBookingData.time);
        holder.date.setText(convertDate(currentBookingData.bookedCourtsList.get(0).getDate()));
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter().dontAnimate().dontTransform();
        // The branch image value goes straight to Glide as the model. The game adapters instead
        // build an address from a branch id.
        Glide.with(context).load(currentBookingData.getBranchImage()).apply(requestOptions).into(holder.courtImage);



    }
    private String convertDate(Date oldDate){
        // Prints a two-digit day, the full English month name and a four-digit year, with no
        // weekday.
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
        return format.format(oldDate);
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list given to the constructor.
        return bookingDataList.size();
    }
    /**
     * The holder is its own click listener, set once when the view is created. No listener is
     * added per bind, because the booking is looked up when the click happens.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView branchName,time,date,courtName;
        CardView cardView;
        ImageView courtImage;
        public MyViewHolder(View itemView){
            super(itemView);
            branchName = itemView.findViewById(R.id.booking_branchName);
            courtName = itemView.findViewById(R.id.booking_courtName);
            time =itemView.findViewById(R.id.booking_time);
            cardView = itemView.findViewById(R.id.booking_cardView);
            courtImage = itemView.findViewById(R.id.booking_courtImage);
            date = itemView.findViewById(R.id.booking_date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, Booking_Detail_Activity.class);
            intent.putExtra("bookingStatus", bookingStatus);
            // The booking is fetched by the adapter position at click time, so the screen gets the
            // item the card currently shows.
            intent.putExtra("booking", bookingDataList.get(getAdapterPosition()));
            intent.putExtra("position", getAdapterPosition());
            context.startActivity(intent);
        }
    }

}
