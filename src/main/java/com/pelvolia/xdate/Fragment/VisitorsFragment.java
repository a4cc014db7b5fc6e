/*
 * Shows a paged, two-column grid of the users who viewed the current account, fetched from the
 * "viewed_me_list" endpoint ten at a time. initRecyclerView builds the card adapter and starts a
 * refresh. The refresh listener clears the adapter and calls loadData(true), while load-more calls
 * loadData(false) only when the last page came back full. loadData turns each JSON item into a
 * MatchItem holding a UserMatch with optional location nodes, appends them, and hides the
 * full-screen loader after the first success. The stored vip_status preference decides whether
 * cards are covered and whether they open details; pos, isrefresh and MyApplication flags carry
 * results from the details screen back into the list.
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

public class VisitorsFragment extends Fragment implements View.OnClickListener {

    /**
     * Item count of the last non-empty page, checked against NUMBER_PER_PAGE by the load-more
     * listener. It is static, so it is shared by every instance of this fragment. An empty
     * response leaves it unchanged.
     */
    private static int mCurrentCounter = 0;
    /**
     * Sent as per_page with every request, and also passed to refreshComplete after a page is
     * handled.
     */
    private static final int NUMBER_PER_PAGE = 10;
    private Unbinder unbinder;
    @BindView(R.id.novisitors)
    RelativeLayout novisitors;
    private String TAG="VisitorsFragment";
    @BindView(R.id.unlocklike)
    FontTextView unlocklike;
    @BindView(R.id.recyclerView)
    LRecyclerView recyclerView;

    @BindView(R.id.loadshow)
    LinearLayout loadshow;
    @BindView(R.id.load_animator)
    LottieAnimationView load_animator;
    @BindView(R.id.load)
    LottieAnimationView load;
    private RecyclerAdapter<MatchItem> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Page last requested: loadData(true) resets it to 1, and loadData(false) increments it before
     * the request is sent.
     */
    private int curPage=1;
    /**
     * Adapter position of the card most recently opened in the details screen; it stays -1 until a
     * VIP user taps a card. onResume and onHiddenChanged remove or rebind the item at this
     * position.
     */
    private int pos=-1;
    /**
     * One-shot flag set just before notifyItemChanged(pos); the next bound item whose is_like is
     * not 1 shows the liked icon and clears the flag.
     */
    private boolean isrefresh=false;
    /**
     * True until the first successful response; while true, every loadData call shows the loadshow
     * overlay. onFail does not clear it, so a failed first load shows the overlay again on the
     * next attempt.
     */
    private boolean isfirst=true;
    /**
     * Set when a response is empty and the adapter holds no items; onHiddenChanged then reloads
     * from page 1 when the fragment becomes visible again.
     */
    private boolean isload=false;
    /**
     * Backing list handed to the adapter when it is constructed.
     */
    private ArrayList<MatchItem> mData = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container, false);
        // Views must be bound before initRecyclerView runs, because it configures recyclerView and
        // immediately triggers a refresh that uses the bound views.
        unbinder = ButterKnife.bind(this, view);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded;
        // this fragment is unregistered in onDestroyView.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initRecyclerView();
        // A stored vip_status of 1 hides the unlock banner; any other value shows it. onResume,
        // onHiddenChanged and onVipStatusChange repeat the same check.
        if (PreferenceUtil.getIntPreference("vip_status")==1){
            unlocklike.setVisibility(View.GONE);
        }else {
            unlocklike.setVisibility(View.VISIBLE);
        }
        unlocklike.setOnClickListener(this);

        return view;
    }

    /**
     * Notifies the LRecyclerViewAdapter wrapper rather than the inner RecyclerAdapter, because the
     * wrapper is the adapter attached to recyclerView.
     */
    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<MatchItem> newItems) {
        adapter.addData(newItems);
    }
    /**
     * Formats a visit timestamp with the DateTimeUtil.ymOut pattern for the card's "Visited me on"
     * line.
     */
    private String calcDate(long time){
        return DateTimeUtil.TimeFormat(time, DateTimeUtil.ymOut);

    }
    /**
     * Delivered on the main thread because it changes views. It rebinds every card so each card's
     * cover layer and call behaviour follow the new VIP state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event){
        if (PreferenceUtil.getIntPreference("vip_status")==1){
            unlocklike.setVisibility(View.GONE);
        }else {
            unlocklike.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * When isclear is true the request starts again at page 1; otherwise it asks for the next
     * page. For example, after the first refresh curPage is 1, so one load-more sends page 2.
     */
    private void loadData(final boolean isclear) {
        if (isfirst) {
            loadshow.setVisibility(View.VISIBLE);
            load_animator.playAnimation();

        }
        if (!isclear) {
            curPage += 1;
        }else{
            curPage=1;
        }
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("page", curPage);
        Log.i(TAG, "current page: " + curPage);
        params.put("per_page", NUMBER_PER_PAGE);
        NetworkService.getInstance().submitRequest("viewed_me_list", params,
                new NetworkService.OnJsonHttpResponseCallBack() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFail(JSONObject result) {
                        // The overlay is hidden only if no load has succeeded yet. recyclerView
                        // becomes null once the bindings are cleared in onDestroyView, so it is
                        // checked before the spinner is stopped.
                        if (isfirst){
                            load_animator.pauseAnimation();
                            loadshow.setVisibility(View.GONE);
                        }
                        if (recyclerView != null) {
                            recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        }
                        ToastUtil.showShort("Load date failed!");
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        // A null view means the view was destroyed before the response arrived, so
                        // the method returns before touching any bound fields.
                        if (getView() == null) {
                            return;
                        }
                        novisitors.setVisibility(View.GONE);
                        if (isfirst){
                            load_animator.pauseAnimation();
                            loadshow.setVisibility(View.GONE);
                        }
                        CommonUtil.SetBadgeData(3, 0);
                        ArrayList<MatchItem> newItems = new ArrayList<>();
                        JSONArray items = result.optJSONArray("items");

                        // On an empty page, the empty-state layout is shown only when the adapter
                        // has no items at all. A load-more page that comes back empty also
                        // switches the footer to "No more." For example, a refresh returning zero
                        // items shows novisitors, while an empty page 3 after 20 items only ends
                        // paging.
                        if (CommonUtil.empty(items) || items.length() <= 0) {
                            if (adapter.getData().size() == 0) {
                                isload=true;
                                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                                novisitors.setVisibility(View.VISIBLE);
                            }
                            if (!isclear) {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // The raw item count is recorded, including items that are later
                            // skipped for lacking a user. With 10 items and one skipped, the
                            // counter is 10 and 9 cards are added, so load-more stays enabled.
                            mCurrentCounter = items.length();
                            novisitors.setVisibility(View.GONE);
                            isload=false;
                            for (int i = 0; i < items.length(); i++) {
                                MatchItem item = new MatchItem();
                                JSONObject jsonObject = items.optJSONObject(i);
                                // optLong and optInt return 0 for missing keys, so an item without
                                // "is_liked" is bound as not liked.
                                item.setTime(jsonObject.optLong("time"));
                                item.setMatchTime(jsonObject.optLong("match_time"));
                                item.setIs_like(jsonObject.optInt("is_liked"));
                                JSONObject user = jsonObject.optJSONObject("user");
                                // An item without a "user" object is skipped, since convert
                                // dereferences getUserInfo() without a check.
                                if (user == null) {
                                    continue;
                                }
                                if (user != null) {

                                    // Each location level is null when its object is absent. The
                                    // country node alone gets an iso code, which the card uses in
                                    // its address; state and city keep their parent's id.
                                    LocationNode country = null;
                                    JSONObject countryObject = user.optJSONObject("country");
                                    if (countryObject != null) {
                                        country = new LocationNode(countryObject.optString("id"),
                                                countryObject.optString("name"), null);
                                        country.iso = countryObject.optString("iso");
                                    }
                                    LocationNode state = null;
                                    JSONObject stateObject = user.optJSONObject("state");
                                    if (stateObject != null) {
                                        state = new LocationNode(stateObject.optString("id"),
                                                stateObject.optString("name"),
                                                stateObject.optString("country_id"));
                                    }
                                    LocationNode city = null;
                                    JSONObject cityObject = user.optJSONObject("city");
                                    if (cityObject != null) {
                                        city = new LocationNode(cityObject.optString("id"),
                                                cityObject.optString("name"), cityObject.optString("state_id"));
                                    }
                                    // Missing string fields become empty strings and missing
                                    // numbers become 0 through the opt getters.
                                    UserMatch user1 = new UserMatch(
                                            user.optString("user_id"),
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
                                            user.optInt("vip_status"));
                                    item.setUserInfo(user1);
                                }
                                newItems.add(item);
                            }
                            // New items are appended after the existing ones. The spinner is then
                            // stopped and the wrapper notified, so the grid shows the added page.
                            addItems(newItems);
                            recyclerView.refreshComplete(NUMBER_PER_PAGE);
                            notifyDataSetChanged();

                        }
                        // Cleared only after a success, so the full-screen loader is used until
                        // some load succeeds.
                        isfirst=false;
                    }
                });
    }

    public void initRecyclerView() {
        // Binds each MatchItem to a like_item card; every item reaching convert has a non-null
        // user, because loadData skips the others.
        adapter = new RecyclerAdapter<MatchItem>(getActivity(), mData, R.layout.like_item) {
            @Override
            public void convert(RecycleHolder holder,final MatchItem item,final int position) {
                final RelativeLayout toumd=(RelativeLayout)holder.findView(R.id.toumd);
                final RoundCornerImageView imageback=(RoundCornerImageView)holder.findView(R.id.imageback);
                final CardView cardViewItem=(CardView)holder.findView(R.id.card);
                final ImageView imageViewLike=(ImageView)holder.findView(R.id.like);
                final ImageView imageViewVdieo=(ImageView)holder.findView(R.id.video);
                ImageView isvip=(ImageView)holder.findView(R.id.isvip);
                final FontTextView name=(FontTextView)holder.findView(R.id.name);
                final FontTextView age=(FontTextView)holder.findView(R.id.age);
                final FontTextView address=(FontTextView)holder.findView(R.id.address);
                final FontTextView time=(FontTextView)holder.findView(R.id.time);
                FontTextView isnew=(FontTextView)holder.findView(R.id.isnew);
                // A non-empty avatar is loaded from the URL that PhotoUtils builds from the avatar
                // and the user id; otherwise the bundled default image is shown.
                if (!CommonUtil.empty(item.getUserInfo().getAvatar())){
                    GlideUtils.setImagView(imageback, PhotoUtils.getImageUrl(item.getUserInfo().getAvatar(),1,item.getUserInfo().getUser_id())
                            , getActivity());
                }else{
                    GlideApp.with(getActivity())
                            .load(R.mipmap.deflautback)
                            .into(imageback);
                }
                Log.d("urlurl",PhotoUtils.getImageUrl(item.getUserInfo().getAvatar(),1,item.getUserInfo().getUser_id()));
                // A server value of 1 always shows the liked icon. Otherwise the icon is liked
                // only when the one-shot isrefresh flag is set, and binding clears that flag.
                if (item.getIs_like() == 1) {
                    imageViewLike.setImageResource(R.mipmap.liked);
                } else {
                    if (isrefresh){
                        isrefresh=false;
                        imageViewLike.setImageResource(R.mipmap.liked);
                    }else{
                        imageViewLike.setImageResource(R.mipmap.shoucang);
                    }
                }
                // For a vip_status of 0, the toumd layer covers the card and opens the VIP dialog
                // when tapped; any other value removes the cover.
                if (PreferenceUtil.getIntPreference("vip_status")==0){
                    toumd.setVisibility(View.VISIBLE);
                    toumd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.showVipDialog(getActivity(),3);
                        }
                    });
                }else{
                    toumd.setVisibility(View.GONE);
                }
                // The visitor's own vip_status controls the VIP badge: 0 hides it, and any other
                // value shows it.
                if (item.getUserInfo().getVip_status() == 0) {
                    isvip.setVisibility(View.GONE);
                } else {
                    isvip.setVisibility(View.VISIBLE);
                }
                if (!CommonUtil.empty(item.getUserInfo().getNickname())) {
                    name.setText(item.getUserInfo().getNickname());
                } else {
                    name.setText("");
                }
                // The age is prefixed with a comma so it reads after the name, for example ",25".
                age.setText(","+item.getUserInfo().getAge());
                // The address is set only when both city and country exist; otherwise it is
                // cleared.
                if (!CommonUtil.empty(item.getUserInfo().getCity()) && !CommonUtil.empty(item.getUserInfo().getCountry())) {
                    address.setText(item.getUserInfo().getCity().name + "," + item.getUserInfo().getCountry().iso);
                } else {
                    address.setText("");
                }
                // Label text built from the item's visit time, not its match time.
                time.setText("Visited me on " + calcDate(item.getTime()));
                // Rapid repeat taps are ignored. Non-VIP users get a dialog about video calls, and
                // VIP users start the call directly.
                imageViewVdieo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(OnClickUtils.isFastDoubleClick()){
                            return;
                        }
                        if (PreferenceUtil.getIntPreference("vip_status")!=1) {
                            CommonUtil.showVideoCallDialog(getActivity(),item.getUserInfo().getAvatar(),item.getUserInfo().getUser_id());
                        } else {
                            CommonUtil.VideoCall(item.getUserInfo().getUser_id(), getActivity(), item.getUserInfo().getAvatar(),  item.getUserInfo().getNickname());
                        }

                    }
                });
                // Shows the shared load animation while the like request runs. A Friend is built
                // from the card's user, with the current time as its match time, so the match
                // dialog can show it if the server reports a match.
                imageViewLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        load.setVisibility(View.VISIBLE);
                        load.playAnimation();
                        Friend chatUser=new Friend(item.getUserInfo().getUser_id(),
                                item.getUserInfo().getNickname(), item.getUserInfo().getAvatar(),
                                item.getUserInfo().getGender());
                        chatUser.setVipStatus(item.getUserInfo().getVip_status());
                        Date date=new Date();
                        chatUser.setMatchTime(DateTimeUtil.getFormatTime(date,DateTimeUtil.stdFullSdf));
                        like("like", item.getUserInfo().getUser_id(),imageViewLike,0,chatUser);
                    }
                });

                cardViewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only VIP users reach the details screen. The tapped position is kept in
                        // pos so the list can later remove or rebind this card. The address passed
                        // along is the card's displayed "city,ISO" text.
                        if (PreferenceUtil.getIntPreference("vip_status")==1) {
                            pos=position;
                            // open the visitor's details
                            Intent intent = new Intent(getActivity(), SearchDetialsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("address", address.getText().toString());
                            bundle.putString("uid",item.getUserInfo().getUser_id());
                            bundle.putString("name",item.getUserInfo().getNickname());
                            bundle.putString("birth",item.getUserInfo().getBirthday());
                            bundle.putInt("position",position);
                            bundle.putInt("type",4);
                            bundle.putInt("like",2);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }else {
                            CommonUtil.showVipDialog(getActivity(),3);
                        }
                    }
                });

            }
        };
        // Two columns, scrolling vertically.
        GridLayoutManager layoutManagers = new GridLayoutManager(getActivity(), 2);
        layoutManagers.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManagers);
        recyclerView.setRefreshHeader(new RefreshHeaderCustom(getActivity()));
        lRecyclerViewAdapter=new LRecyclerViewAdapter(adapter);

        recyclerView.setAdapter(lRecyclerViewAdapter);
        // 设置下拉刷新监听
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            // 下拉刷新
            @Override
            public void onRefresh() {
                // Existing cards are removed before page 1 is requested, so a refresh replaces the
                // list instead of appending to it.
                adapter.removeAll();
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // only a full last page means more may follow
                if (mCurrentCounter==NUMBER_PER_PAGE) {
                    loadData(false);
                }else{
                    recyclerView.setNoMore(true);
                }
            }
        });
        // The footer's three colours and hints cover the loading, end-of-list and error states, in
        // that order.
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.redFD3438, R.color.c807E7E , R.color.white);
        recyclerView.setFooterViewHint("Loading...","No more.","Network Error,Please Try Again !");
        // Starts a refresh from code, which runs the refresh listener above and therefore the
        // first page load.
        recyclerView.refresh();
    }
    /**
     * Sends the swipe action for userId to the "swipe" endpoint and hides the load animation
     * whatever the outcome. For "like", success switches the card's icon to liked, and a "match"
     * value of 1 opens the match dialog for chatUser.
     */
    private void like(String option, String userId, final ImageView imageViewLike, final int position, final Friend chatUser) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("option", option);
        params.put("user_id", userId);
        NetworkService.getInstance().submitRequest("swipe", params,
                new NetworkService.OnJsonHttpResponseCallBack() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFail(JSONObject result) {
                        ToastUtil.showShort("failed!");
                        load.setVisibility(View.GONE);
                        load.pauseAnimation();
                    }

                    @Override
                    public void onSuccess(JSONObject obj) {
                        load.setVisibility(View.GONE);
                        load.pauseAnimation();
                        if (option.equals("like")) {
                            imageViewLike.setImageResource(R.mipmap.liked);
                            int match=obj.optInt("match");
                            if (match==1){
                                CommonUtil.showMatchDialog(getActivity(), chatUser);
                            }
                        }
                    }
                });
    }

    /**
     * Re-reads the VIP state, then consumes the flags the details screen may have set. remove3
     * drops the card at pos, and islike2 rebinds it with the liked icon. Each flag is reset so it
     * is acted on only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PreferenceUtil.getIntPreference("vip_status")==1){
            unlocklike.setVisibility(View.GONE);
        }else {
            unlocklike.setVisibility(View.VISIBLE);
        }
        if (MyApplication.remove3) {
            adapter.remove(pos);
            MyApplication.remove3 = false;
        }
        if (MyApplication.islike2){
                isrefresh=true;
                adapter.notifyItemChanged(pos);
                MyApplication.islike2=false;
        }
    }

    /**
     * When the fragment is shown again, it applies the same VIP and flag handling as onResume. It
     * also retries a full reload if the last response left the list empty.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            if (PreferenceUtil.getIntPreference("vip_status")==1){
                unlocklike.setVisibility(View.GONE);
            }else {
                unlocklike.setVisibility(View.VISIBLE);
            }
            if (MyApplication.remove3) {
                adapter.remove(pos);
                MyApplication.remove3 = false;
            }
            if (MyApplication.islike2){
                isrefresh=true;
                adapter.notifyItemChanged(pos);
                MyApplication.islike2=false;
            }
            if (isload){
                loadData(true);
            }
        }
    }

    /**
     * After unbind the view fields are null; callbacks still in flight guard against this with
     * getView() and the recyclerView null check. Unregistering stops VIP events from reaching the
     * released views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only the unlock banner is registered with this listener, so any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.unlocklike){
            CommonUtil.showVipDialog(getActivity(),3);
        }
    }
}
