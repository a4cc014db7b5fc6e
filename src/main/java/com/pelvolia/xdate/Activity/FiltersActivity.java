/*
 * Lets the user edit search filters (age range, height range, distance, location, and up to four
 * interest tags) and saves each change to shared preferences as it is made. onCreate takes the
 * profile and the search_preference filter from UserInfoHolder through clone(), then applies saved
 * preference values to them. It then seeds the sliders and texts and builds the tag grid through
 * initLabelsView. Slider listeners, the location picker and grid taps write straight into
 * newFilter, profileEdit and preferences. Tags live both in mData and in the FilterDate preference
 * list. Search folds the checked tag ids into FilterLable before closing, and Reset clears the
 * stored values and rebuilds the grid.
 */
package com.pelvolia.xdate.Activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.DoubleSeekBar;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.PopupMenuFactory;
import com.pelvolia.xdate.Entity.GridViewInfo;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.Entity.SearchFilter;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.callback.UserInfoHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back, reset, search and location views, and as the change
 * listener for the distance slider.
 */
public class FiltersActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private LinearLayout back;
    private LinearLayout search_filter_location;
    private FontTextView title;
    private FontTextView right;
    private LottieAnimationView vip;

    private FontTextView search;
    private FontTextView address;
    private FontTextView distance_text;
    private FontTextView hight_text;
    private FontTextView age_range_text;
    private GridView gridView;
    private AppCompatSeekBar distance_seekbar;
    private DoubleSeekBar age_seekbar;
    private DoubleSeekBar hight_seekbar;
    /**
     * Only its country, district and city are changed on this screen: set by the location picker
     * and cleared by Reset.
     */
    private Profile profileEdit;
    /**
     * Height ends and distance as read from preferences in onCreate; they only seed the filter and
     * sliders, since the slider callbacks use their own parameters.
     */
    private int min;
    private int max;
    private int distance;

    /**
     * Working filter that every slider writes into; Reset calls its clear().
     */
    private SearchFilter newFilter;
    private GridViewAdapter adapter;
    /**
     * The adapter is given this same list, so checking an item here and calling
     * notifyDataSetChanged redraws it.
     */
    private List<GridViewInfo> mData = new ArrayList<>();
    private String[] hobbies;
    /**
     * Parallel to hobbies: id[i] is the id of hobbies[i], and initLabelsView picks both arrays
     * together.
     */
    private int[] id;
    private String filterType;
    private int ismale = 0;
    private String heightrange;
    private String agerange;
    /**
     * Comma-joined ids of the checked tags, as saved under FilterLable; lables holds it split.
     */
    private String lable;
    private int oration;
    /**
     * Number of checked tags, kept at four or fewer by the grid tap handler.
     */
    private int choosenum = 0;
    private String[] lables;
    private String cityname;
    private String statename;
    private String countryname;
    /**
     * Normal face for unchecked tags and bold face for checked ones, applied by the adapter.
     */
    private Typeface customFontnor = FontCache.getTypeface("Folks-Normal.ttf", this);
    private Typeface customFont = FontCache.getTypeface("Folks-Bold.ttf", this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        this.setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        back = findViewById(R.id.back);
        search_filter_location = findViewById(R.id.search_filter_location);
        title = findViewById(R.id.title);
        right = findViewById(R.id.right);
        vip = findViewById(R.id.vip);
        search = findViewById(R.id.search);
        address = findViewById(R.id.address);
        distance_text = findViewById(R.id.search_filter_distance_text);
        hight_text = findViewById(R.id.search_filter_hight_text);
        age_range_text = findViewById(R.id.search_filter_age_range_text);
        gridView = findViewById(R.id.grid_view);

        distance_seekbar = findViewById(R.id.search_filter_distance_seekbar);
        age_seekbar = findViewById(R.id.search_filter_age_seekbar);
        hight_seekbar = findViewById(R.id.search_filter_hight_seekbar);

        right.setVisibility(View.VISIBLE);
        title.setText("Filters");
        right.setText("Reset");

        back.setOnClickListener(this);
        right.setOnClickListener(this);
        search.setOnClickListener(this);
        search_filter_location.setOnClickListener(this);
        distance_seekbar.setOnSeekBarChangeListener(this);


        filterType = "search_preference";
        // All edits on this screen go to the objects returned by these clone() calls.
        profileEdit = UserInfoHolder.getInstance().getProfile().clone();
        newFilter = UserInfoHolder.getInstance().getSearchFilter(filterType).clone();
        lable = PreferenceUtil.getSharedPreference("FilterLable");
        // When lable is empty, initLabelsView takes the branch that never reads lables.
        lables = todo(lable);
        ismale = PreferenceUtil.getIntPreference("gender");
        oration = PreferenceUtil.getIntPreference("orientation");

        cityname = PreferenceUtil.getSharedPreference("citynamef");
        statename = PreferenceUtil.getSharedPreference("statefname");
        countryname = PreferenceUtil.getSharedPreference("countrynamef");
        heightrange = PreferenceUtil.getSharedPreference("heightrange");
        agerange = PreferenceUtil.getSharedPreference("agerange");
        max = PreferenceUtil.getIntPreference("maxheight");
        min = PreferenceUtil.getIntPreference("minheight");
        distance = PreferenceUtil.getIntPreference("distance");

        // Prefers the city, then falls back to the state, each joined with the country: city A and
        // country B give "A,B". With neither, the address keeps its layout text.
        if (!CommonUtil.empty(cityname)) {
            address.setText(cityname + "," + countryname);
        } else {
            if (!CommonUtil.empty(statename)) {
                address.setText(statename + "," + countryname);
            }
        }
        vip.playAnimation();
        // agerange is stored as "min,max". For example, "25,40" sets min age 25 and max age 40
        // before the slider is seeded, and AgeRange then draws "25-40" and writes the pair back.
        if (!CommonUtil.empty(agerange)) {
            newFilter.setMinAge(Integer.parseInt(agerange.split(",")[0]));
            newFilter.setMaxAge(Integer.parseInt(agerange.split(",")[1]));
            AgeRange();
        }
        age_seekbar.setStartingMinMax(newFilter.getMinAge(), newFilter.getMaxAge());
        // Each age thumb move updates one end of the filter and re-saves both ends through
        // AgeRange.
        age_seekbar.setRangeSliderListener(new DoubleSeekBar.RangeSliderListener() {
            @Override public void onMaxChanged(int max) {
                newFilter.setMaxAge(max);
                AgeRange();
            }

            @Override public void onMinChanged(int min) {
                newFilter.setMinAge(min);
                AgeRange();
            }
        });

        // A zero stored height end means unset, so that end keeps the filter's own value.
        if (min != 0) newFilter.setMinHight(min);
        if (max != 0) newFilter.setMaxHight(max);
        hight_seekbar.setStartingMinMax(newFilter.getMinHight(), newFilter.getMaxHight());
        // The height text is drawn at start only when a range string was saved before; otherwise
        // it keeps its layout text.
        if (!CommonUtil.empty(heightrange)) HightRange();
        // A moved height end is saved as an int preference (read back by the next onCreate) and,
        // through HightRange, as display text.
        hight_seekbar.setRangeSliderListener(new DoubleSeekBar.RangeSliderListener() {
            @Override public void onMaxChanged(int max) {
                newFilter.setMaxHight(max);
                PreferenceUtil.putIntPreference("maxheight", max);
                HightRange();
            }

            @Override public void onMinChanged(int min) {
                newFilter.setMinHight(min);
                PreferenceUtil.putIntPreference("minheight", min);
                HightRange();
            }
        });
        // A stored 0 starts the slider at 100. setProgress reports a changed value to
        // onProgressChanged, which updates the filter, preference and text.
        if (distance == 0) {
            distance_seekbar.setProgress(100);
        } else {
            distance_seekbar.setProgress(distance);
        }

        // Both range sliders claim horizontal drags from their scrolling parent.
        Touch(hight_seekbar);
        Touch(age_seekbar);

        initLabelsView();
    }

    /**
     * Stops the parent from intercepting touches while a drag is mostly horizontal, so the thumb
     * follows the finger. When the move turns more vertical, it releases the parent so the page
     * can scroll. Returning false still lets the view handle each event itself.
     */
    private void Touch(View touch) {
        touch.setOnTouchListener(new View.OnTouchListener() {
            private float startx;
            private float starty;
            private float offsetx;
            private float offsety;

            @Override public boolean onTouch(View view, MotionEvent event) {
                switch(event.getAction()) {
                    // Claims the gesture at once on down; later MOVE events decide whether to give
                    // it back.
                    case MotionEvent.ACTION_DOWN:
                        view.getParent()
                            .requestDisallowInterceptTouchEvent(true);
                        startx = event.getX();
                        starty = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move of 30px sideways and 10px down keeps the claim, while 5px
                        // sideways and 20px down releases it; equal offsets count as horizontal.
                        offsetx = Math.abs(event.getX() - startx);
                        offsety = Math.abs(event.getY() - starty);
                        if (offsetx >= offsety) {//水平滑动
                            view.getParent()
                                .requestDisallowInterceptTouchEvent(true);
                        } else {//垂直滑动
                            view.getParent()
                                .requestDisallowInterceptTouchEvent(
                                    false);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Splits the comma-joined tag id string: "3,7,12" gives ["3","7","12"].
     */
    private String[] todo(String lable) {
        String[] lable1 = lable.split(",");
        return lable1;
    }

    /**
     * Shows the range as "min-max" and saves it as "min,max", the form onCreate parses back.
     */
    private void AgeRange() {
        age_range_text.setText(newFilter.getMinAge() + "-" + newFilter.getMaxAge());
        PreferenceUtil.putSharedPreference("agerange", newFilter.getMinAge() + "," + newFilter.getMaxAge());
    }

    /**
     * Converts both centimetre ends held in the filter to feet and inches, for example showing 5
     * ft 4 in as 5'4''. It saves the same text under heightrange, but onCreate only checks that
     * this key is non-empty and recomputes the text from the stored int ends.
     */
    private void HightRange() {
        int rangemin = newFilter.getMinHight();
        int min_ft = CommonUtil.cm2foot(rangemin);
        int min_in = CommonUtil.cm2inch(rangemin);
        int rangemax = newFilter.getMaxHight();
        int max_ft = CommonUtil.cm2foot(rangemax);
        int max_in = CommonUtil.cm2inch(rangemax);
        hight_text.setText(min_ft + "'" + min_in + "''-" + max_ft + "'" + max_in + "''");
        PreferenceUtil.putSharedPreference("heightrange", min_ft + "'" + min_in + "''," + max_ft + "'" + max_in + "''");
    }

    /**
     * Opens the location picker seeded with the current country, district and city. A selection
     * updates profileEdit and the address text, and writes the filter location keys only when both
     * country and district have non-empty ids.
     */
    private void showLocationSelector(LocationNode c, LocationNode cc, LocationNode co) {
        PopupMenuFactory.createLocationSelector(FiltersActivity.this, c, cc, co,
            (country, district, city) -> {
                profileEdit.setCountry(country);
                profileEdit.setDistrict(district);
                profileEdit.setCity(city);
                address.setText(ProfileHelper.getSimpleLocation(profileEdit));
                if (!(CommonUtil.empty(country.id) || CommonUtil.empty(district.id))) {
                    PreferenceUtil.putSharedPreference("countryf", country.id);
                    PreferenceUtil.putSharedPreference("statef", district.id);
                    PreferenceUtil.putSharedPreference("statefname", district.name);
                    PreferenceUtil.putSharedPreference("countrynamef", country.name);
                    // Clears the city keys first, so a selection without a city drops any city
                    // saved earlier; a chosen city refills them just below.
                    PreferenceUtil.putSharedPreference("cityf", "");
                    PreferenceUtil.putSharedPreference("citynamef", "");
                    if (!CommonUtil.empty(city)) {
                        PreferenceUtil.putSharedPreference("cityf", city.id);
                        PreferenceUtil.putSharedPreference("citynamef", city.name);
                    }
                }
            });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.right:
                // Reset clears the counter, the filter, the location keys and the profile
                // location, then puts the texts and sliders back to their starting values and
                // empties the tag list before rebuilding the grid.
                choosenum = 0;
                List<GridViewInfo> data = new ArrayList<>();
                newFilter.clear();
                address.setText("");
                PreferenceUtil.putSharedPreference("countryf", "");
                PreferenceUtil.putSharedPreference("statef", "");
                PreferenceUtil.putSharedPreference("statefname", "");
                PreferenceUtil.putSharedPreference("cityf", "");
                PreferenceUtil.putSharedPreference("citynamef", "");
                PreferenceUtil.putSharedPreference("countrynamef", "");
                profileEdit.clear();
                age_range_text.setText("18-99");
                hight_text.setText("4'0''-6'11''");
                distance_text.setText("100+km");
                hight_seekbar.reset();
                age_seekbar.reset();
                // setProgress calls onProgressChanged only if the progress changes, so the
                // explicit distance write below also covers a slider already at 100.
                distance_seekbar.setProgress(100);
                PreferenceUtil.putIntPreference("distance", 100);
                // Cleared in place so the adapter's shared list empties too; since lable is empty
                // below, initLabelsView refills it from scratch with every tag unchecked.
                mData.clear();
                PreferenceUtil.getListSharedPreference("FilterDate")
                    .clear();
                PreferenceUtil.putListSharedPreference("FilterDate",
                    data);
                PreferenceUtil.putSharedPreference("FilterLable", "");
                lables = null;
                lable = "";
                initLabelsView();
                break;
            case R.id.search:
                // Sets the global isfilter flag and folds the checked tags into FilterLable before
                // closing; the other filter values were already saved as they changed.
                MyApplication.isfilter = true;
                labels();
                this.finish();
                break;
            case R.id.search_filter_location:
                // The picker opens only when the stored vip_status is 1; any other value shows the
                // VIP dialog instead.
                int vip_status = PreferenceUtil.getIntPreference("vip_status");
                if (vip_status == 1) {
                    showLocationSelector(profileEdit.getCountry(), profileEdit.getDistrict(),
                        profileEdit.getCity());
                } else {
                    CommonUtil.showVipDialog(this, 5);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Joins the ids of the checked tags in FilterDate with commas and drops the trailing one:
     * checked ids 3 and 7 build "3,7," and save "3,7". No checked tag saves an empty string, and
     * an empty FilterDate leaves FilterLable as it was.
     */
    private void labels() {
        StringBuffer l = new StringBuffer();
        if (PreferenceUtil.getListSharedPreference("FilterDate").size() > 0) {
            for (int i = 0; i < PreferenceUtil.getListSharedPreference("FilterDate")
                .size(); i++) {
                if (((GridViewInfo) PreferenceUtil.getListSharedPreference("FilterDate")
                    .get(i))
                    .isChecked()) {
                    l.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("FilterDate")
                        .get(i))
                        .getId() + ",");
                }
            }
            if (!CommonUtil.empty(l.toString())) {
                PreferenceUtil.putSharedPreference("FilterLable", l.toString()
                    .substring(0, l.toString()
                        .length() - 1));
            } else {
                PreferenceUtil.putSharedPreference("FilterLable", "");
            }
        }
    }

    /**
     * Render distance text.
     * @param distance
     * the distance
     */

    private void renderDistance(int distance) {

        // For example, 45 gives "45km" and 100 gives "100+km", the same text Reset writes.
        StringBuffer distanceText = new StringBuffer().append(distance);

        if (distance == 100) {

            distanceText.append("+");

        }
        distanceText.append("km");

        distance_text.setText(distanceText.toString());
    }

    /**
     * Checks every item whose id equals data1; an id not in the list changes nothing, and matching
     * duplicates are all checked.
     */
    private static void replaceAll(List<GridViewInfo> data, int data1) {
        for (int i = 0; i < data.size(); i++) {
            if (data1 == data.get(i)
                .getId()) {
                data.get(i)
                    .setChecked(true);
            }
        }
    }

    /**
     * Picks the tag set: true when gender is 1 and orientation is not 3, or when gender is 2 and
     * orientation is 3; any other pair gives false.
     */
    private boolean ismale() {
        Log.d("ortation", oration + "----------------");
        if (ismale == 1 && oration != 3) {
            return true;
        }
        if (ismale == 2 && oration == 3) {
            return true;
        }
        return false;
    }

    /**
     * Appends the tag set chosen by ismale() to mData and binds it to the grid; mData is empty on
     * the first call and is cleared by Reset before a rebuild.
     */
    private void initLabelsView() {
        if (ismale()) {
            Log.d("ortation", oration + "ismale----------------");
            hobbies = getResources().getStringArray(R.array.hobby_listfemale);
            id = new int[] {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19
            };

        } else {
            hobbies = getResources().getStringArray(R.array.hobby_listmale);
            id = new int[] {
                101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 118,
                119
            };

        }
        if (CommonUtil.empty(lable)) {
            Log.d("ortation", oration + "elsesize----------------");
            // hobbies and id are walked by the same index, so the hobby array must have no more
            // entries than id.
            for (int i = 0; i < hobbies.length; i++) {
                mData.add(new GridViewInfo(id[i], 0, hobbies[i], false));
            }
            PreferenceUtil.putListSharedPreference("FilterDate", mData);
            for (int i = 0; i < PreferenceUtil.getListSharedPreference("FilterDate")
                .size(); i++) {
                if (((GridViewInfo) PreferenceUtil.getListSharedPreference("FilterDate")
                    .get(i))
                    .isChecked()) {
                    choosenum++;
                }
            }
        } else {
            Log.d("ortation", oration + "elsesize----------------" + PreferenceUtil.getListSharedPreference("FilterDate")
                .size());
            // With a label string but no saved list, a fresh list is built and each id in lables
            // is checked in it.
            if (PreferenceUtil.getListSharedPreference("FilterDate")
                .size() == 0) {
                for (int i = 0; i < hobbies.length; i++) {
                    mData.add(new GridViewInfo(id[i], 0, hobbies[i], false));
                }
                for (int i = 0; i < lables.length; i++) {
                    replaceAll(mData, Integer.parseInt(lables[i]));
                }
                PreferenceUtil.putListSharedPreference("FilterDate", mData);
            } else {
                // A saved list is reused whole, so its tags and checked states are kept even if
                // ismale() picked the other set.
                mData.addAll(PreferenceUtil.getListSharedPreference("FilterDate"));
            }
            // The selection count is taken from the tags that are checked in the list.
            choosenum = 0;
            for (GridViewInfo info : mData) {
                if (info.isChecked()) choosenum++;
            }
        }
        // Each call makes a new adapter over mData, replacing any earlier one.
        adapter = new GridViewAdapter(this, mData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
                // Tag taps need vip_status 1. Checking a tag is refused once four are checked, so
                // with 4 checked a fifth tap only shows the toast, while unchecking is always
                // allowed. Each change is saved to FilterDate at once, so it survives leaving
                // without Search.
                int vip_status = PreferenceUtil.getIntPreference("vip_status");
                if (vip_status == 1) {
                    if (!mData.get(position)
                        .isChecked()) {
                        if (choosenum < 4) {
                            choosenum++;
                            mData.get(position)
                                .setChecked(true);
                            PreferenceUtil.putListSharedPreference("FilterDate", mData);

                        } else {
                            ToastUtil.showShort("Choose four tags at most !");
                        }
                    } else {
                        choosenum--;
                        mData.get(position)
                            .setChecked(false);
                        PreferenceUtil.putListSharedPreference("FilterDate", mData);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showVipDialog(FiltersActivity.this, 5);
                }
            }
        });
    }

    /**
     * Runs for user drags and for setProgress calls alike; each value goes to the filter, to the
     * distance preference and to the text.
     */
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        newFilter.setDistance(progress);
        PreferenceUtil.putIntPreference("distance", progress);
        renderDistance(progress);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Binds tag items to the grid as text buttons, reusing views through a holder.
     */
    public class GridViewAdapter extends BaseAdapter {

        private List<GridViewInfo> mData = new ArrayList<>();
        private Context mContext;

        public GridViewAdapter(Context context, List<GridViewInfo> list) {
            mContext = context;
            mData = list;
        }

        @Override public int getCount() {
            return mData.size();
        }

        @Override public Object getItem(int position) {
            return mData.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates only when no recycled view is passed in; the holder stored as the view's
            // tag avoids another findViewById on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.label_item, null);
                holder.mTextView = convertView.findViewById(R.id.button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTextView.setText(mData.get(position)
                .getName());
            // Both branches set the background, colour and face, so a recycled view never keeps
            // the previous item's look.
            if (mData.get(position)
                .isChecked() == true) {
                holder.mTextView.setBackgroundResource(R.drawable.layout_blockxr);
                holder.mTextView.setTextColor(getResources().getColor(R.color.redFD3438));
                holder.mTextView.setTypeface(customFont);
            } else {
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

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pauses the Lottie animation started in onCreate.
        vip.pauseAnimation();
    }
    /**
     * After the default back handling, sends the video message for MyApplication.uid when that id
     * is non-empty.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
