/*
 * Runs a screen where the user enters a phone number and country code, asks the server to send a
 * security code, and then submits that code to update the account's phone number. GetMsg and
 * UpdatePhoneNumber both post to "home/phone_code" with the session token. A successful code
 * request clears isok and starts a 60-second MyCountDownTimer, which sets isok back to true when
 * it finishes. Until then, further code requests only show a dialog. A successful update stores
 * the returned user fields, phone and country code in preferences and the auth manager, then
 * closes the screen.
 */
package com.pelvolia.xdate.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.EditTextView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.DialogUtil;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.network.NetworkService;

import org.json.JSONObject;

public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    /**
     * number_country holds the country code text, which is read both for validation and as the
     * country_code request field.
     */
    private FontTextView nextbutton, code_get, title, number_country;
    private EditTextView phone_number, code;
    private LottieAnimationView load;
    private View small, small1, big, big1;
    /**
     * The timer counts 60000 ms in 1000 ms ticks, but only onFinish acts; it is the lockout that
     * follows a successful code request.
     */
    private MyCountDownTimer myCountDownTime;
    /**
     * Gates code requests: true allows GetMsg, false (set after a code is sent) shows a dialog
     * instead until the timer finishes.
     */
    private boolean isok = true;


    private final String TAG = "ResetPassword";

    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_reset);

        initView();
    }

    private void initView() {

        back = findViewById(R.id.back);
        code_get = findViewById(R.id.code_get);
        code = findViewById(R.id.code);
        phone_number = findViewById(R.id.phone_number);
        title = findViewById(R.id.title);
        load = findViewById(R.id.load);
        number_country = findViewById(R.id.number_country);
        small = findViewById(R.id.small);
        big = findViewById(R.id.big);
        small1 = findViewById(R.id.small1);
        big1 = findViewById(R.id.big1);
        nextbutton = findViewById(R.id.next_button);

        title.setText("Phone Number");
        nextbutton.setOnClickListener(this);
        back.setOnClickListener(this);
        number_country.setOnClickListener(this);
        code_get.setOnClickListener(this);

        // Built once here; each successful GetMsg calls start on this same instance.
        myCountDownTime = new MyCountDownTimer(60000, 1000);

        // Focus on the phone field shows small1 and big and hides the other two; the code field's
        // listener below shows the opposite pair. The views stay as they are when focus is lost.
        phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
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
                if (hasFocus == true) {
                    big1.setVisibility(View.VISIBLE);
                    small.setVisibility(View.VISIBLE);
                    small1.setVisibility(View.GONE);
                    big.setVisibility(View.GONE);
                }
            }
        });

        phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty phone switches to the bold font and makes code_get clickable.
                // Emptying the field again only restores the normal font, so code_get keeps its
                // color and clickability.
                if (s.toString().length() > 0) {
                    Typeface type = FontCache.getTypeface("Folks-Bold.ttf", PhoneNumberActivity.this);
                    phone_number.setTypeface(type);
                    code_get.setTextColor(getResources().getColor(R.color.c1A1919));
                    code_get.setTypeface(type);
                    code_get.setClickable(true);
                } else {
                    Typeface type = FontCache.getTypeface("Folks-Normal.ttf", PhoneNumberActivity.this);
                    phone_number.setTypeface(type);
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
                // The next button's background follows whether the code field has text:
                // layout_red_color when it does, layout_border when it is empty.
                if (s.toString().length() > 0) {
                    Typeface type = FontCache.getTypeface("Folks-Bold.ttf", PhoneNumberActivity.this);
                    code.setTypeface(type);
                    nextbutton.setBackgroundResource(R.drawable.layout_red_color);
                } else {
                    Typeface type = FontCache.getTypeface("Folks-Normal.ttf", PhoneNumberActivity.this);
                    code.setTypeface(type);
                    nextbutton.setBackgroundResource(R.drawable.layout_border);

                }
            }
        });

    }

    /**
     * Parses phoneNumber with countryCode as the default region, then asks libphonenumber whether
     * the result is a valid number. A NumberParseException is logged and yields false, so any
     * unparsable input counts as invalid.
     */
    public static boolean isPhoneNumberValid(String phoneNumber, String countryCode) {
        System.out.println("isPhoneNumberValid: " + phoneNumber + "/" + countryCode);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        boolean isValid = false;
        try {
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber, countryCode);
            isValid = phoneUtil.isValidNumber(numberProto);
        } catch (NumberParseException e) {
            System.err.println("isPhoneNumberValid NumberParseException was thrown: " + e.toString());
        }
        return isValid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the shared value on every resume refreshes the country text after the area
        // picker started from onClick returns.
        number_country.setText(MyApplication.curFragmentTag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.code_get:
                // The number is checked as the country text followed by the digits, with the same
                // text as the region. Any 7-character phone entry also passes, whatever the
                // validator says.
                if ((isPhoneNumberValid(number_country.getText().toString().trim() + phone_number.getText().toString().trim(), number_country.getText().toString().trim()))
                        || phone_number.getText().toString().trim().length() == 7
                ) {
                    // isok is true before the first request and again once the 60-second timer has
                    // finished.
                    if (isok == true) {
                        load.setVisibility(View.VISIBLE);
                        load.playAnimation();
                        GetMsg();
                    } else {
                        // While the lockout is active, a dialog with an empty callback is shown
                        // and no request is sent.
                        DialogUtil.Show(this, new DialogUtil.TypeCallback() {
                            @Override
                            public void noticeType(int voiceType) {

                            }
                        });
                    }
                } else {

                    ToastUtil.showShort("phone number is invalid！");
                }
                break;
            case R.id.next_button:
                // Only the code field is checked here; the phone and country values are read again
                // inside UpdatePhoneNumber.
                if (!CommonUtil.empty(code.getText().toString().trim())) {
                    load.setVisibility(View.VISIBLE);
                    load.playAnimation();
                    UpdatePhoneNumber();
                } else {
                    ToastUtil.showShort("Security Code is Null !");
                }

                break;
            case R.id.number_country:
                // The area picker is started without a result callback; the new country text is
                // picked up in onResume.
                Intent intent = new Intent();
                intent.setClass(PhoneNumberActivity.this, AreaSelectActivity.class);
                startActivity(intent);
                break;
        }
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reopens code requests once the 60 seconds started in GetMsg have run out.
            isok = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Sends the same fields as GetMsg plus verification_code to the same endpoint. The loading
     * animation started in onClick is stopped on success and on failure.
     */
    private void UpdatePhoneNumber() {
        RequestParams params = new RequestParams();

        params.put("token", SessionManager.getSessionId());
        params.put("phone", phone_number.getText().toString().trim());
        params.put("country_code", number_country.getText().toString().trim());
        params.put("update_phone", "1");
        params.put("verification_code", code.getText().toString().trim());

        NetworkService.getInstance().submitRequest(this, "home/phone_code", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.d("SUCCESS", response.toString());

                JSONObject userObject = response.optJSONObject("user");

                // user_id and im are stored only when the response carries a non-empty user
                // object. The phone and country code below are stored either way.
                if (!CommonUtil.empty(userObject)) {
                    String user_id = userObject.optString("user_id");
                    String im = userObject.optString("im");
                    PreferenceUtil.putSharedPreference("user_id", user_id);
                    PreferenceUtil.putSharedPreference("im", im);
                }
                PreferenceUtil.putSharedPreference("phone", phone_number.getText().toString().trim());
                // substring(1) drops the first character of the country text, so a display such as
                // "+44" is stored as "44". If the text were empty, this would throw.
                PreferenceUtil.putSharedPreference("country_code", number_country.getText().toString().trim().substring(1));
                // The auth token is saved from the same trimmed phone and the shortened country
                // code written to preferences just above.
                MyApplication.getAuthenManager().saveAuthToken(phone_number.getText().toString().trim(), number_country.getText().toString().trim().substring(1));
                load.pauseAnimation();
                load.setVisibility(View.GONE);
                // The screen closes only on success. On failure it stays open so the user can
                // retry.
                finish();

            }

            @Override
            public void onFail(JSONObject response) {
                showErrorMessage("Update_phone", "update_failed", response);
                load.pauseAnimation();
                load.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Requests a security code for the entered phone and country. Unlike UpdatePhoneNumber, it
     * sends no verification_code.
     */
    private void GetMsg() {
        RequestParams params = new RequestParams();

        params.put("token", SessionManager.getSessionId());
        params.put("phone", phone_number.getText().toString().trim());
        params.put("country_code", number_country.getText().toString().trim());
        params.put("update_phone", "1");

        NetworkService.getInstance().submitRequest(this, "home/phone_code", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                // The lockout begins only after the server accepts the request. A failed request
                // leaves isok true so the user can try again at once.
                isok = false;
                myCountDownTime.start();
                load.pauseAnimation();
                load.setVisibility(View.GONE);
                ToastUtil.showShort("Security code send successful!");

            }

            @Override
            public void onFail(JSONObject response) {
                showErrorMessage("GetMsg", R.string.msg_fail, response);
                load.pauseAnimation();
                load.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; the video message is then sent only when
        // MyApplication.uid is non-empty.
        super.onBackPressed();

        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
