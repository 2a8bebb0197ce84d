/*
 * Builds ListView rows for candidate game dates, each showing the day number, short month and
 * short weekday plus an icon. Available dates show a plus or a tick according to their selected
 * flag, flip that flag on tap and then report the row position to ItemClickedInterface.
 * Unavailable dates show a cross and take no taps. The selected flag lives on the
 * CreateGameDateSlot items, so rows built later draw the same state.
 */
package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevio.sportify.Data.CreateGameDateSlot;
import com.evrevio.sportify.Interface.ItemClickedInterface;
import com.evrevio.sportify.R;

import java.util.List;

public class createGameMultipleSlotsAdapter extends ArrayAdapter<CreateGameDateSlot> {
    Context context;
    int layoutResourceId;
    List<CreateGameDateSlot> createGameDateSlots;

    ItemClickedInterface itemListener;

    public createGameMultipleSlotsAdapter(@NonNull Context context, @LayoutRes int resource, List<CreateGameDateSlot> createGameDateSlots, ItemClickedInterface itemListener) {
        super(context, resource, createGameDateSlots);
        this.context = context;
        this.layoutResourceId = resource;
        this.createGameDateSlots = createGameDateSlots;
        this.itemListener = itemListener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // convertView is not reused, so every call inflates a fresh row and no listener from
        // another row can linger on it.
        final View itemView = LayoutInflater.from(context).inflate(R.layout.multiple_game_slots, parent, false);
        final TextView dateTextView = itemView.findViewById(R.id.multiple_game_date);
        final ImageView imageView = itemView.findViewById(R.id.add_multiple_game_date);

        final CreateGameDateSlot item = createGameDateSlots.get(position);

        if(item.availability){
            String weekDay = (String) DateFormat.format("EEE", item.date.getTime());
            String month = (String) DateFormat.format("MMM", item.date.getTime());
            // Unpadded day number, then the abbreviated month and weekday in the device locale,
            // giving the shape "d MMM (EEE)".
            dateTextView.setText(DateFormat.format("d",item.date.getTime())+ " " + month + " ("+ weekDay + ")");
            imageView.setImageResource(item.selected ? R.drawable.tickmark_icon2 : R.drawable.add_icon);

        }
        else{
            String weekDay = (String) DateFormat.format("EEE", item.date.getTime());
            String month = (String) DateFormat.format("MMM", item.date.getTime());
            dateTextView.setText(DateFormat.format("d",item.date.getTime())+ " " + month + " ("+ weekDay + ")");
            imageView.setImageResource(R.drawable.delete_cross_icon);


        }
        // Only available dates get a listener; unavailable rows keep the cross and ignore taps.
        if(item.availability){
            //run when button is clicked
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //toggle button if not yet toggled
                    if(item.selected == false){
                        item.selected = true;
                        imageView.setImageResource(R.drawable.tickmark_icon2);
                    }
                    else{
                        item.selected = false;
                        imageView.setImageResource(R.drawable.add_icon);
                    }
                    // Called after the flip, so the listener already sees the item's new selected
                    // value.
                    itemListener.itemClickedListener(itemView,position);
                }
            });
        }

        return itemView;
    }
}
