package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Entity.Badge;
import com.pelvolia.xdate.Entity.NotificationItem;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification list (notifications_list through ProfileHelper.loadData), opened from the chat
 * list's header and from album/avatar pushes. Opening it clears the notification badge.
 */
public class NotificationActivity extends BaseActivity {

    private List<NotificationItem> itemList = new ArrayList<>();
    private NotificationAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ((TextView) findViewById(R.id.title)).setText(R.string.notification_title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        emptyView = findViewById(R.id.notification_empty);
        ListView listView = findViewById(R.id.notification_list);
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);

        ProfileHelper.loadData(new ProfileHelper.NotificationListener() {
            @Override
            public void onLoaded(List<NotificationItem> items) {
                if (isFinishing()) {
                    return;
                }
                itemList.clear();
                itemList.addAll(items);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        PreferenceUtil.putIntPreference("n_t_f", 0);
        CommonUtil.SetBadgeData(Badge.TYPE_NOTIFICATION, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }

    private class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(NotificationActivity.this)
                        .inflate(R.layout.item_notification, parent, false);
            }
            NotificationItem item = itemList.get(position);
            ((TextView) convertView.findViewById(R.id.notification_content)).setText(item.getContent());
            // add_time is in seconds.
            ((TextView) convertView.findViewById(R.id.notification_time))
                    .setText(DateTimeUtil.TimeFormat(item.getAddTime(), DateTimeUtil.sdfOut));
            return convertView;
        }
    }
}
