/*
 * Lets the user pick one of three orientation options, saved as the int 1, 2 or 3 under the
 * "orientation" preference. The saved choice is highlighted again when the view is created. A tap
 * highlights that option, dims the other two, saves the value and moves to the next step after 400
 * ms through a handler. Back pops the navigation stack. Pending navigation is cancelled when the
 * view is destroyed.
 */
package com.pelvolia.xdate.Fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.PreferenceUtil;

public class CompleteThreeFragment extends Fragment implements View.OnClickListener {
    private Unbinder unbinder;
    /**
     * Holds -1 until it is read from preferences. Values 1 to 3 map to Straight, Lesbian and Gay,
     * and any other value highlights nothing.
     */
    private int ortation=-1;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.Straight)
    FontTextView Straight;
    @BindView(R.id.Lesbian)
    FontTextView Lesbian;
    @BindView(R.id.Gay)
    FontTextView Gay;

    private Handler handler;
    /**
     * Both fonts are fetched when the fragment object is constructed, using whatever getContext()
     * returns at that moment.
     */
    Typeface customFont =  FontCache.getTypeface("Folks-Bold.ttf", getContext());
    Typeface customFontnor = FontCache.getTypeface("Folks-Normal.ttf", getContext());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_complete_three, container, false);
        unbinder = ButterKnife.bind(this, view);
        back.setOnClickListener(this);
        Straight.setOnClickListener(this);
        Lesbian.setOnClickListener(this);
        Gay.setOnClickListener(this);



        // Only the saved option is restyled here; the other two keep the look from the layout.
        ortation= PreferenceUtil.getIntPreference("orientation");
        switch (ortation){
            case 1:
                seleted(Straight);
                break;
            case 2:
                seleted(Lesbian);
                break;
            case 3:
                seleted(Gay);
                break;
        }
        // Created before any click can reach toNext, which posts to it.
        handler=new Handler();
        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a navigation still waiting in its 400 ms delay, so it cannot run on a destroyed
        // view.
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Clearing earlier posts first means rapid taps navigate only once, 400 ms after the last tap.
     */
    private void toNext(final View view) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                Navigation.findNavController(view).navigate(R.id.action_complete_third_to_four);
            }
        }, 400);
    }

    @Override
    public void onClick(View view) {
            switch (view.getId()){
                case R.id.Straight:
                    seleted(Straight);
                    unseleted(Lesbian);
                    unseleted(Gay);
                    // toNext runs before the save in this case, but the 400 ms delay still lets
                    // the save happen before navigation.
                    toNext(view);
                    PreferenceUtil.putIntPreference("orientation", 1);
                    break;
                case R.id.Lesbian:
                    seleted(Lesbian);
                    unseleted(Straight);
                    unseleted(Gay);
                    PreferenceUtil.putIntPreference("orientation", 2);
                    toNext(view);
                    break;
                case R.id.Gay:
                    seleted(Gay);
                    unseleted(Straight);
                    unseleted(Lesbian);
                    PreferenceUtil.putIntPreference("orientation", 3);
                    toNext(view);
                    break;

                case R.id.back:
                    Navigation.findNavController(view).popBackStack();

                    break;
            }
    }

    /**
     * Marks the chosen option with the red-line background, the main color and the bold font;
     * unseleted restores the normal background, color and font.
     */
    private void seleted(FontTextView fontTextView){
     fontTextView.setBackgroundResource(R.drawable.layout_redline_color);
     fontTextView.setTextColor(getResources().getColor(R.color.main_color));
     fontTextView.setTypeface(customFont);
    }

    private void unseleted(FontTextView fontTextView){
        fontTextView.setBackgroundResource(R.drawable.layout_back);
        fontTextView.setTextColor(getResources().getColor(R.color.c1A1919));
        fontTextView.setTypeface(customFontnor);
    }

}
