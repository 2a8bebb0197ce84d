package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

/**
 * Adapter for time slots. The user picks one slot, or a continuous range from firstSelected to
 * secondSelected. The activity can mark the picked slots as unavailable through timeNotAvailable.
 */
public class courtTimeSlotRecyclerViewAdapter extends RecyclerView.Adapter<courtTimeSlotRecyclerViewAdapter.MyViewHolder> implements CourtAvailabilityListener {
    // Declare variables, objects
    List<TimeSlot> timeSlotsList; // get timeSlot Object
    Context context; // cardview context
    TimeSlot timeSlot; // local timeslot object
    MyViewHolder mholder; // local myviewholder object
    boolean status = true; // initial status
    private RecyclerViewInterface itemListener; // create recyclerviewinterface object
    /**
     * -1 means unset. When both are set, firstSelected is lower than secondSelected once
     * toggleSelection returns.
     */
    private int firstSelected = -1, secondSelected = -1 ; // -1 default value
    /**
     * Stays null until the first click, so timeNotAvailable must not be called before that.
     */
    ArrayList<Integer> selectedPosition; // positions of selected timeslots

    // cardview adapter constructor
    public courtTimeSlotRecyclerViewAdapter(Context context, List<TimeSlot> timeSlotsList,RecyclerViewInterface itemListener) {
        this.context = context; // cardview detail
        this.timeSlotsList = timeSlotsList; // timeslot object
        this.itemListener = itemListener; // recyclerviewinterface object (Listener)
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate cardview court timeslot content
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_court_timeslot, parent, false);
        return (new MyViewHolder(view)); // cardview
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        timeSlot = timeSlotsList.get(position); // get cardview list position
        mholder = holder; // get myviewholder detail
        mholder.bindItem(timeSlot); // binding item with other holder
        // The holder is rebound to the slot's own selected flag on every bind. The red unavailable
        // style is applied last, so it overrides the selection style.
        mholder.toggleBackground(timeSlot.selected); // change background if item was selected

