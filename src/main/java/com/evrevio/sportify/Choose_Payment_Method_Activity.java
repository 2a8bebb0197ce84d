/*
 * Lets the user pick one of their saved payment cards or add a new one, returning the choice to
 * the caller. The card list, the selected position and a client token arrive as intent extras. The
 * floating button opens Add_Payment_Card_Activity with the token, and when that returns RESULT_OK
 * its card list replaces the shown one. Tapping a card sends the current list and its position
 * back with RESULT_OK and closes the screen.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.evrevio.sportify.Adapter.paymentMethodCardListViewAdapter;
import com.evrevio.sportify.Data.UserCardData;
import com.evrevio.sportify.Interface.ItemClickedInterface;

import java.util.ArrayList;

public class Choose_Payment_Method_Activity extends AppCompatActivity implements ItemClickedInterface {
    paymentMethodCardListViewAdapter adapter;
    ListView cardListView;
    FloatingActionButton floatingActionButton;
    ArrayList<UserCardData> userCardDataArrayList = new ArrayList<>();
    int cardPosition = 0;
    String clientToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose__payment__method_);

        ActionBar actionBar = getSupportActionBar();
        // The plain title is blanked and a custom title layout shown instead, with the up arrow
        // enabled.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.title_choose_payment_method);

        cardListView = (ListView) findViewById(R.id.payment_method_listView);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.payment_method_card_fab);

        // The list from the intent becomes the adapter's data, so onActivityResult changes it in
        // place rather than assigning a new list.
        userCardDataArrayList = getIntent().getParcelableArrayListExtra("userCardDataList");
        // Defaults to 0 when the caller passes no position.
        cardPosition = getIntent().getIntExtra("cardPosition", 0);
        clientToken = getIntent().getStringExtra("clientToken");

        adapter = new paymentMethodCardListViewAdapter(this, R.layout.list_item_payment_cards, userCardDataArrayList, cardPosition, this);
        cardListView.setAdapter(adapter);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Choose_Payment_Method_Activity.this, Add_Payment_Card_Activity.class);
                intent.putExtra("clientToken", clientToken);
                // Request code 555 ties the result back to the check in onActivityResult.
                startActivityForResult(intent, 555);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                // The full list from the add-card screen replaces the old contents and
                // notifyDataSetChanged redraws the rows; cardPosition is left unchanged.
                userCardDataArrayList.clear();
                ArrayList<UserCardData> userCardDataList = data.getParcelableArrayListExtra("userCardDataList");

                userCardDataArrayList.addAll(userCardDataList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, closes the screen without setting a result.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void itemClickedListener(View itemview, int position) {
        cardPosition = position;
        Intent intent = new Intent();
        // The whole list goes back with the position, so the caller also receives any cards added
        // on this screen.
        intent.putParcelableArrayListExtra("userCardDataList", userCardDataArrayList);
        intent.putExtra("cardPosition", cardPosition);
        setResult(RESULT_OK, intent);

        finish();
    }
}
