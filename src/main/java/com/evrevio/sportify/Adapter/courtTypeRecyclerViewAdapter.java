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

import com.evrevio.sportify.Data.Court;
import com.evrevio.sportify.Interface.RecyclerViewInterface;
import com.evrevio.sportify.R;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for the row of sport types. One type is selected at a time, and the selection is
 * reported to the activity.
 */
public class courtTypeRecyclerViewAdapter extends RecyclerView.Adapter<courtTypeRecyclerViewAdapter.ViewHolder> {
    // initialize variable and object
    List<Court> courtGroup = Collections.emptyList(); // Court data objects
    Court court; // initial Court Object
    LayoutInflater inflater; // Cardview content inflater
    /**
     * Position 0 is the default, so an empty list would still report 0.
     */
    private int selectedItem ; // currently selected sport type
    private boolean defaultReported ; // the default pick is reported on the first bind only
    private RecyclerViewInterface itemListener; // interface

    // create constructor
    public courtTypeRecyclerViewAdapter(Context context, List<Court> courtGroup, RecyclerViewInterface itemListener){
        inflater = LayoutInflater.from(context); // inflater cardview detail
        this.courtGroup = courtGroup; // get court data object
        this.itemListener = itemListener; // interface

        // set first sport type in list is default
        selectedItem = 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  =  inflater.inflate(R.layout.cardview_sport_type,parent,false); // create cardview content object
        return new ViewHolder(view); // create view holder object
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        court = courtGroup.get(position); // get court data object
        holder.bindItem(court); // method from viewholder class
        // Uses the adapter-wide selectedItem, because a recycled holder carries no selection of
        // its own.
        holder.toggleBackground(selectedItem); // method from viewholder class
    }

    @Override
    public int getItemCount() {
        return courtGroup.size(); // cardview size
    }

    // ViewHolder Class
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView groupNameTextView; // variable about text display
        ImageView sportTypeImageView; // variable about image display
        FrameLayout sportTypeFrameLayout; // variable about frame layout
        Court item ;

        public ViewHolder(View view) { // create cardview content constructor and initialize data
            super(view);
            groupNameTextView = (TextView)view.findViewById(R.id.courtType);
            sportTypeImageView = (ImageView) view.findViewById(R.id.sportTypeImageView);
            sportTypeFrameLayout = (FrameLayout) view.findViewById(R.id.sportTypeFrameLayout);
            view.setOnClickListener(this);
        }

        // method to bind element with data
        public void bindItem(Court item){
            this.item =item ;
            groupNameTextView.setText(item.getGroupName()); // bind group type name
            // Only the first bind reports the default pick; a tap reports in onClick.
            if (!defaultReported) itemListener.courtGroupRecyclerViewListClicked(sportTypeFrameLayout,selectedItem); // interface method,update activity's layout
            defaultReported = true;
        }

        @Override
        public void onClick(View v) {
            int previous = selectedItem; // get previous selected item
            selectedItem = getAdapterPosition(); // on click,set new value from adapter position
            // The listener is told before the redraw is queued, so the activity updates its layout
            // at once.
            itemListener.courtGroupRecyclerViewListClicked(sportTypeFrameLayout,selectedItem); // interface method,update activity's layout
            notifyItemChanged(previous); // change item previous selected item
            notifyItemChanged(selectedItem); // change item new selected item
            // This is the same position as selectedItem, so it only repeats that change.
            notifyItemChanged(getAdapterPosition());
        }

        public void toggleBackground(int selected){
            // assign boarder and image detail while item is selected
            if (selected == getAdapterPosition()){
                sportTypeFrameLayout.setBackgroundResource(R.drawable.boarder_selected);
                groupNameTextView.setTextColor(Color.parseColor("#01C6C6"));
                // Only "Badminton", "Golf" and "Futsal" change the icon. Any other type keeps
                // whatever image the recycled view had.
                switch (item.getSportType()){
                    case "Badminton":
                        sportTypeImageView.setImageResource(R.drawable.badminton_filter_selected);
                        break;
                    case "Golf":
                        sportTypeImageView.setImageResource(R.drawable.golf_filter_selected);
                        break;
                    case "Futsal":
                        sportTypeImageView.setImageResource(R.drawable.futsal_filter_selected);
                        break;
                }
            }else{
                // assign boarder and image detail while item is not select
                sportTypeFrameLayout.setBackgroundResource(R.drawable.boarder);
                groupNameTextView.setTextColor(Color.parseColor("#ffffff"));
                switch (item.getSportType()){
                    case "Badminton":
                        sportTypeImageView.setImageResource(R.drawable.badminton_filter);
                        break;
                    case "Golf":
                        sportTypeImageView.setImageResource(R.drawable.golf_filter);
                        break;
                    case "Futsal":
                        sportTypeImageView.setImageResource(R.drawable.futsal_filter);
                        break;
                }
            }
        }
    }
}
