package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrevio.sportify.Data.UserCardData;
import com.evrevio.sportify.R;

import java.util.ArrayList;
import java.util.List;

public class paymentCardListViewAdapter extends ArrayAdapter {
    private Context context;
    private int resource;
    /**
     * The constructor replaces this with the caller's list, so the empty initial list lasts only
     * until construction finishes.
     */
    private List<UserCardData> userCardDataList = new ArrayList<>();

    public paymentCardListViewAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<UserCardData> userCardDataList) {
        super(context, resource, userCardDataList);
        this.context = context;
        this.resource = resource;
        this.userCardDataList = userCardDataList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);

        ImageView image = view.findViewById(R.id.card_payment_image);
        TextView cardNum = view.findViewById(R.id.card_payment_number);
        TextView defaultTextView = view.findViewById(R.id.card_payment_status);

        RequestOptions options = new RequestOptions().dontAnimate().dontTransform();
        // Glide loads the image asynchronously into the view; dontAnimate skips its fade-in.
        Glide.with(context).load(userCardDataList.get(position).getImageUrl()).apply(options).into(image);
        cardNum.setText(userCardDataList.get(position).getMaskedNumber());
        // INVISIBLE rather than GONE keeps the label's space, so rows with and without the default
        // badge keep the same layout.
        if(userCardDataList.get(position).isCardDefault() == true){
            defaultTextView.setVisibility(View.VISIBLE);
        } else {
            defaultTextView.setVisibility(View.INVISIBLE);
        }
        return view;

    }
}
