/*
 * Fills a RecyclerView with one card per Branch, showing its name, joined address, a starting
 * price and its first image loaded through Glide. onBindViewHolder hands each Branch to
 * MyViewHolder.bindItem. That method fills the views, copies the image URLs into the adapter's
 * shared BranchImage and sets an image click listener. A tap opens the golf or the general
 * time-slot activity with the Branch as the "branch" extra, and animates the image as a shared
 * element where the platform supports it.
 */
package com.evrevio.sportify.Adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrevio.sportify.Data.Branch;
import com.evrevio.sportify.Data.BranchImage;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Time_Slot_Activity;
import com.evrevio.sportify.Time_Slot_Golf_Activity;

import java.util.Collections;
import java.util.List;

public class courtsRecyclerViewAdapter extends RecyclerView.Adapter<courtsRecyclerViewAdapter.MyViewHolder>{
    private final LayoutInflater inflater;
    /**
     * Replaced by the caller's list in the constructor; the list is held by reference, so the
     * caller must notify the adapter after changing it.
     */
    List<Branch> courtInfo = Collections.emptyList();
    /**
     * Only the Branch bound most recently; each row's own Branch lives in MyViewHolder.current.
     */
    Branch branch;
    /**
     * Used to start the time-slot activities and as the source of the scene transition.
     */
    Activity mActivity;
    BranchImage branchImage = new BranchImage();


    public courtsRecyclerViewAdapter(Activity activity, List<Branch> courtInfo) {
        inflater = LayoutInflater.from(activity);
        mActivity = activity;
        this.courtInfo = courtInfo;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // attachToRoot is false because the RecyclerView attaches the card itself; passing the
       // parent still gives the card its layout params.
       View view = inflater.inflate(R.layout.cardview_courts, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        branch = courtInfo.get(position);
        holder.bindItem(branch);
    }

    @Override
    public int getItemCount() {
        return courtInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView courtName;
        ImageView courtImage;
        TextView address;
        Branch current;
        TextView priceTextView;
        CardView cardView;

        private MyViewHolder(View itemView){
            super(itemView);
            address = itemView.findViewById(R.id.courtAddress);
            courtName = itemView.findViewById(R.id.courtName);
            priceTextView = itemView.findViewById(R.id.priceTextView);
            cardView = itemView.findViewById(R.id.cardView);
            courtImage = itemView.findViewById(R.id.courtImage);
        }
        private void bindItem(Branch current){

            this.current = current;
            address.setText("Address: "+this.current.getBranchAddress()+", "+this.current.getBranchCity()+", "+this.current.getBranchState()+", "+this.current.getBranchPostalCode());
            courtName.setText(this.current.getBranchName());
            address.setText("Address: "+this.current.getBranchAddress()+", "+this.current.getBranchCity()+", "+this.current.getBranchState()+", "+this.current.getBranchPostalCode());
            // Segment "G" is priced per person and "B", "F" and "C" per hour; any other code
            // leaves the price text as it was, which on a recycled card is the previous branch's
            // price.
            if(current.getBusinessSegmentCode().equals("G")){
                priceTextView.setText("From: \nRM" + this.current.getMinimumPrice()+" /pax");
            }
            else if(current.getBusinessSegmentCode().equals("B") || current.getBusinessSegmentCode().equals("F") || current.getBusinessSegmentCode().equals("C")){
                priceTextView.setText("From: \nRM" + this.current.getMinimumPrice()+" /hr");
            }

            //Loading image from url to imageview
            Context context = courtImage.getContext();
            RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();
            // Only the first URL is shown here; an empty image list loads no picture.
            Glide.with(context).load(current.getImageURL().isEmpty() ? null : current.getImageURL().get(0)).apply(requestOptions).into(courtImage);
            // The BranchImage list holds the URLs of the branch bound last.
            branchImage.branchImages.clear();
            for(int i=0; i < current.getImageURL().size(); i++){
                branchImage.branchImages.add(current.getImageURL().get(i));
            }
            // A new listener replaces the old one on every bind, so a recycled card opens the
            // branch it now shows.
            courtImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    ImageView sharedImageView = courtImage;
                    // Only "G" leads to the golf screen; every other code, priced or not, opens
                    // the general one.
                    if (current.getBusinessSegmentCode().equals("G")) {
                        intent = new Intent(mActivity, Time_Slot_Golf_Activity.class);
                        intent.putExtra("branch", current);
                    } else {
                        intent = new Intent(mActivity, Time_Slot_Activity.class);
                        intent.putExtra("branch", current);
                    }

                    // Scene transitions exist from API 21; older devices start the activity
                    // without the animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Shared element transition name of the court image
                        String transitionName = "courtPic";
                        // The opened activity needs a view with the same transition name for the
                        // image to animate between the screens.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, sharedImageView, transitionName);

                        // Start the Intent
                        mActivity.startActivity(intent, options.toBundle());
                    }
                    else {
                        mActivity.startActivity(intent);
                    }


                }
            });


        }
    }
}
