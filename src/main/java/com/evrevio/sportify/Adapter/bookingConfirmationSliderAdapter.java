/*
 * Pages through the courts of a confirmed booking, one slide for each BookedCourts entry, showing
 * its date and assigned court. ViewPager calls instantiateItem to inflate and attach a slide, and
 * uses the returned view as the page key. isViewFromObject compares against that key, and
 * destroyItem detaches the slide. When isGolf is true, the court value is read as a number of
 * holes.
 */
package com.evrevio.sportify.Adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class bookingConfirmationSliderAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<BookedCourts> bookedCourtsList;
    private boolean isGolf = false;
    public bookingConfirmationSliderAdapter(Activity activity, ArrayList<BookedCourts> bookedCourtsList, boolean isGolf){
        this.activity = activity;
        this.bookedCourtsList = bookedCourtsList;
        this.isGolf = isGolf;
    }

    @Override
    public int getCount() {
        return bookedCourtsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the slide's view as its key, so a plain identity check matches a
        // page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final BookedCourts bookedCourts = bookedCourtsList.get(position);
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.booking_confirmation_slider_item, container, false);

        TextView courtDate = (TextView) rootView.findViewById(R.id.bc_courtDate);
        TextView courtName = (TextView) rootView.findViewById(R.id.bc_courtNameTextView);


        courtDate.setText(convertDate(bookedCourts.getDate()));
        if(isGolf){
            // For example, an assigned court of "18" reads "18 Holes".
            courtName.setText(bookedCourts.getAssignedCourt() + " Holes");
        }
        else {

            courtName.setText(bookedCourts.getAssignedCourt());
        }



        // The adapter must add the slide to the container itself, because ViewPager only keeps the
        // returned key.
        container.addView(rootView);

        return rootView;
    }
    private String convertDate(Date oldDate){
        // Prints the full weekday name, two-digit day, full month name and four-digit year.
        // Locale.ENGLISH keeps the names in English whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.ENGLISH);
        return format.format(oldDate);
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes exactly the view that instantiateItem returned as this page's key.
        container.removeView((View)object);

    }
}
