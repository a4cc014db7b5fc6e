/*
 * Second sign-up step, which collects a nickname and pre-fills the value saved under the
 * "nickname" preference. ButterKnife binds the three views in onCreateView, and the stored
 * Unbinder releases them in onDestroyView. Each text change recolours the Next button. A tap on
 * Next runs the validation chain, and only when every rule passes does it save the nickname to the
 * same preference and navigate to the third step. Back pops the navigation stack without saving.
 */
package com.pelvolia.xdate.Fragment;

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

import com.pelvolia.xdate.CustomView.ExTextInputLayout;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.PreferenceUtil;

public class SignUpSecondFragment extends Fragment implements View.OnClickListener, ExTextInputLayout.TextChangeListener {
    private Unbinder  unbinder;
    @BindView(R.id.nikename)
    ExTextInputLayout nickInput;

    @BindView(R.id.back)
    LinearLayout back;

    @BindView(R.id.next_button)
    FontTextView nextbutton;
    private String savedNickname = "";
    public SignUpSecondFragment() {
        // Required empty public constructor
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_second, container, false);

        // Binding must come before the listener calls below, because back, nextbutton and
        // nickInput stay null until this assigns them.
        unbinder = ButterKnife.bind(this, view);
        back.setOnClickListener(this);
        nextbutton.setOnClickListener(this);
        nickInput.setTextChangeListener(this);

        // Reads back the value that onClick writes, so returning to this step shows the last
        // accepted nickname.
        savedNickname = PreferenceUtil.getSharedPreference("nickname");
        nickInput.setInputText(savedNickname);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so they do not outlive the destroyed view. The next
        // onCreateView binds them again.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Checks run in a fixed order, and the first failure sets its error and returns false, so only
     * one message shows. Example: "ab c" stops at the blank check, a 21-letter name stops at the
     * length check, and "abc1" reaches the pattern, which accepts only ASCII letters and
     * underscores.
     */
    private boolean checkInput() {
        if (nickInput.isEmpty()) {
            nickInput.setError(R.string.nick_empty);

            return false;
        }

        if (nickInput.hasBlank()) {
            nickInput.setError(R.string.nick_include_blank);

            return false;
        }

        if (nickInput.getLength() > 20) {
            nickInput.setError(R.string.nick_length_gt_max);

            return false;
        }

        if (!nickInput.getInputText().matches("[a-zA-Z_]+")) {
            nickInput.setError(R.string.nick_wrong);

            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_button:
                if (checkInput()) {
                    PreferenceUtil.putSharedPreference("nickname",nickInput.getInputText());
                    Navigation.findNavController(v).navigate(R.id.action_signUp_second_to_third);
                }

                break;
            case R.id.back:
                Navigation.findNavController(v).popBackStack();
                break;
        }
    }

    @Override
    public void onTextChange() {
        renderNextButton();
    }


    private void renderNextButton() {
        // The background is red whenever any text is present. The button's listener stays attached
        // either way, so validity is only judged on tap.
        nextbutton.setBackgroundResource(!nickInput.isEmpty() ? R.drawable.layout_red_color : R.drawable.layout_border);
    }
}
