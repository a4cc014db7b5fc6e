/*
 * Shows the user's block list as a paged, pull-to-refresh list built from the "block_list" network
 * request. initRecyclerView wraps a RecyclerAdapter over trackList in an LRecyclerViewAdapter, and
 * the refresh() call at the end of setup starts the first loadData(true). loadData picks the page,
 * turns each JSON item into a TrackItem with a UserInfo and location nodes, adds the rows and ends
 * the list's loading state. Tapping a row stores its position in pos and opens
 * SearchDetialsActivity; when the screen comes back and MyApplication.remove5 is set, that row is
 * removed and the flag cleared. mCurrentCounter, the size of the last non-empty page, decides
 * whether load-more asks for another page.
 */
package com.pelvolia.xdate.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Adapter.RecycleHolder;
import com.pelvolia.xdate.Adapter.RecyclerAdapter;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RefreshHeaderCustom;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Entity.TrackItem;
import com.pelvolia.xdate.Entity.UserInfo;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.network.NetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Backing list handed to the adapter when it is built; later additions and removals go through
     * the adapter's own methods.
     */
    private ArrayList<TrackItem> trackList=new ArrayList<>();
    private RecyclerAdapter<TrackItem> adapter;
    private FontTextView title;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LinearLayout loadshow;
    private RelativeLayout noblock;
    private String TAG=BlockListActivity.class.getSimpleName();
    /**
     * One-based page number sent with each request: reset to 1 on refresh and incremented before
     * each load-more request.
     */
    private int curPage=1;
    private LottieAnimationView load_animator;
    /**
     * Position of the last tapped row, -1 until a row is tapped; read by onResume and onRestart to
     * drop that row.
     */
    private int pos=-1;
    /**
     * Stays true until the first successful response; while true, each load shows the full-screen
     * loading animation, and an empty response shows the noblock view.
     */
    private boolean isfirst=true;

    private LinearLayout back;

    /**
     * Static, so it keeps its value across instances of this activity; set only when a response
     * holds at least one item.
     */
    private static int mCurrentCounter = 0;
    /**
     * Sent as per_page and compared with mCurrentCounter: a page holding other than 20 items is
     * taken as the last one.
     */
    private static final int NUMBER_PER_PAGE=20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocklist);
        title=findViewById(R.id.title);
        noblock=findViewById(R.id.noblock);
        back=findViewById(R.id.back);
        loadshow=findViewById(R.id.loadshow);
        recyclerView=findViewById(R.id.recyclerView);
        load_animator=findViewById(R.id.load_animator);

        title.setText("Block List");
        back.setOnClickListener(this);
        // Must run after the views above are bound, because it ends with refresh(), which starts
        // the first load.
        initRecyclerView();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back){
            finish();
        }
    }

    private void notifyDataSetChanged() {
        // Notifies the wrapping LRecyclerViewAdapter, which is the adapter attached to the
        // RecyclerView.
        lRecyclerViewAdapter.notifyDataSetChanged();
    }
    private void addItems(ArrayList<TrackItem> list) {
        adapter.addData(list);
    }

    public void initRecyclerView(){

        adapter=new RecyclerAdapter<TrackItem>(this,trackList,R.layout.layout_track_item) {
            @Override
            public void convert(RecycleHolder holder, final TrackItem item, final int position) {
                LinearLayout ll=holder.findView(R.id.lin);
                ImageView logo=holder.findView(R.id.track_list_item_avatar);
                TextView nickname = holder.findView(R.id.nickname);
                TextView address = holder.findView(R.id.address);
                TextView time = holder.findView(R.id.time);
                ImageView iv_vip = holder.findView(R.id.track_list_item_vip_icon);

                nickname.setText(item.getUserInfo().getNickname());
                GlideUtils.setHeadImagView(logo, PhotoUtils.getBigImageUrl(item.getUserInfo().getAvatar(),1,item.getUserInfo().getUser_id()), BlockListActivity.this);

                Log.d("urlurl",PhotoUtils.getImageUrl(item.getUserInfo().getAvatar(),1,item.getUserInfo().getUser_id()));
                // With both city and country present, the line reads age, city name and country
                // ISO code: age 25, "Paris" and "FR" give "25 . Paris,FR"; otherwise only the age
                // is shown.
                if(!CommonUtil.empty(item.getUserInfo().getCity())&&!CommonUtil.empty(item.getUserInfo().getCountry())){
                    address.setText(item.getUserInfo().getAge() + " . " + item.getUserInfo().getCity().name + "," + item.getUserInfo().getCountry().iso);
                }else{
                    address.setText(item.getUserInfo().getAge()+"");
                }
                time.setText(calcDate(item.getAddTime()));
                iv_vip.setVisibility(item.getUserInfo().isVip() ? View.VISIBLE : View.GONE);

                // The position captured here is the one from this bind, so pos records where the
                // row sat when it was drawn.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remember the clicked item so it can be removed after unblocking
                        pos=position;
                        Intent intent=new Intent(BlockListActivity.this, SearchDetialsActivity.class);
                        Bundle bundle=new Bundle();
                        // Passes the already formatted age and location text rather than
                        // rebuilding it.
                        bundle.putString("address",address.getText().toString());
                        bundle.putString("uid",item.getUserInfo().getUser_id());
                        bundle.putString("name",item.getUserInfo().getNickname());
                        bundle.putString("birth",item.getUserInfo().getBirthday());

                        bundle.putInt("position",position);
                        bundle.putInt("type",6);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                return position;
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefreshHeader(new RefreshHeaderCustom(BlockListActivity.this));

        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are cleared before loadData(true) resets the page to 1, so page 1 is not
                // appended after the old rows.
                adapter.removeAll();
                loadData(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A short or oversized last page ends paging: after a page of 13 the footer
                // switches to "No more."; after a page of exactly 20 the next page is requested.
                if(mCurrentCounter!=NUMBER_PER_PAGE){
                    recyclerView.setNoMore(true);
                }else{
                    loadData(false);
                }
            }
        });

        recyclerView.setLoadingMoreProgressStyle(0);

        recyclerView.setFooterViewColor(R.color.redFD3438, R.color.c807E7E , R.color.white);
        recyclerView.setFooterViewHint("Loading...", "No more.", "Network Error,Please Try Again !");
        // Starts the refresh path, so onRefresh clears the adapter and loads page 1.
        recyclerView.refresh();
    }

    private String calcDate(long addTime) {
        return DateTimeUtil.TimeFormat(addTime,DateTimeUtil.sdfOut);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // remove5 is a process-wide flag; only the row at pos is removed, and the flag is cleared
        // so the same removal is not repeated.
        if(MyApplication.remove5){
            adapter.remove(pos);
            MyApplication.remove5=false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onResume on a return, so the removal normally happens here and the
        // cleared flag keeps onResume from removing a second row.
        if(MyApplication.remove5){
            adapter.remove(pos);
            MyApplication.remove5=false;
        }
    }

    private void loadData(final boolean isRefresh){
        // Only the first load uses the full-screen overlay; later loads rely on the list's refresh
        // header and footer.
        if(isfirst) {
            loadshow.setVisibility(View.VISIBLE);
            load_animator.playAnimation();
        }
        // Example: a refresh sends page 1, then two load-more calls send pages 2 and 3.
        if(!isRefresh)
            curPage++;
        else
            curPage=1;
        RequestParams params=new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("page",curPage);
        Log.i(TAG,"current page: "+curPage);
        params.put("per_page",NUMBER_PER_PAGE);
        NetworkService.getInstance().submitRequest("block_list", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject rsp) {
                if(isfirst) {
                    load_animator.pauseAnimation();
                    loadshow.setVisibility(View.GONE);
                }

                // optJSONArray yields null when "items" is absent or not an array.
                JSONArray array=rsp.optJSONArray("items");
                ArrayList<TrackItem> list=new ArrayList<>();
                // An empty or missing "items" array shows the empty view only on the first load.
                if(!CommonUtil.empty(array)&&array.length()>0){
                    noblock.setVisibility(View.GONE);
                    // Counts raw items, including any later skipped for lacking a user, so a full
                    // page of 20 still allows load-more even if fewer rows are added.
                    mCurrentCounter=array.length();
                    for (int i = 0; i < array.length(); i++) {
                        TrackItem item=new TrackItem();
                        JSONObject object=array.optJSONObject(i);
                        item.setAddTime(object.optLong("add_time"));
                        JSONObject user=object.optJSONObject("user");
                        // Items without a "user" object get no UserInfo and are skipped, since
                        // convert() dereferences it without a check.
                        if(user!=null){
                            JSONObject country=user.optJSONObject("country");
                            LocationNode countryNode=null;
                            if(country!=null){
                                // The country node has no parent id; its ISO code is stored
                                // separately and is what the address line shows.
                                countryNode=new LocationNode(country.optString("id"),country.optString("name"),null);
                                countryNode.iso=country.optString("iso");
                            }
                            JSONObject state=user.optJSONObject("state");
                            LocationNode stateNode=null;
                            if(state!=null){
                                // State nodes carry their country_id and city nodes their state_id
                                // as the parent id.
                                stateNode=new LocationNode(state.optString("id"),state.optString("name"),state.optString("country_id"));
                            }
                            JSONObject city=user.optJSONObject("city");
                            LocationNode cityNode=null;
                            if(city!=null){
                                cityNode =new LocationNode(city.optString("id"),city.optString("name"),city.optString("state_id"));
                            }
                            // Absent string fields become empty strings and absent gender or age
                            // become 0 through org.json's opt methods; absent locations stay null.
                            item.setUserInfo(new UserInfo(user.optString("user_id"),user.optString("email"),
                                    user.optInt("gender"),user.optString("birthday"),user.optString("nickname"),
                                    countryNode, stateNode,cityNode, user.optString("avatar"),user.optInt("age")));
                        }
                        if(item.getUserInfo()!=null)
                            list.add(item);
                    }

                    addItems(list);
                    // refreshComplete is called on the non-empty, empty and failure paths, so the
                    // header or footer leaves its loading state after each response.
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    notifyDataSetChanged();

                }else{
                    // An empty response leaves mCurrentCounter at the previous page's size.
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if(isfirst)
                        noblock.setVisibility(View.VISIBLE);
                }
                // Cleared only on success, so after a failed first load the next attempt still
                // shows the overlay.
                isfirst=false;
            }

            @Override
            public void onFail(JSONObject rsp) {
                if(isfirst) {
                    load_animator.pauseAnimation();
                    loadshow.setVisibility(View.GONE);
                }
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                ToastUtil.showShort("Load date failed!");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, a video message is sent when MyApplication.uid is not
        // empty.
        super.onBackPressed();
        if(!CommonUtil.empty(MyApplication.uid))
            CommonUtil.sendVideoMessage(MyApplication.uid);
    }

}
