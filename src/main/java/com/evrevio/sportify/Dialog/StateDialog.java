/*
 * Lets the user pick a state from a list shown in an AlertDialog. When a name is tapped, it is
 * written into the host activity's state TextView, and its one-letter code and name are stored in
 * CourtsConstant statics. The futsal, badminton and golf branch lists are then emptied, so they no
 * longer hold entries for the earlier state. This Dialog subclass is never shown itself;
 * selectStateDialog builds and shows a separate AlertDialog. Cancelling leaves all the stored
 * values unchanged.
 */
package com.evrevio.sportify.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Interface.UpdateUI;
import com.evrevio.sportify.R;

public class StateDialog extends Dialog {
    private RelativeLayout stateDialogLayout;
    private Activity activity;
    private TextView stateName;
    private ImageView arrowImg;
    private ArrayAdapter<String> listAdapter;
    private UpdateUI updateUI;

    public StateDialog(@NonNull Activity context, UpdateUI updateUI) {
        super(context);
        this.activity = context;
        this.updateUI = updateUI;
    }

    public void selectStateDialog() {
        // Each name here must match a case in switchState character for character, or it falls
        // through to the default code "W".
        String[] stateNames = {
                "Wilayah Perseketuan" ,
                "Perak",
                "Pahang",
                "Pulau Penang",
                "Perlis",
                "Selangor",
                "Malacca",
                "Kelantan",
                "Terengganu",
                "Johor",
                "Kedah",
                "Negeri Sembilan",
                "Kedah",
                "Sabah",
                "Sarawak"
        };

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_state, null);

        // These views are looked up in the activity's own layout, not the dialog's, so the host
        // activity must contain R.id.state, or the item click fails when it sets the text.
        stateName = (TextView) activity.findViewById(R.id.state);
        arrowImg = (ImageView)activity.findViewById(R.id.arrowImg);
        stateDialogLayout = (RelativeLayout) activity.findViewById(R.id.stateDialog);

        alertDialog.setView(dialogView);
        alertDialog.setTitle("Select a state");

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancelTV);
        ListView lv = (ListView) dialogView.findViewById(R.id.stateList);

        listAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, stateNames);
        lv.setAdapter(listAdapter);
        alertDialog.setCancelable(true);
        // Attaching the listeners after show still catches every tap, because touch events are
        // handled on the main thread only after this method returns.
        alertDialog.show();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The cast holds because each simple_list_item_1 row is a TextView; its text is
                // the same string as stateNames at that position.
                String data = ((TextView) view).getText().toString();
                stateName.setText(data);
                // For example, tapping "Selangor" stores stateCode "B" and stateSelected
                // "Selangor".
                CourtsConstant.stateCode = switchState(data);
                CourtsConstant.stateSelected = data;
                // All three lists are emptied on every pick, even when the same state is chosen
                // again.
                CourtsConstant.futsalBranchList.clear();
                CourtsConstant.badmintonBranchList.clear();
                CourtsConstant.golfBranchList.clear();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Maps a state name to its one-letter code; the codes are not the names' initials (Perak gives
     * "A", Kelantan gives "D"), and any unmatched name gives "W".
     */
    private String switchState(String state) {
        String code;
        switch (state) {
            case "Wilayah Perseketuan":
                code = "W";
                break;
            case "Perak":
                code = "A";
                break;
            case "Pahang":
                code = "C";
                break;
            case "Johor":
                code = "J";
                break;
            case "Pulau Penang":
                code = "P";
                break;
            case "Kedah":
                code = "K";
                break;
            case "Kelantan":
                code = "D";
                break;
            case "Malacca":
                code = "M";
                break;
            case "Perlis":
                code = "R";
                break;
            case "Selangor":
                code = "B";
                break;
            case "Terengganu":
                code = "T";
                break;
            case "Sabah":
                code = "S";
                break;
            case "Sarawak":
                code = "Q";
                break;
            case "Negeri Sembilan":
                code = "N";
                break;

            default:
                code = "W";
                break;
        }
        return code;
    }
}
