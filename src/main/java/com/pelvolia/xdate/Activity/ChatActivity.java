/*
 * Runs a one-to-one chat screen. It takes the partner from the launching Intent, binds a ListView
 * to the message list of that partner's conversation held by AppChatManager, and sends text,
 * photo, voice and video-call messages over an XMPP chat. Photos and voice clips are uploaded
 * first; a message carrying the file name without its extension is sent only from the upload
 * callback. EventBus handlers run on the main thread, re-read the shared messageList and refresh
 * the adapter. initView must run before loadHistory so that chatUser and conversation exist, and
 * onStart and onStop open and close the chatting state and the chat.
 */
package com.pelvolia.xdate.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.airbnb.lottie.LottieAnimationView;
import com.githang.statusbar.StatusBarCompat;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.BaseMessageView;
import com.pelvolia.xdate.CustomView.ChatFuncView;
import com.pelvolia.xdate.CustomView.ChatKeyboard;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.DialogIsBlock;
import com.pelvolia.xdate.DialogUtils.DialogReporBlock;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Entity.Conversation;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.SearchItem;
import com.pelvolia.xdate.IMMessage.MessageUtils;
import com.pelvolia.xdate.IMMessage.MyChat;
import com.pelvolia.xdate.IMMessage.XmppConnection;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.Manager.PermissionManager;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.BitmapUtil;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.DialogFactory;
import com.pelvolia.xdate.Utils.EmojiHelper;
import com.pelvolia.xdate.Utils.FileUtils;
import com.pelvolia.xdate.Utils.GalleryUtil;
import com.pelvolia.xdate.Utils.OnClickUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.event.ChatHistoryEvent;
import com.pelvolia.xdate.event.ContactUpdateEvent;
import com.pelvolia.xdate.event.NewMessageEvent;
import com.pelvolia.xdate.event.SendSuccessEvent;
import com.pelvolia.xdate.event.UnlockMessageEvent;
import com.pelvolia.xdate.event.UpdateVideoTimeEvent;
import com.pelvolia.xdate.event.VipStatusChangeEvent;
import com.pelvolia.xdate.media.AudioHelper;
import com.pelvolia.xdate.network.ErrorCode;
import com.pelvolia.xdate.network.LoadingUtils;
import com.pelvolia.xdate.network.NetworkService;
import com.pelvolia.xdate.network.ResultCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import sj.keyboard.widget.FuncLayout;

