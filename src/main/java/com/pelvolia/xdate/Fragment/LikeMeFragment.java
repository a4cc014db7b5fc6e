/*
 * Shows a two-column, pull-to-refresh grid of users who liked the current user, fetched page by
 * page from "home/play_lists" with type 3 and ten items per page. onCreateView binds the views,
 * registers with EventBus and calls initRecyclerView, which builds the card adapter and starts the
 * first refresh. The refresh and load-more listeners then drive loadData, which parses each JSON
 * item into a MatchItem and appends it to the adapter. Each card can send a "like" swipe through
 * like(), start a video call, or open a detail screen, and the VIP status stored in preferences
 * decides which of these are allowed. When the fragment resumes or is shown again, flags in
 * MyApplication tell it to drop or redraw the card at pos.
 */
package com.pelvolia.xdate.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.SearchDetialsActivity;
import com.pelvolia.xdate.Adapter.RecycleHolder;
import com.pelvolia.xdate.Adapter.RecyclerAdapter;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RefreshHeaderCustom;
import com.pelvolia.xdate.CustomView.RoundCornerImageView;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Entity.MatchItem;
import com.pelvolia.xdate.Entity.UserMatch;
import com.pelvolia.xdate.GlideApp;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.OnClickUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.event.VipStatusChangeEvent;
import com.pelvolia.xdate.network.NetworkService;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LikeMeFragment extends Fragment implements View.OnClickListener {
    /**
     * One-shot flag set by onResume and onHiddenChanged together with notifyItemChanged(pos). The
     * next card bound whose is_like is not 1 shows the liked icon and clears the flag, so later
     * binds go back to the item's own data.
     */
    private boolean isrefresh = false;
    @BindView(R.id.load)
    LottieAnimationView load;
    @BindView(R.id.load_animator)
    LottieAnimationView load_animator;
    @BindView(R.id.loadshow)
    LinearLayout loadshow;
    private Unbinder unbinder;
    /**
     * Sent as per_page, and also compared with mCurrentCounter to decide whether another page may
     * exist.
     */
    private static final int NUMBER_PER_PAGE = 10;
    /**
     * Set when a response has no items and the adapter is empty. onHiddenChanged then reloads page
     * 1 the next time the fragment is shown.
     */
    private boolean isload = false;
    @BindView(R.id.nolikeme)
    RelativeLayout nolikeme;

    /**
     * Backing list handed to the RecyclerAdapter when it is built in initRecyclerView.
     */
    private ArrayList<MatchItem> mData = new ArrayList<>();
    private String TAG = "LikeMeFragment";
    /**
     * 1-based page number. Refresh resets it to 1 and load-more increments it before the request,
     * so the first load-more asks for page 2.
     */
    private int curPage = 1;

    /**
     * True until the first successful response. Only while it holds is the full-screen
     * load_animator shown, and onFail leaves it set, so the next attempt shows the animation
     * again.
     */
    private boolean isfirst = true;

    @BindView(R.id.recyclerView)
    LRecyclerView recyclerView;
    private RecyclerAdapter<MatchItem> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the raw length of the
     * last non-empty "items" array, counting entries later skipped for lacking a user.
     */
    private static int mCurrentCounter;
    /**
     * Adapter position of the card last opened in the detail screen, or -1 before any card is
     * opened. onResume and onHiddenChanged remove or rebind this position.
     */
    private int pos = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_likeme, container, false);
        unbinder = ButterKnife.bind(this, view);
        // EventBus rejects a second registration of the same subscriber, so the check guards
        // against the view being created again while still registered.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        // Must run after ButterKnife.bind because it uses recyclerView, and it ends by calling
        // refresh(), which reaches loadData(true) through the refresh listener.
        initRecyclerView();


        return view;
    }

    /**
     * Notifies the LRecyclerViewAdapter wrapper, which is the adapter actually attached to the
     * RecyclerView.
     */
    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<MatchItem> newItems) {
        adapter.addData(newItems);
    }

    /**
     * Formats the item's add_time with DateTimeUtil's ymOut pattern for the "Liked me on" label.
     */
    private String calcDate(long time) {
        return DateTimeUtil.TimeFormat(time, DateTimeUtil.ymOut);
    }

    /**
     * convert reads the vip_status preference at bind time, so redrawing every card on the main
     * thread updates the toumd overlay and click gating after a status change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event) {
        notifyDataSetChanged();
    }

    /**
     * isRefresh true fetches page 1, and false fetches the page after curPage. The empty view is
     * hidden up front and shown again only if the result and the adapter are both empty.
     */
    private void loadData(final boolean isRefresh) {
        nolikeme.setVisibility(View.GONE);
        if(isfirst)
        {
            loadshow.setVisibility(View.VISIBLE);
            load_animator.playAnimation();
        }
        // Example: after a refresh curPage is 1, a load-more makes it 2 and then 3, and a new
        // refresh sets it back to 1.
        if (!isRefresh) {
            curPage += 1;

        } else {
            curPage = 1;
        }
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("page", curPage);
        params.put("type",3);
        Log.i(TAG, "current page: " + curPage);
        params.put("per_page", NUMBER_PER_PAGE);
        NetworkService.getInstance().submitRequest("home/play_lists", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                // unbind() in onDestroyView sets recyclerView to null, so a response that arrives
                // after the view is gone returns here without touching views.
                if (recyclerView == null) {
                    return;
                }
                if(isfirst)
                {
                    load_animator.pauseAnimation();
                    loadshow.setVisibility(View.GONE);
                }
                // Ends the header or footer loading state even on failure, so the list does not
                // stay stuck in refresh.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                ToastUtil.showShort("Load date failed!");
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (recyclerView == null) {
                    return;
                }
                if(isfirst)
                {
                    load_animator.pauseAnimation();
                    loadshow.setVisibility(View.GONE);
                }
                CommonUtil.SetBadgeData(4, 0);
                ArrayList<MatchItem> newItems = new ArrayList<>();
                JSONArray items = response.optJSONArray("items");

                // mCurrentCounter takes the raw array length before entries are filtered, so a
                // full page of 10 still allows load-more even if some entries are dropped below.
                if (!CommonUtil.empty(items) && items.length() > 0) {
                    mCurrentCounter = items.length();
                    nolikeme.setVisibility(View.GONE);
                    // Data arrived, so showing the fragment again no longer needs a reload.
                    isload=false;
                    for (int i = 0; i < items.length(); i++) {
                        MatchItem item = new MatchItem();
                        JSONObject jo = items.optJSONObject(i);
                        // Missing numeric keys read as 0 through optLong and optInt, and an
                        // is_liked of 0 leaves the card's heart unfilled.
                        item.setAddTime(jo.optLong("add_time"));
                        item.setMatchTime(jo.optLong("match_time"));
                        item.setIs_like(jo.optInt("is_liked"));
                        JSONObject userInfo = jo.optJSONObject("user");

                        // Items without a user are skipped, since convert dereferences
                        // getUserInfo() without a check.
                        if (userInfo != null) {
                            // Each location stays null when its JSON object is absent, and convert
                            // then leaves the address blank. Only country gets an iso, which
                            // convert uses in the address text.
                            LocationNode country = null, state = null, city = null;
                            JSONObject countryJson = userInfo.optJSONObject("country");
                            if (countryJson != null) {
                                country = new LocationNode(countryJson.optString("id"),
                                        countryJson.optString("name"),
                                        null);
                                country.iso = countryJson.optString("iso");

                            }

                            JSONObject stateJson = userInfo.optJSONObject("state");
                            if (stateJson != null)
                                state = new LocationNode(stateJson.optString("id"),
                                        stateJson.optString("name"),
                                        stateJson.optString("country_id"));

                            JSONObject cityJson = userInfo.optJSONObject("city");
                            if (cityJson != null)
                                city = new LocationNode(cityJson.optString("id"),
                                        cityJson.optString("name"),
                                        cityJson.optString("state_id"));

                            // optString returns an empty string for a missing key, so nickname or
                            // avatar can be "" but not null here.
                            item.setUserInfo(new UserMatch(userInfo.optString("user_id"),
                                    userInfo.optString("email"),
                                    userInfo.optInt("gender"),
                                    userInfo.optString("birthday"),
                                    userInfo.optString("nickname"),
                                    country,
                                    state,
                                    city,
                                    userInfo.optString("avatar"),
                                    userInfo.optString("position"),
                                    userInfo.optInt("age"),
                                    userInfo.optInt("vip_status")));
                            newItems.add(item);
                        }
                    }
                    // Items are appended first, then the loading state ends, then the wrapper is
                    // notified so the new cards are drawn.
                    addItems(newItems);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    notifyDataSetChanged();

                } else {
                    // An empty page with an empty adapter shows the nolikeme view and marks isload
                    // for a retry. If the adapter already holds cards, only the no-more footer
                    // below can apply.
                    if (adapter.getData().size() == 0) {
                        isload=true;
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        nolikeme.setVisibility(View.VISIBLE);
                    }
                    // Only a load-more marks the end. A refresh that returns nothing leaves the
                    // footer alone.
                    if (!isRefresh) {
                        recyclerView.setNoMore(true);
                    }
                }
                // Cleared only on success, so the first-load animation never shows again once data
                // has loaded.
                isfirst=false;
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Builds the card adapter, a 2-column vertical grid, the refresh header, the footer styling
     * and both listeners, then triggers the first refresh. It needs the bound recyclerView and is
     * called once from onCreateView.
     */
    public void initRecyclerView() {
        adapter = new RecyclerAdapter<MatchItem>(getActivity(), mData, R.layout.like_item) {
            @Override
            public void convert(RecycleHolder holder, final MatchItem item, final int position) {
                CardView card = (CardView) holder.findView(R.id.card);
                final RelativeLayout toumd = (RelativeLayout) holder.findView(R.id.toumd);
                RoundCornerImageView imageback = (RoundCornerImageView) holder.findView(R.id.imageback);
                final ImageView like = (ImageView) holder.findView(R.id.like);
                ImageView video = (ImageView) holder.findView(R.id.video);
                final ImageView isvip = (ImageView) holder.findView(R.id.isvip);

                FontTextView name1 = (FontTextView) holder.findView(R.id.name);

                FontTextView age = (FontTextView) holder.findView(R.id.age);
                FontTextView address1 = (FontTextView) holder.findView(R.id.address);
                FontTextView time = (FontTextView) holder.findView(R.id.time);
                FontTextView isnew = (FontTextView) holder.findView(R.id.isnew);
                // A non-empty avatar loads through PhotoUtils.getImageUrl with argument 1 and the
                // user id; otherwise the bundled default image is loaded.
                if(!CommonUtil.empty(item.getUserInfo().getAvatar()))
                {
                    GlideUtils.setImagView(imageback, PhotoUtils.getImageUrl(item.getUserInfo().getAvatar(), 1, item.getUserInfo().getUser_id()), getActivity());
                }
                else
                {
                    GlideApp.with(getActivity()).load(R.mipmap.deflautback).into(imageback);
                }
                Log.d("urlurl", PhotoUtils.getImageUrl(item.getUserInfo().getAvatar(), 1, item.getUserInfo().getUser_id()));

                // is_like 1 always shows the liked icon, and otherwise the one-shot isrefresh flag
                // decides for this one bind.
                if (item.getIs_like() == 1) {
                    like.setImageResource(R.mipmap.liked);
                }
                else
                    {
                    if (isrefresh) {
                        isrefresh = false;
                        like.setImageResource(R.mipmap.liked);
                    }
                    else
                    {
                        like.setImageResource(R.mipmap.shoucang);
                    }
                }

                // Gating uses the viewer's own stored vip_status: 0 shows the toumd overlay, whose
                // click opens the VIP dialog instead of the card.
                if (PreferenceUtil.getIntPreference("vip_status") == 0) {
                    toumd.setVisibility(View.VISIBLE);
                    toumd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.showVipDialog(getActivity(), 4);
                        }
                    });
                }
                else
                {
                    toumd.setVisibility(View.GONE);
                }

                // Badge for the listed user's VIP status, which is independent of the viewer's.
                if (item.getUserInfo().getVip_status() == 0) {
                    isvip.setVisibility(View.GONE);
                } else {
                    isvip.setVisibility(View.VISIBLE);
                }
                if (!CommonUtil.empty(item.getUserInfo().getNickname())) {
                    name1.setText(item.getUserInfo().getNickname());
                } else {
                    name1.setText("");
                }
                // Prefixed with a comma so it reads after the name, e.g. "Anna" and ",27".
                age.setText("," + item.getUserInfo().getAge());
                // Needs both city and country. Example: city name "Lyon" and iso "FR" give
                // "Lyon,FR", and either one missing gives "".
                if (!CommonUtil.empty(item.getUserInfo().getCity()) && !CommonUtil.empty(item.getUserInfo().getCountry())) {
                    address1.setText(item.getUserInfo().getCity().name + "," + item.getUserInfo().getCountry().iso);
                } else {
                    address1.setText("");
                }
                time.setText("Liked me on " + calcDate(item.getAddTime()));

                // Shows the load animation, prepares a Friend stamped with the current time for a
                // possible match dialog, and sends a "like" swipe for this user.
                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        load.setVisibility(View.VISIBLE);
                        load.playAnimation();
                        Friend chatUser = new Friend(item.getUserInfo().getUser_id(),
                                item.getUserInfo().getNickname(),
                                item.getUserInfo().getAvatar(),
                                item.getUserInfo().getGender());
                        chatUser.setVipStatus(item.getUserInfo().getVip_status());
                        chatUser.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
                        like("like", item.getUserInfo().getUser_id(), like, 0, chatUser);
                    }
                });


                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops a rapid repeat tap so a call or dialog is not started twice.
                        if (OnClickUtils.isFastDoubleClick()) {
                            return;
                        }

                        // Any status other than 1 gets the video-call dialog, and only 1 starts
                        // the call directly.
                        if (PreferenceUtil.getIntPreference("vip_status") != 1) {
                            CommonUtil.showVideoCallDialog(getActivity(), item.getUserInfo().getAvatar(), item.getUserInfo().getUser_id());

                        } else {
                            CommonUtil.VideoCall(item.getUserInfo().getUser_id(), getActivity(), item.getUserInfo().getAvatar(), item.getUserInfo().getNickname());

                        }
                    }
                });

                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the card's position so onResume can remove or redraw it after
                        // the detail screen returns; non-VIP users get the VIP dialog instead.
                        if (PreferenceUtil.getIntPreference("vip_status") == 1) {
                            pos = position;
                            Intent detialIntent = new Intent(getActivity(), SearchDetialsActivity.class);
                            Bundle bundle = new Bundle();
                            // Sends the text shown on the card, which is empty if this item had
                            // no city or country.
                            bundle.putString("address", address1.getText().toString());
                            bundle.putString("uid", item.getUserInfo().getUser_id());
                            bundle.putString("name", item.getUserInfo().getNickname());
                            bundle.putString("birth", item.getUserInfo().getBirthday());
                            bundle.putInt("position", position);
                            bundle.putInt("type",2);
                            bundle.putInt("like",1);
                            detialIntent.putExtras(bundle);
                            getActivity().startActivity(detialIntent);
                        } else {
                            CommonUtil.showVipDialog(getActivity(), 4);
                        }
                    }
                });

            }
        };

        // Two cards per row, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.setRefreshHeader(new RefreshHeaderCustom(getActivity()));


        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        recyclerView.setAdapter(lRecyclerViewAdapter);


        // Clears existing cards before asking for page 1, so a refresh never duplicates items.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.removeAll();
                loadData(true);

            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: the last page returned 10 items, so page curPage+1 is requested; if it
                // returned 6, the footer shows "No more." without a request.
                if (mCurrentCounter == NUMBER_PER_PAGE) {
                    loadData(false);
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });

        // Style 0, the three footer colours and the hints for loading, end of list and network
        // error.
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.redFD3438, R.color.c807E7E, R.color.white);
        recyclerView.setFooterViewHint("Loading...", "No more.", "Network Error,Please Try Again !");
        /**
         * 加载数据
         */
        recyclerView.refresh();
    }

    /**
     * Posts the option and target user to "swipe". On either result it hides the load animation,
     * and on a successful "like" it sets the liked icon and, when the response has match 1, shows
     * the match dialog for friend.
     */
    private void like(String option, final String mutual_user_id, final ImageView like, int position, final Friend friend) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("option", option);
        requestParams.put("user_id", mutual_user_id);

        NetworkService.getInstance().submitRequest("swipe", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                // load is null after unbind, so a late response leaves the destroyed view
                // untouched.
                if (load == null) {
                    return;
                }
                ToastUtil.showShort("failed!");
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (load == null) {
                    return;
                }
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                if (option.equals("like")) {
                    like.setImageResource(R.mipmap.liked);
                    if (response.optInt("match") == 1) {
                        CommonUtil.showMatchDialog(getActivity(), friend);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if(MyApplication.remove1) {
            adapter.remove(pos);
            MyApplication.remove1 = false;

        }
        if (MyApplication.islike1) {
            isrefresh = true;
            adapter.notifyItemChanged(pos);
            MyApplication.islike1 = false;

        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
        {
            if(MyApplication.remove1) {
                adapter.remove(pos);
                MyApplication.remove1 = false;

            }
            if (MyApplication.islike1) {
                isrefresh = true;
                adapter.notifyItemChanged(pos);
                MyApplication.islike1 = false;

            }

            if(isload)
            {
                loadData(true);
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }
}
