/*
 * Shows the user's conversation list. load() is the single refresh path: it takes friends from
 * AppChatManager, sorts them so the newest last message comes first, and feeds them into a
 * RecyclerAdapter wrapped in an LRecyclerViewAdapter. A notification row is added as the header
 * whenever the list is non-empty. load() runs when the view is created, on every
 * ContactUpdateEvent and after history is cleared. EventBus events delivered on the main thread
 * drive reloads, deletions and hiding the loading overlay. Bindings and EventBus registration are
 * set up in onCreateView and released in onDestroyView, so the handlers rely on bound views.
 */
package com.pelvolia.xdate.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvolia.xdate.Activity.ChatActivity;
import com.pelvolia.xdate.Activity.NotificationActivity;
import com.pelvolia.xdate.Activity.UserActivity;
import com.pelvolia.xdate.Activity.XdateTeamActivity;
import com.pelvolia.xdate.Adapter.RecycleHolder;
import com.pelvolia.xdate.Adapter.RecyclerAdapter;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RefreshHeaderCustom;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.CustomView.SwipeMenuLayout;
import com.pelvolia.xdate.Entity.Conversation;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.IMMessage.MessageUtils;
import com.pelvolia.xdate.IMMessage.XmppConnection;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.DialogFactory;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.event.ChatHistoryEvent;
import com.pelvolia.xdate.event.ContactUpdateEvent;
import com.pelvolia.xdate.event.DeleteFriendEvent;
import com.pelvolia.xdate.event.LoadUpdateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ChatFragment";
    private Unbinder unbinder;
    @BindView(R.id.tit)
    FontTextView tit;
    @BindView(R.id.image)
    RoundImageView image;
    @BindView(R.id.newmessage)
    View newmessage;
    @BindView(R.id.recyclerView)
    LRecyclerView recyclerView;
    /**
     * Built once in initRecyclerView over contactLists; load() swaps its contents with removeAll
     * and addData instead of building a new adapter.
     */
    private RecyclerAdapter<Friend> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Counts the message-service restarts requested by load(); it is capped at three and never
     * reset in this class.
     */
    private int reconnectTimes = 0;
    @BindView(R.id.load_animator)
    LottieAnimationView load_animator;
    @BindView(R.id.loadshow)
    LinearLayout loadshow;
    /**
     * Current sorted friend list, replaced wholesale on each load() and shared through
     * MyApplication.friend_List.
     */
    private List<Friend> contactList = new ArrayList<>();
    /**
     * Only seeds the adapter's initial data and is not otherwise changed here.
     */
    private List<Friend> contactLists = new ArrayList<>();
    private String avatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat, container, false);
        // Views must be bound before initView(), which uses tit, image, the loading views and
        // recyclerView.
        unbinder = ButterKnife.bind(this, root);

        // Guarded because the view can be created again while the fragment is still registered,
        // and EventBus throws on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        initView();

        return root;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryReceive(ChatHistoryEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactUpdate(ContactUpdateEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFriend(DeleteFriendEvent event) {
        // Goes through deleteFriend, the same path that the row's delete dialog uses.
        deleteFriend(event.friend, event.pos);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadUpdate(LoadUpdateEvent event) {
        // Hides the loading overlay that initView turns on, whatever the authentication check in
        // load() decided.
        loadshow.setVisibility(View.GONE);
        load_animator.pauseAnimation();
    }
    /**
     * Order matters: the adapter must exist before load() calls adapter.removeAll(), and the
     * overlay is shown before load() gets a chance to hide it.
     */
    private void initView() {
        image.setOnClickListener(this);
        tit.setText(getActivity().getResources().getString(R.string.chat));
        initRecyclerView();
        loadshow.setVisibility(View.VISIBLE);
        load_animator.playAnimation();
        load();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void load() {

        contactList = AppChatManager.getInstance().getAllFriends();
        // Debug logging only, for friends that already have a last message.
        for (int i = 0;i < contactList.size();i++){
            if (!CommonUtil.empty(contactList.get(i).getLastMessage())){
                Log.d("MessagecontactList",contactList.get(i).getNickname()+"======"+contactList.get(i).getHeadImage());
            }
        }

        // The same list instance is exposed globally, so the in-place sort and the deletions done
        // here are also seen through MyApplication.friend_List.
        MyApplication.friend_List = contactList;

        // Loading ends here only when there are friends and the XMPP connection is authenticated;
        // an empty list on a live session leaves the overlay up until a LoadUpdateEvent arrives.
        if (contactList.size() != 0 && XmppConnection.getInstance().getConnection() != null
                && XmppConnection.getInstance().getConnection().isAuthenticated()) {
            loadshow.setVisibility(View.GONE);
            load_animator.pauseAnimation();
        } else if (reconnectTimes < 3 && (XmppConnection.getInstance().getConnection() == null
                || !XmppConnection.getInstance().getConnection().isAuthenticated())) {
            // An empty list alone is no reason to drop a logged-in session.
            Log.w(TAG, "Message service is not authenticated yet, Reconnect for "
                    + reconnectTimes + " time.");
            // A restart is attempted on at most three load() calls (reconnectTimes 0, 1 and 2);
            // any later unauthenticated load only redraws the list.
            MyApplication.getMessageService().start();
            reconnectTimes++;
        }

        // Sorting happens before the data is handed to the adapter, so rows appear newest first.
        sortList();
        adapter.removeAll();
        adapter.addData(contactList);
        adapter.notifyDataSetChanged();
        // The old header is removed first so repeated loads leave a single notification header.
        if (lRecyclerViewAdapter != null && contactList.size() > 0){
            lRecyclerViewAdapter.removeHeaderView();
            addHeader();
        }
    }

    // 排序
    private void sortList() {
        // Sorts in descending order of last-message time. A friend without a last message, or
        // whose time parses to null, counts as 0 and sorts after any dated conversation. For
        // example, with times 1000 and 2000 the comparator returns 1 for (1000, 2000), so the 2000
        // friend comes first.
        Collections.sort(contactList, (o1, o2) -> {
            Date date1 = null;
            if (o1 != null && o1.getLastMessage()!=null)
                date1 = DateTimeUtil.parseTimeString(o1.getLastMessage().getTime());
            Date date2 = null;
            if (o2 != null && o2.getLastMessage()!=null)
                date2 = DateTimeUtil.parseTimeString(o2.getLastMessage().getTime());

            long time1 = 0;
            long time2 = 0;
            try {
                if (date1 != null) {
                    time1 = date1.getTime();
                }
                if (date2 != null) {
                    time2 = date2.getTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning 0 keeps tied friends, such as two undated ones, in their existing order,
            // since Collections.sort is stable.
            if (time1 == time2)
                return 0;

            return time2 > time1 ? 1 : -1;
        });
    }

    /**
     * Removes the row only if the friend is still in the list, using pos as the adapter index. The
     * stored conversation is deleted through AppChatManager in every case.
     */
    public void deleteFriend(Friend friend, int pos) {
        if (contactList.contains(friend)) {
            contactList.remove(friend);
            adapter.remove(pos);
            adapter.notifyDataSetChanged();
        }

        AppChatManager.getInstance().deleteConversation(friend.getId(), true, true,
                true);
    }
    /**
     * Clears the history on the XMPP connection, in the cached Conversation and in the database,
     * then reloads so the row loses its preview.
     */
    private void clearMessageHistory(String user) {
        MessageUtils.clearMessageHistory(XmppConnection.getInstance().getConnection(), user);

        Conversation conversation = AppChatManager.getInstance().getConversation(user);
        if (conversation != null) {
            conversation.getMessageList().clear();
            // With a null last message, the reloaded row shows an empty time and text and sorts
            // below the dated conversations.
            conversation.getFriend().setLastMessage(null);
        }

        MyApplication.getDatabaseService().clearChatMessageHistory(user);

        load();
        ToastUtil.showLong("History cleared");
    }
    //adapter
    public void initRecyclerView(){
        // convert rebinds every view and listener for each row, so nothing set for a previous
        // friend carries over.
        adapter = new RecyclerAdapter<Friend>(getActivity(),contactLists, R.layout.chat_item) {
            @Override
            public void convert(RecycleHolder holder, final Friend friend, final int position) {
                RoundImageView head = holder.findView(R.id.head);
                FontTextView num = holder.findView(R.id.num);
                FontTextView time = holder.findView(R.id.time);
                FontTextView name = holder.findView(R.id.name);
                FontTextView messagecontent = holder.findView(R.id.messagecontent);
                ImageView isvip = holder.findView(R.id.isvip);
                Button delete = holder.findView(R.id.contact_list_item_delete_btn);
                Button clear = holder.findView(R.id.contact_list_item_clear_btn);
                LinearLayout item = holder.findView(R.id.item);
                SwipeMenuLayout swipeMenuLayout = holder.findView(R.id.contact_list_item_swipe_menu);
                // Support users get a fixed icon and name and swiping is disabled, so their delete
                // and clear buttons cannot be reached.
                if (CommonUtil.isSupportUser(friend.getId(),friend.getNickname())){
                    swipeMenuLayout.setSwipeEnable(false);
                    head.setImageResource(R.mipmap.xdate);
                    holder.setText(R.id.name,"Xdate Team");
                }else {
                    swipeMenuLayout.setSwipeEnable(true);
                    // A missing avatar or nickname falls back to the app-wide
                    // MyApplication.friendavater or friendnick value.
                    if (!CommonUtil.empty(friend.getHeadImage())){
                        Log.d("getHeadImage",friend.getHeadImage());
                        GlideUtils.setHeadImagView(head,PhotoUtils
                                        .getImageUrl(friend.getHeadImage(), 1, friend.getId()),
                                getContext());
                    }else{
                        GlideUtils.setHeadImagView(head,PhotoUtils
                                        .getImageUrl(MyApplication.friendavater, 1, friend.getId()),
                                getContext());
                    }
                    if (!CommonUtil.empty(friend.getNickname())){
                        Log.d("getHeadImage","name++++++++++++"+friend.getNickname());
                        holder.setText(R.id.name,friend.getNickname());
                    }else{
                        holder.setText(R.id.name,MyApplication.friendnick);
                    }
                }
                // Colour and icon are set in both branches, so a reused row never keeps another
                // friend's VIP styling.
                if (friend.isVip())
                    name.setTextColor(getResources().getColor(R.color.main_color));
                else
                    name.setTextColor(getResources().getColor(R.color.c1A1919));
                isvip.setVisibility(friend.isVip()?View.VISIBLE:View.GONE);

                if (!CommonUtil.empty(friend
                        .getLastMessage())) {
                    time.setText(DateTimeUtil.getSimpleTime(getActivity(),
                            friend.getLastMessage().getTime()));
                    String name_one = "";
                    boolean owner = CommonUtil.isOwner(friend
                            .getLastMessage().getSender());
                    if (owner)
                        name_one = PreferenceUtil
                                .getSharedPreference("nickname");
                    else
                        name_one = friend.getNickname();

                    // The preview is masked with the new_message string only when all five
                    // conditions hold: the friend is locked, the last message was not sent by the
                    // user, the friend is not VIP, the friend is not a support user, and the
                    // stored vip_status is 0 or below.
                    if (friend
                            .isLocked()
                            && !owner
                            && !friend.isVip()
                            && !CommonUtil.isSupportUser(friend
                            .getId(), "")
                            && PreferenceUtil.getIntPreference("vip_status") <=0)
                    {
                        messagecontent
                                .setText(R.string.new_message);
                        messagecontent.setTextColor(getResources().getColor(R.color.reply));
                    } else {
                        String content = "";
                        // Types 2, 3 and 4 show the photo_msg, voice_msg and video_msg strings;
                        // any other type shows the message text itself.
                        switch (friend.getLastMessage().getType()) {
                            case 2:
                                content = ChatFragment.this.getResources().getString(R.string.photo_msg);
                                break;
                            case 3:
                                content = ChatFragment.this.getResources().getString(R.string.voice_msg);
                                break;

                            case 4:
                                content = ChatFragment.this.getResources().getString(R.string.video_msg);
                                break;
                            default:
                                content = friend.getLastMessage().getMessage();
                                break;
                        }
                        messagecontent.setText(content);
                        messagecontent.setTextColor(getResources().getColor(R.color.c807E7E));
                    }
                } else {
                    // Cleared explicitly so a row without a last message shows no old preview.
                    time.setText("");
                    messagecontent.setText("");
                }
                // The badge appears only for a positive unread count.
                num.setVisibility(friend.getUnreadNumber()>0?View.VISIBLE:View.GONE);
                if (friend.getUnreadNumber() > 0)
                    num.setText(Integer.valueOf(friend.getUnreadNumber())
                        .toString());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The friend with id "1" opens XdateTeamActivity, without the locked and
                        // position extras that ChatActivity receives.
                        if (friend.getId().equals("1")){
                            Intent intent = new Intent(getActivity(), XdateTeamActivity.class);
                            intent.putExtra("user", friend);
                            if (friend.getLastMessage()!=null)
                            intent.putExtra("time",DateTimeUtil.getSimpleTime(getActivity(),
                                    friend.getLastMessage().getTime()));
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("user", friend);
                            if (friend.getLastMessage()!=null)
                                intent.putExtra("time",DateTimeUtil.getSimpleTime(getActivity(),
                                        friend.getLastMessage().getTime()));
                            intent.putExtra("locked",friend.isLocked());
                            intent.putExtra("position",position);
                            startActivity(intent);
                        }

                    }
                });
                // Confirming runs deleteFriend with the position this row was bound at; cancelling
                // only closes the swipe menu.
                delete.setOnClickListener(v -> DialogFactory
                        .showAlertDialog(
                                getContext(),
                                getContext().getResources().getString(R.string.are_you_sure_remove_friend),
                                (dialog, which) -> deleteFriend(friend,
                                        position),
                                (dialog, which) -> swipeMenuLayout.smoothClose()));

                // Closes the menu first, then clears; clearMessageHistory calls load(), which
                // rebinds all rows.
                clear.setOnClickListener(v -> {
                    swipeMenuLayout.smoothClose();
                    clearMessageHistory(friend.getId());
                });

            }

            @Override
            public long getItemId(int position) {
               // Parses the friend id as a long, so a non-numeric id throws NumberFormatException
               // here.
               return Long.parseLong(contactList.get(position).getId());
            }

            @Override
            public int getItemViewType(int position) {
                // Each position gets its own view type, so a holder is only ever reused for the
                // same position.
                return position;
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshHeader(new RefreshHeaderCustom(getActivity()));
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // The refresh and load-more listeners do nothing; list data comes only from load().
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.redFD3438, R.color.c807E7E, R.color.white);
        recyclerView.setFooterViewHint("Loading...", "No more.", "Network Error,Please Try Again !");
        recyclerView.refresh();

    }
    /**
     * Builds a fresh notification row from stored preferences each time: the count from n_t_f, the
     * time from ntftime and the text from ntfmessage. Callers remove the previous header before
     * calling it.
     */
    private void addHeader(){
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header,null,false);
        RoundImageView head = headerView.findViewById(R.id.head);
        FontTextView num = headerView.findViewById(R.id.num);
        FontTextView name = headerView.findViewById(R.id.name);
        FontTextView time = headerView.findViewById(R.id.time);
        FontTextView messagecontent = headerView.findViewById(R.id.messagecontent);
        RelativeLayout item = headerView.findViewById(R.id.item);
        Log.d("addheader",PreferenceUtil.getSharedPreference("ntfmessage"));
        head.setImageResource(R.mipmap.notifacationicon);
        // Only a positive count makes the badge visible; otherwise num keeps the visibility the
        // header layout gives it.
        if (PreferenceUtil.getIntPreference("n_t_f")>0){
            num.setVisibility(View.VISIBLE);
            num.setText(""+PreferenceUtil.getIntPreference("n_t_f"));
        }
        name.setText("Notification");
        time.setText(PreferenceUtil.getSharedPreference("ntftime"));
        messagecontent.setText(PreferenceUtil.getSharedPreference("ntfmessage"));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent1);
            }
        });
        lRecyclerViewAdapter.addHeaderView(headerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is rebuilt on every resume so the notification count and text read from
        // preferences are current.
        if (lRecyclerViewAdapter != null && contactList.size() > 0){
            lRecyclerViewAdapter.removeHeaderView();
            addHeader();
        }
        // Requests contacts over the current XMPP connection each time the fragment resumes.
        MyApplication.getMessageService().sendContactIQ(XmppConnection.getInstance().getConnection());
        avatar = PreferenceUtil.getSharedPreference("avatar");
        // Refreshes the user's own avatar in the title bar from the stored avatar and user_id
        // preferences.
        GlideUtils.setHeadImagView(image, PhotoUtils.getBigImageUrl(avatar, 1, PreferenceUtil.getSharedPreference("user_id")), getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing a hidden fragment does not call onResume, so the header rebuild and contact
        // request are repeated here.
        if (!hidden) {
            if (lRecyclerViewAdapter != null && contactList.size() > 0){
                lRecyclerViewAdapter.removeHeaderView();
                addHeader();
            }
            MyApplication.getMessageService().sendContactIQ(XmppConnection.getInstance().getConnection());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views; EventBus is unregistered as well so no later event
        // handler reaches them.
        unbinder.unbind();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar image is registered with this listener, and it opens UserActivity.
        if (v.getId() == R.id.image) {
            startActivity(new Intent(getActivity(), UserActivity.class));
        }
    }

}
