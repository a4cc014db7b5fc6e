/*
 * Shows a paged, pull-to-refresh list of profiles returned by the "search" request, using filter
 * values read from preferences, and renders each profile as a card with a photo pager, a thumbnail
 * strip, distance and place text, interest labels and like, video and menu actions. onCreateView
 * binds the views and calls initRecyclerView, whose refresh() runs the refresh listener and so
 * loadData(true); load-more calls loadData(false) only while the last page was full. Each response
 * is parsed into SearchItem objects and appended through the adapter. The fields pos and isrefresh
 * and the MyApplication flags remove, islike and isfilter link other screens back to this list:
 * opening a card records pos, and onResume or onHiddenChanged then remove that row, mark it liked
 * or reload from page 1. like() sends "swipe" requests for the like button and the popup's remove
 * action.
 */
package com.pelvolia.xdate.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.CompleteActivity;
import com.pelvolia.xdate.Activity.FiltersActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.ReportActivity;
import com.pelvolia.xdate.Activity.SearchDetialsActivity;
import com.pelvolia.xdate.Activity.UserActivity;
import com.pelvolia.xdate.Adapter.RecycleHolder;
import com.pelvolia.xdate.Adapter.RecyclerAdapter;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Base.OnActivityResultCallback;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RefreshHeaderCustom;
import com.pelvolia.xdate.CustomView.RoundCornerImageView;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.DialogUtils.DialogBlock;
import com.pelvolia.xdate.DialogUtils.DialogComplete;
import com.pelvolia.xdate.DialogUtils.DialogSubmit;
import com.pelvolia.xdate.DialogUtils.SimpleAudioPlayer;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.GridViewInfo;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Entity.SearchItem;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.DistanceUtils;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.OnClickUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.TimeUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.photo.PhotoManager;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.location.LocalLocationManager;
import com.pelvolia.xdate.network.NetworkService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Header buttons share one OnClickListener (this), and the fragment itself is handed to
 * PhotoManager as the OnActivityResultCallback for the photo flows started in onClick.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, OnActivityResultCallback {
    @BindView(R.id.recyclerView)
    LRecyclerView recyclerView;
    @BindView(R.id.setting)
    ImageView setting;
    @BindView(R.id.completesteps)
    LinearLayout completesteps;
    @BindView(R.id.loadshow)
    LinearLayout loadshow;
    @BindView(R.id.load)
    LottieAnimationView load;
    @BindView(R.id.load_animator)
    LottieAnimationView load_animator;
    @BindView(R.id.newmessage)
    View newmessage;
    @BindView(R.id.nonetwork)
    RelativeLayout nonetwork;
    @BindView(R.id.nosearch)
    RelativeLayout nosearch;
    @BindView(R.id.photoremove)
    RelativeLayout photoremove;
    @BindView(R.id.image)
    RoundImageView image;
    @BindView(R.id.imagehead)
    RoundImageView imagehead;
    @BindView(R.id.remove)
    FontTextView remove;
    @BindView(R.id.networkset)
    FontTextView networkset;
    @BindView(R.id.filterset)
    FontTextView filterset;
    @BindView(R.id.takephoto)
    FontTextView takephoto;
    @BindView(R.id.choosepic)
    FontTextView choosepic;
    /**
     * isload is set only when the first page comes back empty or without an items array;
     * onHiddenChanged then retries page 1 the next time the fragment is shown.
     */
    private boolean isload = false, isrefresh = false;
    /**
     * Guards play() between playVoice and its first callback, so a second tap while the audio is
     * still loading returns at once; onStart and onError clear it.
     */
    private boolean isLoading = false;
    private RecyclerAdapter<SearchItem> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Sent as per_page and compared with mCurrentCounter, so a page of exactly this size is what
     * allows another load-more.
     */
    private final static int NUMBER_PER_PAGE = 20;
    /**
     * Backing list handed to RecyclerAdapter at construction; rows are added and removed through
     * the adapter's own methods.
     */
    private ArrayList<SearchItem> mData = new ArrayList<>();
    private SimpleAudioPlayer voicePlayer = SimpleAudioPlayer.getInstance();
    private String TAG = "SearchFragment";
    /**
     * One-based page number: loadData(true) resets it to 1, loadData(false) adds 1 before sending,
     * and onFail takes the step back.
     */
    private int curPage = 1;
    /**
     * Static, so the value is shared by every instance of the fragment and outlives any single
     * view; onResume and onHiddenChanged zero it when filters change.
     */
    private static int mCurrentCounter;
    /**
     * Adapter position of the card most recently opened in the detail screen; -1 until a card or
     * pager image is tapped, and the target of the remove and like updates in onResume.
     */
    private int pos = -1;
    /**
     * Replaced at the start of each loadData and read by convert to compute distances; null when
     * LocalLocationManager gives no fix, in which case no distance is shown.
     */
    private Location location;
    /**
     * hobbies and id are parallel arrays reassigned on every bind: hobbies[i] is the display name
     * for the label number id[i].
     */
    private String[] hobbies;
    private int[] id;
    private String avatar;
    /**
     * Set only by the one-argument constructor and used only by showlog; stays null when the
     * fragment is created through the no-argument constructor.
     */
    private BaseActivity context;
    /**
     * True until a non-empty page arrives; while true, an empty or missing result shows the
     * nosearch panel. A filter change sets it back to true.
     */
    private boolean isfirst = true;
    /**
     * Holds only the thumbnail adapter built by the latest convert call; each card's page listener
     * receives its own instance directly.
     */
    private NormalRecyclerViewAdapter adaptergrid;
    private Unbinder unbinder;

    //通过构造方法接受传递过来的值
    @SuppressLint("ValidFragment")
    public SearchFragment(BaseActivity context) {
        this.context = context;
    }

    public SearchFragment() {
    }

    /**
     * ButterKnife.bind must come before initRecyclerView, because the recycler setup ends with
     * refresh(), which starts loadData and touches loadshow, nosearch and recyclerView. The
     * loading overlay shown here stays up until the first response or failure hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        unbinder = ButterKnife.bind(this, view);
        initRecyclerView();
        image.setOnClickListener(this);
        setting.setOnClickListener(this);
        filterset.setOnClickListener(this);
        networkset.setOnClickListener(this);
        completesteps.setOnClickListener(this);
        takephoto.setOnClickListener(this);
        choosepic.setOnClickListener(this);
        load_animator.playAnimation();
        loadshow.setVisibility(View.VISIBLE);
        return view;
    }


    /**
     * Notifies the LRecyclerViewAdapter wrapper, which is the adapter actually attached to
     * recyclerView, rather than the inner RecyclerAdapter.
     */
    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one parsed page to the RecyclerAdapter, which holds mData.
     */
    private void addItems(ArrayList<SearchItem> list) {
        adapter.addData(list);
    }

    /**
     * The length is treated as milliseconds and put into a Calendar, and only its seconds field is
     * written out. For example, 65000 gives minute 1 and second 5, and the default DecimalFormat
     * prints 5.0 as "5", so the text becomes 5''.
     */
    private void setTimerText(long singleVoiceLength, FontTextView timerText, int pos) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(singleVoiceLength));
        int minute = cal.get(Calendar.MINUTE);
        double second = cal.get(Calendar.SECOND);

        DecimalFormat df = new DecimalFormat();
        String secondString = df.format(second);

        StringBuffer stringBuilder = new StringBuffer();
        stringBuilder.append(secondString);
        timerText.setText(stringBuilder + "''");
    }

    /**
     * Builds a popup below the card's delete button with three actions: remove sends an "unlike"
     * swipe that drops the row on success, report opens ReportActivity for the uid, and block
     * passes the adapter, position and loading overlay to DialogBlock so the dialog can act on the
     * list itself.
     */
    private void showPopup(View v, int position, String uid, String name) {
        PopupWindow mPopupWindow;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window, null);
        FontTextView remove = view.findViewById(R.id.remove);
        FontTextView report = view.findViewById(R.id.report);
        FontTextView block = view.findViewById(R.id.block);
        // The last argument makes the window focusable, which together with setOutsideTouchable
        // lets a tap outside the popup dismiss it.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);//popupWindow的宽和高，是具体值，还是要根据view的大小来自适应
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);//点击外部是否消失
        mPopupWindow.setAnimationStyle(R.style.dialogdel);

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load.setVisibility(View.VISIBLE);
                load.playAnimation();
                // The ImageView and Friend arguments are null here because like() reads them only
                // in its "like" branch; the "unlike" branch only needs position to remove the row.
                like("unlike", uid, null, position, null);
                mPopupWindow.dismiss();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("uid", uid);
                getActivity().startActivity(intent);
            }
        });
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                DialogBlock dialogcomplete = new DialogBlock(getActivity(), name, load, adapter, uid, position, 0, null);
                if (dialogcomplete.isShowing()) {
                    dialogcomplete.dismiss();
                } else {
                    dialogcomplete.setCancelable(true);
                    dialogcomplete.setCanceledOnTouchOutside(true);
                    dialogcomplete.show();
                }

            }
        });

        // Returning false lets every touch reach the popup's own handling, so taps outside still
        // dismiss it.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        int popupWidth = mPopupWindow.getWidth();// 获取自定义布局文件的宽
        int[] location = new int[2];
        v.getLocationInWindow(location);//获取点击View的坐标
        // With zero offsets the popup's top-left corner sits at the anchor's bottom-left corner.
        mPopupWindow.showAsDropDown(v, 0, 0);//显示PopupWindow
    }

    /**
     * The profile counts as complete only when at least one photo is stored, height is non-empty,
     * and both the orientation and body preferences are above zero. The result decides whether a
     * card opens the detail screen and whether the completesteps banner shows.
     */
    private boolean ShowComplete() {
        if (PreferenceUtil.getPhotoList("photos").size() > 0 &&
                CommonUtil.empty(PreferenceUtil.getSharedPreference("height")) == false
                && PreferenceUtil.getIntPreference("orientation") > 0
                && PreferenceUtil.getIntPreference("body") > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inside this method the boolean parameter hides the LottieAnimationView field of the same
     * name: true means start over at page 1, false means fetch the next page.
     */
    private void loadData(boolean load) {
        location = new LocalLocationManager(getActivity()).getLocation();
        // The empty-result panel is hidden before every request and shown again only when a first
        // load comes back empty.
        nosearch.setVisibility(View.GONE);
        //刷新之后，用户需要在次刷新时页数+1
        if (load) {
            curPage = 1;
        } else {
            curPage += 1;
        }
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("page", curPage);
        params.put("per_page", NUMBER_PER_PAGE);
        // Country, state and city filters are each sent only when the stored value is non-empty.
        if (CommonUtil.empty(PreferenceUtil.getSharedPreference("countryf")) == false) {
            params.put("country", PreferenceUtil.getSharedPreference("countryf"));
        }
        if (CommonUtil.empty(PreferenceUtil.getSharedPreference("statef")) == false) {
            params.put("state", PreferenceUtil.getSharedPreference("statef"));
        }
        if (CommonUtil.empty(PreferenceUtil.getSharedPreference("cityf")) == false) {
            params.put("city", PreferenceUtil.getSharedPreference("cityf"));
        }
        // Distance and coordinates are sent only when no country filter is set, so choosing a
        // country replaces the radius search. The radius is sent only from 10 up to 99: a stored
        // 50 is sent, while 5 or 100 is left out.
        if (CommonUtil.empty(PreferenceUtil.getSharedPreference("countryf"))) {
            if (PreferenceUtil.getIntPreference("distance") >= 10 && PreferenceUtil.getIntPreference("distance") < 100) {
                params.put("distance", PreferenceUtil.getIntPreference("distance"));
            }
            if (CommonUtil.empty(location) == false) {
                // Coordinates are rounded half-up to four decimal places before sending; for
                // example, a longitude of 12.345678 is sent as 12.3457.
                params.put("long", new BigDecimal(location.getLongitude()).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                params.put("lat", new BigDecimal(location.getLatitude()).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                Log.d("locationparamsdate", location.getLongitude() + "," + location.getLatitude());
                Log.d("locationparamsdate", new BigDecimal(location.getLongitude()).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue() + "," + new BigDecimal(location.getLatitude()).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
        }
        // Label, age and height filters are passed through as the raw strings stored in
        // preferences.
        if (CommonUtil.empty(PreferenceUtil.getSharedPreference("FilterLable")) == false) {
            params.put("labels", PreferenceUtil.getSharedPreference("FilterLable"));
        }
        if (CommonUtil.empty(PreferenceUtil.getSharedPreference("agerange")) == false) {
            params.put("age", PreferenceUtil.getSharedPreference("agerange"));
        }
        if (CommonUtil.empty(PreferenceUtil.getSharedPreference("heightrange")) == false) {
            params.put("height", PreferenceUtil.getSharedPreference("heightrange"));
        }

        NetworkService.getInstance().submitRequest("search", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                /**
                 * 若查找不到，nosearch.setVisibility(View.VISIBLE);
                 * 查找到后每次刷新更新20条 NUMBER_PER_PAGE = 20
                 */
                Log.d("ontheresuccess", response.toString());
                // Every successful response hides the loading overlay, whether or not it holds
                // items.
                load_animator.pauseAnimation();
                loadshow.setVisibility(View.GONE);
                ArrayList<SearchItem> list = new ArrayList<>();
                JSONArray data = response.optJSONArray("items");
                // A missing or null items array goes to the outer else branch, where it is handled
                // like an empty first page.
                if (CommonUtil.empty(data) == false) {
                    if (data.length() > 0) {
                        // A non-empty page sets mCurrentCounter to its size. An empty "items" array
                        // after the first page sets it to 0, so no further load-more is requested.
                        mCurrentCounter = data.length();
                        nosearch.setVisibility(View.GONE);
                        isload = false;
                        // An element that is not a JSON object still adds an empty SearchItem, so
                        // the list always has data.length() entries.
                        for (int i = 0; i < data.length(); i++) {
                            SearchItem item = new SearchItem();
                            JSONObject json = data.optJSONObject(i);
                            //updata data to listview
                            if (json != null) {
                                // optString gives an empty string and optInt gives 0 for absent
                                // keys, so every SearchItem field is set even when the server
                                // omits it.
                                item.setUser_id(json.optString("user_id"));
                                item.setGender(json.optInt("gender"));
                                item.setBirthday(json.optString("birthday"));
                                item.setNickname(json.optString("nickname"));
                                item.setAvatar(json.optString("avatar"));
                                item.setAlbum(json.optString("album"));
                                item.setVoice_intro(json.optString("voice_intro"));
                                item.setVoice_time(json.optString("voice_time"));
                                item.setHeight(json.optString("height"));
                                item.setLabels(json.optString("labels"));
                                item.setPosition(json.optString("position"));
                                item.setVip_status(json.optInt("vip_status"));
                                item.setOrientation(json.optInt("orientation"));
                                item.setBodytype(json.optInt("body"));
                                // country, state and city are optional nested objects; only
                                // country carries iso, which the card uses after the city or state
                                // name.
                                JSONObject j = json.optJSONObject("country");
                                if (j != null) {
                                    LocationNode country = new LocationNode(j.optString("id"), j.optString("name"), null);
                                    country.iso = j.optString("iso");
                                    item.setCountry(country);
                                }
                                JSONObject j1 = json.optJSONObject("state");
                                if (j1 != null) {
                                    LocationNode state = new LocationNode(j1.optString("id"), j1.optString("name"), j1.optString("country_id"));
                                    item.setState(state);
                                }
                                JSONObject j2 = json.optJSONObject("city");
                                if (j2 != null) {
                                    LocationNode city = new LocationNode(j2.optString("id"), j2.optString("name"), j2.optString("state_id"));
                                    item.setCity(city);
                                }
                            }
                            list.add(item);
                        }
                        // Items are appended first, then the header or footer state is ended, then
                        // the wrapper is notified so the new rows are drawn.
                        addItems(list);
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        notifyDataSetChanged();
                        // After the first non-empty page, later empty pages only end paging and no
                        // longer show the nosearch panel.
                        isfirst = false;
                    } else {
                        // An empty first page shows the nosearch panel and sets isload so the
                        // search is retried when the fragment is shown again.
                        if (isfirst) {
                            nosearch.setVisibility(View.VISIBLE);
                            //通知没有更多了
                            recyclerView.refreshComplete(NUMBER_PER_PAGE);
                            isload = true;
                        } else {
                            mCurrentCounter = 0;
                            recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        }
                    }
                } else {
                    // A missing items array on a later page changes no state here.
                    if (isfirst) {
                        nosearch.setVisibility(View.VISIBLE);
                        //通知没有更多了
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        isload = true;
                    }
                }
            }

            @Override
            public void onFail(JSONObject response) {
                // A failed request hides the overlay and steps curPage back so the same page is
                // asked for again: a failed page 3 leaves curPage at 2, and the next load-more
                // sends 3. A failed refresh stays at page 1.
                load_animator.pauseAnimation();
                loadshow.setVisibility(View.GONE);
                if (curPage > 1) {
                    curPage -= 1;
                }
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                Log.d("onthere", response.toString());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds the full-size image URL for the pager; the thumbnail strip uses smallimageurl below.
     */
    private String imageurl(String url, String uid) {
        return PhotoUtils.getBigImageUrl(url, 1, uid);
    }

    private String smallimageurl(String url, String uid) {
        return PhotoUtils.getImageUrl(url, 1, uid);
    }

    /**
     * Splits comma-separated text whose enclosing brackets the callers have already removed. For
     * example, "3,7,12" gives ["3","7","12"]; quoted entries keep their quotes, and convert strips
     * them later.
     */
    private String[] todo(String url) {
        Log.d("tytytytt", url);
        String[] parts = url.split(",");
        return parts;
    }

    /**
     * Scrolls the strip horizontally by the distance between the view's left edge on screen and
     * half the strip's width. For example, a view at x 600 in a strip 1000 wide gives an offset of
     * 600 - 500 = 100 pixels to the right.
     */
    private void moveToCenter(View view, RecyclerView recyclerView) {
        // 每一页的中心线
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        //屏幕中间线
        int center = recyclerView.getWidth() / 2;
        //移动距离
        int offset = location[0] - center;
        // 每一页的中心线 - 屏幕中间线 = 需要移动的距离
        recyclerView.smoothScrollBy(offset, 0);
    }

    /**
     * Builds the card adapter over mData, wraps it in LRecyclerViewAdapter for the refresh header
     * and load-more footer, wires the refresh and load-more listeners, and finally starts a
     * refresh that issues the first request.
     */
    public void initRecyclerView() {
        adapter = new RecyclerAdapter<SearchItem>(getActivity(), mData, R.layout.search_item) {
            @Override
            public void convert(RecycleHolder holder, final SearchItem item, final int position) {
                CardView cardView = holder.findView(R.id.card);
                final RoundCornerImageView cardviews = holder.findView(R.id.imageback);
                final ViewPager vp = holder.findView(R.id.vp);
                final LinearLayout delete = holder.findView(R.id.delete);
                LottieAnimationView loadvoice = holder.findView(R.id.loadvoice);
                final RelativeLayout voicepbtn = holder.findView(R.id.voicepbtn);
                final RecyclerView gridview = holder.findView(R.id.gridview);
                final FontTextView page = holder.findView(R.id.page);
                final FontTextView name = holder.findView(R.id.name);
                final FontTextView age = holder.findView(R.id.age);
                final FontTextView address = holder.findView(R.id.address);
                FontTextView voice_length = holder.findView(R.id.voice_length);
                final FontTextView label1 = holder.findView(R.id.label1);
                final FontTextView label2 = holder.findView(R.id.label2);
                final FontTextView label3 = holder.findView(R.id.label3);
                final FontTextView label4 = holder.findView(R.id.label4);
                final ImageView video = holder.findView(R.id.video);
                final ImageView voice = holder.findView(R.id.voiceimage);
                ImageView isvip = holder.findView(R.id.isvip);
                final ImageView like = holder.findView(R.id.like);

                // The voice button shows only when the intro URL and duration are both non-empty
                // and the duration is not "0"; the raw voice_time value is shown followed by ''.
                if (CommonUtil.empty(item.getVoice_intro()) == false && CommonUtil.empty(item.getVoice_time()) == false && item.getVoice_time().equals("0") == false) {
                    voicepbtn.setVisibility(View.VISIBLE);
                    voice_length.setText(item.getVoice_time() + "''");
                } else {
                    voicepbtn.setVisibility(View.GONE);
                }

                // isrefresh is a one-shot flag set by onResume or onHiddenChanged after a like
                // made on the detail screen. The row at pos, when bound next, shows the liked icon
                // and clears the flag (a layout may bind neighbours first). Every other bind shows
                // the unliked icon.
                if (isrefresh && position == pos) {
                    isrefresh = false;
                    like.setImageResource(R.mipmap.search_liked);
                } else {
                    like.setImageResource(R.mipmap.search_like);
                }

                if (CommonUtil.empty(item.getNickname()) == false) {
                    name.setText(item.getNickname());
                }
                // Age is the current year minus the first four characters of birthday, written
                // with a leading comma so it follows the name. The birthday must begin with a
                // four-digit year, or parseInt throws.
                if (CommonUtil.empty(item.getBirthday()) == false) {
                    int y = TimeUtil.getTimeInt("yyyy") - Integer.parseInt(item.getBirthday().substring(0, 4));
                    age.setText("," + y);
                }
                // day becomes "city,ISO" when a city is present, otherwise "state,ISO", and stays
                // empty when there is no country or neither a city nor a state.
                String day = "";
                if (CommonUtil.empty(item.getCountry()) == false) {
                    if (CommonUtil.empty(item.getCity()) == false) {
                        day = item.getCity().name + "," + item.getCountry().iso;
                    } else if (CommonUtil.empty(item.getState()) == false) {
                        day = item.getState().name + "," + item.getCountry().iso;
                    } else {
                    }
                }
                // Starts at 1 so the log line below has a value when no distance is computed.
                double distance = 1;
                //判断位置是否为空
                if (CommonUtil.empty(item.getPosition()) == false && item.getPosition().length() > 2 && location != null) {
                    // position is treated as bracketed "first,second" text. The first value is
                    // paired with the viewer's longitude and the second with latitude. The local
                    // array hides the field, so the viewer's fix is read through
                    // SearchFragment.this.location.
                    String[] location = item.getPosition().substring(1, item.getPosition().length() - 1).split(",");
                    distance = DistanceUtils.getDistance(SearchFragment.this.location.getLongitude(), SearchFragment.this.location.getLatitude(), Double.parseDouble(location[0]), Double.parseDouble(location[1]));
                    // More than 200 shows only the place, less than 1 is shown as "1 km", and
                    // anything else gets two decimals; for example, 12.345 shows as "12.35km"
                    // followed by three spaces and the place.
                    if (distance > 200) {
                        address.setText(day);
                    } else if (distance < 1) {
                        address.setText("1 km" + "   " + day);
                    } else {
                        address.setText(String.format("%.2f", distance) + "km" + "   " + day);
                    }
                } else {
                    address.setText(day);
                }
                Log.d("addressaui", distance + "===================");

                // Label ids are taken from bracketed comma text and matched to names from the
                // resource array for the profile's gender. Gender 2 uses numbers 1 to 19 without
                // 17, and any other gender uses 101 to 119 without 117. Each resource array must
                // have no more than the 18 entries of id, or id[i] overruns.
                if (CommonUtil.empty(item.getLabels()) == false && item.getLabels().length() > 2) {
                    List<GridViewInfo> infoList1 = new ArrayList<>();
                    List<GridViewInfo> datas = new ArrayList<>();
                    String[] jiange = todo(item.getLabels().substring(1, item.getLabels().length() - 1));
                    //兴趣列表根据用户性别对异性的不同标签重新编号ID
                    if (item.getGender() == 2) {
                        hobbies = getResources().getStringArray(R.array.hobby_listfemale);
                        id = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19};
                    } else {
                        hobbies = getResources().getStringArray(R.array.hobby_listmale);
                        id = new int[]{101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 118, 119};
                    }
                    for (int i = 0; i < hobbies.length; i++) {
                        datas.add(new GridViewInfo(id[i], 0, hobbies[i], false));
                    }
                    // Every label id is compared with every known entry, so matches come out in
                    // label order. Each label entry must be a plain integer, or parseInt throws.
                    for (int i = 0; i < jiange.length; i++) {
                        for (int j = 0; j < datas.size(); j++) {
                            if (Integer.parseInt(jiange[i]) == datas.get(j).getId()) {
                                infoList1.add(new GridViewInfo(datas.get(j).getId(), datas.get(j).getIcon(), datas.get(j).getName(), true));
                            }
                        }
                    }
                    // The four label views are filled only when exactly four labels match; with
                    // any other count they are left as they were.
                    if (infoList1.size() == 4) {
                        label1.setText(infoList1.get(0).getName());
                        label2.setText(infoList1.get(1).getName());
                        label3.setText(infoList1.get(2).getName());
                        label4.setText(infoList1.get(3).getName());
                    }
                }

                if (item.getVip_status() == 1) {
                    isvip.setVisibility(View.VISIBLE);
                } else {
                    isvip.setVisibility(View.GONE);
                }
                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeat taps are dropped. A viewer whose stored vip_status is not 1
                        // gets the call dialog instead of a direct video call.
                        if (OnClickUtils.isFastDoubleClick()) {
                            return;
                        }
                        if (PreferenceUtil.getIntPreference("vip_status") != 1) {
                            //show video dialog
                            CommonUtil.showVideoCallDialog(getActivity(), item.getAvatar(), item.getUser_id());
                        } else {
                            CommonUtil.VideoCall(item.getUser_id(), getActivity(), item.getAvatar(), item.getNickname());
                        }
                    }
                });
                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overlay is shown until like() gets a response. The Friend is stamped
                        // with the current time as its match time so a match dialog can be shown
                        // at once; 0 is passed as position because the "like" branch does not use
                        // it.
                        load.setVisibility(View.VISIBLE);
                        load.playAnimation();
                        Friend chatUser = new Friend(item.getUser_id(), item.getNickname(), item.getAvatar(), item.getGender());
                        chatUser.setVipStatus(item.getVip_status());
                        Date date = new Date();
                        String format = DateTimeUtil.getFormatTime(date, DateTimeUtil.stdFullSdf);
                        chatUser.setMatchTime(format);
                        like("like", item.getUser_id(), like, 0, chatUser);
                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(delete, position, item.getUser_id(), item.getNickname());
                    }
                });

                // imgs holds one quoted entry per image: the avatar is wrapped in quotes and then
                // followed by the album's inner text. For example, avatar a.jpg and album
                // ["b.jpg","c.jpg"] give "a.jpg", "b.jpg" and "c.jpg", each still quoted; each
                // entry later loses its first and last character.
                String[] imgs = {};
                if (CommonUtil.empty(item.getAvatar()) == false) {
                    if (CommonUtil.empty(item.getAlbum()) == false && item.getAlbum().length() > 2) {
                        imgs = todo("\"" + item.getAvatar() + "\"" + "," + item.getAlbum().substring(1, item.getAlbum().length() - 1));
                    } else {
                        imgs = new String[]{"\"" + item.getAvatar() + "\""};
                    }
                } else {
                    if (CommonUtil.empty(item.getAlbum()) == false && item.getAlbum().length() > 2) {
                        imgs = todo(item.getAlbum().substring(1, item.getAlbum().length() - 1));
                    }
                }
                // Cards with no avatar and no album skip all pager and strip setup.
                if (imgs.length > 0) {
                    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                    manager.setOrientation(RecyclerView.HORIZONTAL);
                    gridview.setLayoutManager(manager);
                    // Each card gets its own thumbnail adapter tied to its own strip, counter and
                    // pager.
                    adaptergrid = new NormalRecyclerViewAdapter(getActivity(), gridview, imgs, cardviews, page, item.getUser_id(), vp);
                    gridview.setAdapter(adaptergrid);
                    // One image view is built per image and loaded with the full-size URL; only
                    // the top corners are rounded. The same views are reused by ContentAdapter for
                    // every page.
                    RoundCornerImageView[] imgsArray = new RoundCornerImageView[imgs.length];
                    for (int i = 0; i < imgs.length; i++) {
                        RoundCornerImageView imageView = new RoundCornerImageView(getActivity());
                        imageView.setLeftTopRadius(10);
                        imageView.setRightTopRadius(10);
                        imageView.setLeftBottomRadius(0);
                        imageView.setRightBottomRadius(0);
                        imgsArray[i] = imageView;
                        GlideUtils.setImagView(imageView, imageurl(imgs[i].substring(1, imgs[i].length() - 1), item.getUser_id()), getActivity());
                    }

                    // The page listener keeps the strip's highlight, the "n/N" counter and the
                    // strip's scroll position in step with the pager.
                    vp.setOnPageChangeListener(new MyPageChangeListener(adaptergrid, page, imgs, manager, gridview));
                    // Reads the address text set earlier in this bind, so the pager opens the
                    // detail screen with the same text the card shows; moving this line above the
                    // address code would pass stale text.
                    vp.setAdapter(new ContentAdapter(imgsArray, imgs, address.getText().toString(), item.getUser_id(), item.getNickname(), item.getBirthday(), position));
                    // Starts each bind on the first image with the counter set to 1/N.
                    vp.setCurrentItem(0);
                    page.setText(1 + "/" + imgs.length);
                }

                final FontTextView address1 = address;
                // Opens the detail screen only for a complete profile, and records pos first so
                // onResume can remove or mark this row when the detail screen reports back through
                // MyApplication.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ShowComplete()) {
                            pos = position;
                            Intent intent = new Intent(getActivity(), SearchDetialsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("address", address1.getText().toString());
                            bundle.putString("uid", item.getUser_id());
                            bundle.putString("name", item.getNickname());
                            bundle.putString("birth", item.getBirthday());
                            bundle.putInt("position", position);
                            bundle.putInt("like", 0);
                            bundle.putInt("type", 1);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        } else {
                            //dialogcomplite profile
                            showCompleteDialog();
                        }
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // Giving every position its own view type means a bound card is only reused at the
                // same position, so listeners and pager state captured in convert stay with that
                // row.
                return position;
            }

        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshHeader(new RefreshHeaderCustom(getActivity()));
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh clears all rows before asking for page 1, so nothing is
                // duplicated.
                adapter.removeAll();
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging stops once a page comes back short. mCurrentCounter holds the size of the
                // last page, so 20 results fetch page curPage+1, while 13 results set
                // "No more." with no request sent.
                if (mCurrentCounter == NUMBER_PER_PAGE) {
                    loadData(false);
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.redFD3438, R.color.c807E7E, R.color.white);
        recyclerView.setFooterViewHint("Loading...", "No more.", "Network Error,Please Try Again !");
        // Starts the refresh in code, which runs the refresh listener above and so sends the first
        // request.
        recyclerView.refresh();
    }

    /**
     * Plays a voice intro and updates the timer text and loading animation. A tap while audio is
     * playing only stops it and resets the timer text; starting playback takes another tap.
     */
    private void play(final long recordVoiceLength, String voiceUrl, final FontTextView timerText, String voiceName, final int pos,
                      final LottieAnimationView loadvoice, final ImageView voiceimage) {
        if (isLoading) {
            return;
        }
        if (voicePlayer.isAudioPlaying()) {
            voicePlayer.stopVoicePlaying(new SimpleAudioPlayer.OnAudioPlayListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                    setTimerText(recordVoiceLength, timerText, pos);
                }

                @Override
                public void onError() {
                    setTimerText(recordVoiceLength, timerText, pos);
                }
            });
        } else {
            isLoading = true;
            voicePlayer.playVoice(voiceUrl, voiceName, 7, new SimpleAudioPlayer.OnAudioPlayListener() {
                @Override
                public void onStart() {
                    // The icon is swapped for the animation once playback starts, and isLoading is
                    // released so a later tap can stop it.
                    loadvoice.setVisibility(View.VISIBLE);
                    voiceimage.setVisibility(View.GONE);
                    loadvoice.playAnimation();
                    isLoading = false;
                }

                @Override
                public void onStop() {
                    voiceimage.setVisibility(View.VISIBLE);
                    loadvoice.setVisibility(View.GONE);
                    loadvoice.pauseAnimation();
                    setTimerText(recordVoiceLength, timerText, pos);
                }

                @Override
                public void onError() {
                    isLoading = false;
                    setTimerText(recordVoiceLength, timerText, pos);
                    ToastUtil.showLong(R.string.play_voice_intro_failed);
                }
            });
        }
    }

    /**
     * Keeps the strip in step with the pager. With more than two images, pages 0 and 1 scroll the
     * strip to its start, the last two pages scroll it to its end, and pages in between are
     * centred. For example, with 6 images pages 2 and 3 are centred and pages 4 and 5 scroll to 5;
     * with two or fewer images there is no scrolling.
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private String[] imgs;
        private LinearLayoutManager layoutManager;
        private RecyclerView gridview;
        private NormalRecyclerViewAdapter adaptergrid;
        private FontTextView tv;

        public MyPageChangeListener(NormalRecyclerViewAdapter adaptergrid, FontTextView tv, String[] imgs, LinearLayoutManager layoutManager, RecyclerView gridview) {
            this.imgs = imgs;
            this.layoutManager = layoutManager;
            this.gridview = gridview;
            this.adaptergrid = adaptergrid;
            this.tv = tv;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int pos) {
            // When a thumbnail tap caused this page change, mSelect already equals pos, so
            // changeSelected does not redraw a second time.
            adaptergrid.changeSelected(pos);
            tv.setText(pos + 1 + "/" + imgs.length);
            int length = imgs.length;
            if (length > 2) {
                if (pos > 1 && pos < length - 2) {//2为列表里左边可见的数量
                    // findViewByPosition returns null when the thumbnail is not laid out, and
                    // the strip then scrolls to the position instead.
                    View view = layoutManager.findViewByPosition(pos);
                    if (view != null) {
                        moveToCenter(view, gridview);
                    } else {
                        gridview.smoothScrollToPosition(pos);
                    }
                } else if (pos >= 0 && pos < 2) {//头部两个对齐
                    gridview.smoothScrollToPosition(0);
                } else {//尾部，最后两个对齐
                    gridview.smoothScrollToPosition(length - 1);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Pager adapter over the image views built in convert. Each view is its own page key, checked
     * by identity in isViewFromObject, so instantiateItem adds the view and destroyItem removes
     * that same instance. Tapping an image opens the detail screen exactly as tapping the card
     * does.
     */
    public class ContentAdapter extends PagerAdapter {
        private RoundCornerImageView[] imgsArray;
        private String[] imgs;
        private String address, uid, name, birth;
        private int positions;

        public ContentAdapter(RoundCornerImageView[] imgsArray, String[] imgs, String address, String uid, String name, String birth, int position) {
            this.imgsArray = imgsArray;
            this.imgs = imgs;
            this.address = address;
            this.uid = uid;
            this.name = name;
            this.birth = birth;
            this.positions = position;
        }

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imgsArray[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added each time its page is shown; destroyItem must remove
            // it first, or the view would already have a parent.
            container.addView(imgsArray[position], 0);
            imgsArray[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ShowComplete()) {
                        // positions is the card's position captured when the adapter was built, so
                        // a tap records the right row in pos even after scrolling.
                        pos = positions;
                        Intent intent = new Intent(getActivity(), SearchDetialsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("address", address);
                        bundle.putString("uid", uid);
                        bundle.putString("name", name);
                        bundle.putString("birth", birth);
                        bundle.putInt("position", positions);
                        bundle.putInt("like", 0);
                        bundle.putInt("type", 1);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } else {
                        //dialogcomplite profile
                        showCompleteDialog();
                    }
                }
            });
            return imgsArray[position];
        }
    }

    /**
     * Horizontal thumbnail strip for one card. mSelect marks the highlighted thumbnail with a
     * white line, and tapping a thumbnail moves the card's pager to that image.
     */
    public class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {
        private LayoutInflater mLayoutInflater;
        private String[] list;
        private Context mContext;
        // 选择的位置
        private int mSelect = 0; // 默认选中第一张
        private RoundCornerImageView cardview;
        private FontTextView page;
        private RecyclerView gridview;
        private String uid;
        private ViewPager vp;

        public NormalRecyclerViewAdapter(Context mContext, RecyclerView gridview, String[] list, RoundCornerImageView cardview, FontTextView page, String uid, ViewPager vp) {
            this.mContext = mContext;
            mLayoutInflater = LayoutInflater.from(mContext);
            this.list = list;
            this.cardview = cardview;
            this.page = page;
            this.gridview = gridview;
            this.uid = uid;
            this.vp = vp;
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.pic_item, parent, false);
            NormalTextViewHolder normalTextViewHolder = new NormalTextViewHolder(view);
            return normalTextViewHolder;
        }

        /**
         * Redraws only when the selection actually changes, so repeated selection of the same page
         * costs nothing.
         */
        public void changeSelected(int positon) {
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }


        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, final int pos) {
            // Each entry is still quoted, so its first and last characters are removed before the
            // small-image URL is built.
            GlideUtils.setImagView(holder.image, smallimageurl(list[pos].substring(1, list[pos].length() - 1), uid), getActivity());

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mSelect is set before setCurrentItem, so the page listener's changeSelected
                    // finds no change. The counter and scrolling follow the same rule as
                    // MyPageChangeListener, and the final notify moves the highlight.
                    mSelect = pos;
                    vp.setCurrentItem(pos);
                    page.setText(pos + 1 + "/" + list.length);
                    int length = list.length;
                    if (length > 2) {
                        if (pos > 1 && pos < length - 2) {//2为列表里左边可见的数量
                            moveToCenter(view);
                        } else if (pos >= 0 && pos < 2) {//头部两个对齐
                            gridview.smoothScrollToPosition(0);
                        } else {//尾部，最后两个对齐
                            gridview.smoothScrollToPosition(length - 1);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            //切换面板后
            if (mSelect == pos) {
                holder.whiteline.setVisibility(View.VISIBLE);
            } else {
                holder.whiteline.setVisibility(View.GONE);
            }
        }

        /**
         * Uses the same arithmetic as the outer moveToCenter, but scrolls this adapter's own
         * strip.
         */
        private void moveToCenter(View view) {
            // 每一页的中心线
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            //屏幕中间线
            int center = gridview.getWidth() / 2;
            //移动距离
            int offset = location[0] - center;
            // 每一页的中心线 - 屏幕中间线 = 需要移动的距离
            gridview.smoothScrollBy(offset, 0);
        }

        @Override
        public int getItemCount() {
            // A null list yields no thumbnails instead of throwing.
            return list == null ? 0 : list.length;
        }

        @Override
        public int getItemViewType(int position) {
            // One view type per position, so a thumbnail view is reused only at the same position.
            return position;
        }

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            View whiteline;
            RoundImageView image;

            NormalTextViewHolder(View view) {
                super(view);
                whiteline = itemView.findViewById(R.id.linewhite);
                image = itemView.findViewById(R.id.picimage);
            }
        }
    }

    /**
     * Sends a "swipe" request with option "like" or "unlike". On success the overlay is hidden; a
     * like fills the given icon and shows the match dialog when match is 1, while an unlike
     * removes the row at position. On failure only a toast shows and the overlay is hidden,
     * leaving the list and icon unchanged.
     */
    private void like(final String option, String user_id, final ImageView like, final int position, final Friend chatUser) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("option", option);//like unlike
        params.put("user_id", user_id);//uid to like
        NetworkService.getInstance().submitRequest("swipe", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                if (option.equals("like")) {
                    like.setImageResource(R.mipmap.search_liked);
                    int match = response.optInt("match");
                    if (match == 1) {
                        CommonUtil.showMatchDialog(getActivity(), chatUser);
                    }
                } else {
                    // position is the adapter position captured when the popup was opened, so the
                    // removed row is the one whose menu was used.
                    adapter.remove(position);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort("failed!");
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Shows a DialogSubmit that cannot be dismissed by back or an outside tap; it uses the
     * constructor-supplied context, not getActivity().
     */
    private void showlog(String log) {
        DialogSubmit dialogcomplete = new DialogSubmit(context, log, load);
        if (dialogcomplete.isShowing()) {
            dialogcomplete.dismiss();
        } else {
            dialogcomplete.setCancelable(false);
            dialogcomplete.setCanceledOnTouchOutside(false);
            dialogcomplete.show();
        }
    }

    /**
     * Shows the profile-completion prompt; back or an outside tap dismisses it.
     */
    private void showCompleteDialog() {
        DialogComplete dialogcomplete = new DialogComplete(getActivity());
        if (dialogcomplete.isShowing()) {
            dialogcomplete.dismiss();
        } else {
            dialogcomplete.setCancelable(true);
            dialogcomplete.setCanceledOnTouchOutside(true);
            dialogcomplete.show();
        }
    }

    /**
     * Each time the fragment resumes, it refreshes the completion banner and header avatar, then
     * acts on the MyApplication flags set by other screens. Each flag is cleared right after use
     * so its action runs once: remove drops row pos, islike redraws row pos as liked, and isfilter
     * reloads from page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ShowComplete() == false) {
            completesteps.setVisibility(View.VISIBLE);
        } else {
            completesteps.setVisibility(View.GONE);
        }
        avatar = PreferenceUtil.getSharedPreference("avatar");
        GlideUtils.setHeadImagView(image, PhotoUtils.getBigImageUrl(avatar, 1, PreferenceUtil.getSharedPreference("user_id")), getActivity());
        if (MyApplication.remove) {
            adapter.remove(pos);
            MyApplication.remove = false;
        }
        if (MyApplication.islike) {
            isrefresh = true;
            adapter.notifyItemChanged(pos);
            MyApplication.islike = false;
        }
        // A filter change zeroes mCurrentCounter so no load-more runs on stale data, clears the
        // list, and sets isfirst so an empty result shows the nosearch panel.
        if (MyApplication.isfilter) {
            mCurrentCounter = 0;
            adapter.removeAll();
            isfirst = true;
            load_animator.playAnimation();
            loadshow.setVisibility(View.VISIBLE);
            loadData(true);
            MyApplication.isfilter = false;
        }
    }

    /**
     * Handles the same flags when the fragment is shown again by a hide and show switch instead of
     * a resume, and also retries page 1 when the last first load found nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (ShowComplete() == false) {
                completesteps.setVisibility(View.VISIBLE);
            } else {
                completesteps.setVisibility(View.GONE);
            }
            if (MyApplication.remove) {
                adapter.remove(pos);
                MyApplication.remove = false;
            }
            if (MyApplication.islike) {
                isrefresh = true;
                adapter.notifyItemChanged(pos);
                MyApplication.islike = false;
            }
            if (isload) {
                loadData(true);
            }
            if (MyApplication.isfilter) {
                mCurrentCounter = 0;
                isfirst = true;
                load_animator.playAnimation();
                loadshow.setVisibility(View.VISIBLE);
                adapter.removeAll();
                loadData(true);
                MyApplication.isfilter = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound once the view hierarchy is gone, and the shared voice player is
        // released at the same point.
        unbinder.unbind();
        voicePlayer.release();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.image:
                startActivity(new Intent(getActivity(), UserActivity.class));
                break;
            case R.id.setting:
                startActivity(new Intent(getActivity(), FiltersActivity.class));
                break;
            case R.id.filterset:
                startActivity(new Intent(getContext(), FiltersActivity.class));
                break;
            case R.id.completesteps:
                intent = new Intent(getActivity(), CompleteActivity.class);
                getActivity().startActivity(intent);
                // Opening the completion screen also stores "completed" as true.
                PreferenceUtil.putPreference("completed", true);
                break;
            case R.id.takephoto:
                // Before launching the camera or gallery, setHoldOnline(true) is called on
                // UserInfoHolder.
                UserInfoHolder.getInstance().setHoldOnline(true);
                takePhoto();
                break;
            case R.id.choosepic:
                UserInfoHolder.getInstance().setHoldOnline(true);
                selectPhoto();
                break;
        }
    }

    private void selectPhoto() {
        // The host activity must be MainActivity, or the cast throws; 1002 and 1001 are the
        // request codes for the gallery and the camera.
        PhotoManager.getInstance().selectPhoto((MainActivity) getActivity(), 1002, SearchFragment.this);
    }

    private void takePhoto() {
        PhotoManager.getInstance().takePhoto((MainActivity) getActivity(), 1001, SearchFragment.this);
    }

    /**
     * Results that PhotoManager routes back to this fragment cause no action here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
