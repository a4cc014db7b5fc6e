/*
 * Shows the VIP purchase screen: a six-page promo carousel that advances by itself, a row of page
 * dots, a three-option price grid and a Subscribe button that hands the chosen product ID to the
 * app's payment client. initView wires everything in order: price data, grid, pager, dots, then a
 * background thread that posts a message every 3333 ms to move the pager forward one page. The
 * grid adapter writes the selected product ID into the activity's selectedSku field as it draws
 * the highlighted cell, and doSubscribe reads that field. Purchase results arrive as EventBus
 * events on the main thread and are shown in a dialog.
 */
package com.pelvolia.xdate.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.SkuDetails;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.MyGridView;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.Entity.VipPrice;
import com.pelvolia.xdate.IMMessage.Listener.ClickableSpanListener;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.AnimationProxy;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DialogFactory;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.event.PurchaseDoneEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipUpgradeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    FontTextView cont;
    ImageView delete;
    LinearLayout guide_ll_point;
    ViewPager guide_vp;
    FontTextView terms;
    MyGridView gridview;
    private List<View> viewList = new ArrayList<>();
    private ImageView[] ivPointArray;
    private RoundImageView iv_point;
    private List<VipPrice> mData = new ArrayList<>();
    private GridViewAdapter adapter;
    /**
     * The default matches the adapter's initial selection at index 1, so pressing Subscribe before
     * touching the grid still buys the middle option.
     */
    private String selectedSku = "xdate_vip_3";
    /**
     * Runs on the main thread and is the only place the pager is moved by the timer; the worker
     * thread just sends it messages.
     */
    private Handler handler;
    /**
     * Volatile so the worker thread sees the false value written by onDestroy and leaves its loop.
     */
    private volatile boolean isLooper;
    private Thread looperThread;
    /**
     * Starting page for the carousel, read from the launching Intent; 0 when the extra is absent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        UiViewHelper.setNavigationBarColor(this, Color.parseColor("#3D3D3D"));
        setContentView(R.layout.dialog_vip_upgrade);
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it already happened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        position = getIntent().getIntExtra("position", 0);

        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the carousel in order: clear the flag, interrupt the sleep so the thread rechecks
        // it, then drop queued messages so no page change reaches a destroyed activity.
        super.onDestroy();
        isLooper = false;
        if (looperThread != null) {
            looperThread.interrupt();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the screen first; the uid check then gates the extra
        // message, and the transition call supplies the exit animation.
        super.onBackPressed();
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
        AnimationProxy.setNextActivityTransition(this, 8);
    }

    /**
     * Delivered on the main thread, so the dialog can be shown directly; on success pressing OK
     * also leaves the screen through onBackPressed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseDone(PurchaseDoneEvent event) {
        DialogFactory.showAlertDialog(this, event.isSuccess ? getString(R.string.vip_upgrade_success) : event.message, R.string.ok, (dialog, which) -> {
            if (event.isSuccess) onBackPressed();
        }, 0, null);
    }

    private void loadInventory() {
        // Prices come from whatever product details the payment client has already loaded; an
        // empty or null list falls through to the built-in prices below.
        List<SkuDetails> details = MyApplication.getPaymentClient().getSkuDetails();
        String monthPrice = "", halfYearPrice = "", oneYearPrice = "";
        if (!CommonUtil.empty(details)) {
            for (SkuDetails detail : details) {
                // Matched by product ID; unknown IDs are ignored and a missing one leaves its
                // price as an empty string.
                switch (detail.getSku()) {
                    case "xdate_vip_1":
                        monthPrice = detail.getPrice();
                        Log.d("PRICEPRICE", monthPrice);
                        break;
                    case "xdate_vip_3":
                        halfYearPrice = detail.getPrice();
                        Log.d("PRICEPRICE", halfYearPrice);
                        break;
                    case "xdate_vip_6":
                        oneYearPrice = detail.getPrice();
                        Log.d("PRICEPRICE", oneYearPrice);
                        break;
                }
            }
        }
        // Refilled in place because the grid adapter keeps a reference to this same list; the
        // order of one, three, six months must match the index-to-ID mapping in getView.
        mData.clear();
        // Only the monthly price decides between store prices and the fixed fallback set.
        if (!CommonUtil.empty(monthPrice)) {
            mData.add(new VipPrice("1", "0% off", monthPrice, "$0.67/day"));
            mData.add(new VipPrice("3", "16% off", halfYearPrice, "$0.56/day"));
            mData.add(new VipPrice("6", "33% off", oneYearPrice, "$0.44/day"));
        } else {
            mData.add(new VipPrice("1", "0% off", "$19.99", "$0.67/day"));
            mData.add(new VipPrice("3", "16% off", "$49.99", "$0.56/day"));
            mData.add(new VipPrice("6", "33% off", "$79.99", "$0.44/day"));
        }
    }

    private void initView() {
        cont = findViewById(R.id.cont);
        delete = findViewById(R.id.delete);
        guide_ll_point = findViewById(R.id.guide_ll_point);
        guide_vp = findViewById(R.id.guide_vp);
        terms = findViewById(R.id.terms);
        gridview = findViewById(R.id.gridview);

        cont.setOnClickListener(this);
        delete.setOnClickListener(this);

        String str1 = getResources().getString(R.string.vip_tip);
        String str2 = "Terms";
        String str3 = "Privacy Policy";

        // The clickable ranges are fixed character offsets into the vip_tip resource text, so they
        // must be kept in step with that string; an end past its length makes setSpan throw.
        SpannableStringBuilder builder = new SpannableStringBuilder(str1);
        builder.setSpan(new ClickableSpanListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipUpgradeActivity.this, HtmlActivity.class);
                intent.putExtra("htmlRes", "http://www.vipapp.example/terms.html");
                intent.putExtra("str", str2);
                startActivity(intent);
            }
        }), 17, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cCCC8C8)), 17, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpanListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipUpgradeActivity.this, HtmlActivity.class);
                intent.putExtra("htmlRes", "http://www.vipapp.example/policy.html");
                intent.putExtra("str", str3);
                startActivity(intent);
            }
        }), 34, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cCCC8C8)), 34, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setText(builder);
        // Without LinkMovementMethod the clickable spans would draw but never receive taps.
        terms.setMovementMethod(LinkMovementMethod.getInstance());

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only changes the highlight; the product ID itself is updated when the adapter
                // redraws the selected cell.
                adapter.changeSelected(position);
            }
        });

        // Prices must be in mData before the adapter is created and attached so the first layout
        // shows all three options.
        loadInventory();
        adapter = new GridViewAdapter(this, mData);
        gridview.setAdapter(adapter);


        // The pager must be filled before initPoint, which sizes its dot array from viewList.
        initViewPager();
        initPoint();

        // Works because the pager reports a huge page count, so any small index is valid.
        guide_vp.setCurrentItem(position);

        // Each message with what == 1 moves the pager one page forward; the page count is
        // effectively unbounded, so it never runs off the end.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    guide_vp.setCurrentItem(guide_vp.getCurrentItem() + 1);
                }
            }
        };
        isLooper = true;
        // Sleeps 3333 ms, then posts a message; the loop ends only when isLooper turns false.
        looperThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isLooper) {
                    try {
                        Thread.sleep(3333);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        looperThread.start();
    }

    private void initPoint() {
        // One dot per carousel page; onPageSelected indexes this array with the page modulo the
        // page count, so both sizes must stay equal.
        ivPointArray = new ImageView[viewList.size()];
        for (int i = 0; i < viewList.size(); i++) {
            iv_point = new RoundImageView(this);
            iv_point.setType(0);
            // LayoutParams take pixels, giving 20×20 px dots spaced 12 px apart.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(6, 0, 6, 0);
            iv_point.setLayoutParams(lp);
            ivPointArray[i] = iv_point;

            // The first dot starts filled even when the pager opens on another page;
            // onPageSelected corrects it after the first page change.
            if (i == 0) {
                iv_point.setBackgroundResource(R.drawable.full_holo);
            } else {
                iv_point.setBackgroundResource(R.drawable.empty_holo);
            }

            guide_ll_point.addView(ivPointArray[i]);
        }
    }

    private void initViewPager() {
        // Each page is inflated once and reused for every pager position that maps to it.
        View one = LayoutInflater.from(this).inflate(R.layout.firstvip_item, null, false);
        View two = LayoutInflater.from(this).inflate(R.layout.twovip_item, null, false);
        View three = LayoutInflater.from(this).inflate(R.layout.threevip_item, null, false);
        View four = LayoutInflater.from(this).inflate(R.layout.fourvip_item, null, false);
        View five = LayoutInflater.from(this).inflate(R.layout.fivevip_item, null, false);
        View six = LayoutInflater.from(this).inflate(R.layout.sixvip_item, null, false);

        viewList.add(one);
        viewList.add(two);
        viewList.add(three);
        viewList.add(four);
        viewList.add(five);
        viewList.add(six);

        guide_vp.setAdapter(new GuidePageAdapter(viewList));
        // Registers this activity so onPageSelected can move the filled dot.
        guide_vp.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cont:
                // Uses whatever product ID the grid adapter last wrote while drawing the selected
                // cell.
                doSubscribe(selectedSku);
                break;
            case R.id.delete:
                onBackPressed();
                break;
        }
    }

    private void doSubscribe(String productId) {
        Log.d("productId", productId);
        MyApplication.getPaymentClient().subscribe(this, productId);
    }

    @Override
    public void onPageSelected(int position) {
        // 得到当前的position
        int currentPosition = position % viewList.size();
        // For example page 7 with six views gives dot 1; that dot is filled and every other dot is
        // cleared.
        for (int i = 0; i < viewList.size(); i++) {
            ivPointArray[currentPosition].setBackgroundResource(R.drawable.full_holo);
            if (currentPosition != i) {
                ivPointArray[i].setBackgroundResource(R.drawable.empty_holo);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Fakes an endless carousel: it reports Integer.MAX_VALUE pages and maps each position onto
     * one of the shared views by modulo.
     */
    public class GuidePageAdapter extends PagerAdapter {
        private List<View> viewList;

        public GuidePageAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages; otherwise the huge count lets the timer and swipes
            // keep moving forward.
            if (viewList != null) {
                return Integer.MAX_VALUE;
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 对ViewPager页号求模，实现循环滑动
            position %= viewList.size();
            // With six views, positions 2, 8 and 14 all return the same View object, which is also
            // the key checked by isViewFromObject.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same modulo as instantiateItem so the view removed is the one that was
            // added for this position.
            position %= viewList.size();
            container.removeView(viewList.get(position));
        }
    }

    /**
     * Draws the three price cells and keeps the selected index; drawing the selected cell is also
     * what sets the activity's selectedSku.
     */
    public class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<VipPrice> mDatas = new ArrayList<VipPrice>();
        /**
         * Starts at 1, matching the activity's default product ID for the middle option.
         */
        private int mSelect = 1;   //选中项

        public GridViewAdapter(Context context, List<VipPrice> datalist) {
            mContext = context;
            mDatas = datalist;
        }

        public int getCount() {
            return mDatas.size();
        }

        public Object getItem(int position) {
            return mDatas.get(position);
        }

        public void changeSelected(int positon) { //刷新方法
            // Tapping the cell that is already selected causes no redraw.
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VipPrice bean = mDatas.get(position);
            ViewHolder holder;
            // Views are looked up once per inflated cell and kept in the tag, so recycled cells
            // skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.vipprice_item, null);
                holder.lin = convertView.findViewById(R.id.lin);
                holder.off = convertView.findViewById(R.id.off);
                holder.num = convertView.findViewById(R.id.num);
                holder.price = convertView.findViewById(R.id.price);
                holder.avgprice = convertView.findViewById(R.id.avgprice);
                holder.month = convertView.findViewById(R.id.month);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.off.setText(bean.getOff());
            holder.num.setText(bean.getNum());
            holder.price.setText(bean.getPrice());
            holder.avgprice.setText(bean.getAvgprice());

            // The discount label is shown only on a selected cell other than the first, whose
            // discount is 0%.
            if (mSelect == position) {
                if (position != 0) {
                    holder.off.setVisibility(View.VISIBLE);
                } else {
                    holder.off.setVisibility(View.GONE);
                }
                // Maps index to product ID in the order loadInventory adds prices: 0 is one month,
                // 1 is three, 2 is six.
                switch (position) {
                    case 0:
                        selectedSku = "xdate_vip_1";
                        break;
                    case 1:
                        selectedSku = "xdate_vip_3";
                        break;
                    case 2:
                        selectedSku = "xdate_vip_6";
                        break;
                    default:
                }
                holder.lin.setBackgroundResource(R.drawable.layout_gray5red);
                holder.num.setTextColor(mContext.getResources().getColor(R.color.redFD3438));
                holder.price.setTextColor(mContext.getResources().getColor(R.color.redFD3438));
                holder.avgprice.setTextColor(mContext.getResources().getColor(R.color.redFD3438));
                holder.month.setTextColor(mContext.getResources().getColor(R.color.redFD3438));
            } else {
                holder.off.setVisibility(View.GONE);
                holder.lin.setBackgroundResource(R.drawable.layout_gray5);
                holder.num.setTextColor(mContext.getResources().getColor(R.color.c1A1919));
                holder.price.setTextColor(mContext.getResources().getColor(R.color.c1A1919));
                holder.avgprice.setTextColor(mContext.getResources().getColor(R.color.c807E7E));
                holder.month.setTextColor(mContext.getResources().getColor(R.color.c1A1919));
            }
            return convertView;
        }

        class ViewHolder {
            private LinearLayout lin;
            private FontTextView off;
            private FontTextView num;
            private FontTextView price;
            private FontTextView avgprice;
            private FontTextView month;
        }
    }
}
