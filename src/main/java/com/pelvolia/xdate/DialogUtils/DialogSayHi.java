/*
 * Shows a dialog docked to the bottom of the screen with a short chat thread and an input keyboard
 * that supports emoji. onCreate sets the layout, sizes the window, binds views, wires the
 * keyboard, seeds messageList with two messages and attaches MessageAdapter, which draws that
 * shared list row by row. The first layout, the function panel opening and the input box resizing
 * all call scrollToBottom so the newest message stays in view. Dragging the list collapses the
 * keyboard. SendMessage builds a request carrying the session token and sends it through
 * NetworkService with callbacks that do nothing.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.CustomView.BaseMessageView;
import com.pelvolia.xdate.CustomView.ChatFuncView;
import com.pelvolia.xdate.CustomView.ChatKeyboardSayHi;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.EmojiHelper;
import com.pelvolia.xdate.network.NetworkService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sj.keyboard.widget.FuncLayout;

public class DialogSayHi extends Dialog  implements View.OnClickListener, FuncLayout.OnFuncKeyBoardListener {
    FontTextView name,age,activite_time,address;
    ImageView isvip;
    View ooo;
    RoundImageView headuser;
    ChatKeyboardSayHi chatKeyboard;
    /**
     * 2 * 60 * 1000 = 120000 milliseconds, two minutes; two messages closer together than this
     * share one time label.
     */
    private static final int TIME_INTERVAL = 2 * 60 * 1000;
    ListView listView;
    /**
     * Passed to every row's setMessageContent; nothing in this class changes it from false.
     */
    private boolean isLocked = false;
    private List<ChatMessage> messageList = new ArrayList<>();
    private MessageAdapter mAdapter;
    private Context contexts;
    public DialogSayHi(Context context) {
        super(context, R.style.dialogdel);
        // contexts keeps the constructor context, which is used to inflate rows and to build the
        // keyboard's emoji adapter and function view.
        contexts = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sayhidialog);
        initWindow();
        name=findViewById(R.id.name);
        age=findViewById(R.id.age);
        activite_time=findViewById(R.id.activite_time);
        address=findViewById(R.id.address);
        isvip=findViewById(R.id.isvip);
        ooo=findViewById(R.id.ooo);

        chatKeyboard=findViewById(R.id.keyboard);
        listView = (ListView) findViewById(R.id.chat_message_list);
        headuser=findViewById(R.id.headuser);
        setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // The text watcher below shows or hides this button; its clicks are delivered to onClick.
        chatKeyboard.button.setOnClickListener(this);
        initKeyboard();
        // Two fixed messages seed the thread, so the list has content as soon as the dialog opens.
        messageList.add(new ChatMessage(1L, "01", "02", "this is a message,please read and send to me ,thank you ！", "2020-12-25 11:45:22"));
        messageList.add(new ChatMessage(2L, "0", "01", "Hi girl,nice to meet you ！", "2020-12-25 13:47:33"));
        mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 开始拖动列表时收起键盘
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Only touch-scrolling collapses the keyboard; fling and idle states leave it
                    // alone.
                    chatKeyboard.reset();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Posted so the scroll runs after the list has been laid out with its rows, not against a
        // list that has not been measured yet.
        listView.post(()->{
            scrollToBottom();
        });

        chatKeyboard.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // The button shows only when the field has text; at length 0 it is set to GONE,
               // which also frees its layout space.
               int length=s.toString().length();
               if(length>0){
                   chatKeyboard.button.setVisibility(View.VISIBLE);
               }else{
                   chatKeyboard.button.setVisibility(View.GONE);
               }
            }
        });
    }
    private void initKeyboard() {
        // Emoji pages come from a shared helper, and the click listener is bound to the keyboard's
        // own editText.
        chatKeyboard.setAdapter(EmojiHelper.getCommonAdapter(contexts,
                EmojiHelper.getCommonEmoticonClickListener(chatKeyboard.editText)));

        // Registering this dialog sends OnFuncPop and OnFuncClose calls here.
        chatKeyboard.addOnFuncKeyBoardListener(this);
        chatKeyboard.addFuncView(new ChatFuncView(contexts));
        // Whenever the input box changes size, the thread is scrolled back to its last message.
        chatKeyboard.getEtChat().setOnSizeChangedListener((int w, int h, int oldw, int oldh) -> {
            scrollToBottom();
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
    /**
     * Reads messageList directly, so each row shows the list as it stands when the ListView asks
     * for it; positions also serve as item ids.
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
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ChatMessage item = (ChatMessage) getItem(i);
            // 复用convertView
            MessageViewHolder holder;
            // The message type is cached on the row view under R.id.message_list_frame, and a
            // recycled view is reused only when that type matches. For example, a view built for a
            // voice message (type 3) that is handed back for a photo message (type 2) is dropped,
            // and a photo layout is inflated instead.
            if (convertView == null || item.getType() != (int) convertView.getTag(R.id.message_list_frame)) {
                holder = new MessageViewHolder();
                View view = null;
                // 2: 图片, 3: 语音, 4: 视频, 其他: 文字
                switch (item.getType()) {
                    case 3:
                        view = LayoutInflater.from(contexts).inflate(R.layout.layout_message_list_voice_item, null);
                        break;
                    case 2:
                        view = LayoutInflater.from(contexts).inflate(R.layout.layout_message_list_photo_item, null);
                        break;
                    case 4:
                        view = LayoutInflater.from(contexts).inflate(R.layout.layout_message_list_video_item, null);
                        break;
                    default:
                        view = LayoutInflater.from(contexts).inflate(R.layout.layout_message_list_item, null);
                        break;
                }
                // Each of the four layouts must contain a BaseMessageView with id
                // message_list_item; the holder keeps it so that reused rows skip the lookup.
                holder.messageView = (BaseMessageView) view.findViewById(R.id.message_list_item);
                view.setTag(holder);
                // Stored as an Integer, which the cast in the reuse check above unboxes.
                view.setTag(R.id.message_list_frame, item.getType());  // set view type
                convertView = view;
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            // 必要的初始化，初始化view中控件的状态
            holder.messageView.setMessageContent(item, isLocked, i);
            // 设置聊天时间
            if (i > 0) {
                // This code never hides the time label of row 0; a later row hides its label when
                // DateTimeUtil finds its time within TIME_INTERVAL of the previous message's time.
                ChatMessage preMessage = messageList.get(i - 1);
                if (DateTimeUtil.isInTimeInterval(item.getTime(), preMessage.getTime(), TIME_INTERVAL)) {
                    View timeView = holder.messageView.getTimeView();
                    if (timeView != null) timeView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
    private static class MessageViewHolder {
        BaseMessageView messageView;
    }
    private void scrollToBottom() {
        // Requesting layout first and posting the selection lets the list take in any new rows or
        // size change before it moves.
        listView.requestLayout();
        listView.post(() -> listView.setSelection(listView.getBottom()));
    }
    /**
     * Sends the current session token to the "home/remove_account" endpoint. The success, failure
     * and cancel callbacks are all empty, so the dialog's state stays the same whatever the
     * outcome.
     */
    private void SendMessage(){
        RequestParams params=new RequestParams();
        params.put("token", SessionManager.getSessionId());
        NetworkService.getInstance().submitRequest(contexts, "home/remove_account", params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                    }
                    @Override
                    public void onFail(JSONObject errorResponse) {
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }
    private void initWindow() {
        Window window = getWindow();
        // Zero decor padding, MATCH_PARENT width and no horizontal margin let the dialog span the
        // full width of the screen. BOTTOM gravity with WRAP_CONTENT height docks it to the lower
        // edge at the height of its content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.horizontalMargin = 0f;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Gives the width of the default display in pixels.
        return display.getWidth();
    }

    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
    @Override
    public void OnFuncPop(int height) {
        scrollToBottom();
    }

    @Override
    public void OnFuncClose() {

    }

}
