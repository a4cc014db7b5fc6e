/*
 * Shows a two-column grid of matched users fetched page by page from home/play_lists, ten per
 * page. Pull-to-refresh empties the adapter and loads page 1, and reaching the end loads the next
 * page only while the last page was full. Each card shows avatar, name, age, place and match date,
 * and offers a like, a video call and a detail screen. On resume, or when the fragment is shown,
 * flags in MyApplication remove or redraw the card last opened, which is tracked by pos.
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
import com.pelvolia.xdate.network.NetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchesFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.nomatches)
    RelativeLayout nomatches;
    @BindView(R.id.recyclerView)
    LRecyclerView recyclerView;
    @BindView(R.id.load_animator)
    LottieAnimationView load_animator;
    @BindView(R.id.loadshow)
    LinearLayout loadshow;
    @BindView(R.id.load)
    LottieAnimationView load;
    private String TAG = "MatchesFragment";

    /**
     * Sent as per_page on each request and compared with mCurrentCounter to decide whether another
     * page exists.
     */
    private final static int NUMBER_PER_PAGE = 10; //items loaded per page

    /**
     * Page number last requested: reset to 1 on a refresh and increased by one for each load-more,
     * even if that request later fails.
     */
    private int curPage = 1; //current page
    /**
     * Raw item count of the last non-empty response, counting items later skipped for lacking a
     * user; load-more fetches again only when it equals NUMBER_PER_PAGE. Being static, it is
     * shared by all instances.
     */
    private static int mCurrentCounter = 0; // current count

    private Unbinder unbinder;

    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private ArrayList<MatchItem> mData = new ArrayList<>();
    private RecyclerAdapter<MatchItem> adapter;

    /**
     * Adapter position of the card last opened; set on card click and used by onResume and
     * onHiddenChanged to remove or redraw that card. Starts at -1 before any card is opened.
     */
    private int pos = -1;

    /**
     * Set when the detail screen reported a like; the next unliked card bound shows the liked icon
     * once and clears it.
     */
    private boolean isrefresh = false;

    /**
     * True after a response with no items while the list was empty; showing the fragment again
     * then reloads page 1.
     */
    private boolean isload = false;

    /**
     * True until the first successful response; while it holds, each load shows and then hides the
     * full-screen loading animation.
     */
    private boolean isfirst = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matches, container, false);

        unbinder = ButterKnife.bind(this, view);

        initRecyclerView();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<MatchItem> list) {
        adapter.addData(list);
    }

    /**
     * Requests one page of matches and appends the parsed items; isRefresh picks page 1, otherwise
     * the page after curPage. Example: after pages 1 and 2, a load-more asks for page 3, while a
     * refresh asks for page 1 again.
     */
    private void loadData(final boolean isRefresh) {

        nomatches.setVisibility(View.GONE);

        if (isfirst) {
            loadshow.setVisibility(View.VISIBLE);
            load_animator.playAnimation();
        }
        curPage = isRefresh ? 1 : curPage + 1;

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("page", curPage);
        params.put("type", 1);
        Log.i(TAG, "current page: " + curPage);
        params.put("per_page", NUMBER_PER_PAGE);

        NetworkService.getInstance().submitRequest("home/play_lists", params, new NetworkService.OnJsonHttpResponseCallBack() {


            @Override
            public void onFail(JSONObject response) {
                // Bound views are nulled by unbind in onDestroyView, so a response arriving after
                // the view is gone returns here without touching them.
                if (recyclerView == null) return;
                if (isfirst) {
                    load_animator.pauseAnimation();
                    loadshow.setVisibility(View.GONE);
                }
                // Ends the list's refresh or load-more state even though nothing was added.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                ToastUtil.showShort("Load date failed!");
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (recyclerView == null) return;
                if (isfirst) {
                    load_animator.pauseAnimation();
                    loadshow.setVisibility(View.GONE);
                }
                CommonUtil.SetBadgeData(2, 0);

                ArrayList<MatchItem> list = new ArrayList<>();
                JSONArray ary = response.optJSONArray("items");

                // Example: 10 items where 2 lack a user object set mCurrentCounter to 10 but add
                // only 8 cards, so a further page is still requested.
                if (!CommonUtil.empty(ary) && ary.length() > 0) {

                    mCurrentCounter = ary.length();

                    nomatches.setVisibility(View.GONE);

                    // A page with items clears isload, so showing the fragment again no longer
                    // triggers a reload.
                    isload = false;


                    for (int i = 0; i < ary.length(); i++) {

                        MatchItem matchItem = new MatchItem();
                        JSONObject object = ary.optJSONObject(i);

                        matchItem.setAddTime(object.optLong("add_time"));
                        matchItem.setMatchTime(object.optLong("match_time"));
                        matchItem.setIs_like(object.optInt("is_liked"));


                        JSONObject user = object.optJSONObject("user");

                        // Items without a user object are skipped, since binding needs user info.
                        if (user != null) {
                            JSONObject countryObj = user.optJSONObject("country");
                            LocationNode country = null;
                            if (countryObj != null) {
                                // Only the country carries an iso code, which the card shows after
                                // the city name.
                                country = new LocationNode(countryObj.optString("id"), countryObj.optString("name"), null);

                                country.iso = countryObj.optString("iso");
                            }

                            JSONObject stateObj = user.optJSONObject("state");
                            LocationNode state = null;
                            if (stateObj != null)
                                state = new LocationNode(stateObj.optString("id"), stateObj.optString("name"), stateObj.optString("country_id"));

                            JSONObject cityObj = user.optJSONObject("city");
                            LocationNode city = null;
                            if (cityObj != null)
                                city = new LocationNode(cityObj.optString("id"), cityObj.optString("name"), cityObj.optString("state_id"));

                            matchItem.setUserInfo(new UserMatch(user.optString("user_id"),
                                    user.optString("email"),
                                    user.optInt("gender"),
                                    user.optString("birthday"),
                                    user.optString("nickname"),
                                    country,
                                    state,
                                    city,
                                    user.optString("avatar"),
                                    user.optString("position"),
                                    user.optInt("age"),
                                    user.optInt("vip_status")));

                            list.add(matchItem);
                        }
                    }

                    // Items are appended, not replaced; a refresh relies on onRefresh having
                    // emptied the adapter first.
                    addItems(list);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    notifyDataSetChanged();
                } else {
                    // Empty page: the empty view is shown only when no card is loaded at all, and
                    // a load-more with no items marks the list as finished.
                    if (adapter.getData().size() == 0) {
                        isload = true;
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        nomatches.setVisibility(View.VISIBLE);
                    }

                    if (!isRefresh)
                        recyclerView.setNoMore(true);
                }

                // Cleared only on success, so after a failed first load the next load shows the
                // full-screen animation again.
                isfirst = false;
            }

            @Override
            public void onCancel() {

            }
        });

    }


    private String calcDate(long time) {
        return DateTimeUtil.TimeFormat(time, DateTimeUtil.ymOut);
    }


    public void initRecyclerView() {

        // Binds each MatchItem to a like_item card; convert calls getUserInfo() without a null
        // check, which holds for items added by loadData since it skips those without a user.
        adapter = new RecyclerAdapter<MatchItem>(getActivity(), mData, R.layout.like_item) {
            @Override
            public void convert(RecycleHolder holder, final MatchItem item, final int position) {
                RoundCornerImageView imageback = holder.findView(R.id.imageback);
                CardView card = holder.findView(R.id.card);
                final ImageView like = holder.findView(R.id.like);
                final ImageView video = holder.findView(R.id.video);
                ImageView isvip = holder.findView(R.id.isvip);
                FontTextView name = holder.findView(R.id.name);
                FontTextView age = holder.findView(R.id.age);
                final FontTextView address = holder.findView(R.id.address);
                FontTextView time = holder.findView(R.id.time);
                FontTextView isnew = holder.findView(R.id.isnew);

                // Without an avatar, a bundled default image is shown instead of a remote one.
                if (!CommonUtil.empty(item.getUserInfo().getAvatar())) {
                    GlideUtils.setImagView(imageback, PhotoUtils.getImageUrl(item.getUserInfo().getAvatar(), 1, item.getUserInfo().getUser_id()), getActivity());
                } else {
                    GlideApp.with(getActivity()).load(R.mipmap.deflautback).into(imageback);
                }

                Log.d("urlurl",PhotoUtils.getImageUrl(item.getUserInfo().getAvatar(), 1, item.getUserInfo().getUser_id()));

                // Icon rule: liked when is_like is 1; otherwise liked only for the first unliked
                // card bound while isrefresh is set, which onResume sets just before redrawing the
                // card at pos.
                if (item.getIs_like() == 1) {
                    like.setImageResource(R.mipmap.liked);
                } else {
                    if (isrefresh) {
                        isrefresh = false;
                        like.setImageResource(R.mipmap.liked);
                    } else {
                        like.setImageResource(R.mipmap.shoucang);
                    }

                }


                if (item.getUserInfo().getVip_status() == 0) {
                    isvip.setVisibility(View.GONE);
                } else {
                    isvip.setVisibility(View.VISIBLE);
                }

                if (!CommonUtil.empty(item.getUserInfo().getNickname()))
                    name.setText(item.getUserInfo().getNickname());
                else
                    name.setText("");

                // Age is prefixed with a comma so it reads after the name, e.g. 25 becomes ",25".
                age.setText("," + item.getUserInfo().getAge());

                // The address is only set when both city and country are present; otherwise it is
                // cleared.
                if (!CommonUtil.empty(item.getUserInfo().getCity()) && !CommonUtil.empty(item.getUserInfo().getCountry())) {
                    // Example: city name Paris with country iso FR gives "Paris,FR".
                    address.setText(item.getUserInfo().getCity().name + "," + item.getUserInfo().getCountry().iso);
                } else {
                    address.setText("");
                }

                time.setText("Matched on " + calcDate(item.getMatchTime()));

                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that isFastDoubleClick flags are dropped before any dialog or call
                        // starts.
                        if (OnClickUtils.isFastDoubleClick()) {
                            return;
                        }

                        // Decided by the current user's stored vip_status, not the card's:
                        // anything but 1 shows the video call dialog, while 1 starts the call
                        // directly.
                        if (PreferenceUtil.getIntPreference("vip_status") != 1) {
                            CommonUtil.showVideoCallDialog(getActivity(), item.getUserInfo().getAvatar(), item.getUserInfo().getUser_id());
                        } else {
                            CommonUtil.VideoCall(item.getUserInfo().getUser_id(), getActivity(), item.getUserInfo().getAvatar(), item.getUserInfo().getNickname());
                        }
                    }
                });

                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Already liked cards ignore taps; otherwise the loading animation runs
                        // until like() hides it in either callback. The pos argument 0 matters
                        // only for options other than like.
                        if (item.getIs_like() != 1) {
                            load.setVisibility(View.VISIBLE);
                            load.playAnimation();
                            like("like", item.getUserInfo().getUser_id(), like, 0);

                        }

                    }
                });


                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records this card's position so onResume can remove or redraw it when
                        // the detail screen leaves a flag in MyApplication.
                        pos = position;
                        Intent intent = new Intent(getActivity(), SearchDetialsActivity.class);
                        Bundle bundle = new Bundle();
                        // The address passed along is the text already shown on the card, so it is
                        // empty when city or country was missing.
                        bundle.putString("address", address.getText().toString());
                        bundle.putString("uid", item.getUserInfo().getUser_id());
                        bundle.putString("name", item.getUserInfo().getNickname());
                        bundle.putString("birth", item.getUserInfo().getBirthday());
                        bundle.putInt("position", position);
                        bundle.putInt("type", 5);
                        bundle.putInt("like", 3);

                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });


            }


        };


        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshHeader(new RefreshHeaderCustom(getActivity()));
        // The wrapper adds the refresh header and load-more footer around the inner adapter, and
        // the list is given the wrapper.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first keeps a refresh from appending page 1 after the old cards.
                adapter.removeAll();
                loadData(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only a full last page suggests more data; e.g. 10 of 10 fetches the next page,
                // while 7 of 10 marks the list finished without a request.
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


        // Triggers the refresh listener above, so the first page is loaded as soon as the list is
        // set up.
        recyclerView.refresh();
    }

    /**
     * Sends a swipe action for a user; "like" marks that user's cards as liked and redraws them,
     * any other option removes the item at pos.
     */
    private void like(final String option, final String uid, final ImageView like, final int pos) {

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("option", option);
        params.put("user_id", uid);

        NetworkService.getInstance().submitRequest("swipe", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort("failed!");

                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }

            @Override
            public void onSuccess(JSONObject response) {
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                if (option.equals("like")) {
                    // Matched by user id, not position, so every card of that user turns liked;
                    // cards without user info are skipped.
                    for (MatchItem m : adapter.getData()) {
                        if (m.getUserInfo() != null && uid.equals(m.getUserInfo().getUser_id())) {
                            m.setIs_like(1);
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    adapter.remove(pos);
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

        // remove4 and islike3 are flags in MyApplication, set outside this class; each is handled
        // once and cleared. Removal runs first, so a later redraw targets whatever card then sits
        // at pos.
        if (MyApplication.remove4) {
            adapter.remove(pos);
            MyApplication.remove4 = false;
        }

        if (MyApplication.islike3) {
            // isrefresh must be set before the redraw so the rebinding of that card shows the
            // liked icon.
            isrefresh = true;
            adapter.notifyItemChanged(pos);//刷新本条数据
            MyApplication.islike3 = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; loadData's pending network callbacks check recyclerView for null
        // and stop.
        unbinder.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        // When the fragment is shown again, it applies the same flags as onResume, then reloads
        // page 1 if the last load found the list empty.
        if (!hidden) {

            if (MyApplication.remove4) {
                adapter.remove(pos);
                MyApplication.remove4 = false;
            }

            if (MyApplication.islike3) {
                isrefresh = true;
                adapter.notifyItemChanged(pos);//刷新本条数据
                MyApplication.islike3 = false;
            }

            if (isload) {
                // Reloads without clearing the adapter, which was empty when isload was set.
                loadData(true);

            }

        }
    }
}
