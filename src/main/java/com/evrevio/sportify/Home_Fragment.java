/*
 * Hosts three sport pages (Futsal, Badminton, Golf) in a ViewPager tied to a TabLayout and keeps
 * the chosen state, city, court type and keyword in static CourtsConstant fields shared with those
 * pages. The state title views belong to the activity, so they are looked up through getActivity()
 * on view creation, on resume and when the state dialog opens. A state change from the title's
 * list dialog or from Proceed in the bottom filter sheet maps the name to a one-letter code. It
 * then clears the three cached branch lists and calls notifyDataSetChanged. Because the adapter
 * returns POSITION_NONE, every page view is then rebuilt.
 */
package com.evrevio.sportify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Data.HomeTabLayoutConstant;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.List;

public class Home_Fragment extends Fragment implements TabLayout.OnTabSelectedListener{
    View homeFragment;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Pager adapter; calling notifyDataSetChanged on it is how state and filter changes refresh
     * the tab pages.
     */
    PagerAdapter adapter;

    // for state
    TextView stateName;
    ImageView arrowImg;
    RelativeLayout stateDialogLayout;
    /**
     * Adapter for the state dialog's list, replaced each time selectStateDialog runs.
     */
    ArrayAdapter<String> listAdapter;
    /**
     * City adapter built from filterStateListDatas for the filter state; kept as a field because
     * the city item listener reads the picked name from whichever adapter was set last.
     */
    ArrayAdapter<String> cityAdapter;
    /**
     * Each flag records whether its filter drop-down is open, so a second tap on the label closes
     * it; picking an item resets the flag to false.
     */
    boolean stateFlag = false;
    boolean cityFlag = false;
    boolean courtTypeFlag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The retained instance keeps these fields across configuration changes, while
        // onViewCreated still rebuilds tabs, pager and listeners on every new view.
        setRetainInstance(true);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // homeFragment was assigned in onCreateView, which the framework calls before this method.
        tabLayout = (TabLayout) homeFragment.findViewById(R.id.home_tab_layout);

        // for state
        stateName = (TextView)getActivity().findViewById(R.id.state);
        arrowImg = (ImageView)getActivity().findViewById(R.id.arrowImg);
        stateDialogLayout = (RelativeLayout) getActivity().findViewById(R.id.stateDialog);

        // set default state
        if(CourtsConstant.stateCode.equals("")){
            CourtsConstant.stateSelected = "Wilayah Persekutuan";
            CourtsConstant.stateCode = "W";
            stateName.setText(CourtsConstant.stateSelected);
        }else {
            stateName.setText(CourtsConstant.stateSelected);
        }

        // Three blank tabs are added first; setupWithViewPager later replaces them with tabs
        // titled from getPageTitle.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) homeFragment.findViewById(R.id.home_pager);
        adapter = new PagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        // A limit of 3 with only three pages keeps every page alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);

        // Restores the tab index saved in HomeTabLayoutConstant; index 0 is already the pager
        // default, so it is skipped.
        if (HomeTabLayoutConstant.position!=0)
            viewPager.setCurrentItem(HomeTabLayoutConstant.position);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Posting defers setupWithViewPager until after the current layout pass, when the pager
        // already has its adapter and current item.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        // Tab taps are forwarded to the pager in onTabSelected.
        tabLayout.addOnTabSelectedListener(this);

        stateDialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStateDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // MainActivity puts a new title in place on every resume, so the state views are found
        // in it again
        stateName = (TextView)getActivity().findViewById(R.id.state);
        stateDialogLayout = (RelativeLayout) getActivity().findViewById(R.id.stateDialog);
        // Re-applies stateSelected so the title shows the current state after returning to this
        // screen.
        stateName.setText(CourtsConstant.stateSelected);

