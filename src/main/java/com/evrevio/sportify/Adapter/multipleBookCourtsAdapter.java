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

import com.evrevio.sportify.Data.BookingSlot;
import com.evrevio.sportify.Interface.RecyclerViewInterface;
import com.evrevio.sportify.R;

import java.util.List;

/**
 * List adapter for the future dates offered by a multiple court booking. Each row shows the date
 * and the court price; tapping it toggles the slot's selected flag and tells the listener, which
 * recomputes the totals from the selected slots.
 */
public class multipleBookCourtsAdapter extends ArrayAdapter<BookingSlot> {
    Context context;
    int layoutResourceId;
    List<BookingSlot> bookingSlots;

    RecyclerViewInterface listener;

    /**
     * Keeps the caller's list, so the selected flags set here are seen by the caller and a
     * notifyDataSetChanged after the caller refills the list shows the new dates.
     */
    public multipleBookCourtsAdapter(@NonNull Context context, @LayoutRes int resource, List<BookingSlot> bookingSlots, RecyclerViewInterface listener) {
        super(context, resource, bookingSlots);
        this.context = context;
        this.layoutResourceId = resource;
        this.bookingSlots = bookingSlots;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A new row is inflated on every call, as in createGameMultipleSlotsAdapter, so the icon
        // always follows the slot's own selected flag.
        final View itemView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        TextView dateTextView = itemView.findViewById(R.id.multiple_booking_date);
        TextView priceTextView = itemView.findViewById(R.id.multiple_booking_price);
        final ImageView imageView = itemView.findViewById(R.id.multiple_booking_select);

        final BookingSlot item = bookingSlots.get(position);

        // The date reads as day, short month and short weekday, for example 5 Mar (Tue).
        String weekDay = (String) DateFormat.format("EEE", item.date.getTime());
        String month = (String) DateFormat.format("MMM", item.date.getTime());
        dateTextView.setText(DateFormat.format("d", item.date.getTime()) + " " + month + " (" + weekDay + ")");
        priceTextView.setText("RM " + item.courtPrice);
        imageView.setImageResource(item.selected ? R.drawable.tickmark_icon2 : R.drawable.add_icon);

        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection lives on the slot, so the listener reads it through the list.
                item.selected = !item.selected;
                imageView.setImageResource(item.selected ? R.drawable.tickmark_icon2 : R.drawable.add_icon);
                listener.multipleBookingListViewClicked(itemView, position, bookingSlots);
            }
        };
        itemView.setOnClickListener(toggle);
        imageView.setOnClickListener(toggle);

        return itemView;
    }
}
