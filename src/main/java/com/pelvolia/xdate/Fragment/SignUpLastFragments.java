/*
 * Final sign-up step: shows a grid of interest tags, lets the user check up to four and needs four
 * before going on. onCreateView loads two fonts, reads the stored profile, nickname and gender,
 * then initLabelsView builds the tag list from a gender-specific array or restores it from the
 * "ProfileDate" preference. Each tap toggles a tag, writes the whole list back to "ProfileDate"
 * and recolours the next button. Next joins the checked ids into the "labels" preference, shows a
 * loading animation and posts the collected sign-up fields to "home/my_profile". On success the
 * profile is updated and saved, and MainActivity is started in a cleared task.
 */
package com.pelvolia.xdate.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.Entity.GridViewInfo;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.network.NetworkService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SignUpLastFragments extends Fragment implements View.OnClickListener {
    private Unbinder unbinder;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.grid_view)
    GridView gridView; // 声明GridView


    private String[] hobbies;
    private int[] id;
    private List<GridViewInfo> mData = new ArrayList<>();
    private String TAG = SignUpLastFragments.class.getSimpleName();
    @BindView(R.id.next_button)
    FontTextView nextbutton;
    @BindView(R.id.name)
    FontTextView name;

    /**
     * Holds the "gender" preference; only the value 2 selects the female tag list, and any other
     * value selects the male one.
     */
    private int ismale= 0;
    private GridViewAdapter adapter;
    private Profile profileEdit;
    /**
     * Number of checked tags: counted from the stored list in initLabelsView, then raised or
     * lowered by each tap.
     */
    private int  choosenum = 0;

    /**
     * These fields are set in onCreateView, once the fragment is attached and getContext() is
     * available.
     */
    private Typeface customFontnor;
    private Typeface customFont;
    @BindView(R.id.load)
    LottieAnimationView load;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_lasts, container, false);
        unbinder = ButterKnife.bind(this, view);
        customFontnor = FontCache.getTypeface("Folks-Normal.ttf", getContext());
        customFont = FontCache.getTypeface("Folks-Bold.ttf", getContext());
        back.setOnClickListener(this);
        nextbutton.setOnClickListener(this);
        // profileEdit is the object saved on success, and height, body type and relationship
        // status are read from it for the request.
        profileEdit = UserInfoHolder.getInstance().getProfile().clone();
        String Nname = PreferenceUtil.getSharedPreference("nickname");
        // The nickname comes from the preference an earlier step wrote.
        name.setText("Hey,"+Nname);
        ismale = PreferenceUtil.getIntPreference("gender");
        initLabelsView();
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

    private void initLabelsView() {

        // The female ids are 1 to 16, 18 and 19, and the male ids 101 to 116, 118 and 119, each 18
        // long; id[i] is read for every hobby, so an array with more than 18 names would run past
        // id.
        if (ismale==2){

            hobbies = getResources().getStringArray(R.array.hobby_listfemale);
            id = new int []{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,18,19};

        }else{
            hobbies = getResources().getStringArray(R.array.hobby_listmale);
            id = new int []{101,102,103,104,105,106,107,108,109,110,111,112,113,114,115,116,118,119};

        }

        // With nothing stored, a fresh unchecked list is built and saved. Otherwise the stored
        // entries, with their names, ids and checked flags, are reused and the string arrays are
        // not read.
        if (PreferenceUtil.getListSharedPreference("ProfileDate").size()==0){
            for (int i = 0; i < hobbies.length; i++) {
                mData.add(new GridViewInfo(id[i],0, hobbies[i], false));
            }
            PreferenceUtil.putListSharedPreference("ProfileDate",mData);
        }else{
            mData.addAll(PreferenceUtil.getListSharedPreference("ProfileDate"));
        }

        // Counts the checked entries in the stored list; the preference is read again on each
        // pass.
        for (int i=0;i<PreferenceUtil.getListSharedPreference("ProfileDate").size();i++){
            if (((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).isChecked() ==true){
                choosenum++;
            }
        }

        // Only exactly four restored tags turn the button red here; otherwise it keeps the
        // layout's own background.
        if (choosenum ==4){
            nextbutton.setBackgroundResource(R.drawable.layout_red_color);
        }
        adapter = new GridViewAdapter(getActivity(), mData);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // An unchecked tag is checked only while fewer than four are chosen; at four a
                // toast is shown and nothing changes. Each change rewrites the whole list to
                // "ProfileDate", so leaving and returning restores the choices. For example, with
                // three chosen a tap makes four and the button turns red.
                if (mData.get(position).isChecked() == false){
                    if (choosenum<4){
                        choosenum++;
                        mData.get(position).setChecked(true);
                        PreferenceUtil.putListSharedPreference("ProfileDate",mData);

                    }else {
                        ToastUtil.showShort("Most add four tags !");
                    }

                }else{
                    choosenum--;
                    mData.get(position).setChecked(false);
                    PreferenceUtil.putListSharedPreference("ProfileDate",mData);
                }
                if (choosenum<4){
                    nextbutton.setBackgroundResource(R.drawable.layout_border_gray10);
                }else {
                    nextbutton.setBackgroundResource(R.drawable.layout_red_color);
                }
                // The adapter holds this same mData list, so redrawing picks up the new checked
                // flags.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The two flags start MainActivity in a new task and clear the existing one, so the sign-up
     * screens cannot be returned to with back.
     */
    private void toHomePage() {
        ((BaseActivity)getActivity()).startNextActivity(getActivity(), MainActivity.class, 7,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                NavController navController2 = Navigation.findNavController(v);
                navController2.popBackStack();
                break;
            case R.id.next_button:
                // labels() has to run first because updateProfile reads the "labels" preference it
                // writes.
                if (choosenum>=4){
                    labels();
                    load.setVisibility(View.VISIBLE);
                    load.playAnimation();
                    updateProfile();

                }else {
                    ToastUtil.showShort("Please add four tags !");

                }
                break;
        }
    }

    /**
     * Joins the ids of checked stored entries with commas and drops the trailing one, so ids 3, 7,
     * 12 and 19 give "3,7,12,19". It is reached only with at least four checked, so the buffer is
     * never empty when substring runs.
     */
    private void labels() {
        StringBuffer buffer = new StringBuffer();
        for (int i=0;i<PreferenceUtil.getListSharedPreference("ProfileDate").size();i++){
            if (((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).isChecked()==true){
                buffer.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).getId()+",");
            }
        }
      PreferenceUtil.putSharedPreference("labels",buffer.toString().substring(0,buffer.toString().length()-1));
    }

    /**
     * Sends the session token and the answers of earlier steps. Height, body and relationship
     * status are added only when above 0, and country and state only when not empty.
     */
    private void updateProfile() {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());

        params.put("nickname", PreferenceUtil.getSharedPreference("nickname"));
        params.put("birthday", PreferenceUtil.getSharedPreference("birthday"));
        params.put("gender", PreferenceUtil.getIntPreference("gender")+"");
        params.put("labels", PreferenceUtil.getSharedPreference("labels"));
        if (profileEdit.getHeight() >0){
            params.put("height", profileEdit.getHeight());
        }
        if (profileEdit.getBodyType()>0){
            params.put("body", profileEdit.getBodyType());
        }
        if (profileEdit.getRelationship()>0){
            params.put("relationship_status", profileEdit.getRelationship());
        }

        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("country"))){
            params.put("country", PreferenceUtil.getSharedPreference("country"));
        }
        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("state"))){
            params.put("state", PreferenceUtil.getSharedPreference("state"));
        }
        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("city"))){
            // City is always sent, as an empty string when none is stored.
            params.put("city", PreferenceUtil.getSharedPreference("city"));
        }else{
            params.put("city", "");
        }
        NetworkService.getInstance().submitRequest(getActivity(), "home/my_profile", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject response) {
                // load is nulled by unbind when the view is destroyed, and the response can arrive
                // after that.
                if (load != null) {
                    load.setVisibility(View.GONE);
                    load.pauseAnimation();
                }
                // The earlier steps' answers live in preferences; the saved profile takes them too.
                profileEdit.setNickname(PreferenceUtil.getSharedPreference("nickname"));
                profileEdit.setGender(PreferenceUtil.getIntPreference("gender"));
                profileEdit.setBirthday(PreferenceUtil.getSharedPreference("birthday"));
                // Labels are stored on the profile wrapped in brackets, for example "[3,7,12,19]".
                profileEdit.setLabels("[" + PreferenceUtil.getSharedPreference("labels") + "]");
                UserInfoHolder.getInstance().saveProfile(profileEdit);
                toHomePage();
            }

            @Override
            public void onFail(JSONObject response) {

                // On failure the screen stays and the animation is hidden, so next can be pressed
                // again.
                UiViewHelper.showErrorMessage("Update profile", "Update profile info failed", response);
                Log.e(TAG, "Update profile info failed" + response);
                if (load != null) {
                    load.setVisibility(View.GONE);
                    load.pauseAnimation();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    // 定义GridView的适配器
    public class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<GridViewInfo> mData = new ArrayList<>();

        /**
         * The list is kept by reference, replacing the empty one from the field initializer, so
         * toggles made in onItemClick show after notifyDataSetChanged.
         */
        public GridViewAdapter(Context context, List<GridViewInfo> data) {
            this.mContext = context;
            this.mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int i) {
            return mData.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycled cells reuse their ViewHolder through the view tag. Text, background, colour and
         * font are set again on every call from the checked flag, so a reused cell never keeps the
         * previous item's look.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The cell is inflated with no parent, so it is not attached to the grid here; the
                // GridView adds it itself.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.profile_item, null);

                holder.mTextView = (FontTextView) convertView.findViewById(R.id.button);

                convertView.setTag(holder); // 绑定ViewHolder对象
            } else {
                holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
            }
            holder.mTextView.setText(mData.get(position).getName());
            if (mData.get(position).isChecked()) {
                holder.mTextView.setBackgroundResource(R.drawable.layout_blockxr);
                holder.mTextView.setTextColor(getResources().getColor(R.color.redFD3438));
                holder.mTextView.setTypeface(customFont);

            }else{
                holder.mTextView.setBackgroundResource(R.drawable.layout_blockx);
                holder.mTextView.setTextColor(getResources().getColor(R.color.black));
                holder.mTextView.setTypeface(customFontnor);


            }
            return convertView;
        }

        class ViewHolder {
            private FontTextView mTextView;

        }

    }
}