        // The listener is attached again because the layout just found may be a new view that
        // never received the one set in onViewCreated.
        stateDialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStateDialog();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_court_, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the filter item opens the sheet; super is called for every item.
        if (item.getItemId() == R.id.filter_court){
            selectFilterCourt();
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectFilterCourt(){

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_court,null);

        final DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setBackgroundColorResId(R.color.fui_transparent)
                .setContentHolder(new ViewHolder(view))
                .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setGravity(Gravity.BOTTOM)
                .create();

        dialog.show();

        // Court types for the visible tab are copied into a new list for the spinner adapter; the
        // pager has only positions 0–2, each of which getCourtTypeList maps to a list.
        final List<String> courtTypeData = new ArrayList<>(getCourtTypeList(viewPager.getCurrentItem()));

        ImageView close = (ImageView)view.findViewById(R.id.filter_close);
        TextView clearAll = (TextView)view.findViewById(R.id.filter_clearAll);
        TextView proceed = (TextView)view.findViewById(R.id.filter_proceed);

        final TextView stateTextView = (TextView)view.findViewById(R.id.filter_state_input);
        final BetterSpinner stateSpinner = (BetterSpinner)view.findViewById(R.id.filter_state_spinner);

        String[] state = getResources().getStringArray(R.array.stateList);
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, state);
        stateSpinner.setAdapter(stateAdapter);

        final TextView cityTextView = (TextView)view.findViewById(R.id.filter_city_input);
        final BetterSpinner citySpinner = (BetterSpinner)view.findViewById(R.id.filter_city_spinner);

