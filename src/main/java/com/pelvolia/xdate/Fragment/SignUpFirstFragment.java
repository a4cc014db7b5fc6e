/*
 * Runs the first sign-up step: the user enters a country code and phone number, asks for a
 * security code, then submits that code to log in. onCreateView binds the views, wires the click,
 * focus and text listeners, and prefills the phone and country code saved under "auth_token".
 * onClick sends each tap to GetMsg, Login or the country picker. GetMsg and Login both post
 * through NetworkService and show the load animation until their callback hides it. The isok flag
 * and MyCountDownTimer share state: a successful send clears isok and starts a 60-second timer
 * whose finish sets it back. After a login that returns a user object, the reply is copied into
 * UserInfoHolder and preferences, and the user goes either to MainActivity or to the next sign-up
 * screen.
 */
package com.pelvolia.xdate.Fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.AreaSelectActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.CustomView.EditTextView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.DialogUtil;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.Manager.DeviceTokenManager;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.network.NetworkService;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Taps on the back, next, code-request and country views all arrive at the single onClick below.
 */
public class SignUpFirstFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and released in onDestroyView; unbind nulls every bound field, so no
     * view may be touched after onDestroyView.
     */
    private Unbinder unbinder;

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.next_button)
    FontTextView nextbutton;
    @BindView(R.id.code_get)
    FontTextView code_get;
    @BindView(R.id.code)
    EditTextView code;
    @BindView(R.id.phone_number)
    EditTextView phone_number;
    @BindView(R.id.number_country)
    FontTextView number_country;
    /**
     * small, big, small1 and big1 form two pairs whose visibility the focus listeners swap: focus
     * on the phone field shows small1 and big, and focus on the code field shows small and big1.
     */
    @BindView(R.id.small)
    View small;
    @BindView(R.id.big)
    View big;
    @BindView(R.id.small1)
    View small1;
    @BindView(R.id.big1)
    View big1;
    @BindView(R.id.load)
    LottieAnimationView load;

    /**
     * Created once per view with a 60000 ms span and a 1000 ms tick; only onFinish does anything,
     * so it works as a 60-second lock on resending.
     */
    private MyCountDownTimer myCountDownTime;
    /**
     * True while a new security code may be requested; GetMsg's success sets it false and
     * MyCountDownTimer.onFinish sets it true again.
     */
    private boolean isok = true;
    /**
     * Country code read from preferences without its "+"; onCreateView shows it with a "+" in
     * front.
     */
    private String lastcountrycode = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_first, container, false);

        unbinder = ButterKnife.bind(this, view);
        back.setOnClickListener(this);
        nextbutton.setOnClickListener(this);
        number_country.setOnClickListener(this);
        code_get.setOnClickListener(this);
        myCountDownTime = new MyCountDownTimer(60000, 1000);
        phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each listener acts only when its field gains focus; losing focus leaves the
                // indicators as the other field set them.
                if(hasFocus == true){
                    big1.setVisibility(View.GONE);
                    small.setVisibility(View.GONE);
                    small1.setVisibility(View.VISIBLE);
                    big.setVisibility(View.VISIBLE);
                }
            }
        });
        code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus == true){
                    big1.setVisibility(View.VISIBLE);
                    small.setVisibility(View.VISIBLE);
                    small1.setVisibility(View.GONE);
                    big.setVisibility(View.GONE);
                }
            }
        });

        // The text watcher is added only after these setText calls, so it does not fire for the
        // prefilled phone; the same bold styling and clickable state are therefore applied by hand
        // here.
        String phone = MyApplication.getSharedPreferenceUtils().getStringData("auth_token", "phone");
        lastcountrycode = MyApplication.getSharedPreferenceUtils().getStringData("auth_token", "country_code");
        if(!CommonUtil.empty(phone)) {
            phone_number.setText(phone);
            Typeface typeface = FontCache.getTypeface("Folks-Bold.ttf", getContext());
            phone_number.setTypeface(typeface);
            code_get.setTextColor(getActivity().getResources().getColor(R.color.c1A1919));
            code_get.setTypeface(typeface);
            code_get.setClickable(true);
        }
        if(!CommonUtil.empty(lastcountrycode)) {
            // MyApplication.curFragmentTag keeps the shown code with its "+" (a saved 44 becomes
            // "+44"), and onResume copies it back into number_country.
            number_country.setText("+" + lastcountrycode);
            MyApplication.curFragmentTag = "+" + lastcountrycode;
        }

        phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text makes code_get bold and clickable; clearing the field only
                // resets the phone font, so code_get stays clickable once it has been enabled.
                if (s.toString().length() > 0) {
                    Typeface typeface = FontCache.getTypeface("Folks-Bold.ttf", getContext());
                    phone_number.setTypeface(typeface);
                    code_get.setTextColor(getActivity().getResources().getColor(R.color.c1A1919));
                    code_get.setTypeface(typeface);
                    code_get.setClickable(true);
                } else {
                    Typeface typeface = FontCache.getTypeface("Folks-Normal.ttf", getContext());
                    phone_number.setTypeface(typeface);
                }
            }
        });

        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button's background follows whether any code is typed, but onClick
                // still checks for an empty code on its own.
                if (s.toString().length() > 0) {
                    Typeface typeface = FontCache.getTypeface("Folks-Bold.ttf", getContext());
                    code.setTypeface(typeface);
                    nextbutton.setBackgroundResource(R.drawable.layout_red_color);
                } else {
                    Typeface typeface = FontCache.getTypeface("Folks-Normal.ttf", getContext());
                    code.setTypeface(typeface);
                    nextbutton.setBackgroundResource(R.drawable.layout_border);
                }
            }
        });

        return view;
    }

    /**
     * The number passed in already starts with "+" and the country code, so libphonenumber reads
     * the country from that prefix rather than from the second argument; for example "+44" and
     * "7911123456" become "+447911123456". A parse error is printed and reported as invalid.
     */
    public static boolean isPhoneNumberValid(String phoneNumber, String countryCode)
    {
        System.out.println("isPhoneNumberValid: "+phoneNumber+"/"+countryCode);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try
        {
            return phoneUtil.isValidNumber(phoneUtil.parse(phoneNumber, countryCode));
        }
        catch (NumberParseException e)
        {
            System.err.println("isPhoneNumberValid NumberParseException was thrown: " + e.toString());
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views so that no field keeps the destroyed view hierarchy.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, including when AreaSelectActivity closes, so the
        // country view shows whatever MyApplication.curFragmentTag holds at that moment.
        number_country.setText(MyApplication.curFragmentTag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.code_get:
                // Accepts either a number that libphonenumber judges valid for the shown "+code",
                // or any entry that is exactly seven characters long after trimming.
                if(isPhoneNumberValid(number_country.getText().toString().trim() + phone_number.getText().toString().trim(), number_country.getText().toString().trim())
                        || phone_number.getText().toString().trim().length() == 7
                ){
                    // A request goes out only while isok is true; during the 60 seconds after a
                    // successful send the dialog is shown instead, and its callback does nothing.
                    if(isok) {
                        load.setVisibility(View.VISIBLE);
                        load.playAnimation();
                        GetMsg();
                    }
                    else{
                        DialogUtil.Show(getActivity(), new DialogUtil.TypeCallback() {
                            @Override
                            public void noticeType(int type) {

                            }
                        });
                    }
                }
                else{
                    ToastUtil.showShort("phone number is invalid！");
                }
                break;
            case R.id.next_button:
                // Login runs only for a non-empty trimmed code; the loader started here is hidden
                // by Login's success or failure callback.
                if(!CommonUtil.empty(code.getText().toString().trim())) {
                    load.setVisibility(View.VISIBLE);
                    load.playAnimation();
                    Login(v);
                } else {
                    ToastUtil.showShort("Security Code is Null !");
                }
                break;
            case R.id.number_country:
                // When this activity returns, onResume refreshes number_country from
                // MyApplication.curFragmentTag.
                Intent intent = new Intent();
                intent.setClass(getActivity(), AreaSelectActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Posts the phone, the country code and the security code to "home/phone_code"; view is used
     * only to find the NavController for the move to the second sign-up screen.
     */
    private void Login(View view){
        RequestParams params = new RequestParams();
        params.put("phone", phone_number.getText().toString().trim());
        // substring(1) drops the leading "+", so "+44" is sent as "44".
        params.put("country_code", number_country.getText().toString().substring(1));
        params.put("verification_code", code.getText().toString().trim());
        NetworkService.getInstance().submitRequest(getActivity(), "home/phone_code", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(final JSONObject obj) {
                // the response carries the session token, so its body is not logged
                Log.d("SUCCESS", "login response received");
                load.pauseAnimation();
                load.setVisibility(View.GONE);
                String token = obj.optString("token");
                // A reply without a token only hides the loader. A reply with a token but no user
                // object skips the profile work and runs only the session, authentication and
                // device-token calls at the end.
                if (!CommonUtil.empty(token)) {
                    JSONObject user = obj.optJSONObject("user");
                    if (!CommonUtil.empty(user)) {
                        int vip_status = user.optInt("vip_status");
                        PreferenceUtil.putIntPreference("vip_status", vip_status);
                        // The Profile is built and stored in UserInfoHolder before any of the
                        // preference writes below.
                        saveUserProfile(user, vip_status);
                        UserInfoHolder.getInstance().getBadge().initData(user.optJSONObject("badge"));

                        String nickname = user.optString("nickname");
                        String user_id = user.optString("user_id");
                        String im = user.optString("im");
                        String user_gender = user.optString("gender");
                        String birthday = user.optString("birthday");
                        String labels = user.optString("labels");
                        String answers = user.optString("answers");
                        String height = user.optString("height");
                        int voice_time = user.optInt("voice_time");
                        int orientation = user.optInt("orientation");
                        int body = user.optInt("body");
                        String voice_intro = user.optString("voice_intro");
                        String avatar = user.optString("avatar");
                        String album = user.optString("album");

                        PreferenceUtil.putSharedPreference("avatar", avatar);

                        JSONObject country = user.optJSONObject("country");
                        JSONObject state = user.optJSONObject("state");
                        JSONObject city = user.optJSONObject("city");
                        // When country is present, the state and city names are optional and
                        // stored as "" when absent.
                        if (!CommonUtil.empty(country)) {
                            String countryname = country.optString("name");
                            String statename = !CommonUtil.empty(state) ? state.optString("name") : "";
                            if (!CommonUtil.empty(city)) {
                                String cityname = city.optString("name");
                                PreferenceUtil.putSharedPreference("cityname", cityname);
                            } else PreferenceUtil.putSharedPreference("cityname", "");
                            PreferenceUtil.putSharedPreference("countryname", countryname);
                            PreferenceUtil.putSharedPreference("statename", statename);
                        }
                        // The photo list is rebuilt from avatar and album only when no photos are
                        // stored yet, so an existing list is kept.
                        if(PreferenceUtil.getPhotoList("photos").size() == 0)
                            getList(avatar, album);
                        PreferenceUtil.putSharedPreference("voice_intro", voice_intro);
                        PreferenceUtil.putIntPreference("voice_time", voice_time);
                        PreferenceUtil.putSharedPreference("user_id", user_id);
                        PreferenceUtil.putSharedPreference("im", im);
                        PreferenceUtil.putSharedPreference("height", height);
                        PreferenceUtil.putIntPreference("orientation", orientation);
                        PreferenceUtil.putIntPreference("body", body);
                        // Gender is stored as an int here, while the string read of the same field
                        // (user_gender) is what the routing check below tests.
                        PreferenceUtil.putIntPreference("gender", user.optInt("gender"));
                        PreferenceUtil.putSharedPreference("birthday", birthday);
                        if (!CommonUtil.empty(nickname)) {
                            PreferenceUtil.putSharedPreference("nickname", nickname);
                        } else PreferenceUtil.putSharedPreference("nickname", "");
                        if (!CommonUtil.empty(labels)) {
                            // Drops the first and last characters, so "[1,2]" is stored as "1,2".
                            PreferenceUtil.putSharedPreference("labels", labels.substring(1, labels.length() - 1));
                        } else PreferenceUtil.putSharedPreference("labels", "");
                        if (!CommonUtil.empty(answers)) {
                            PreferenceUtil.putSharedPreference("answers", answers);
                        } else PreferenceUtil.putSharedPreference("answers", "");

                        String phone_ = user.optString("phone");
                        String code_ = user.optString("country_code");
                        PreferenceUtil.putSharedPreference("phone", phone_);
                        PreferenceUtil.putSharedPreference("country_code", code_);
                        // The phone and country code passed here come from the server reply, not
                        // from the typed fields.
                        MyApplication.getAuthenManager().saveAuthToken(phone_, code_);
                        // Goes to MainActivity only when nickname, gender, birthday and the
                        // unstripped labels string are all non-empty; otherwise the second sign-up
                        // screen collects the rest.
                        if (!CommonUtil.empty(nickname)
                                && !CommonUtil.empty(user_gender)
                                && !CommonUtil.empty(birthday)
                                && !CommonUtil.empty(labels)
                                ){
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        } else {
                            Navigation.findNavController(view).navigate(R.id.action_signUp_first_to_second);
                        }

                    }
                    // These calls run after the routing call, for every reply that carries a
                    // token, whether or not it has a user object.
                    SessionManager.setSessionId(token);
                    MyApplication.getAuthenManager().onAuthenticated();
                    DeviceTokenManager.sendToken(getActivity());
                    ProfileHelper.loadData();
                }

            }

            @Override
            public void onFail(JSONObject obj) {
                // Shows the error from the reply and hides the loader so the user can try again.
                UiViewHelper.showErrorMessage("Login", R.string.login_fail, obj);
                load.pauseAnimation();
                load.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Splits on every comma; getList uses it to break the album string into entries.
     */
    private String[] todo(String s) {
        return s.split(",");
    }

    /**
     * Builds the stored photo list with the avatar at index 0 (or "" when there is none), followed
     * by the album entries.
     */
    private void getList(String avatar, String album){
        List<String> list = new LinkedList<>();
        if(!CommonUtil.empty(avatar)) list.add(avatar);
        else list.add("");
        // The length check skips an empty array "[]".
        if(!CommonUtil.empty(album) && album.length() > 2) {
            // Trace: ["a.jpg","b.jpg"] loses its brackets, splits into "a.jpg" and "b.jpg" still
            // in quotes, and each entry then loses its quotes; with an empty avatar this stores
            // ["", a.jpg, b.jpg].
            album = album.substring(1, album.length() - 1);
            String[] ss = todo(album);
            for (int i = 0; i < ss.length; i++) {
                list.add(ss[i].substring(1, ss[i].length() - 1));
            }
        }
        PreferenceUtil.putListSharedPreference("photos", list);
    }

    /**
     * Copies the user fields into a new Profile through ProfileHelper, then overrides its VIP
     * status with the value passed in.
     */
    private void saveUserProfile(JSONObject obj, int vip_status) {
        if (!CommonUtil.empty(obj)) {
            Profile profile = new Profile();
            ProfileHelper.initProfile(profile, obj);
            profile.setVipStatus(vip_status);
            UserInfoHolder.getInstance().saveProfile(profile);
        }
    }

    /**
     * Asks for a security code for the typed phone and country code and, unlike Login, sends no
     * verification_code. On success it clears isok and starts the 60-second timer before hiding
     * the loader.
     */
    private void GetMsg(){
        RequestParams params = new RequestParams();
        params.put("phone", phone_number.getText().toString().trim());
        params.put("country_code", number_country.getText().toString().substring(1));
        NetworkService.getInstance().submitRequest(getActivity(), "home/phone_code", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(final JSONObject obj) {
                isok = false;
                myCountDownTime.start();
                load.pauseAnimation();
                load.setVisibility(View.GONE);
                ToastUtil.showShort("Security code send successful!");
            }

            @Override
            public void onFail(JSONObject obj) {
                // isok is left as it was on failure, so the user can ask again at once.
                UiViewHelper.showErrorMessage("GetMsg", R.string.msg_fail, obj);
                load.pauseAnimation();
                load.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * An inner class, so that onFinish can reset the fragment's isok.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            //当倒计时时间走完自动执行此方法
            isok = true;
        }

    }
}
