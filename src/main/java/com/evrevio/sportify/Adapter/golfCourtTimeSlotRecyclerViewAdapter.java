/*
 * Shows golf tee times as selectable cells, with at most one selected through selectedItem and
 * unavailable times drawn in red. A tap marks every slot available again, selects the tapped cell,
 * rebinds the old and new cells and reports the whole list through RecyclerViewInterface. Through
 * CourtAvailabilityListener a caller later calls timeNotAvailable, which writes the result into
 * the tapped slot and redraws the whole list. This relies on a tap having filled selectedPosition
 * first.
 */
package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevio.sportify.Data.TimeSlot;
import com.evrevio.sportify.Interface.CourtAvailabilityListener;
import com.evrevio.sportify.Interface.RecyclerViewInterface;
import com.evrevio.sportify.R;

import java.util.ArrayList;
import java.util.List;

public class golfCourtTimeSlotRecyclerViewAdapter extends RecyclerView.Adapter<golfCourtTimeSlotRecyclerViewAdapter.MyViewHolder> implements CourtAvailabilityListener{
    Context context;
    List<TimeSlot> timeSlotsList;
    TimeSlot timeSlot;
    /**
     * Set on every bind to the holder being bound; nothing here reads it outside that bind.
     */
    MyViewHolder mholder;
    private RecyclerViewInterface itemListener;
    /**
     * Adapter position of the chosen tee time; -1 until the first tap, so no cell matches it.
     */
    int selectedItem=-1;
    ArrayList <Integer> selectedPosition;
    boolean status = true;

    public golfCourtTimeSlotRecyclerViewAdapter(Context context, List<TimeSlot> timeSlotsList, RecyclerViewInterface itemListner) {
        this.context = context;
        this.timeSlotsList = timeSlotsList;
        this.itemListener = itemListner;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_golf_timeslot, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, int position) {
        timeSlot = timeSlotsList.get(position);
        mholder = holder;
        mholder.bindItem(timeSlot);
        // The selection style is drawn first and the red style after it, so an unavailable slot
        // shows red even when it is the selected one.
        mholder.toggleBackground(selectedItem);

        if(timeSlot.availability == false){
            mholder.toggleNotAvailability();
        }
    }

    @Override
    public int getItemCount() {
        return timeSlotsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        FrameLayout timeSlotFrameLayout;
        TextView time;
        TimeSlot item;
        ImageView peakHourImageView;

        private MyViewHolder(View itemView){
            super(itemView);
            // Set once per holder; the click reads getAdapterPosition, so it follows whichever row
            // the holder currently shows.
            itemView.setOnClickListener(this);
            timeSlotFrameLayout = itemView.findViewById(R.id.golf_timeSlotFrameLayout);
            time = itemView.findViewById(R.id.golf_time);
            peakHourImageView = itemView.findViewById(R.id.golf_peakStar);
        }

        private void bindItem(TimeSlot timeSlot){
            item = timeSlot;
            time.setText(item.upperTime);
            // "instant" shows the outline star and "request" the full star; any other type leaves
            // whatever star a recycled cell had before.
            if(item.slotType.equals("instant")){
                peakHourImageView.setImageResource(R.drawable.star_icon);

            }
            else if(item.slotType.equals("request")){
                peakHourImageView.setImageResource(R.drawable.full_star_icon);
            }
        }

        @Override
        public void onClick(View v) {
            // Clearing all red marks means a later timeNotAvailable can only mark the newly tapped
            // time.
            for(int i =0; i<timeSlotsList.size(); i++){
                timeSlotsList.get(i).availability = true;
            }
            int previousItem = selectedItem;
            selectedItem = getAdapterPosition();
            selectedPosition = new ArrayList<>();
            selectedPosition.add(selectedItem);
            notifyItemChanged(previousItem);
            notifyItemChanged(selectedItem);
            notifyItemChanged(getAdapterPosition());
            // The listener gets the whole list, with availability already reset, rather than a
            // single slot.
            itemListener.courtTimeSlotRecyclerViewListClicked(this.itemView, getAdapterPosition(), timeSlotsList);
        }

        private void toggleNotAvailability(){
            timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder_red);
            time.setTextColor(Color.parseColor("#FF0000"));
        }

        private void toggleBackground(int position){
            if(position == getAdapterPosition()){
                timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder_selected);
                time.setTextColor(Color.parseColor("#01C6C6"));
            }
            else{
                timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder);
                time.setTextColor(Color.parseColor("#ffffff"));
            }
        }

    }

    @Override
    public void timeNotAvailable(boolean status) {
        this.status = status;

        // selectedPosition holds the tapped tee time; it stays null until the first tap.
        for(int i=0; i<selectedPosition.size(); i++){
            // false turns the tapped slot red on the redraw below; true returns it to the selected
            // style.
            timeSlotsList.get(selectedPosition.get(i)).availability = status;
        }
        notifyDataSetChanged();
    }
}