        final TextView courtTypeTextView = (TextView)view.findViewById(R.id.filter_court_input);
        final BetterSpinner courtTypeSpinner = (BetterSpinner)view.findViewById(R.id.filter_courtType_spinner);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, courtTypeData);
        courtTypeSpinner.setAdapter(adapter);

        final EditText keywordEditText = (EditText)view.findViewById(R.id.filter_keywordEditText);

        // Prefills the sheet from earlier filter values; an empty string means nothing was chosen,
        // so city falls back to the "City" label and the other fields keep their layout text.
        if (!CourtsConstant.cityName.isEmpty())
            cityTextView.setText(CourtsConstant.cityName);
        else
            cityTextView.setText("City");

        if (!CourtsConstant.courtType.isEmpty())
            courtTypeTextView.setText(CourtsConstant.courtType);

        if (!CourtsConstant.keyword.isEmpty())
            keywordEditText.setText(CourtsConstant.keyword);

        stateTextView.setText(CourtsConstant.stateSelected);
        // The draft filterState pair starts as the committed state; picks inside the sheet change
        // only the draft until Proceed copies it back, and closing the sheet leaves the committed
        // state unchanged.
        CourtsConstant.filterStateCode = CourtsConstant.stateCode;
        CourtsConstant.filterState = CourtsConstant.stateSelected;

        // The city list exists only once filterStateListDatas is filled; the entry is found by
        // matching filterStateCode, with index 0 as fallback.
        if (CourtsConstant.filterStateListDatas.size()!=0) {
            cityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, CourtsConstant.filterStateListDatas.get(getFilterStateIndex()).getCitiesDataList());
            citySpinner.setAdapter(cityAdapter);
        }

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Commits the draft, then derives the code again from the name, so both agree;
                // e.g. a draft "Johor" yields stateCode "J".
                CourtsConstant.stateCode = CourtsConstant.filterStateCode;
                CourtsConstant.stateSelected = CourtsConstant.filterState;
                stateName.setText(CourtsConstant.stateSelected);

                CourtsConstant.stateCode = switchState(CourtsConstant.stateSelected);
                CourtsConstant.keyword = keywordEditText.getText().toString();

                // Clearing the cached branch lists and notifying the adapter makes the pager drop
                // and re-add each page, whose views are rebuilt for the new state and keyword.
                CourtsConstant.futsalBranchList.clear();
                CourtsConstant.badmintonBranchList.clear();
                CourtsConstant.golfBranchList.clear();

                Home_Fragment.this.adapter.notifyDataSetChanged();
                dialog.dismiss();

            }
        });

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clear All resets only city, court type and keyword; the draft state and the
                // sheet itself stay as they are.
                CourtsConstant.cityName = "";
                cityTextView.setText("City");

                CourtsConstant.courtType = "";
                courtTypeTextView.setText("Court Type");

                CourtsConstant.keyword = "";
                keywordEditText.setText("");

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        stateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the label toggles the drop-down using stateFlag rather than asking the
                // spinner whether it is showing.
                if(stateFlag){
                    stateSpinner.dismissDropDown();
                    stateFlag = false;
                }else {
                    stateSpinner.showDropDown();
                    stateFlag = true;
                }

            }
        });

        stateSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i is looked up in the same stateList array the adapter was built from, so
                // name and code stay paired; e.g. tapping "Kedah" sets filterStateCode "K".
                CourtsConstant.filterStateCode = switchState(getResources().getStringArray(R.array.stateList)[i]);
                CourtsConstant.filterState = getResources().getStringArray(R.array.stateList)[i];
                stateTextView.setText(getResources().getStringArray(R.array.stateList)[i]);

                // A new state invalidates the earlier city, so the city is cleared and the city
                // adapter rebuilt from the new state's cities.
                CourtsConstant.cityName="";
                cityTextView.setText("City");
                if (CourtsConstant.filterStateListDatas.size()!=0) {
                    cityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, CourtsConstant.filterStateListDatas.get(getFilterStateIndex()).getCitiesDataList());
                    citySpinner.setAdapter(cityAdapter);
                }

                stateFlag = false;

            }
        });

        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The city drop-down opens only when a committed stateCode exists; the check uses
                // stateCode, not the draft filterStateCode.
                if(!CourtsConstant.stateCode.equals("")){
                    if(cityFlag){
                        citySpinner.dismissDropDown();
                        cityFlag = false;
                    }else {
                        citySpinner.showDropDown();
                        cityFlag = true;
                    }
                }

            }
        });

        citySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The name comes from cityAdapter, which is reassigned whenever citySpinner gets a
                // new adapter.
                CourtsConstant.cityName = cityAdapter.getItem(i);
                cityTextView.setText(CourtsConstant.cityName);
                cityFlag = false;
            }
        });

        courtTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(courtTypeFlag){
                    courtTypeSpinner.dismissDropDown();
                    courtTypeFlag = false;
                }else {
                    courtTypeSpinner.showDropDown();
                    courtTypeFlag = true;
                }

            }
        });

        courtTypeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This adapter is the local court type adapter, which shadows the pager adapter
                // field; Proceed uses Home_Fragment.this.adapter to reach the pager one.
                CourtsConstant.courtType = adapter.getItem(i);
                courtTypeTextView.setText(CourtsConstant.courtType);
                courtTypeFlag = false;
            }
        });

        keywordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keywordEditText.setCursorVisible(true);
            }
        });

    }

    /**
     * Opens a list of state names from the title; a pick commits the state at once, skipping the
     * filter sheet's draft step.
     */
    public void selectStateDialog() {

        String[] state = getResources().getStringArray(R.array.stateList);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_state,null);

        // Title views are looked up again so the selection handler writes to the views the
        // activity currently shows.
        stateName = (TextView)getActivity().findViewById(R.id.state);
        arrowImg = (ImageView)getActivity().findViewById(R.id.arrowImg);
        stateDialogLayout = (RelativeLayout) getActivity().findViewById(R.id.stateDialog);

        alertDialog.setView(view);
        alertDialog.setTitle("Select a state");

        TextView cancel = (TextView)view.findViewById(R.id.cancelTV);
        ListView stateList = (ListView)view.findViewById(R.id.stateList);

        listAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, state);
        stateList.setAdapter(listAdapter);

        alertDialog.setCancelable(true);
        alertDialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The name is read from the tapped row, since simple_list_item_1 rows are
                // TextViews.
                TextView selectedState = (TextView)view;
                String selectedStateStr = selectedState.getText().toString();
                stateName.setText(selectedStateStr);

                // refresh list if have old data

                CourtsConstant.cityName = "";
                // E.g. tapping "Sabah" sets stateCode "S" and stateSelected "Sabah", after the
                // city name was cleared above.
                CourtsConstant.stateCode = switchState(selectedStateStr);
                CourtsConstant.stateSelected = selectedStateStr;

                CourtsConstant.futsalBranchList.clear();
                CourtsConstant.badmintonBranchList.clear();
                CourtsConstant.golfBranchList.clear();

                // This is the pager adapter field, so each tab page view is rebuilt with the
                // emptied branch lists.
                adapter.notifyDataSetChanged();
                alertDialog.dismiss();

            }
        });

    }

    /**
     * Maps a state name to its one-letter code by exact string match; any name not listed,
     * including another spelling or case, falls back to "W", the same code as Wilayah Persekutuan.
     */
    private String switchState(String state){

        String stateCode = "W";

        switch (state){
            case "Wilayah Persekutuan":
                stateCode = "W";
                break;

            case "Perak":
                stateCode = "A";
                break;

            case "Pahang":
                stateCode = "C";
                break;

            case "Johor":
                stateCode = "J";
                break;

            case "Pulau Pinang":
                stateCode = "P";
                break;

            case "Kedah":
                stateCode = "K";
                break;

            case "Kelantan":
                stateCode = "D";
                break;

            case "Malacca":
                stateCode = "M";
                break;

            case "Perlis":
                stateCode = "R";
                break;

            case "Selangor":
                stateCode = "B";
                break;

            case "Terengganu":
                stateCode = "T";
                break;

            case "Sabah":
                stateCode = "S";
                break;

            case "Sarawak":
                stateCode = "Q";
                break;

            case "Negeri Sembilan":
                stateCode = "N";
                break;

        }

        return stateCode;
    }

    /**
     * Linear search for filterStateCode among the loaded states; with no match or an empty list it
     * returns 0, so the first state's cities are used.
     */
    private int getFilterStateIndex(){

        int stateIndex = 0;

        for(int i=0; i<CourtsConstant.filterStateListDatas.size(); i++){
            if(CourtsConstant.filterStateCode.equals(CourtsConstant.filterStateListDatas.get(i).getCode())) {
                stateIndex = i;
                break;
            }
        }

        return stateIndex;

    }

    /**
     * Maps pager position to its court type list; positions outside 0–2 give null.
     */
    private List<String> getCourtTypeList(int position){

        switch (position){
            case 0:
                return CourtsConstant.futsalCourtTypeList;
            case 1:
                return CourtsConstant.badmintonCourtTypeList;
            case 2:
                return CourtsConstant.golfCourtTypeList;
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in homeFragment so onViewCreated can find the tab layout and
        // pager in it.
        homeFragment = inflater.inflate(R.layout.fragment_home_,container,false);

        return homeFragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {viewPager.setCurrentItem(tab.getPosition());}

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    /**
     * getItem creates a new sport fragment for each position; returning POSITION_NONE from
     * getItemPosition makes notifyDataSetChanged detach and re-attach every page instead of
     * keeping it in place.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * PAGE_COUNT has to match the length of tabTitles and the cases in getItem and
         * getCourtTypeList.
         */
        final int PAGE_COUNT = 3;
        private String tabTitles[] = new String[] { "Futsal", "Badminton", "Golf" };
        Context context;

        private PagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position){
                case 0:
                    return new Futsal_Fragment();
                case 1:
                    return new Badminton_Fragment();
                case 2:
                    return new Golf_Fragment();
            }

            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed by position and label the tabs that setupWithViewPager creates.
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

}
