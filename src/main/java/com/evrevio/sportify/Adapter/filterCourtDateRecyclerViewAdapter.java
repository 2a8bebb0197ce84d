/*
 * Drives a horizontal strip of CourtDate cells with a single selection held in selectedPosition,
 * which the adapter reads on bind and each holder writes on click. A tap records the new position
 * and reports the tapped CourtDate through RecyclerViewInterface. It then asks the RecyclerView to
 * rebind the previous cell and the new one, so the old highlight clears and the new one is drawn.
 */
package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrevio.sportify.Data.CourtDate;
import com.evrevio.sportify.Interface.RecyclerViewInterface;
import com.evrevio.sportify.R;

import java.util.Collections;
import java.util.List;

/**
 * Horizontal date picker. Every bind draws the plain style, then the highlight on the tapped
 * cell.
 */
public class filterCourtDateRecyclerViewAdapter extends RecyclerView.Adapter<filterCourtDateRecyclerViewAdapter.ViewHolder> {
    LayoutInflater inflater;
    private RecyclerViewInterface itemListener;
    List<CourtDate> courtDate = Collections.emptyList();
    /**
     * Shared by all holders and set both on each bind and on each tap, so it only holds a
     * meaningful date right after one of those.
     */
    CourtDate item;
    /**
     * Adapter position of the chosen date; -1 until the first tap.
     */
    int selectedPosition = -1;

    public filterCourtDateRecyclerViewAdapter(Context context, List<CourtDate> courtDate, RecyclerViewInterface itemListner){
        this.inflater = LayoutInflater.from(context);
        this.courtDate = courtDate;
        this.itemListener = itemListner;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_court_date, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(filterCourtDateRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.bindItem(courtDate.get(position));
        // Each holder compares its own adapter position with the shared selection, so only one
        // cell matches.
        holder.hightlightItem(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return courtDate.size();
    }




    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView monthTextView, dateTextView, dayTextView;
        FrameLayout dateFrameLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.date);
            dayTextView = itemView.findViewById(R.id.day);
            monthTextView = itemView.findViewById(R.id.month);
            dateFrameLayout = itemView.findViewById(R.id.dateLayout);
        }

        private void bindItem(CourtDate courtDate){
            item = courtDate;
            // The holder is its own click listener, so setting it again on every bind installs the
            // same object.
            itemView.setOnClickListener(this);
            dayTextView.setText(courtDate.day);
            dateTextView.setText(courtDate.date);
            monthTextView.setText(courtDate.month);
            // The plain style is reset on each bind because a recycled cell may still carry the
            // highlight of another date.
            dateFrameLayout.setBackgroundResource(R.drawable.boarder);
            dayTextView.setTextColor(Color.parseColor("#ffffff"));
            dateTextView.setTextColor(Color.parseColor("#ffffff"));
            monthTextView.setTextColor(Color.parseColor("#ffffff"));

        }
        private void hightlightItem(int position) {
            if (getAdapterPosition() == position) {
                dateFrameLayout.setBackgroundResource(R.drawable.boarder_selected);
                dayTextView.setTextColor(Color.parseColor("#01C6C6"));
                dateTextView.setTextColor(Color.parseColor("#01C6C6"));
                monthTextView.setTextColor(Color.parseColor("#01C6C6"));

            }

        }
        @Override
        public void onClick(View v) {
                // The position is read at tap time, so it follows inserts and moves; it is
                // NO_POSITION while the cell is being removed or a data change awaits layout.
                int position = getAdapterPosition();
                int previous = selectedPosition;
                selectedPosition = position;
                // Highlights the cell at once, before the rebind requested below runs.
                hightlightItem(position);
                // report the clicked date rather than the last bound one
                if (position != RecyclerView.NO_POSITION) {
                    item = courtDate.get(position);
                }
                itemListener.courtDateRecyclerViewListClicked(this.itemView, item);
                // Rebinding the earlier and the tapped rows moves the highlight.
                notifyItemChanged(previous);
                notifyItemChanged(position);
        }
    }
}