        // timeslot availability condition
        if (!timeSlot.availability) {
            mholder.toggleNotAvailability();
        }
    }

    @Override
    public int getItemCount() {
        return timeSlotsList.size(); // cardview list size
    }

    @Override
    public void timeNotAvailable(boolean status) {
        this.status = status;
        // Applies the given availability only to the slots picked in the last toggleSelection.
        for(int i =0; i < selectedPosition.size() ; i++){
            timeSlotsList.get(selectedPosition.get(i)).availability = status;
        }
        notifyDataSetChanged();
    }

    // ViewHolder class extend RecyclerView Adapter
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView startTime,endTime,toTextView; // declare all textview used.
        FrameLayout timeSlotFrameLayout; // declare timeslot layout related
        ImageView peakHourImageView; // declare peak hour indicate image related
        TimeSlot item; // declare a timeslot Object

        // Myviewholder constructor
        private MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this); // when box was selected
            // initialize object by using findViewById method
            timeSlotFrameLayout = (FrameLayout) itemView.findViewById(R.id.timeSlotFrameLayout);
            startTime = (TextView) itemView.findViewById(R.id.startTime);
            endTime = (TextView) itemView.findViewById(R.id.endTime);
            toTextView = (TextView) itemView.findViewById(R.id.toTextView);
            peakHourImageView = (ImageView) itemView.findViewById(R.id.peakStar);
        }

        // myviewholder method to binding item with cardview content
        private void bindItem(TimeSlot timeSlot){
            item = timeSlot; // set timeslot object
            startTime.setText(item.upperTime); // timeslot start time
            endTime.setText(item.lowerTime); // timeslot end time

            // Display a image view (peak indicator) if timeslot type is peak hour
            if(item.slotType.equals("non-peak")){
                peakHourImageView.setVisibility(View.GONE);
            }else{
                peakHourImageView.setVisibility(View.VISIBLE);
            }
        }

        // method when item was select
        @Override
        public void onClick(View v) {
            // Selection is updated first. The availability reset that follows clears any earlier
            // red marking before the listener is told.
            int position = getAdapterPosition(); // read before notifyDataSetChanged drops it
            toggleSelection(position); // pass selected position into method

            // reset availability of all timeslots
            for(int i = 0 ; i < timeSlotsList.size() ; i ++) {
                timeSlotsList.get(i).availability = true;
            }
            notifyDataSetChanged(); // item change detail
            // The whole list is passed, so the listener can read each slot's selected flag.
            itemListener.courtTimeSlotRecyclerViewListClicked(itemView,position,timeSlotsList); // notify listener of clicked timeslot
        }

        private void toggleSelection(int position) {
            // timeslot logic selected condition checking
            if(firstSelected != -1 && secondSelected == -1 && position == firstSelected){
                firstSelected = -1;
                timeSlotsList.get(position).selected = false;
            }else if (firstSelected == -1){
                firstSelected = position;
                timeSlotsList.get(firstSelected).selected = true;
                // The first pick also clears any unavailable mark on that slot.
                timeSlotsList.get(firstSelected).availability = true;
            } else if (secondSelected == -1 ){
                // A third or later click leaves secondSelected unchanged here;
                // selectedConditionChecking moves the ends instead.
                secondSelected = position;
            }

            selectedConditionChecking(position); // selected condition checking method

            // Selection logic
            if(secondSelected != -1 && firstSelected > secondSelected){
                firstSelected = secondSelected;
                secondSelected = -1;
                timeSlotsList.get(firstSelected).selected = true;
            }

            if(firstSelected != -1 && secondSelected == -1){
                timeSlotsList.get(firstSelected).selected = true;
            }

            if(firstSelected != -1) {
                for (int i = 0; i < timeSlotsList.size(); i++) {
                    // Compares by reference, so only the exact first object keeps its flag.
                    if (timeSlotsList.get(firstSelected) != timeSlotsList.get(i)) {
                        timeSlotsList.get(i).selected = false;
                    }
                }
            }

            if(firstSelected != -1){
                // When secondSelected is -1 the loop does not run, leaving a single-slot
                // selection. Otherwise every slot from first to second inclusive is marked.
                for(int i = firstSelected ; i <= secondSelected ; i++){
                    if(!timeSlotsList.get(i).selected){
                        timeSlotsList.get(i).selected = true;
                    }
                }
            }

            // save all selected position into array list
            selectedPosition = new ArrayList<>();
            for(int i = 0; i < timeSlotsList.size() ; i ++){
                if(timeSlotsList.get(i).selected){
                    selectedPosition.add(i);
                }
            }
        }

        // selected condition checking
        private void selectedConditionChecking(int position){
            // Only applies when a range exists. For example, with a range of 2 to 5, clicking 7
            // extends it to 2 to 7, clicking 3 shrinks it to 2 to 3, clicking 2 moves the start to
            // 3, and clicking 0 restarts at 0.
            if(firstSelected != -1 && secondSelected != -1){
                if(position > firstSelected && position > secondSelected){
                    secondSelected = position;
                    Log.e("Condition checking :","condition 1");
                }else if(position < secondSelected && position > firstSelected){
                    secondSelected = position;
                    Log.e("Condition checking :","condition 2");
                }else if(position == firstSelected && secondSelected != -1){
                    firstSelected = firstSelected+1;
                    Log.e("Condition checking :","condition 3");
                }else if(position < firstSelected && position < secondSelected){
                    firstSelected = position;
                    secondSelected = -1;
                    Log.e("Condition checking :","condition 4");
                }

                // A range that shrinks to one slot becomes a single selection.
                if(firstSelected == secondSelected){
                    secondSelected = -1;
                }

                System.out.println("selected "+firstSelected+" & "+secondSelected);
            }

        }

        // toggle UI design when item is not available
        private void toggleNotAvailability(){
            timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder_red);
            startTime.setTextColor(Color.parseColor("#FF0000"));
            endTime.setTextColor(Color.parseColor("#FF0000"));
            toTextView.setTextColor(Color.parseColor("#FF0000"));
        }

        // toggle UI design
        private void toggleBackground(boolean selected){

            // layout selected item without selection logic
            if(secondSelected == -1 && item.slotBand.equals("nonband")) {
                if (selected) {
                    timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder_selected);
                    startTime.setTextColor(Color.parseColor("#01C6C6"));
                    endTime.setTextColor(Color.parseColor("#01C6C6"));
                    toTextView.setTextColor(Color.parseColor("#01C6C6"));
                } else {
                    timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder);
                    startTime.setTextColor(Color.parseColor("#ffffff"));
                    endTime.setTextColor(Color.parseColor("#ffffff"));
                    toTextView.setTextColor(Color.parseColor("#ffffff"));
                }
            } else if(item.slotBand.equals("band")) {
                // layout selected item with selection logic
                if (selected) {
                    timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder_selected);
                    startTime.setTextColor(Color.parseColor("#01C6C6"));
                    endTime.setTextColor(Color.parseColor("#01C6C6"));
                    toTextView.setTextColor(Color.parseColor("#01C6C6"));
                } else {
                    timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder);
                    startTime.setTextColor(Color.parseColor("#ffffff"));
                    endTime.setTextColor(Color.parseColor("#ffffff"));
                    toTextView.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            // layout selected item when a range is selected
            if(firstSelected != -1 && secondSelected != -1){
                if (selected) {
                    timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder_selected);
                    startTime.setTextColor(Color.parseColor("#01C6C6"));
                    endTime.setTextColor(Color.parseColor("#01C6C6"));
                    toTextView.setTextColor(Color.parseColor("#01C6C6"));
                } else {
                    timeSlotFrameLayout.setBackgroundResource(R.drawable.boarder);
                    startTime.setTextColor(Color.parseColor("#ffffff"));
                    endTime.setTextColor(Color.parseColor("#ffffff"));
                    toTextView.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }
}
