/*
 * Shows a paged two-column grid of user cards loaded from the "home/play_lists" endpoint with type
 * 2. onCreateView binds the views and calls initRecyclerView, which builds the card adapter, wires
 * pull-to-refresh and load-more, and then triggers the first refresh. Both listeners lead to
 * loadData, whose callback parses the JSON items into MatchItem objects and appends them. curPage,
 * mCurrentCounter, isfirst and isload carry paging and loading state between these calls. A tapped
 * card's position is kept in pos so that onResume or onHiddenChanged can drop that card when
 * MyApplication.remove2 is set.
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

public class MyLikeFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it, which sets
     * the bound view fields to null.
     */
    private Unbinder unbinder;
    private String TAG="MyLikeFragment";
    /**
     * Wraps adapter to add the refresh header and load-more footer, so change notifications go
     * through this wrapper.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    @BindView(R.id.recyclerView)
    LRecyclerView recyclerView;
    @BindView(R.id.nomylike)
    RelativeLayout nomylike;
    @BindView(R.id.loadshow)
    LinearLayout loadshow;
    @BindView(R.id.load_animator)
    LottieAnimationView load_animator;

    private RecyclerAdapter<MatchItem> adapter;
    /**
     * Page size sent as per_page; a reply with exactly this many entries is what lets onLoadMore
     * ask for another page.
     */
    private static final int NUMBER_PER_PAGE = 10;
    /**
     * Page number starting at 1; loadData(true) resets it to 1 and loadData(false) increments it
     * before sending.
     */
    private int curPage = 1;
    /**
     * Length of the last non-empty items array, counting entries later skipped for lacking a user
     * object. Static, so every instance of the fragment shares it and it keeps its value when the
     * view is rebuilt.
     */
    private static int mCurrentCounter=0;
    /**
     * Adapter position of the last tapped card, -1 until a card is tapped; used to remove that
     * card on return.
     */
    private int pos=-1;
    /**
     * True until a reply succeeds; while true, each load shows and hides the loading overlay, and
     * a failed load leaves it true.
     */
    private boolean isfirst=true;
    /**
     * Set when a reply brings no items while the list is empty, so showing the fragment again
     * retries; cleared when items arrive.
     */
    private boolean isload=false;

    /**
     * Backing list handed to the adapter when it is built.
     */
    private ArrayList<MatchItem> mData=new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mylike, container, false);
        // Binding must come before initRecyclerView, which uses recyclerView and would find it
        // null otherwise.
        unbinder = ButterKnife.bind(this, view);
        initRecyclerView();
        return view;
    }


    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<MatchItem> list) {
        adapter.addData(list);
    }



    /**
     * Formats an item's add_time with DateTimeUtil's ymOut pattern for the card's time line.
     */
    private String calcDate(long time){
        String date=DateTimeUtil.TimeFormat(time, DateTimeUtil.ymOut);
        return date;
    }

    private void loadData(boolean refresh){
        // The overlay covers only loads made before the first successful reply; later loads rely
        // on the list's header and footer.
        if(isfirst) {
            loadshow.setVisibility(View.VISIBLE);
            load_animator.playAnimation();
        }
        // Example: after pages 1 and 2, a load-more sends page 3, while a pull-to-refresh sends
        // page 1 again.
        if(!refresh){
            curPage+=1;
        }else {
            curPage=1;
        }
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("page", curPage);
        params.put("type", 2);
        Log.i(TAG, "current page: "+curPage);
        params.put("per_page", NUMBER_PER_PAGE);
        // The reply arrives asynchronously, so each callback first checks recyclerView, which is
        // null once onDestroyView has unbound the views.
        NetworkService.getInstance().submitRequest("home/play_lists",params,
                new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onFail(JSONObject result) {
                        if(recyclerView==null)
                            return;
                        if(isfirst) {
                            load_animator.pauseAnimation();
                            loadshow.setVisibility(View.GONE);
                        }
                        // Ends the running header or footer spinner before the failure toast.
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        ToastUtil.showShort("Load date failed!");

                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if(recyclerView==null)
                            return;
                        // Hides the empty-state view before parsing; it is shown again below only
                        // if nothing ends up displayed.
                        nomylike.setVisibility(View.GONE);
                        if(isfirst) {
                            load_animator.pauseAnimation();
                            loadshow.setVisibility(View.GONE);
                        }
                        ArrayList<MatchItem> list = new ArrayList<>();
                        JSONArray array=result.optJSONArray("items");
                        // A missing items array and an empty one both take the empty handling
                        // below.
                        if(!CommonUtil.empty(array)){
                            if(array.length()>0){
                                // Counts raw array entries, so a page of 10 with one userless
                                // entry still counts as full for onLoadMore.
                                mCurrentCounter=array.length();
                                nomylike.setVisibility(View.GONE);
                                isload=false;
                                // Each entry yields a MatchItem with add_time, match_time and
                                // is_liked, plus a UserMatch from its user object; country, state
                                // and city stay null when absent.
                                for (int i=0;i<array.length();i++){
                                    MatchItem matchItem=new MatchItem();
                                    JSONObject itemObj=array.optJSONObject(i);
                                    matchItem.setAddTime(itemObj.optLong("add_time"));
                                    matchItem.setMatchTime(itemObj.optLong("match_time"));
                                    matchItem.setIs_like(itemObj.optInt("is_liked"));
                                    JSONObject userjson=itemObj.optJSONObject("user");
                                    // Items without a "user" object are skipped, since convert
                                    // reads getUserInfo() with no null check.
                                    if(userjson!=null) {
                                        LocationNode country = null;
                                        JSONObject jsonObject = userjson.optJSONObject("country");
                                        if(jsonObject!=null){
                                            // Country nodes get no parent id but carry the iso
                                            // code, which convert shows after the city name.
                                            country = new LocationNode(jsonObject.optString("id"),jsonObject.optString("name"),null);
                                            country.iso = jsonObject.optString("iso");
                                        }
                                        LocationNode state = null;
                                        JSONObject jsonObject2 = userjson.optJSONObject("state");
                                        if(jsonObject2!=null)
                                            state = new LocationNode(jsonObject2.optString("id"),jsonObject2.optString("name"),jsonObject2.optString("country_id"));
                                        LocationNode city = null;
                                        JSONObject jsonObject3 = userjson.optJSONObject("city");
                                        if(jsonObject3!=null)
                                            city = new LocationNode(jsonObject3.optString("id"),jsonObject3.optString("name"),jsonObject3.optString("state_id"));
                                        matchItem.setUserInfo(new UserMatch(userjson.optString("user_id")
                                                ,userjson.optString("email"),userjson.optInt("gender"),userjson.optString("birthday")
                                                ,userjson.optString("nickname"),country,state,city
                                                ,userjson.optString("avatar"),userjson.optString("position"),userjson.optInt("age"),
                                                userjson.optInt("vip_status")));
                                    }
                                    if(userjson!=null)
                                        list.add(matchItem);
                                }
                                // New items are appended to what is shown; a refresh starts from
                                // an empty adapter because onRefresh calls removeAll first.
                                addItems(list);
                                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                                notifyDataSetChanged();
                            }else {
                                // The empty-state view appears only when nothing is displayed at
                                // all; on a load-more the footer switches to "No more." instead.
                                if(adapter.getData().size()==0) {
                                    isload=true;
                                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                                    nomylike.setVisibility(View.VISIBLE);
                                }
                                if(!refresh)
                                    recyclerView.setNoMore(true);
                            }
                        }else {
                            // Same handling as an empty array, for a missing items value.
                            if(adapter.getData().size()==0) {
                                isload=true;
                                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                                nomylike.setVisibility(View.VISIBLE);
                            }
                            if(!refresh)
                                recyclerView.setNoMore(true);
                        }
                        // Only a successful reply clears isfirst, so later loads skip the overlay.
                        isfirst=false;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public void initRecyclerView() {

        // Cards use the like_item layout; convert fills each one from its MatchItem.
        adapter = new RecyclerAdapter<MatchItem>(getActivity(),mData,R.layout.like_item) {
            @Override
            public void convert(final RecycleHolder holder, final MatchItem item, final int position) {
                CardView card=holder.findView(R.id.card);
                RoundCornerImageView imageBack=holder.findView(R.id.imageback);
                ImageView like=holder.findView(R.id.like);
                ImageView video=holder.findView(R.id.video);
                ImageView vipIcon=holder.findView(R.id.isvip);
                FontTextView name=holder.findView(R.id.name);
                FontTextView age=holder.findView(R.id.age);
                FontTextView address=holder.findView(R.id.address);
                FontTextView time=holder.findView(R.id.time);
                FontTextView isnew=holder.findView(R.id.isnew);
                // With an avatar, the URL comes from PhotoUtils.getImageUrl with the avatar, 1 and
                // the user id; otherwise a bundled default picture is loaded.
                if(!CommonUtil.empty(item.getUserInfo().getAvatar())){
                    GlideUtils.setImagView(imageBack, PhotoUtils.getImageUrl(item.getUserInfo().getAvatar(),
                            1,item.getUserInfo().getUser_id()),getActivity());
                }else {
                    GlideApp.with(getActivity()).load(R.mipmap.deflautback).into(imageBack);
                }
                Log.d("urlurl",PhotoUtils.getImageUrl(item.getUserInfo().getAvatar(),1,item.getUserInfo().getUser_id()));
                // is_liked equal to 1 shows the liked icon; any other value shows shoucang.
                if(item.getIs_like()==1){
                    like.setImageResource(R.mipmap.liked);
                }else {
                    like.setImageResource(R.mipmap.shoucang);
                }
                // Any non-zero vip_status shows the VIP badge.
                if(item.getUserInfo().getVip_status()==0) {
                    vipIcon.setVisibility(View.GONE);
                }else {
                    vipIcon.setVisibility(View.VISIBLE);
                }
                if(!CommonUtil.empty(item.getUserInfo().getNickname())){
                    name.setText(item.getUserInfo().getNickname());
                }else {
                    name.setText("");
                }
                // The age is prefixed with a comma, e.g. 25 shows ",25".
                age.setText(","+item.getUserInfo().getAge());
                // The address is set only when both city and country are present, as "city,ISO";
                // otherwise it is cleared.
                if(!CommonUtil.empty(item.getUserInfo().getCity())&&!CommonUtil.empty(item.getUserInfo().getCountry())) {
                    address.setText(item.getUserInfo().getCity().name+","+item.getUserInfo().getCountry().iso);
                }else {
                    address.setText("");
                }
                time.setText("i liked on "+calcDate(item.getAddTime()));

                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rapid repeat taps are ignored.
                        if (OnClickUtils.isFastDoubleClick())
                            return;
                        // Checks the signed-in user's own vip_status from preferences, not the
                        // card's: only 1 places the call directly, any other value shows the
                        // dialog.
                        if(PreferenceUtil.getIntPreference("vip_status")!=1){
                            CommonUtil.showVideoCallDialog(getActivity(),item.getUserInfo().getAvatar(),item.getUserInfo().getUser_id());
                        }else {
                            CommonUtil.VideoCall(item.getUserInfo().getUser_id(),getActivity(),item.getUserInfo().getAvatar(),item.getUserInfo().getNickname());
                        }
                    }
                });

                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Kept so onResume or onHiddenChanged can remove this card if the detail
                        // screen sets MyApplication.remove2.
                        pos=position;
                        Intent intent=new Intent(getActivity(), SearchDetialsActivity.class);
                        Bundle bundle=new Bundle();
                        // Passes the address text as shown on the card, which may be empty as
                        // noted above.
                        bundle.putString("address", address.getText().toString());
                        bundle.putString("uid",item.getUserInfo().getUser_id());
                        bundle.putString("name",item.getUserInfo().getNickname());
                        bundle.putString("birth", item.getUserInfo().getBirthday());
                        bundle.putInt("position", position);
                        bundle.putInt("type", 3);
                        bundle.putInt("like", 4);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });
            }
        };

        // Two columns, scrolling vertically.
        GridLayoutManager manager=new GridLayoutManager(getActivity(),2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshHeader(new RefreshHeaderCustom(getActivity()));
        lRecyclerViewAdapter=new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the request makes the refreshed first page replace the list
                // rather than extend it.
                adapter.removeAll();
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Another page is requested only when the last non-empty reply was full; e.g. 7
                // entries means the end was reached, so the footer shows "No more.".
                if(mCurrentCounter == NUMBER_PER_PAGE)
                    loadData(false);
                else {
                    recyclerView.setNoMore(true);
                }
            }
        });
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.redFD3438, R.color.c807E7E , R.color.white);
        // Footer texts for the loading, end-of-list and error states, in that order.
        recyclerView.setFooterViewHint("Loading...","No more.","Network Error,Please Try Again !");
        // Starts the first load through the refresh listener above, so the adapter and listeners
        // are set before this call.
        recyclerView.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after one removal so a later resume does not remove another card at
        // the same position.
        if(MyApplication.remove2){
            adapter.remove(pos);
            MyApplication.remove2=false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, applies any pending removal and reloads from page 1 if the last
        // load found nothing.
        if (!hidden) {
            if(MyApplication.remove2){
                adapter.remove(pos);
                MyApplication.remove2=false;
            }
            if(isload){
                loadData(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; pending network callbacks see this through their recyclerView
        // check and return early.
        unbinder.unbind();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
