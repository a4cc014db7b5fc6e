/*
 * Shows one step of a profile form where the user picks a height from a scrolling wheel filled by
 * ProfileHelper.getHeightList. Picking an entry enables the next button and at once saves the
 * chosen value, minus its last seven characters, under the "height" preference, so nothing is
 * saved when next is tapped. Next moves to the following step through the navigation graph and
 * back pops this one. The view fields are bound in onCreateView and released in onDestroyView.
 */
package com.pelvolia.xdate.Fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.loopview.LoopView;
import com.pelvolia.xdate.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class CompleteTwoFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the binding made in onCreateView; onDestroyView must release it so the bound fields
     * don't outlive the view.
     */
    private Unbinder unbinder;
    /**
     * Replaced in initData by the same list handed to the wheel, so an index from the listener
     * points at the entry the user sees.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Holds the last picked wheel entry with its unit suffix still attached; only the shortened
     * copy is stored.
     */
    private String year;
    Typeface customFont = FontCache.getTypeface("Folks-Bold.ttf", getContext());

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.next_button)
    FontTextView nextbutton;

    @BindView(R.id.loopView)
    LoopView loopView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_two, container, false);
        unbinder = ButterKnife.bind(this, view);
        back.setOnClickListener(this);
        nextbutton.setOnClickListener(this);
        // Next stays unclickable until the wheel listener first fires, so the user can't leave
        // this step forward without a pick.
        nextbutton.setClickable(false);
        initData();
        initEvent();
        return view;
    }

    private void initData() {
        list = ProfileHelper.getHeightList();
        loopView.setItems(list);
        loopView.setCenterTextColor(getActivity().getResources().getColor(R.color.c1A1919));
        loopView.setOuterTextColor(getActivity().getResources().getColor(R.color.cCCC8C8));
        loopView.setItemsVisibleCount(7);
        loopView.setDividerColor(getActivity().getResources().getColor(R.color.c1A1919));
        loopView.setCurrentPosition(0);

    }

    private void initEvent() {
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                nextbutton.setClickable(true);
                nextbutton.setBackgroundResource(R.drawable.layout_border_main_color5);
                year =  list.get(index);
                // the last 7 characters are the unit suffix
                PreferenceUtil.putSharedPreference("height",year.substring(0, year.length() - 7));
                Log.d("stststststst",year.substring(0, year.length() - 7));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Navigation.findNavController(v).popBackStack();
                break;
            case R.id.next_button:
                // The height was already saved when it was picked, so this only moves on to the
                // next step.
                Navigation.findNavController(v).navigate(R.id.action_complete_second_to_third);
                break;
        }
    }
}
