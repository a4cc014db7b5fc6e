/*
 * Lets the user pick a birth date on three wheel pickers during sign-up and stores it in shared
 * preferences under "birthday" as "year-month-day". onCreateView binds the views, then initData
 * fills the wheels and preselects today's month and day in the year 18 years back, and initEvent
 * attaches the wheel listeners. Each wheel change updates the year, mooth or day field and calls
 * selectData, which rewrites the preference. The month listener also clamps the day and resizes
 * the day list to 28, 30 or 31 entries. Back pops the navigation stack, and next moves on without
 * checking the date.
 */
package com.pelvolia.xdate.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.TimeUtil;
import com.pelvolia.xdate.loopview.LoopView;
import com.pelvolia.xdate.loopview.OnItemSelectedListener;

import java.util.ArrayList;

public class SignUpFourFragment extends Fragment implements View.OnClickListener{
    private Unbinder unbinder;
    @BindView(R.id.loopView_day)
    LoopView loopView_day;
    @BindView(R.id.loopView_mooth)
    LoopView loopView_mooth;
    @BindView(R.id.loopView_year)
    LoopView loopView_year;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.next_button)
    FontTextView nextbutton;
    @BindView(R.id.age)
    FontTextView age;

    /**
     * The listeners map a selected index back into these lists, so each must be the same list
     * object its wheel was given; list_day is cleared and refilled in place for that reason.
     */
    private ArrayList<String> list_year = new ArrayList();
    private ArrayList<String> list_mooth = new ArrayList();
    private ArrayList<String> list_day = new ArrayList();
    /**
     * The current selection that selectData writes out; mooth is 1-based (Jan = 1), the same as
     * the stored string.
     */
    int year;
    int mooth;
    int day;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_four, container, false);
        unbinder = ButterKnife.bind(this, view);
        back.setOnClickListener(this);
        nextbutton.setOnClickListener(this);
        initData();
        initEvent();
        return view;
    }

    /**
     * The fields start at today's date; only the year is then replaced, so month and day stay at
     * today's values unless a wheel moves.
     */
    private void initData() {
        year = getYear();
        mooth = getMooth();
        day = getDay();

        // The default is stored straight away, so "birthday" always holds a value even if no wheel
        // is ever moved. It is stored again below once the year wheel is preselected.
        PreferenceUtil.putSharedPreference("birthday", year + "-"  + mooth+ "-"+day);
        // The bound year-17 is exclusive, so with a current year N the list holds 1970 up to N-18,
        // which is N-1987 entries; it is empty if N-18 is before 1970.
        for (int i = 1970; i < (year-17); i++) {
            list_year.add(i+"");
        }
        loopView_year.setItems(list_year);
        loopView_year.setCenterTextColor(getActivity().getResources().getColor(R.color.c1A1919));
        loopView_year.setOuterTextColor(getActivity().getResources().getColor(R.color.cCCC8C8));
        loopView_year.setItemsVisibleCount(5);
        loopView_year.setDividerColor(getActivity().getResources().getColor(R.color.c1A1919));
        // The list ends 18 years before today, so the youngest allowed year is preselected and
        // stored, matching what the wheels show.
        for (int i=0;i<list_year.size(); i++){
            // Only the last entry can equal getYear() - 18, so at most one position is set; with
            // an empty list nothing is preselected and year stays at today's year.
            if (Integer.parseInt(list_year.get(i)) == getYear() - 18){
                loopView_year.setCurrentPosition(i);
                year = getYear() - 18;
                selectData();
            }
        }

        list_mooth.add("Jan");
        list_mooth.add("Feb");
        list_mooth.add("Mar");
        list_mooth.add("Apr");
        list_mooth.add("May");
        list_mooth.add("Jun");
        list_mooth.add("Jul");
        list_mooth.add("Aug");
        list_mooth.add("Sep");
        list_mooth.add("Oct");
        list_mooth.add("Nov");
        list_mooth.add("Dec");

        loopView_mooth.setItems(list_mooth);
        loopView_mooth.setCenterTextColor(getActivity().getResources().getColor(R.color.c1A1919));
        loopView_mooth.setOuterTextColor(getActivity().getResources().getColor(R.color.cCCC8C8));
        loopView_mooth.setItemsVisibleCount(5);
        loopView_mooth.setDividerColor(getActivity().getResources().getColor(R.color.c1A1919));

        // Wheel index 0 is "Jan", so the current month minus one shows the month that mooth
        // already holds.
        loopView_mooth.setCurrentPosition(getMooth()-1);
        // The day wheel always starts with 31 entries whatever today's month is; it is only
        // shortened when the month wheel fires its listener.
        for (int i = 1; i < 32; i++) {
            list_day.add(i+"");
        }
        loopView_day.setItems(list_day);
        loopView_day.setCenterTextColor(getActivity().getResources().getColor(R.color.c1A1919));
        loopView_day.setOuterTextColor(getActivity().getResources().getColor(R.color.cCCC8C8));
        loopView_day.setItemsVisibleCount(5);
        loopView_day.setDividerColor(getActivity().getResources().getColor(R.color.c1A1919));

        // Today's day minus one is always in range, because the list was just filled with 31
        // entries.
        loopView_day.setCurrentPosition(getDay() -1);
    }

    private void initEvent() {
        loopView_year.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The year is parsed from the list entry, so index has to refer to list_year as it
                // was set on the wheel.
                year = Integer.parseInt(list_year.get(index));
                selectData();
            }
        });
        loopView_mooth.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The birthday is stored before the day list is rebuilt. A day that no longer fits
                // the new month, such as 31 for a 30-day month, is clamped to the month's last day.
                mooth = index+1;
                // Index 1 (Feb) is fixed at 28 with no leap-year case; 3, 5, 8 and 10 are Apr,
                // Jun, Sep and Nov. For example, with day 31 and Apr chosen, day becomes 30 and
                // "year-4-30" is stored.
                int maxDay = index == 1 ? 28
                        : (index == 3 || index == 5 || index == 8 || index == 10) ? 30 : 31;
                if (day > maxDay) {
                    day = maxDay;
                }
                selectData();
                // rebuild the day list to match the length of the selected month
                if (index ==0 || index == 2 || index == 4||index == 6
                        || index ==7 || index == 9 || index == 11){
                    // If the list already has the right length it is left as it is and the wheel
                    // keeps its position, as when moving from Jan to Mar.
                    if (list_day.size() == 31){
                        return;
                    }else {
                        list_day.clear();
                        for (int i = 1; i < 32; i++) {
                            list_day.add(i+"");
                        }
                        loopView_day.setItems(list_day);
                        // After a rebuild the wheel shows the selected day, which has already
                        // been clamped to the month's length.
                        loopView_day.setCurrentPosition(day -1);
                    }
                }else if (index == 1 ){
                    // February's list holds days 1 to 28.
                    if (list_day.size() == 28){
                        return;
                    }else {
                        list_day.clear();
                        for (int i = 1; i < 29; i++) {
                            list_day.add(i+"");
                        }
                        loopView_day.setItems(list_day);
                        loopView_day.setCurrentPosition(day -1);
                    }

                }else{
                    // The remaining indexes are the 30-day months, so the list holds days 1 to 30.
                    if (list_day.size() == 30){
                        return;
                    }else {
                        list_day.clear();
                        for (int i = 1; i < 31; i++) {
                            list_day.add(i+"");
                        }
                        loopView_day.setItems(list_day);
                        loopView_day.setCurrentPosition(day -1);
                    }
                }
            }
        });
        loopView_day.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Entries are "1".."n" in order, so the parsed day equals index + 1.
                day = Integer.parseInt(list_day.get(index));
                selectData();
            }
        });
    }

    /**
     * Each call overwrites "birthday" with the three fields as they stand, joined by "-" without
     * zero padding.
     */
    public void selectData() {

        PreferenceUtil.putSharedPreference("birthday", year + "-"  + mooth+ "-"+day);

    }

    /**
     * These read the day, month and year of the current time from TimeUtil using the patterns "d",
     * "M" and "yyyy".
     */
    public int getDay(){
        return TimeUtil.getTimeInt("d");
    }
    public int getMooth(){
        return TimeUtil.getTimeInt("M");
    }
    public int getYear(){
        return TimeUtil.getTimeInt("yyyy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Next does no checking here, because "birthday" was already stored when the screen opened and
     * on each wheel change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                NavController navController = Navigation.findNavController(v);
                navController.popBackStack();
                break;
            case R.id.next_button:
                NavController navController2 = Navigation.findNavController(v);
                navController2.navigate(R.id.action_signUp_four_to_five);
                break;
        }
    }
}
