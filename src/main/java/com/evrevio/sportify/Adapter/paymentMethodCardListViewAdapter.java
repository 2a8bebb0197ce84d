/*
 * Shows payment cards as a chooser. Each row gets the card's image, masked number and default
 * label, plus a choose mark shown only on the row whose index equals cardPosition. In the shown
 * code cardPosition is set only by the constructor, and taps do not move the mark. A tap is
 * forwarded with the row view and its index to the caller's ItemClickedInterface, which decides
 * what choosing means.
 */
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
import com.evrevio.sportify.Interface.ItemClickedInterface;
import com.evrevio.sportify.R;

import java.util.ArrayList;
import java.util.List;

public class paymentMethodCardListViewAdapter extends ArrayAdapter {

    private int resource;
    /**
     * Index of the row that shows the choose mark; any value outside 0 to size minus one, such as
     * -1, hides every mark.
     */
    private int cardPosition;
    private Context context;
    /**
     * The constructor overwrites this with the caller's list, which is also the list ArrayAdapter
     * counts.
     */
    private List<UserCardData> userCardDataList = new ArrayList<>();
    private ItemClickedInterface itemClickedListener;


    public paymentMethodCardListViewAdapter(@NonNull Context context, @LayoutRes int resource,
                                            @NonNull List<UserCardData> userCardDataList,
                                            int cardPosition,
                                            ItemClickedInterface itemClickedListener) {
        super(context, resource, userCardDataList);
        this.context = context;
        this.resource = resource;
        this.userCardDataList = userCardDataList;
        this.cardPosition = cardPosition;
        this.itemClickedListener = itemClickedListener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);

        ImageView image = view.findViewById(R.id.payment_method_image);
        TextView cardNum = view.findViewById(R.id.payment_method_number);
        TextView defaultTextView = view.findViewById(R.id.payment_method_status);
        ImageView chooseImg = view.findViewById(R.id.payment_method_choose);

        RequestOptions options = new RequestOptions().dontAnimate().dontTransform();
        Glide.with(context).load(userCardDataList.get(position).getImageUrl()).apply(options).into(image);
        cardNum.setText(userCardDataList.get(position).getMaskedNumber());
        // INVISIBLE keeps the label's space so the number and choose mark stay aligned across
        // rows.
        if(userCardDataList.get(position).isCardDefault() == true){
            defaultTextView.setVisibility(View.VISIBLE);
        } else {
            defaultTextView.setVisibility(View.INVISIBLE);
        }

        // With three cards and cardPosition 1, only the second row shows the mark; rows 0 and 2
        // get INVISIBLE.
        if(position == cardPosition){
            chooseImg.setVisibility(View.VISIBLE);
        } else {
            chooseImg.setVisibility(View.INVISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final so the anonymous listener reports the index this row was built
                // for.
                itemClickedListener.itemClickedListener(v, position);
            }
        });

        return view;

    }
}
