/*
 * RecyclerView adapter for a list of court bookings. onCreateViewHolder inflates the booking card,
 * and onBindViewHolder fills it from the BookingData at that position. Court name and date come
 * from the first entry of bookedCourtsList, and branch name, time and branch image come from the
 * booking itself. MyViewHolder is an inner class, so it shares context and bookingDataList with
 * the adapter. It colours a status badge from the booking's status string. On tap it starts
 * Reserve_Detail_Activity with the booking and its current adapter position as extras.
 */
package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Reserve_Detail_Activity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class reserveBookingRecyclerViewAdapter extends RecyclerView.Adapter<reserveBookingRecyclerViewAdapter.MyViewHolder> {

    /**
     * Created once from the constructor's context and reused for every holder.
     */
    private final LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list; holders read it again when tapped, so
     * it must still match what was bound.
     */
    List<BookingData> bookingDataList = Collections.emptyList();
    Context context;

    public reserveBookingRecyclerViewAdapter(Context context, List<BookingData> bookingDataList){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.bookingDataList = bookingDataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_reserve_booking_court,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BookingData reserveBookingListData = bookingDataList.get(position);

        if(reserveBookingListData.getSportType().equals("Golf")){
            // Reads index 0, so each booking needs at least one booked court. For "Golf" the value
            // gets " Holes" appended, for example 9 shows as "9 Holes"; other sports show
            // assignedCourt unchanged.
            holder.courtName.setText(reserveBookingListData.bookedCourtsList.get(0).assignedCourt+" Holes");
        } else {
            holder.courtName.setText(reserveBookingListData.bookedCourtsList.get(0).assignedCourt);
        }

        // Holders are recycled, so the badge must be restyled on every bind.
        holder.switchStatus(reserveBookingListData.bookingStatus);
        holder.branchName.setText(reserveBookingListData.branchName);
        holder.time.setText(reserveBookingListData.time);
        holder.date.setText(convertDate(reserveBookingListData.bookedCourtsList.get(0).getDate()));

        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();
        Glide.with(context).load(reserveBookingListData.getBranchImage()).apply(requestOptions).into(holder.courtImage);
    }

    /**
     * Formats as day, full month name and four-digit year; for example the 5th of March becomes
     * "05 March" plus the year. Locale.ENGLISH keeps month names English on any device. A new
     * SimpleDateFormat on each call avoids sharing that non-thread-safe class.
     */
    private String convertDate(Date matchDate){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);

        return dateFormat.format(matchDate);
    }

    @Override
    public int getItemCount() {
        return bookingDataList.size();
    }

    /**
     * Not static, so it can reach the adapter's context and bookingDataList.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView branchName,courtName,time,date;
        ImageView courtImage;
        RelativeLayout statusLayout;
        TextView statusTextView;


        public MyViewHolder(View itemView) {
            super(itemView);

            branchName = (TextView)itemView.findViewById(R.id.reserve_branchName);
            courtName = (TextView)itemView.findViewById(R.id.reserve_courtName);
            time = (TextView)itemView.findViewById(R.id.reserve_time);
            courtImage = (ImageView)itemView.findViewById(R.id.reserve_courtImage);
            date = (TextView)itemView.findViewById(R.id.reserve_date);
            statusLayout = (RelativeLayout)itemView.findViewById(R.id.reserve_status_layout);
            statusTextView = (TextView)itemView.findViewById(R.id.reserve_status);

            // The holder handles taps on its whole card.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context,Reserve_Detail_Activity.class);
            // getAdapterPosition gives the item's current index even if items shifted after
            // binding. This putExtra overload needs BookingData to be Parcelable or Serializable.
            intent.putExtra("booking",bookingDataList.get(getAdapterPosition()));
            intent.putExtra("position",getAdapterPosition());
            context.startActivity(intent);
        }

        private void switchStatus(String status){
            // Matching is exact and case-sensitive, and a null status throws NullPointerException.
            // A string that matches no case leaves the badge as the layout or a previous binding
            // styled it.
            switch (status){
                case "Pending":
                    statusLayout.setBackgroundResource(R.drawable.boarder_reserve_orange);
                    statusTextView.setTextColor(context.getResources().getColor(R.color.reserve_pending_color));
                    statusTextView.setText("Pending");
                    break;
                case "Available":
                    statusLayout.setBackgroundResource(R.drawable.boarder_reserve_green);
                    statusTextView.setTextColor(context.getResources().getColor(R.color.reserve_available_color));
                    statusTextView.setText("Available");
                    break;
                case "Not Available":
                    statusLayout.setBackgroundResource(R.drawable.boarder_reserve_red);
                    // Not Available uses the platform's dark red instead of an app colour
                    // resource.
                    statusTextView.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    statusTextView.setText("Not Available");
                    break;
                case "Cancel":
                    statusLayout.setBackgroundResource(R.drawable.boarder_reserve_blue);
                    statusTextView.setTextColor(context.getResources().getColor(R.color.reserve_cancel_color));
                    statusTextView.setText("Cancel");
                    break;
            }


        }
    }
}
