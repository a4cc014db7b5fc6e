/*
 * Runs the sign-up step where the user picks a country, district and city, and may go on only once
 * a location is shown. onCreateView clones the stored profile into profileEdit. Tapping the
 * location text opens a selector that starts from profileEdit, and each pick updates profileEdit,
 * the shared profile, the shown text and the location preferences. A text watcher sets the next
 * button's look from whether the location text is empty, and onClick checks the same text before
 * moving to the last step.
 */
package com.pelvolia.xdate.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.pelvolia.xdate.DialogUtils.PopupMenuFactory;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.callback.UserInfoHolder;

public class SignUpFiveFragment extends Fragment implements View.OnClickListener {

    private Unbinder unbinder;
    /**
     * Working copy that the selector edits; each pick is saved back, so the next time the selector
     * opens it starts from the last pick.
     */
    private Profile profileEdit;

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.next_button)
    FontTextView nextbutton;
    @BindView(R.id.location)
    FontTextView location;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_five, container, false);
        unbinder = ButterKnife.bind(this, view);
        back.setOnClickListener(this);
        nextbutton.setOnClickListener(this);
        location.setOnClickListener(this);
        // Picks are written to profileEdit, the result of clone(), and saved to UserInfoHolder.
        profileEdit = UserInfoHolder.getInstance().getProfile().clone();

        location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on the setText from the selector callback as well as on other text
                // changes.
                if (s.toString().length() > 0) {
                    nextbutton.setBackgroundResource(R.drawable.layout_red_color);
                } else {
                    nextbutton.setBackgroundResource(R.drawable.layout_border);
                }
            }
        });

        return view;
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
     * Opens the selector at the given nodes; its callback gets the chosen country, district and
     * city.
     */
    private void showLocationSelector(LocationNode countryNode, LocationNode districtNode, LocationNode cityNode) {
        PopupMenuFactory.createLocationSelector(getActivity(),
                countryNode,
                districtNode,
                cityNode,
                (country, district, city) -> {
                    profileEdit.setCountry(country);
                    profileEdit.setDistrict(district);
                    profileEdit.setCity(city);
                    UserInfoHolder.getInstance().saveProfile(profileEdit);
                    location.setText(ProfileHelper.getSimpleLocation(profileEdit));
                    // Preferences change only when both the country and district ids are
                    // non-empty. city and cityname are cleared first, so a pick without a city
                    // does not keep an older city.
                    if (!CommonUtil.empty(country.id) && !CommonUtil.empty(district.id)) {
                        PreferenceUtil.putSharedPreference("country", country.id);
                        PreferenceUtil.putSharedPreference("state", district.id);
                        PreferenceUtil.putSharedPreference("statename", district.name);
                        PreferenceUtil.putSharedPreference("countryname", country.name);
                        PreferenceUtil.putSharedPreference("city", "");
                        PreferenceUtil.putSharedPreference("cityname", "");
                        if(!CommonUtil.empty(city)){
                            PreferenceUtil.putSharedPreference("city", city.id);
                            PreferenceUtil.putSharedPreference("cityname", city.name);
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Returns to the previous sign-up step.
                Navigation.findNavController(v).popBackStack();
                break;
            case R.id.next_button:
                // Moving on needs non-empty location text, which in this file only the selector
                // callback sets.
                if(!CommonUtil.empty(location.getText().toString().trim())) {
                    Navigation.findNavController(v).navigate(R.id.action_signUp_five_to_last);
                } else {
                    ToastUtil.showShort("Location is Null !");
                }
                break;
            case R.id.location:
                showLocationSelector(profileEdit.getCountry(), profileEdit.getDistrict(), profileEdit.getCity());
                break;
        }

    }
}
