package com.pelvolia.xdate.Fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.network.NetworkService;

import org.json.JSONObject;

public class CompleteFourFragment extends Fragment implements View.OnClickListener {
    private Unbinder unbinder;
    /**
     * Tapping this pops the navigation back stack without saving or sending anything.
     */
    @BindView(R.id.back)
    LinearLayout back;
    /**
     * The option views text1 to text8 stand for body values 1 to 8 in that order, both in
     * onCreateView's switch and in onClick.
     */
    @BindView(R.id.text1)
    FontTextView text1;
    @BindView(R.id.text2)
    FontTextView text2;
    @BindView(R.id.text3)
    FontTextView text3;
    @BindView(R.id.text4)
    FontTextView text4;
    @BindView(R.id.text5)
    FontTextView text5;
    @BindView(R.id.text6)
    FontTextView text6;
    @BindView(R.id.text7)
    FontTextView text7;
    @BindView(R.id.text8)
    FontTextView text8;
    private String[] texts;
    private int bodytype = -1;
    private Handler mHandler;
    private boolean isback = false;
    /**
     * Both fonts are loaded in onCreateView, once the fragment is attached and has a context.
     */
    private Typeface customFontnor;
    Typeface customFont;
    /**
     * Visible and playing only while the profile request is pending; both reply callbacks hide it
     * again.
     */
    @BindView(R.id.load)
    LottieAnimationView load;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_complete_four, container, false);
        // Binding must come before initView and the switch below, since it is what assigns every
        // @BindView field; the returned Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // Fonts are loaded before the switch below because choose applies customFont.
        customFontnor = FontCache.getTypeface("Folks-Normal.ttf", getContext());
        customFont = FontCache.getTypeface("Folks-Bold.ttf", getContext());
        initView();
        // Highlight the previously saved body type, if any
        switch (bodytype = PreferenceUtil.getIntPreference("body")) {
            case 1:
                choose(text1);
                break;
            case 2:
                choose(text2);
                break;
            case 3:
                choose(text3);
                break;
            case 4:
                choose(text4);
                break;
            case 5:
                choose(text5);
                break;
            case 6:
                choose(text6);
                break;
            case 7:
                choose(text7);
                break;
            case 8:
                choose(text8);
                break;
            // Any stored value outside 1 to 8 leaves every option in its layout's default style.
            default:
                break;
        }
        return view;
    }

    /**
     * Registers this fragment as the listener for back and all eight options, so every tap is
     * routed through onClick's switch on the view id.
     */
    private void initView() {

        back.setOnClickListener(this);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);
        text5.setOnClickListener(this);
        text6.setOnClickListener(this);
        text7.setOnClickListener(this);
        text8.setOnClickListener(this);

        mHandler = new Handler();
        // Only indices 0 to 7 are read, so the array needs at least eight entries or an
        // ArrayIndexOutOfBoundsException is thrown.
        texts = getResources().getStringArray(R.array.descrebles_list);
        text1.setText(texts[0]);
        text2.setText(texts[1]);
        text3.setText(texts[2]);
        text4.setText(texts[3]);
        text5.setText(texts[4]);
        text6.setText(texts[5]);
        text7.setText(texts[6]);
        text8.setText(texts[7]);
    }

    /**
     * The view passed in is only carried through to the success callback, which uses it to find
     * the NavController.
     */
    private void ToDo(View view)
    {
        load.setVisibility(View.VISIBLE);
        load.playAnimation();
        updateProfile(view);
    }

    private void updateProfile(View view) {
        // Each value is read from preferences at the moment of the call, so the request carries
        // the body value that onClick has just written.
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("nickname", PreferenceUtil.getSharedPreference("nickname"));
        requestParams.put("birthday", PreferenceUtil.getSharedPreference("birthday"));
        // Concatenating with "" sends gender as a string, for example 2 becomes "2".
        requestParams.put("gender", PreferenceUtil.getIntPreference("gender")+"");
        requestParams.put("labels", PreferenceUtil.getSharedPreference("labels"));

        // Optional fields: height, country, state and answers are sent only when non-empty, and
        // body and orientation only when greater than zero.
        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("height")))
            requestParams.put("height", PreferenceUtil.getSharedPreference("height"));
        if (PreferenceUtil.getIntPreference("body") > 0)
            requestParams.put("body", PreferenceUtil.getIntPreference("body"));
        if (PreferenceUtil.getIntPreference("orientation") > 0)
            requestParams.put("orientation", PreferenceUtil.getIntPreference("orientation"));
        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("country")))
            requestParams.put("country", PreferenceUtil.getSharedPreference("country"));
        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("state")))
            requestParams.put("state", PreferenceUtil.getSharedPreference("state"));
        // Unlike the other optional fields, city is always sent, as an empty string when nothing
        // is stored.
        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("city")))
            requestParams.put("city", PreferenceUtil.getSharedPreference("city"));
        else
            requestParams.put("city","");

        // Stored under the key "answerlist" but sent under the key "answers".
        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("answerlist")))
            requestParams.put("answers", PreferenceUtil.getSharedPreference("answerlist"));

        NetworkService.getInstance().submitRequest(getActivity(), "home/my_profile", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply can arrive after onDestroyView has set load to null, or while the
                // fragment has no view; returning here avoids a NullPointerException and a
                // navigation from a view that is gone.
                if (load == null || getView() == null) return;
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                Navigation.findNavController(view).navigate(R.id.action_complete_four_to_last);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // The toast comes before the null check, so it still shows after the view has been
                // destroyed.
                ToastUtil.showShort("upload profile failed");
                if (load == null) return;
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound views become null here, and a reply that arrives later then skips the load
        // view.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The selected style is a highlighted background, red text and the bold font.
     */
    private void choose(TextView textView) {
        textView.setBackgroundResource(R.drawable.layout_blockxr);
        textView.setTextColor(getResources().getColor(R.color.redFD3438));
        textView.setTypeface(customFont);
    }

    /**
     * The exact inverse of choose: plain background, black text and the normal font.
     */
    private void unSelect(TextView textView) {
        textView.setBackgroundResource(R.drawable.layout_blockx);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setTypeface(customFontnor);
    }

    /**
     * Example: tapping text3 stores 3, styles text3 as chosen and the other seven as plain, then
     * sends the profile with body=3, so every option tap submits at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Navigation.findNavController(v).popBackStack();
                break;
            case R.id.text1:

                PreferenceUtil.putIntPreference("body", 1);
                choose(text1);
                unSelect(text2);
                unSelect(text3);
                unSelect(text4);
                unSelect(text5);
                unSelect(text6);
                unSelect(text7);
                unSelect(text8);
                ToDo(text1);
                break;
            case R.id.text2:
                PreferenceUtil.putIntPreference("body", 2);
                unSelect(text1);
                choose(text2);
                unSelect(text3);
                unSelect(text4);
                unSelect(text5);
                unSelect(text6);
                unSelect(text7);
                unSelect(text8);
                ToDo(text2);
                break;
            case R.id.text3:
                PreferenceUtil.putIntPreference("body", 3);
                unSelect(text1);
                unSelect(text2);
                choose(text3);
                unSelect(text4);
                unSelect(text5);
                unSelect(text6);
                unSelect(text7);
                unSelect(text8);
                ToDo(text3);
                break;
            case R.id.text4:
                PreferenceUtil.putIntPreference("body", 4);
                unSelect(text1);
                unSelect(text2);
                unSelect(text3);
                choose(text4);
                unSelect(text5);
                unSelect(text6);
                unSelect(text7);
                unSelect(text8);
                ToDo(text4);
                break;
            case R.id.text5:
                PreferenceUtil.putIntPreference("body", 5);
                unSelect(text1);
                unSelect(text2);
                unSelect(text3);
                unSelect(text4);
                choose(text5);
                unSelect(text6);
                unSelect(text7);
                unSelect(text8);
                ToDo(text5);
                break;
            case R.id.text6:
                PreferenceUtil.putIntPreference("body", 6);
                unSelect(text1);
                unSelect(text2);
                unSelect(text3);
                unSelect(text4);
                unSelect(text5);
                choose(text6);
                unSelect(text7);
                unSelect(text8);
                ToDo(text6);
                break;
            case R.id.text7:
                PreferenceUtil.putIntPreference("body", 7);
                unSelect(text1);
                unSelect(text2);
                unSelect(text3);
                unSelect(text4);
                unSelect(text5);
                unSelect(text6);
                choose(text7);
                unSelect(text8);
                ToDo(text7);
                break;
            case R.id.text8:
                PreferenceUtil.putIntPreference("body", 8);
                unSelect(text1);
                unSelect(text2);
                unSelect(text3);
                unSelect(text4);
                unSelect(text5);
                unSelect(text6);
                unSelect(text7);
                choose(text8);
                ToDo(text8);
                break;
        }
    }
}
