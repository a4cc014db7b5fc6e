/*
 * Third sign-up step, which picks a gender stored in the "gender" preference as 1 for male and 2
 * for female. onCreateView loads a bold and a normal font, binds the views, and highlights the
 * stored choice with Seleted. A value other than 1 or 2 leaves both options in their layout style.
 * Tapping an option restyles both options, moves on to the fourth step and records the value. Back
 * pops the stack without changing the value.
 */
package com.pelvolia.xdate.Fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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

public class SignUpThirdFragment extends Fragment implements View.OnClickListener {
    private Unbinder  unbinder;
    @BindView(R.id.male)
    FontTextView male;
    @BindView(R.id.female)
    FontTextView female;


    @BindView(R.id.back)
    LinearLayout back;
    /**
     * These fields are set in onCreateView, once the fragment is attached and getContext() is
     * available.
     */
    Typeface customFont;
    Typeface customFont1;

    public SignUpThirdFragment() {
        // Required empty public constructor
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_third, container, false);
        // The bold face marks the selected option and the normal face the other one. Both are
        // loaded before any styling call uses them.
        customFont = FontCache.getTypeface("Folks-Bold.ttf", getContext());
        customFont1 = FontCache.getTypeface("Folks-Normal.ttf", getContext());

        unbinder = ButterKnife.bind(this, view);

        back.setOnClickListener(this);
        male.setOnClickListener(this);
        female.setOnClickListener(this);

        int genderValue = PreferenceUtil.getIntPreference("gender");

        if (genderValue == 1) {
            Seleted(male);
        }

        if (genderValue == 2) {
            Seleted(female);
        }

        return view;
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
        switch (v.getId()){
            case R.id.male:
                // The selected and unselected arguments swap between the two cases, so exactly one
                // option ends up highlighted.
                Selete(male, v, female);
                PreferenceUtil.putIntPreference("gender",1);
                break;
            case R.id.female:
                Selete(female, v , male);
                PreferenceUtil.putIntPreference("gender",2);
                break;
            case R.id.back:
                Navigation.findNavController(v).popBackStack();
                break;

        }
    }

    /**
     * Styles one option as chosen and resets the other to the plain background, colour and normal
     * font. It then navigates forward through the clicked view's NavController, so every tap on an
     * option leaves this step.
     */
    private  void Selete (FontTextView selected, View view , FontTextView notSelected) {
        selected.setBackgroundResource(R.drawable.layout_redline_color);
        selected.setTextColor(getResources().getColor(R.color.main_color));
        selected.setTypeface(customFont);

        notSelected.setBackgroundResource(R.drawable.layout_back);
        notSelected.setTextColor(getResources().getColor(R.color.c1A1919));
        notSelected.setTypeface(customFont1);

        Navigation.findNavController(view).navigate(R.id.action_signUp_third_to_four);
    }

    /**
     * Highlight only, used when restoring a stored choice. It does not touch the other option,
     * which keeps its layout styling on a fresh view, and it does not navigate.
     */
    private void Seleted (FontTextView selected) {
        selected.setBackgroundResource(R.drawable.layout_redline_color);
        selected.setTextColor(getResources().getColor(R.color.main_color));
        selected.setTypeface(customFont);
    }

}