/**
 * Chat screen with a single user.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,FuncLayout.OnFuncKeyBoardListener  {


	/**
	 * Created in initAudioRecorder during onCreate; recording, the timer callback and stopVoice
	 * all go through this one instance.
	 */
	private AudioHelper audioHelper;
	/**
	 * Becomes true after a permission check succeeds; later presses of the hold-to-talk button
	 * then start recording without asking again.
	 */
	private boolean isAudioRecAllowed = false;


	/**
	 * Callback that LoadHistoryFromDB invokes from onPostExecute, so the listener runs on the UI
	 * thread with the loaded list.
	 */
	public interface OnTaskFinish {
		void onTaskFinish(Object object);
	}

	/**
	 * Kept as the default tag of each inflated row so a recycled row can reach its message view
	 * without another lookup.
	 */
	private static class MessageViewHolder {
		BaseMessageView messageView;
	}

	// Back button
	private LinearLayout back;
	// Titleview
	private FontTextView title;
	// Time view
	private FontTextView activite_time;
	// Load
	private LottieAnimationView load;
	// Upload field name for photos
	private static final String PHOTO_FILE = "photo_file";
	// More button
	private LinearLayout rightbtn;
	/**
	 * Built anew on every press of the more button by showInDialog.
	 */
	private DialogReporBlock dialogDelAccount;
	/**
	 * While true, the send button and the hold-to-talk button show the VIP upgrade dialog instead
	 * of sending or recording; each EventBus handler that touches it resets it to false.
	 */
	private boolean denyMessage = false;
	/**
	 * Passed to every message view. initView sets it only when the locked extra (defaulting to the
	 * partner's own flag) is true, vip_status is 0 and the partner is not VIP; with vip_status 1
	 * it starts false. The VIP change and unlock events can only clear it.
	 */
	private boolean isLocked = false;
	/**
	 * Shared by all sends: sendMessage resets it to -1 and a confirmed send or a SendSuccessEvent
	 * sets it to 1.
	 */
	private int issendsuccess = -1;
	/**
	 * False until the user scrolls; layout changes scroll to the bottom only while it is false,
	 * and each new message resets it.
	 */
	private boolean isScroll = false;
	/**
	 * Row position of this chat in the launching list, -1 when the Intent lacks it; handed to the
	 * report/block dialog.
	 */
	private int position;

	/**
	 * Cropping is turned off in onCreate; it depends on onActivityResult and
	 * onRequestPermissionsResult forwarding results to it.
	 */
	private final  ImagePicker imagePicker = new ImagePicker();

	// Message List view
	private ListView listView;
	// Chat manager
	private MyChat chat;
	// Current chat user
	private Friend chatUser;
	// Message adapter
	private MessageAdapter mAdapter;
	// Message list
	private List<ChatMessage> messageList = new ArrayList<>();
	// Vip icon
	private ImageView isvip;
	/**
	 * Owns the list that messageList points at, so adding a message here is what the adapter later
	 * shows.
	 */
	private Conversation conversation;

	private View ooo;
	/**
	 * Five minutes in milliseconds (300,000); a row whose time falls within this of the previous
	 * row hides its time label.
	 */
	private static final int TIME_INTERVAL = 5 * 60 * 1000;
	/**
	 * Last-active text passed in the launching Intent.
	 */
	private String time;


    private static final String TAG = "ChatActivity";
    private ChatKeyboard chatKeyboard;


	/**
	 * Loads the stored chat history of a friend from the local database.
	 */
	private static class LoadHistoryFromDB extends AsyncTask<String, Void, List<ChatMessage>> {
		/**
		 * Optional; when null the loaded list is dropped.
		 */
		private OnTaskFinish onTaskFinishListener;

		public void setOnTaskFinishListener(OnTaskFinish onTaskFinishListener) {
			this.onTaskFinishListener = onTaskFinishListener;
		}

		/**
		 * Without a friend id in params the task returns an empty list instead of querying the
		 * database.
		 */
		@Override
		protected List<ChatMessage> doInBackground(String... params) {
			List<ChatMessage> chatMessages = new ArrayList<>();
			if (params.length > 0) {
				String friendId = params[0];
				chatMessages = MyApplication.getDatabaseService().getChatMessageHistory(friendId);
			}
			return chatMessages;
		}

		/**
		 * Runs on the UI thread, so the listener may touch the adapter directly.
		 */
		@Override
		protected void onPostExecute(List<ChatMessage> object) {
			if (onTaskFinishListener != null) {
				onTaskFinishListener.onTaskFinish(object);
			}
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Window.requestFeature is only allowed before
        // content is added.
        setTransitions();

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.f2f2f2));

        setContentView(R.layout.activity_chat);

        // Picked images are used as they are, without a crop step.
        imagePicker.setCropImage(false);



        // May finish the activity and return early when the Intent has no usable user, leaving
        // chatUser unusable.
        initView();

        initAudioRecorder();

        // History is loaded only after initView has set chatUser and conversation.
        if (chatUser != null) {
            loadHistory();
        }



    }

	/**
	 * Turns on content transitions and applies the same transition to entering, re-entering,
	 * exiting and returning.
	 */
	@Override
	protected void setTransition(Transition transition) {
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		getWindow().setEnterTransition(transition);
		getWindow().setReenterTransition(transition);
		getWindow().setExitTransition(transition);
		getWindow().setReturnTransition(transition);
	}

	protected void setTransitions() {
		Fade fade = new Fade();
		setTransition(fade);
	}

	/**
	 * Reads the Intent, fills the header, picks the conversation, wires the keyboard, buttons,
	 * voice recording and list, then asks the server for the partner's profile. Any failure to get
	 * a user ends the activity before listeners are set.
	 */
	private void initView() {
        back = (LinearLayout)findViewById(R.id.back);
		isvip = (ImageView)findViewById(R.id.isvip);
		title = (FontTextView)findViewById(R.id.title);
        load = (LottieAnimationView) findViewById(R.id.load);
		activite_time = (FontTextView)findViewById(R.id.activite_time);

		ooo = findViewById(R.id.ooo);
        listView = (ListView) findViewById(R.id.chat_message_list);
        rightbtn = (LinearLayout)findViewById(R.id.rightbtn);
		chatKeyboard = findViewById(R.id.chat_message_keyboard);
		rightbtn.setVisibility(View.VISIBLE);

		// Get current user id
		Intent intent = getIntent();
		time = intent.getStringExtra("time");
		position = intent.getIntExtra("position", -1);
		chatUser = (Friend) intent.getSerializableExtra("user");
		// Without a partner nothing else can run, so the screen closes immediately.
		if (CommonUtil.empty(chatUser)) {
			// Empty error
			ToastUtil.showShort("Error occurred.");
			finish();
			return;
		} else {
			Log.d("headingimg",chatUser.getHeadImage());
		}

		// Check is vip logo
		if (chatUser.isVip()) {
			isvip.setVisibility(View.VISIBLE);
		}

		// Set title
		title.setText(chatUser.getNickname());

		// Set lastest active time
		if (!CommonUtil.empty(time)) {
			activite_time.setText(time);
		}else {
			// Fixed fallback label when no last-active time was passed.
			activite_time.setText("Active 2 hours ago");
		}

		// Check is locked
        isLocked = getIntent().getBooleanExtra("locked", chatUser.isLocked())
                && PreferenceUtil.getIntPreference("vip_status") == 0 && !chatUser.isVip();

        Log.d("lockdate:",getIntent().getBooleanExtra("locked", chatUser.isLocked())
				+ "====" + (PreferenceUtil.getIntPreference("vip_status") == 0) + "--------" + chatUser.isVip() + "=-=-=" + chatUser.isLocked() + "-=-=" + isLocked);

		// Register event bus
		if (!EventBus.getDefault().isRegistered(this)) {
			// Guarded so a second registration of the same subscriber is never attempted.
			EventBus.getDefault().register(this);
		}

		// Check current chat user is exists
		if (AppChatManager.getInstance().isConversationExists(chatUser.getId()))  {
			// Get exists conversation
			conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
		}else {
			// Get new conversation
			conversation = AppChatManager.getInstance().getConversation(chatUser);
		}

		// Get message list
		messageList = conversation.getMessageList();

		//设置输入框动态变化
		chatKeyboard.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
              // The send button is visible only while the input holds at least one character.
              if(s.toString().length() > 0){
              	chatKeyboard.button.setVisibility(View.VISIBLE);
              }else {
				  chatKeyboard.button.setVisibility(View.GONE);
			  }
			}
		});

		// Gaining focus in the text box hides the voice panel if it is open.
		chatKeyboard.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					showVoice();
				}
			}
		});



		// Every button here is dispatched by view id in onClick.
		back.setOnClickListener(this);
        rightbtn.setOnClickListener(this);
		chatKeyboard.voicebtn.setOnClickListener(this);
		chatKeyboard.photobtn.setOnClickListener(this);
		chatKeyboard.picbtn.setOnClickListener(this);
		chatKeyboard.videobtn.setOnClickListener(this);
		chatKeyboard.button.setOnClickListener(this);

		initKeyboard();

		//按住说话
		chatKeyboard.voiceup.setOnTouchListener((v, event) -> {


			// Pressing starts recording (or shows the VIP dialog when sending is denied);
			// releasing stops the recorder and uploads the clip with the recorded length.
			switch (event.getAction()){

				case MotionEvent.ACTION_DOWN:
					if (denyMessage) {
						DialogFactory.showVipUpgrade(ChatActivity.this, getResources().getString(R.string.vip_message_tip));
					}else {
						checkAudioRecPermission();
					}
					break;

				case MotionEvent.ACTION_UP:
					loadAudio(audioHelper.stopRecord());
					break;
			}
			// Returning true consumes ACTION_DOWN, which is what makes the view receive the
			// matching ACTION_UP.
			return true;
		});
		// New message adapter
		mAdapter = new MessageAdapter();
		// The adapter reads the messageList field directly, so replacing that field and calling
		// notifyDataSetChanged is enough to show a new list.
		listView.setAdapter(mAdapter);


		// Check is scroll list view
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A finger-driven scroll closes the emoji/function panel.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					chatKeyboard.reset();
				}
				// Set on any scroll state change, including returning to idle, which stops
				// automatic bottom-scrolling on layout changes.
				isScroll = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Posted so the first scroll happens after the list has been laid out.
		listView.post(()-> scrollToBottom());

		//屏幕大小发生改变后滚动到底部
		listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

				// Keeps the list pinned to the latest message, for example when the soft keyboard
				// resizes the window, until the user scrolls.
				if (!isScroll){
					scrollToBottom();
				}
			}
		});


		// Get user profile
		GetProfile();
	}

	/**
	 * @param source 1 camera 2 pic
	 */
	private void takePhotoPicker(int source) {
		// Converts the picked URI to a file path, renames it with the current millisecond
		// timestamp as the base name, then uploads and sends it.
		ImagePicker.Callback callback = new ImagePicker.Callback() {
			@Override
			public void onPickImage(Uri imageUri) {

				String path = GalleryUtil.getPath(ChatActivity.this, imageUri);
				String imgName = System.currentTimeMillis() + "";
				path = GalleryUtil.FixFileName(path, imgName);
				loadImage(path);
			}
		};
		// Source 1 opens the camera; any other value opens the gallery chooser.
		if (source == 1) {
			imagePicker.startCamera(ChatActivity.this, callback);
		} else {
			imagePicker.startChooser(ChatActivity.this, callback);
		}

    }
	/**
	 * @param event event bus
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNewMessage(NewMessageEvent event) {

		// A new message makes the list follow the bottom again even if the user had scrolled.
		isScroll = false;
		// Get message list
		messageList = AppChatManager.getInstance().getConversation(chatUser.getId()).getMessageList();
		// The list is refreshed and read receipts sent only when the message comes from this
		// partner and the conversation is marked active by onStart.
		if (chatUser.getId().equals(event.sender) && conversation.isChating()) {
			// Just echo the message to the user instead of alerting 发送
			mAdapter.notifyDataSetChanged();
			// Delayed half a second so the scroll runs after the list has re-laid out the new row.
			listView.postDelayed(()-> scrollToBottom(),500);

			// Only a positive id is marked read; other events carry no stored message.
			if (event.messageId > 0) {
				// Mark message as read
				markMessageAsRead(event.messageId);
			}
		}
	}


	/**
	 * History
	 * @param event event bus
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHistoryReceive(ChatHistoryEvent event) {
		// Re-reads the conversation, reloads history, then two seconds later re-reads the list,
		// refreshes, scrolls and marks everything read.
		conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
		loadHistory();
		// Created on the main thread because this subscriber uses ThreadMode.MAIN, so the delayed
		// runnable also runs there.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ChatActivity.this.messageList = AppChatManager.getInstance().getConversation(chatUser.getId()).getMessageList();
				mAdapter.notifyDataSetChanged();
				listView.postDelayed(()-> scrollToBottom(),500);
				markAllMessageAsRead();
			}
		},2000);
		denyMessage = false;
	}


	/**
	 * @param event event bus
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSendSuccess(SendSuccessEvent event) {
		// Confirms the pending send: the three-second check in sendMessage treats 1 as delivered.
		denyMessage = false;
		issendsuccess = 1;


	}

	/**
	 * @param event event bus
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateTimeReceive(UpdateVideoTimeEvent event) {
		// Builds a local info message from the event text, stamped with the current time, from
		// this user to the partner.
		ChatMessage timeInfo = new ChatMessage(0, PreferenceUtil.getSharedPreference("user_id"),
				chatUser.getId(), event.message, DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
		// Type 4 makes the adapter inflate the video-call row layout.
		timeInfo.setType(4);
		// Inserting at messageList.size() appends it at the end, because messageList is the
		// conversation's own list.
		conversation.addMessage(messageList.size(), timeInfo);
		// Stored through the archive manager so the entry is kept alongside the conversation.
		MyApplication.getMessageArchiveManager().storeMessage(timeInfo);
		denyMessage = false;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * @param event event bus
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVipStatusChanged(VipStatusChangeEvent event) {
		// Stays locked only while vip_status is 0; this handler never locks an unlocked chat.
		isLocked = isLocked && (PreferenceUtil.getIntPreference("vip_status") == 0);
		denyMessage = false;
		mAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUnlockMessage(UnlockMessageEvent event) {
		// Events for other friends are ignored.
		if (chatUser != null && CommonUtil.isObjectEquals(event.friendId, chatUser.getId())) {
			denyMessage = false;
			isLocked = false;
			mAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Sets the emoji adapter on the input, registers this activity for panel open/close callbacks
	 * and adds the function view.
	 */
	private void initKeyboard() {

		// add eomjis
		chatKeyboard.setAdapter(EmojiHelper.getCommonAdapter(this, EmojiHelper.getCommonEmoticonClickListener(chatKeyboard.editText)));

		chatKeyboard.addOnFuncKeyBoardListener(this);

		chatKeyboard.addFuncView(new ChatFuncView(this));

		// A taller input box shrinks the list, so the list scrolls back to its last row.
		chatKeyboard.getEtChat().setOnSizeChangedListener((w, h, oldw, oldh) ->
			// 监听文本框高度改变时滚动到底部
			scrollToBottom()
        );
	}


	/**
	 * Requests a layout and posts the selection so it is applied after the layout pass has counted
	 * the new rows.
	 */
	private void scrollToBottom() {
		listView.requestLayout();
		listView.post(()-> {
			listView.setSelection(listView.getBottom());
		});
	}



	/**
	 * @param path file path
	 */
	private void loadImage(String path){

		// A URI that could not be turned into a path is reported instead of uploaded.
		if (path==null){
			ToastUtil.showLong(R.string.upload_image_inaccessible);
			return;
		}
		Log.d("path_file",path);
		HashMap<String, String> params = new HashMap<>();
		params.put("token", SessionManager.getSessionId());
		params.put("type","2");
		File file = new File(path);
		// Base name without extension, for example "12345.jpg" gives "12345"; this is the text
		// sent as the photo message.
		final String name_uid = file.getName().substring(0, file.getName().lastIndexOf("."));
		// Compressed before the existence check and the upload.
		BitmapUtil.compressBitmapFileForUpload(file);

		// If the file is missing nothing is uploaded and no message is sent.
		if(file.exists()){

			load.setVisibility(View.VISIBLE);
			load.playAnimation();
			// Value of the upload field name for photos; type "2" above matches photo uploads.
			params.put("file", PHOTO_FILE);
			LoadingUtils.uploadimagefile(this, "home/upload_file", file, params, load, new ResultCallBack() {
				@Override
				public void process(JSONObject jsonObject) {

				    Log.d("name_uid",name_uid);
					// Sent only after the upload succeeds, as a type 2 (photo) message, new and
					// not a resend.
					sendMessage(name_uid, 2,null,false,-1);
				}
			});

		}
	}

	/**
	 * voice record and upload
	 */
	private void loadAudio(final long length){

		// Type "1" in the upload parameters marks a voice upload.
		HashMap<String, String> params = new HashMap<>();
		params.put("token", SessionManager.getSessionId());
		params.put("type","1");

		// The recorder writes to this fixed file; the upload path is derived from it and the
		// current millisecond timestamp.
		File voicefile = FileUtils.getFile("audio_rec.amr",this);

		String pathfile = voicefile.getPath();

		long timeamp = System.currentTimeMillis();
		final String picname = timeamp+"";

		String path = GalleryUtil.FixFileName(pathfile, picname);

		File file =  new File(path);
		// Base name without extension, sent as the voice message text after the upload.
		final String name_uid = file.getName().substring(0, file.getName().lastIndexOf("."));

		// With no recorded file nothing is uploaded and the voice UI stays as it is.
		if(file.exists()){
			load.setVisibility(View.VISIBLE);
			load.playAnimation();
			params.put("file", "voice");
			LoadingUtils.uploadprofile(this, "home/upload_file", file, params, load, new ResultCallBack() {
				@Override
				public void process(JSONObject jsonObject) {
				    Log.d("voice_id",name_uid);
					Map<String, String> additional = new HashMap<>();
					// Formatted length; sendMessage later parses this value as an int for the
					// message's voice length.
					additional.put("voice_length", DateTimeUtil.calcVoiceLength(length));
					sendMessage(name_uid, 3, additional,false,-1);

					//voice
					chatKeyboard.time.setVisibility(View.GONE);
					chatKeyboard.titlevoice.setVisibility(View.VISIBLE);
					chatKeyboard.voiceup.setImageResource(R.mipmap.downvoice);
				}
			});
		}
	}


    /**
     * Each recorder update carries elapsed milliseconds, which become the live timer text.
     */
    private void initAudioRecorder() {

	    audioHelper = new AudioHelper(this);


		audioHelper.setOnAudioStatusUpdateListener(new AudioHelper.OnAudioStatusUpdateListener() {
			@Override
			public void onUpdate(double db, long mills) {

			    ChatActivity.this.setTimerText(mills);
			}

			@Override
			public void onStop() {

			}
		});
	}

	/**
	 * @param mills mills
	 */
    public void setTimerText(long mills){

			// Treats the elapsed milliseconds as an instant and reads its minute and second
			// fields, so hours are dropped; in a time zone with a whole-hour offset, 75,000 ms
			// shows 01:15.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(mills));
			double minute = (double) calendar.get(Calendar.MINUTE);
			double second = (double) calendar.get(Calendar.SECOND);

			// The "00" pattern pads to two digits, so 5 seconds prints as 05.
			DecimalFormat df = new DecimalFormat("00");
			String minStr = df.format(minute);
			String secStr = df.format(second);

			String savedVoice = minStr + ":" + secStr;
			chatKeyboard.time.setText(savedVoice);
	}


	/**
	 * Check audio permission
	 */
    private void checkAudioRecPermission() {
        // If current user allow record audio.
		if (isAudioRecAllowed) {
			isAudioRecAllowed = true;
			chatKeyboard.voiceup.setImageResource(R.mipmap.upvoice);
			// Start recording voice
			startAudioRecord();
			return;
		}
		// Asks for audio recording and storage with request code 901. When this reports false
		// nothing starts on this press and the flag stays false, so the next press checks again.
		boolean permissionGranted = PermissionManager.checkAndRequestPermissions(this,
				new String[] {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"},
                901);
		if (permissionGranted) {
			isAudioRecAllowed = true;
			chatKeyboard.voiceup.setImageResource(R.mipmap.upvoice);
			// Start recording voice
			startAudioRecord();
		}
	}

    /**
     * Shows the timer in place of the title text, then starts the recorder.
     */
    private void startAudioRecord() {

		chatKeyboard.time.setVisibility(View.VISIBLE);
		chatKeyboard.titlevoice.setVisibility(View.GONE);
		audioHelper.startRecord();

	}


	/**
	 * @param message       chat message
	 * @param messageType   message type 1 text, 2 photo, 3 voice, 4 video
	 * @param additionalMap extra fields sent with the message
	 * @param isRepeat      是否为重发
	 */
	public void sendMessage(final String message, final int messageType, Map<String, String> additionalMap,
							final boolean isRepeat, final int position) {

		// Clears the shared confirmation flag so an earlier send's confirmation is not counted for
		// this one.
		issendsuccess = -1;

		// A chat is created for each send; onStop and onDestroy close it.
		chat = AppChatManager.getInstance().createChat(chatUser.getId());

		// An empty message is ignored entirely: nothing is added, cleared or scrolled.
		if(message.length() > 0){
			// Sending needs a chat, the application's network flag and an authenticated XMPP
			// connection; otherwise the message is kept locally as failed.
			if (chat != null && MyApplication.networkCon && XmppConnection.getInstance().getConnection().isAuthenticated()) {
				final ChatMessage newMessage = new ChatMessage(0,
						PreferenceUtil.getSharedPreference("user_id"), chatUser.getId(),
						message, DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));

				newMessage.setType(messageType);

				// Marked sent up front; the delayed check below flips it to failed when no
				// confirmation arrives.
				newMessage.setSendSucc(true);

				// A caller's map is reused and changed in place; without one a new map is made.
				Map<String, String> additional = additionalMap == null ? new HashMap<>() : additionalMap;
				// Set unlock status to peer
				additional.put("unlock", String.valueOf(PreferenceUtil.getIntPreference("vip_status")));
				if (additional.containsKey("voice_length")) {
					String voiceLength = additional.get("voice_length");
					// The voice length must be an integer string, as produced in loadAudio, or
					// parseInt throws.
					newMessage.setVoiceLength(Integer.parseInt(voiceLength));
				}
				// Single-element array so the send callback lambda can write a flag that the
				// delayed check reads.
				final boolean[] sent = {false};
				AppChatManager.getInstance().sendMessage(chat, newMessage, additional, status -> {
					if (status == ChatMessage.Status.SENDED) {
						issendsuccess = 1;
						sent[0] = true;
					}
				});
				// Re-read so the message goes into the conversation AppChatManager currently
				// holds.
				conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
				// A resend replaces the row at the given position in place instead of appending a
				// new one.
				if (isRepeat) {
					// Replace the failed message with the resent one
					messageList.remove(position);
					messageList.add(position,newMessage);
					conversation.addMessageFriend(newMessage);
					mAdapter.notifyDataSetChanged();
				} else {
					conversation.addMessage(newMessage);
					mAdapter.notifyDataSetChanged();
				}

				// The first message to someone who is not stored as a friend saves them locally
				// and on the server.
				if (!MyApplication.getDatabaseService().isFriend(chatUser.getId())){
					MyApplication.friendavater = chatUser.getHeadImage();
					MyApplication.friendnick = chatUser.getNickname();
					addFriend();
				}

				chatKeyboard.getEditText().setText("");
				scrollToBottom();


				// A sent message counts as delivered if its own send above reported SENDED, or if a
				// SendSuccessEvent set issendsuccess to 1. Otherwise it is flipped to failed after
				// three seconds. issendsuccess is reset to -1 at the top of sendMessage, but the
				// per-message flag is kept.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (sent[0] || issendsuccess == 1){
							Log.d("message is send:","message is send success !");
						}else {
							// No send confirmation arrived, mark the message as failed
							newMessage.setSendSucc(false);
							mAdapter.notifyDataSetChanged();
						}
					}
				},3000);

				// Lets other screens refresh their contact lists with the new last message.
				EventBus.getDefault().post(new ContactUpdateEvent());
			} else {
				// Offline, a new message is shown locally marked failed; a resend only refreshes,
				// since the failed row is already shown.
				if (!isRepeat) {
					ChatMessage unsentMessage = new ChatMessage(0,
							PreferenceUtil.getSharedPreference("user_id"), chatUser.getId(),
							message, DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));

					unsentMessage.setType(messageType);

					unsentMessage.setSendSucc(false);

					Map<String, String> additional = additionalMap == null ? new HashMap<>() : additionalMap;
					additional.put("unlock", String.valueOf(PreferenceUtil.getIntPreference("vip_status")));
					if (additional.containsKey("voice_length")) {
						String voiceLength = additional.get("voice_length");
						unsentMessage.setVoiceLength(Integer.parseInt(voiceLength));
					}
					// Just display message locally. In case of connection lost.
					conversation.addMessage(unsentMessage);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
				}

				// Clean up message box.
				chatKeyboard.getEditText().setText("");

				// After clearing the input and scrolling, the message service is restarted to
				// bring the connection back.
				scrollToBottom();

				// Try to start up connection.
				MyApplication.getMessageService().start();
			}
		}
	}

	/**
	 * @param messageType message type, 4 for video calls
	 * @param sessionId   sessionId
	 */
    private void sendVideoMessage(final int messageType,final String sessionId,String token) {
		// Reuses an open chat, creating one only if onStop or onDestroy closed it.
		if (chat == null) {
			chat = AppChatManager.getInstance().createChat(chatUser.getId());
		}
		if (chat != null) {
			final ChatMessage newMessage = new ChatMessage(0,
					PreferenceUtil.getSharedPreference("user_id"), chatUser.getId(),
					"video-call", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
			newMessage.setType(messageType);
			// The call message is added to the list right away, without waiting for a send
			// confirmation.
			AppChatManager.getInstance().sendVideoMessage(chat, newMessage, 1, null);

			conversation.addMessage(newMessage);
			mAdapter.notifyDataSetChanged();

			if (!MyApplication.getDatabaseService().isFriend(chatUser.getId())){
				MyApplication.friendavater = chatUser.getHeadImage();
				MyApplication.friendnick = chatUser.getNickname();
				addFriend();
			}
			EventBus.getDefault().post(new ContactUpdateEvent());
			scrollToBottom();
			// After the call message is recorded, the outgoing call screen opens with the session,
			// token and the partner's id, name and avatar.
			Intent intent = new Intent(this, InvitesVideoCallActivity.class);
			intent.putExtra("v_session",sessionId);
			intent.putExtra("v_token",token);
			intent.putExtra("uid",chatUser.getId());
			intent.putExtra("name",chatUser.getNickname());
			intent.putExtra("head",chatUser.getHeadImage());
			startActivity(intent);
		} else {
			ToastUtil.showShort("Send message failed, please try it again later.");
			// Try to start up connection.
			MyApplication.getMessageService().start();
		}
	}

	/**
	 * Gives the partner a match time if missing, stores them as a friend locally, then reports the
	 * chat to the server; the server's reply is not used.
	 */
	private void addFriend(){
		if (CommonUtil.empty(chatUser.getMatchTime())) {
			chatUser.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
		}

		Log.d("mesasgege",chatUser.getNickname()+chatUser.getHeadImage());
		// Store user to database
		MyApplication.getDatabaseService().storeFriend(chatUser);
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());
		params.put("add_id", chatUser.getId());
		NetworkService.getInstance().submitRequest("home/add_chat", params, new NetworkService.OnJsonHttpResponseCallBack() {
			@Override
			public void onSuccess(JSONObject response) {

			}

			@Override
			public void onFail(JSONObject response) {

			}

			@Override
			public void onCancel() {

			}
		});
	}

    /**
     * Exposes the activity's single recorder/player instance.
     */
    public AudioHelper getAudioHelper() {
        return audioHelper;
    }


    /**
	 * @param messageId message id
	 */
	private void markMessageAsRead(long messageId) {
		// Marks one message read in the archive and updates the conversation's read state in
		// memory.
		MyApplication.getMessageArchiveManager().markMessageAsRead(chatUser.getId(), messageId);

		if (conversation != null) {
			conversation.markSingleMessageRead();
		}
	}

	/**
	 * Marks every message from this partner read, then tells contact lists to refresh when a
	 * conversation exists.
	 */
	private void markAllMessageAsRead() {
		MyApplication.getMessageArchiveManager().markAllMessageAsRead(chatUser.getId());

		if (conversation != null) {
			conversation.markAllMessagesRead();
            EventBus.getDefault().post(new ContactUpdateEvent());
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Marks the conversation active so onNewMessage refreshes the list instead of leaving
		// incoming messages unread.
		conversation.setChating(true);
		// Only when unread messages exist is the counter cleared and the read state written.
		if (conversation.getUnreadMessageNumber() > 0) {
			conversation.setUnreadMessageNumber(0);
			markAllMessageAsRead();
		}
		// This activity is subscribed too, so onNewMessage runs and re-reads messageList.
		EventBus.getDefault().post(new NewMessageEvent());
	}

	@Override
	public void onStop() {
		super.onStop();
		// The chat is closed whenever the screen stops; sendMessage and sendVideoMessage create a
		// new one when needed.
		if (chat != null) {
			chat.close();
			chat = null;
		}

		stopVoice();
	}

	@Override
	protected void onDestroy() {
		// Unregisters so events stop reaching a destroyed activity, closes the chat, stops
		// playback and marks the conversation inactive.
		super.onDestroy();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		if (chat != null) {
			chat.close();
			chat = null;
		}
		stopVoice();

		// conversation is null if the activity finished early for a missing user.
		if (conversation != null) {
			conversation.setChating(false);
		}

	}

	/**
	 * Playback is stopped only if a clip is playing; the stop listener does nothing.
	 */
	private void stopVoice() {

		if (audioHelper.isAudioPlaying()) {
            audioHelper.stopVoicePlaying(new AudioHelper.OnAudioPlayListener() {
                @Override
                public void onError() {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onStop() {
				}
			});
		}
	}




	/**
	 * All click listeners set in initView are dispatched here by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				stopVoice();
				finish();
				break;
			case R.id.rightbtn:
				showInDialog();
				showVoice();
				break;
			// Hides the soft keyboard and the function panel, then toggles the voice panel through
			// MyApplication.isshowvoice, a flag held by the application and not by this screen.
			case R.id.voicebtn:

				closeSoftInput(this);
				if (chatKeyboard.isshow){
					chatKeyboard.reset();
				}

				if (MyApplication.isshowvoice){
					chatKeyboard.voice.setImageResource(R.mipmap.chat_voice);
					chatKeyboard.voicelin.setVisibility(View.GONE);
					MyApplication.isshowvoice = false;
				}else {
					chatKeyboard.voice.setImageResource(R.mipmap.chat_voicered);
					chatKeyboard.voicelin.setVisibility(View.VISIBLE);
					MyApplication.isshowvoice = true;
				}



				break;
			// Sends the input text as a type 1 message unless sending is currently denied.
			case R.id.send:
				if (denyMessage) {
					DialogFactory.showVipUpgrade(ChatActivity.this, getResources().getString(R.string.vip_message_tip));
				}else {
					sendMessage(chatKeyboard.getEditText().getText().toString(), 1,null,false,-1);
					Log.d(TAG,"send message :"+chatKeyboard.getEditText().getText().toString());
				}

				break;
			// Holding the online status keeps the user shown online while the camera screen is in
			// front.
			case R.id.photobtn:
				showVoice();
				// Hold online status
				UserInfoHolder.getInstance().setHoldOnline(true);
				// Take photo
				takePhotoPicker(1);
				break;
			case R.id.picbtn:
				showVoice();
				// Hold online status
				UserInfoHolder.getInstance().setHoldOnline(true);
				takePhotoPicker(2);
				break;

			// Repeated taps are dropped; users whose vip_status is not 1 get the video call
			// dialog, and the rest start the call directly.
			case R.id.videobtn:
				showVoice();
				if (OnClickUtils.isFastDoubleClick()) {
					return;
				}
				if (!CommonUtil.empty(chatUser.getId())) {
					if (PreferenceUtil.getIntPreference("vip_status") != 1) {
						// Show video call dialog
						CommonUtil.showVideoCallDialog(this, chatUser.getHeadImage(), chatUser.getId());
					} else {
						VideoCall(chatUser.getId());
					}
				}
				break;


			default:
				break;
		}
	}

	/**
	 * @param view view
	 * 关闭软键盘
	 */
	private void closeSoftInput(Context view) {
		// The context must be an Activity; the keyboard is hidden only when some view has focus.
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) view.getSystemService(INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				if (((Activity) view).getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(((Activity) view).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * @param callUserId call CallUserId
	 */
	private void VideoCall(String callUserId) {
		// Asks the server to start a call; on success the returned session and token go to
		// sendVideoMessage.
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());
		params.put("call_user_id", callUserId);

		NetworkService.getInstance().submitRequest("video/call", params, new NetworkService.OnJsonHttpResponseCallBack() {
			@Override
			public void onFail(JSONObject response) {
				ToastUtil.showShort("calling failed");
			}

			@Override
			public void onSuccess(JSONObject response) {

				// optString returns an empty string for a missing key, so a reply without
				// v_session ends in the error toast.
				String session = response.optString("v_session");

				String token = response.optString("v_token");
				if (!CommonUtil.empty(session)) {
					sendVideoMessage(4,session,token);
				}else {
					ToastUtil.showShort("session/token cannot be null");
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Only closes the voice panel; it never opens it.
	 */
	private void showVoice(){

		if (MyApplication.isshowvoice){
			chatKeyboard.voice.setImageResource(R.mipmap.chat_voice);
			chatKeyboard.voicelin.setVisibility(View.GONE);
			MyApplication.isshowvoice = false;
		}

	}

	/**
	 * Opens the report/block dialog for this partner with the loader and the list position from
	 * the Intent.
	 */
	private void showInDialog(){
		dialogDelAccount = new DialogReporBlock(this,chatUser.getId(),load,chatUser.getNickname(),chatUser,position);
		if (dialogDelAccount.isShowing()){
			dialogDelAccount.dismiss();
		}else {
			dialogDelAccount.setCancelable(true);
			dialogDelAccount.setCanceledOnTouchOutside(true);
			dialogDelAccount.show();
		}
	}

	/**
	 * @param type type
	 */
	private void showIsBlockDialog(int type){

		// Type 2 is used after error code 1008 and type 1 when the profile reports the partner as
		// blocked.
		DialogIsBlock dialog = new DialogIsBlock(ChatActivity.this,chatUser.getNickname(),type);
		if (dialog.isShowing()){
			dialog.dismiss();
		}else {
			dialog.show();
		}
	}

	/**
	 * @param tag tag
	 * @param defaultMessage default message
	 * @param errorObject error object
	 */
	public void ErrorMessage(String tag,String defaultMessage,JSONObject errorObject){

		// Shows the default text when there is no ERROR field; otherwise maps the code to a string
		// resource.
		Log.e(tag,String.valueOf(errorObject));

		if (errorObject == null || !errorObject.has("ERROR")) {
			showAlert(defaultMessage);
		} else {
			int errorCode = errorObject.optInt("ERROR");
			int errorMsgStrId = ErrorCode.getErrorMessageResouce(errorCode);

			// Code 1008 clears the last-active text and shows the block dialog instead of an
			// alert.
			if (errorCode == 1008) {
				activite_time.setText("");
				showIsBlockDialog(2);
			}else {
				showAlert(getResources().getString(errorMsgStrId));
			}

			Log.d("ERROR_CODE",errorCode+"");

		}
	}

	/**
	 * Fetches the partner's details with the loader visible; the loader is hidden on success and
	 * on failure, and only the blocked flag changes the screen.
	 */
	private void GetProfile(){
		load.setVisibility(View.VISIBLE);
		load.playAnimation();
		RequestParams params = new RequestParams();
		params.put("token",SessionManager.getSessionId());
		params.put("user_id",chatUser.getId());

		NetworkService.getInstance().submitRequest(this,"home/user_details", params, new NetworkService.OnJsonHttpResponseCallBack() {
			@Override
			public void onSuccess(JSONObject response) {

				load.setVisibility(View.GONE);
				load.pauseAnimation();
				// optJSONObject returns null when "user" is absent or not an object.
				JSONObject object = response.optJSONObject("user");

				if (!CommonUtil.empty(object)){
					SearchItem item = new SearchItem();
					item.setIs_blocked(object.optInt("is_blocked"));
					item.setIs_liked(object.optInt("is_liked"));
					item.setIs_deleted(object.optInt("is_deleted"));
					// A blocked flag of 1 opens the block dialog of type 1.
					if (item.getIs_blocked() == 1){

						showIsBlockDialog(1);
					}
				}


			}

			@Override
			public void onFail(JSONObject response) {
				ErrorMessage("Get profile","load failed",response);
				load.setVisibility(View.GONE);
				load.pauseAnimation();
			}

			@Override
			public void onCancel() {

			}
		});

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the camera or gallery result reaches the picker callback in
		// takePhotoPicker.
		imagePicker.onActivityResult(this,requestCode,resultCode,data);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// Forwarded only to the image picker, so the audio request 901 gets no handling here.
		imagePicker.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

	/**
	 * Opening the function panel shrinks the list, so it scrolls back to the last message.
	 */
	@Override
	public void OnFuncPop(int height) {
		scrollToBottom();
    }

	@Override
	public void OnFuncClose() {

    }

	/**
	 * When the holder reports history already loaded as "true", the messages are read from the
	 * local database on a background task; otherwise history is requested over the XMPP
	 * connection.
	 */
	private void loadHistory() {
		String isMessageHistoryLoad = UserInfoHolder.getInstance().isMessageHistoryLoad(chatUser.getId());
		if ("true".equals(isMessageHistoryLoad)) {
			LoadHistoryFromDB loadHistoryFromDB = new LoadHistoryFromDB();
			loadHistoryFromDB.setOnTaskFinishListener(object -> {
				// Adds the loaded messages to the conversation, which owns messageList, then
				// refreshes.
				conversation.addAllMessages((List) object);
				mAdapter.notifyDataSetChanged();
			});
			loadHistoryFromDB.execute(chatUser.getId());
		} else {
			boolean connectionAlive = MessageUtils.getMessageHistory(XmppConnection.getInstance().getConnection(), chatUser.getId());
			// A false return means the XMPP connection was closed, so the message service is
			// restarted.
			if (!connectionAlive) {
				Log.i(TAG, "XMPP connection is closed unexpectedly, restart message service.");
				MyApplication.getMessageService().start();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, a non-empty application uid is passed to
		// CommonUtil.sendVideoMessage.
		if (!CommonUtil.empty(MyApplication.uid)) {
			CommonUtil.sendVideoMessage(MyApplication.uid);
		}
	}

	/**
	 * Reads messageList at call time, so the ChatActivity field, not a copy, is the data source.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(final int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// Positions double as ids; ids do not survive list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,final ViewGroup parent) {
			MessageViewHolder holder;
			final ChatMessage currentMessage = (ChatMessage) getItem(position);
			// A recycled row is reused only when it was built for the same message type; otherwise
			// a fresh row is inflated.
			if (convertView == null
					|| (currentMessage.getType() != (Integer) convertView.getTag(R.id.message_list_frame))) {
				holder = new MessageViewHolder();
				Log.d("MessageViewHolder",currentMessage.getType()+"========="+currentMessage.getMessage());
				View convertV;
				// Type 2 uses the photo layout, 3 voice, 4 video, and any other type the text
				// layout.
				switch (currentMessage.getType()) {
					case 2:
						convertV = LayoutInflater.from(ChatActivity.this).inflate(
								R.layout.layout_message_list_photo_item, null);
						break;
					case 3:
						convertV = LayoutInflater.from(ChatActivity.this).inflate(
								R.layout.layout_message_list_voice_item, null);
						break;
					case 4:
						convertV = LayoutInflater.from(ChatActivity.this).inflate(
                                R.layout.layout_message_list_video_item, null);
						break;
					default:
						convertV = LayoutInflater.from(ChatActivity.this).inflate(
                                R.layout.layout_message_list_item, null);
						break;
				}
				holder.messageView = (BaseMessageView) convertV.findViewById(R.id.message_list_item);
				// Two tags: the default tag holds the holder and the keyed tag the message type
				// that the reuse check compares.
				convertV.setTag(holder);
				convertV.setTag(R.id.message_list_frame, currentMessage.getType());
				convertView = convertV;
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}
			//check sended is failed
			Log.d("Messagesuccess",currentMessage.getId()+"========="+currentMessage.getMessage());
			// Content is bound on every call, new or recycled row, with the current lock state.
			holder.messageView.setMessageContent(currentMessage, isLocked,position);
			// The first row always keeps its time; later rows hide it when DateTimeUtil places the
			// two times within TIME_INTERVAL.
			if (position > 0) {
				ChatMessage lastMessage = messageList.get(position - 1);
				// Hide the time when the previous message was sent shortly before
				boolean inInterval = DateTimeUtil.isInTimeInterval(currentMessage.getTime(), lastMessage.getTime(), TIME_INTERVAL);
				if (inInterval) {
					View timeView = holder.messageView.getTimeView();
					if (timeView != null) {
						timeView.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

	}


}
