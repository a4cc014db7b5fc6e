/*
 * Fetches the notification list asynchronously through ProfileHelper and shows each entry's text
 * and formatted time, with a placeholder view when there are none. The adapter starts empty and
 * the loader's callback replaces its contents.
 */
package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvolia.xdate.Adapter.GodViewHolder;
import com.pelvolia.xdate.Adapter.ListViewAdapter;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Entity.Badge;
import com.pelvolia.xdate.Entity.NotificationItem;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;

import java.util.List;

/**
 * The notification list (notifications_list through ProfileHelper.loadData), opened from the chat
 * list's header and from album/avatar pushes. Opening it clears the notification badge.
 */
public class NotificationActivity extends BaseActivity {

    private ListViewAdapter<NotificationItem> adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initTitleBar(R.string.notification_title);
        emptyView = findViewById(R.id.notification_empty);
        ListView listView = findViewById(R.id.notification_list);
        // ListViewAdapter accepts a null list, which gives zero rows until onLoaded fills it.
        adapter = new ListViewAdapter<NotificationItem>(R.layout.item_notification, null) {
            @Override
            protected void onBindData(GodViewHolder viewHolder, int position, NotificationItem item) {
                ((TextView) viewHolder.findViewById(R.id.notification_content)).setText(item.getContent());
                // add_time is in seconds.
                ((TextView) viewHolder.findViewById(R.id.notification_time))
                        .setText(DateTimeUtil.TimeFormat(item.getAddTime(), DateTimeUtil.sdfOut));
            }
        };
        listView.setAdapter(adapter);

        ProfileHelper.loadData(new ProfileHelper.NotificationListener() {
            @Override
            public void onLoaded(List<NotificationItem> items) {
                // The callback can arrive after the user has left; returning early then avoids
                // updating the views of a closing screen.
                if (isFinishing()) {
                    return;
                }
                // Clearing before adding means a repeated load replaces the rows rather than
                // appending to them.
                adapter.clear();
                adapter.addItems(items);
                // adapter.isEmpty() is true when items was null or empty, and in that case the
                // placeholder is shown.
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        // The stored "n_t_f" value and the badge are both set to zero as soon as the screen opens,
        // without waiting for the load to succeed.
        PreferenceUtil.putIntPreference("n_t_f", 0);
        CommonUtil.SetBadgeData(Badge.TYPE_NOTIFICATION, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When MyApplication.uid is set, back also calls CommonUtil.sendVideoMessage with it after
        // finishing starts.
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
