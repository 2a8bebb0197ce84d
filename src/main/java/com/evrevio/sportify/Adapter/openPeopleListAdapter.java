/*
 * Renders invitation entries as list rows. getView inflates the layout passed at construction and
 * shows the entry's name. It swaps the row icon for a tick mark when the entry's joining status is
 * "accepted". Row taps are not handled here: they go to the caller's OnUserClickedListener with
 * the tag "open" and the row index. profileDialog builds an AlertDialog from the profile layout,
 * fills in the entry's name and shows it at once.
 */
package com.evrevio.sportify.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrevio.sportify.Data.OpenInvitationListData;
import com.evrevio.sportify.Interface.OnUserClickedListener;
import com.evrevio.sportify.R;

import java.util.List;

public class openPeopleListAdapter extends ArrayAdapter<OpenInvitationListData>{
    Context context;
    int resource;
    /**
     * The same list handed to ArrayAdapter, so a position from getView indexes both the adapter's
     * data and this field.
     */
    List<OpenInvitationListData> openInvitationListDataList;
    /**
     * getView calls this without a null check, so it must be non-null before any row can be
     * tapped.
     */
    OnUserClickedListener clickedListener;

    public openPeopleListAdapter(@NonNull Context context, @LayoutRes int resource,
                                   @NonNull List<OpenInvitationListData> openInvitationListDataList,OnUserClickedListener clickedListener) {
        super(context, resource, openInvitationListDataList);
        this.context = context;
        this.resource = resource;
        this.openInvitationListDataList = openInvitationListDataList;
        this.clickedListener = clickedListener;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated from resource on each call; passing false uses parent only for
        // layout parameters and leaves attaching to the list.
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        final OpenInvitationListData openInvitationListData = openInvitationListDataList.get(position);

        TextView contactName = view.findViewById(R.id.contact_name);
        final ImageView addIcon = view.findViewById(R.id.cancel_invitation);

        // dontAnimate makes Glide show the tick image at once instead of fading it in.
        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();

        // Only the exact, case-sensitive string "accepted" changes the icon; any other status
        // keeps whatever image the row layout defines.
        if(openInvitationListData.getJoiningStatus().equals("accepted")){
            Glide.with(context).load(R.drawable.tickmark_icon2).apply(requestOptions).into(addIcon);
        }

        contactName.setText(openInvitationListData.getName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured as final at bind time and sent with the literal "open", so
                // the listener receives both the source tag and the tapped index.
                clickedListener.onClick("open",position);

            }

        });

        return view;
    }

    private void profileDialog(OpenInvitationListData openInvitationListData){
        // Inflated with a null parent because the dialog, not a list, hosts this view.
        View profileDialog = LayoutInflater.from(context).inflate(R.layout.dialog_profile, null);
        AlertDialog.Builder builder =  new AlertDialog.Builder(context).setView(profileDialog);
        AlertDialog dialog = builder.create();
        TextView dialogName = (TextView)profileDialog.findViewById(R.id.dialog_fullName);
        dialogName.setText(openInvitationListData.name);

        dialog.show();
    }


}
