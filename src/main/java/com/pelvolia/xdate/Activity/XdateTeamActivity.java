/*
 * Shows one chat conversation as a scrolling list of messages, with a back button and a link to
 * the feedback screen. onCreate requests fade window transitions before setting the layout.
 * initView then reads the "user" and "time" intent extras, registers on EventBus, gets or creates
 * the Conversation through AppChatManager, and binds the adapter to the list returned by
 * getMessageList. loadHistory then fills that list, either from the local database on a background
 * task or by requesting it over XMPP. onStart and onStop flag the conversation as being chatted,
 * and onStart clears any unread count.
 */
package com.pelvolia.xdate.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.githang.statusbar.StatusBarCompat;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.BaseMessageView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Entity.Conversation;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.IMMessage.MessageUtils;
import com.pelvolia.xdate.IMMessage.XmppConnection;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.event.ChatHistoryEvent;
import com.pelvolia.xdate.event.ContactUpdateEvent;
import com.pelvolia.xdate.event.NewMessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XdateTeamActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "XdateTeamActivity";
    private LinearLayout back;
    private FontTextView title;
    private FontTextView feedback;
    private FontTextView activite_time;
    private View ooo;
    private ListView listView;
    /**
     * 2 * 60 * 1000 = 120000 ms. The adapter hides a message's time header when the message is
     * within this span of the one before it.
     */
    private static final int TIME_INTERVAL = 2 * 60 * 1000;
    private List<ChatMessage> messageList = new ArrayList<>();
    private Conversation conversation;
    private MessageAdapter mAdapter;
    private Friend chatUser;
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Window.requestFeature cannot be called once
        // content has been added.
        setTransitions();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.f2f2f2));
        setContentView(R.layout.activity_xdateteam);
        // When the "user" extra is missing, initView finishes the activity and returns before
        // conversation is assigned.
        initView();
        // initView finishes the activity without a conversation when no user was passed
        if (conversation != null) {
            loadHistory();
        }
    }

    /**
     * API levels 12 to 18 get View.GONE as the visibility flag value. Level 19 and up get
     * fullscreen, hidden navigation and sticky immersive mode, in which the bars show only briefly
     * after a swipe. Levels 11 and below are left unchanged.
     */
    public void goneSystemUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void setTransition(Transition transition) {
        // FEATURE_CONTENT_TRANSITIONS lets the window use the transitions set below. One
        // transition object serves enter, reenter, exit and return.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(transition);
        getWindow().setReenterTransition(transition);
        getWindow().setExitTransition(transition);
        getWindow().setReturnTransition(transition);
    }

    protected void setTransitions() {
        setTransition(new Fade());
    }

    private void initView() {
        back = (LinearLayout)findViewById(R.id.back);
        title = (FontTextView)findViewById(R.id.title);
        activite_time = (FontTextView)findViewById(R.id.activite_time);
        ooo = findViewById(R.id.ooo);
        listView = (ListView) findViewById(R.id.chat_message_list);
        feedback = (FontTextView)findViewById(R.id.feedback);
        title.setText("Xdate Team");

        back.setOnClickListener(this);
        feedback.setOnClickListener(this);

        Intent intent = getIntent();
        time = intent.getStringExtra("time");
        chatUser = (Friend)intent.getSerializableExtra("user");
        // With no Friend the screen cannot pick a conversation, so it closes. EventBus
        // registration is also skipped, which is why onDestroy checks isRegistered and onStart
        // checks conversation for null.
        if (CommonUtil.empty(chatUser)){
            ToastUtil.showShort("Error occurred.");
            finish();
            return;
        }
        if (!CommonUtil.empty(time))
        {
            activite_time.setText(time);
        }else {
            // Fallback text used when the caller passed no "time" extra.
            activite_time.setText("Active 10 hours ago");
        }

        // The guard keeps the activity from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Reuses the conversation already stored under this user id. If there is none, the Friend
        // overload of getConversation is called instead.
        if (AppChatManager.getInstance().isConversationExists(chatUser.getId())) {
            conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
        } else {
            conversation = AppChatManager.getInstance().getConversation(chatUser);
        }
        messageList = conversation.getMessageList();

        mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);
        // Posting defers the scroll until the list has been attached and laid out with its
        // adapter. scrollToBottom then posts setSelection again after its own requestLayout.
        listView.post(() -> scrollToBottom());
    }

    private void scrollToBottom() {
        listView.requestLayout();
        listView.post(() -> listView.setSelection(listView.getBottom()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.feedback:
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryReceive(ChatHistoryEvent event) {
        // ThreadMode.MAIN delivers the event on the UI thread. ListView requires adapter change
        // notifications to come from that thread.
        mAdapter.notifyDataSetChanged();
    }

    private void loadHistory() {
        // The flag is a String, and only the exact text "true" counts. In that case a database
        // read starts only if the list is still empty, so reopening a filled conversation does not
        // load it twice. Any other value sends a history request over the XMPP connection instead.
        if ("true".equals(UserInfoHolder.getInstance().isMessageHistoryLoad(chatUser.getId()))) {
            if (messageList.size() == 0) {
                LoadHistoryFromDB task = new LoadHistoryFromDB();
                task.setOnTaskFinishListener(new OnTaskFinish() {
                    @Override
                    public void onTaskFinish(Object data) {
                        // onPostExecute runs on the UI thread, so the conversation and adapter are
                        // updated there.
                        conversation.addAllMessages((List<ChatMessage>) data);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                task.execute(chatUser.getId());
            }
        } else {
            boolean isRequestSuccess = MessageUtils.getMessageHistory(XmppConnection.getInstance().getConnection(), chatUser.getId());
            if (!isRequestSuccess) {
                // A false result from getMessageHistory is treated as a closed connection. The
                // message service is restarted, and no retry of the request is made here.
                Log.i(TAG, "XMPP connection is closed unexpectedly, restart message service.");
                MyApplication.getMessageService().start();
            }
        }
    }

    /**
     * Callback that LoadHistoryFromDB uses to return its result as an untyped Object. The receiver
     * casts it back to List<ChatMessage>.
     */
    public interface OnTaskFinish {
        void onTaskFinish(Object data);
    }

    /**
     * Static, so the task itself holds no implicit reference to the activity. Its only link back
     * is the listener set before execute.
     */
    private static class LoadHistoryFromDB extends AsyncTask<String, Void, List<ChatMessage>> {

        private OnTaskFinish onTaskFinishListener;

        public void setOnTaskFinishListener(OnTaskFinish listener) {
            onTaskFinishListener = listener;
        }

        @Override
        protected List<ChatMessage> doInBackground(String... params) {
            List<ChatMessage> messageList = new ArrayList<>();
            // When no user id is passed, an empty list is returned rather than null.
            if (params.length > 0) {
                String userId = params[0];
                messageList = MyApplication.getDatabaseService().getChatMessageHistory(userId);
            }
            return messageList;
        }

        @Override
        protected void onPostExecute(List<ChatMessage> messageList) {
            if (onTaskFinishListener != null) {
                onTaskFinishListener.onTaskFinish(messageList);
            }
        }
    }

    /**
     * Reads the outer messageList field on every call, so count and rows follow whatever list that
     * field holds when notifyDataSetChanged is called.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            MessageViewHolder holder;

            ChatMessage chatMessage = (ChatMessage) getItem(position);
            // A recycled row is reused only when the message type stored under
            // R.id.message_list_frame matches this message's type. A text row is never rebound as
            // a photo row, for example. Otherwise a new row is inflated.
            if (convertView != null && chatMessage.getType() == (Integer) convertView.getTag(R.id.message_list_frame)) {
                rowView = convertView;
                holder = (MessageViewHolder) rowView.getTag();
            } else {
                holder = new MessageViewHolder();
                // Types 2, 3 and 4 get photo, voice and video layouts. Every other value falls to
                // the text layout.
                switch (chatMessage.getType()) {
                    case 2: // photo
                        rowView = LayoutInflater.from(XdateTeamActivity.this).inflate(R.layout.layout_message_list_photo_item, null);
                        holder.messageView = (BaseMessageView) rowView.findViewById(R.id.message_list_item);
                        break;
                    case 3: // voice
                        rowView = LayoutInflater.from(XdateTeamActivity.this).inflate(R.layout.layout_message_list_voice_item, null);
                        holder.messageView = (BaseMessageView) rowView.findViewById(R.id.message_list_item);
                        break;
                    case 4: // video
                        rowView = LayoutInflater.from(XdateTeamActivity.this).inflate(R.layout.layout_message_list_video_item, null);
                        holder.messageView = (BaseMessageView) rowView.findViewById(R.id.message_list_item);
                        break;
                    default: // text
                        rowView = LayoutInflater.from(XdateTeamActivity.this).inflate(R.layout.layout_message_list_item, null);
                        holder.messageView = (BaseMessageView) rowView.findViewById(R.id.message_list_item);
                        break;
                }
                // The untagged slot holds the view holder, and the keyed slot holds the type used
                // for the reuse check above.
                rowView.setTag(holder);
                rowView.setTag(R.id.message_list_frame, chatMessage.getType());
            }
            // Content is bound on every call, for both new and recycled rows.
            holder.messageView.setMessageContent(chatMessage, false, position);
            // Don't show time header if last message was in 2 min interval.
            if (position > 0) {
                ChatMessage msg = messageList.get(position - 1);
                if (DateTimeUtil.isInTimeInterval(chatMessage.getTime(), msg.getTime(), TIME_INTERVAL)) {
                    View timeView = holder.messageView.getTimeView();
                    if (timeView != null) {
                        timeView.setVisibility(View.GONE);
                    }
                }
            }
            return rowView;
        }
    }

    private static class MessageViewHolder {
        BaseMessageView messageView;
    }
    /**
     * Marks the messages read in the archive manager by user id first. Then, if a conversation
     * exists, it marks them read in memory and posts ContactUpdateEvent so contact views can
     * refresh.
     */
    private void markAllMessageAsRead() {
        MyApplication.getMessageArchiveManager().markAllMessageAsRead(chatUser.getId());
        if (conversation != null) {
            conversation.markAllMessagesRead();
            EventBus.getDefault().post(new ContactUpdateEvent());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (conversation == null) {
            return;
        }
        // The conversation stays flagged as chatting from onStart until onStop resets it.
        conversation.setChating(true);
        // Messages are marked read only when the unread count is above zero, and the count is
        // zeroed first. NewMessageEvent is posted on every start either way.
        if (conversation.getUnreadMessageNumber() > 0) {
            conversation.setUnreadMessageNumber(0);
            markAllMessageAsRead();
        }
        EventBus.getDefault().post(new NewMessageEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in initView. That registration never happens when the activity
        // finished early for a missing user.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (conversation != null) {
            conversation.setChating(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, CommonUtil.sendVideoMessage is called with
        // MyApplication.uid, but only when the uid is non-empty.
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
