package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrevio.sportify.Data.BlockedDateData;
import com.evrevio.sportify.Data.CourtDate;
import com.evrevio.sportify.Interface.RecyclerViewInterface;
import com.evrevio.sportify.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the row of court dates. One date is selected at a time, and blocked dates are shown
 * grey and cannot be clicked.
 */
public class courtDateRecyclerViewAdapter extends RecyclerView.Adapter<courtDateRecyclerViewAdapter.ViewHolder> {
    // declare variables, objects
    List<CourtDate> courtDate = Collections.emptyList(); // initial CourtDate Object
    List<BlockedDateData> blockedDateDataList = new ArrayList<>();// initial BlockedDateData Object
    LayoutInflater inflater; // cardview content inflater
    private RecyclerViewInterface itemListener ; // interface
    /**
     * Stays 0 when blockedDateDataList is null. It also stays 0 when every date is blocked.
     */
    private int selectedItem = 0 ; // init selected item
    private boolean defaultReported ; // the default pick is reported on its first bind only

    // cardview constructor
    public  courtDateRecyclerViewAdapter(Context context,List<CourtDate> courtDate,RecyclerViewInterface itemListener,List<BlockedDateData> blockedDateDataList){
        inflater = LayoutInflater.from(context); // cardview detail
        this.courtDate =  courtDate; // court date Object & pass into local object
        this.itemListener = itemListener; // activity listener
        this.blockedDateDataList = blockedDateDataList; // BlockedDateData Object & pass into local object

        // Initial value if blocked date data is not null
        if(this.blockedDateDataList != null){
            // Marks blocked dates and picks the default selection before the first bind. It is
            // skipped when blockedDateDataList is null.
            initialSelectedItem();
        }
    }

    @Override
    public courtDateRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflater cardview content
        View view  =  inflater.inflate(R.layout.cardview_court_date,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(courtDateRecyclerViewAdapter.ViewHolder holder, int position) {
        CourtDate item = courtDate.get(position);
        holder.bindItem(item);
    }

    @Override
    public int getItemCount() {
        return courtDate.size(); // cardview size
    }


    // ViewHolder Class
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView dateTextView,dayTextView,monthTextView;
        FrameLayout dateFrameLayout ;
        CourtDate item ;

        // View holder constructor
        public ViewHolder(View view) {
            super(view);

            // Initial object detail
            dateTextView = (TextView)view.findViewById(R.id.date);
            dayTextView  = (TextView)view.findViewById(R.id.day);
            monthTextView = (TextView) view.findViewById(R.id.month);
            dateFrameLayout = (FrameLayout) view.findViewById(R.id.dateLayout) ;
        }

        // method to bind item with cardview
        private void bindItem(CourtDate item){
            this.item = item ; // local CourtDate Object initialization
            itemView.setOnClickListener(ViewHolder.this); // assign on click listener for custom method onClick
            // cardview UI design setting
            dayTextView.setText(item.day);
            dateTextView.setText(item.date);
            monthTextView.setText(item.month);
            dateFrameLayout.setBackgroundResource(R.drawable.boarder);
            dayTextView.setTextColor(Color.parseColor("#ffffff"));
            dateTextView.setTextColor(Color.parseColor("#ffffff"));
            monthTextView.setTextColor(Color.parseColor("#ffffff"));

            // UI background changed when blocked date is true
            if(item.blocked){
                itemView.setEnabled(false);
                dateFrameLayout.setBackgroundResource(R.drawable.boarder_grey);
            }else{
                itemView.setEnabled(true);
                dateFrameLayout.setBackgroundResource(R.drawable.boarder);
            }

            // Update cardview content when item was selected
            if(getAdapterPosition() == selectedItem){
                dateFrameLayout.setBackgroundResource(R.drawable.boarder_selected);
                dayTextView.setTextColor(Color.parseColor("#01C6C6"));
                dateTextView.setTextColor(Color.parseColor("#01C6C6"));
                monthTextView.setTextColor(Color.parseColor("#01C6C6"));

                if(!defaultReported) itemListener.courtDateRecyclerViewListClicked(itemView,item); // update item listener
                defaultReported = true;
            }
        }

        // a onclick method & called for every item on click
        @Override
        public void onClick(View v) {
            // Both the old and the new positions are redrawn, so only one card shows the selected
            // style.
            int previous = selectedItem; // get previous selected value
            selectedItem = getAdapterPosition(); // set a new value to select one
            notifyItemChanged(previous); // cardview change at previous position
            notifyItemChanged(selectedItem); // cardview change at selected position
            defaultReported = true; // a tap before the default card is bound replaces the default pick
            itemListener.courtDateRecyclerViewListClicked(itemView,item); // update item listener
        }
    }

    // method to mark date as blocked if it is in the blocked date list
    private void blockDate(CourtDate date){
        // Unused by this class; initialSelectedItem repeats the same matching inline.
        Date date1 = new Date();
        try {
            // Builds local midnight of the card's year, English month name and day. For example,
            // "2018", "March", "5" becomes March 5, 2018 at 00:00 in the default time zone.
            date1.setTime(
                (
                    new GregorianCalendar(
                        Integer.parseInt(date.year),
                        new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(date.month).getMonth(),
                        Integer.parseInt(date.date)
                    )
                ).getTime().getTime()
            );
        } catch (ParseException e) {
            // When the month text fails to parse, date1 keeps its previous value, which is the
            // current time here.
            e.printStackTrace();
        }
        for(int i = 0 ; i < blockedDateDataList.size() ; i ++){
            // A blocked date is in Unix seconds, so it is scaled to milliseconds. It only matches
            // when it is exactly local midnight of the same day.
            if(date1.equals(new Date(blockedDateDataList.get(i).getUnixBlockDate()*1000L))){
                date.blocked = true;
                break;
            }
        }
    }

    // method to initial selected item
    private void initialSelectedItem(){
        // A single Date is reused for every card. A failed parse leaves the previous card's time
        // in place.
        Date date1 = new Date();
        for(int j = 0 ; j < courtDate.size() ; j ++){
            CourtDate date = courtDate.get(j);
            try {
                date1.setTime(
                    (
                        new GregorianCalendar(
                            Integer.parseInt(date.year),
                            new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(date.month).getMonth(),
                            Integer.parseInt(date.date)
                        )
                    ).getTime().getTime()
                );
            } catch (ParseException e) {
                e.printStackTrace();
            }
            for(int i =0 ; i < blockedDateDataList.size() ; i++){
                if(date1.equals(new Date(blockedDateDataList.get(i).getUnixBlockDate()*1000L))){
                    // Only sets the flag and never clears it, so a date that was blocked before
                    // stays blocked.
                    courtDate.get(j).blocked = true;
                }
            }
        }

        // set first non-blocked index as default selected item.
        for(int i = 0 ; i < courtDate.size() ; i++){
            if(!courtDate.get(i).blocked){
                selectedItem = i ;
                break;
            }
        }
    }
}
