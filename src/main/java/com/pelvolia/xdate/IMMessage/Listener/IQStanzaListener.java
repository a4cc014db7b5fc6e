/*
 * Routes incoming Smack IQ stanzas by packet class: history replies, last-message replies and
 * contact replies, each acted on only when its type is result, except that a last-message reply of
 * any other type still triggers a friend refresh. History and last-message results are marked read
 * and stored in the local database. History results also feed the open conversation, post a
 * ChatHistoryEvent while that conversation is being chatted in, and set a per-peer preference
 * flag. Contact results sync each friend's nickname and avatar with conversations held by
 * AppChatManager, posting ContactUpdateEvent so lists refresh.
 */
package com.pelvolia.xdate.IMMessage.Listener;

import android.util.Log;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Entity.Conversation;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.IMMessage.MessageUtils;
import com.pelvolia.xdate.IMMessage.Packet.ContactItems;
import com.pelvolia.xdate.IMMessage.Packet.HistoryMessageItems;
import com.pelvolia.xdate.IMMessage.Packet.LastMessageItems;
import com.pelvolia.xdate.IMMessage.RefreshFriendDataTask;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.SharedPreferenceUtils;
import com.pelvolia.xdate.event.ChatHistoryEvent;
import com.pelvolia.xdate.event.ContactUpdateEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

/**
 * IQ包监听器
 */
public class IQStanzaListener implements StanzaListener {

    private static final String TAG = "IQStanzaListener";

    @Override
    public void processStanza(Stanza packet) {
        Log.i(TAG, "Recv IQ packet: " + packet.toXML());

        // The instanceof chain handles a packet in one branch at most; a stanza of any other class
        // is only logged.
        if (packet instanceof HistoryMessageItems) {
            HistoryMessageItems historyMessageIQ = (HistoryMessageItems) packet;

            if (historyMessageIQ.getType() == IQ.Type.result) {
                List<ChatMessage> chatMessages = historyMessageIQ.getMessages();

                // An empty list returns before any conversation lookup, so history_mark is not set
                // for this peer.
                if (CommonUtil.empty(chatMessages)) {
                    return;
                }

                for(ChatMessage chatMessage : chatMessages){
                    // Status is set before storing, so the saved copies count as read.
                    chatMessage.setStatus(ChatMessage.Status.READED);
                    // 将所有的聊天信息存储进本地聊天库中
                    MyApplication.getDatabaseService().storeMessage(chatMessage);
                }

                // 影响UI展示
                Conversation conversation = AppChatManager.getInstance().getConversation(historyMessageIQ.getWith());
                // Messages join the in-memory conversation only after all have been stored; the
                // event is posted just for the conversation currently open.
                conversation.addAllMessages(chatMessages);
                if(conversation.isChating()){
                    EventBus.getDefault().post(new ChatHistoryEvent());
                }

                MyApplication.getSharedPreferenceUtils();
                // Marks, under the peer from getWith, that its history was loaded.
                SharedPreferenceUtils.updatePreference("history_mark", historyMessageIQ.getWith(), "true");
                Log.i("dosomework", "let's do it in look111");
            }
        } else if (packet instanceof LastMessageItems) {
            LastMessageItems lastMessageItems = (LastMessageItems) packet;

            if (lastMessageItems.getType() == IQ.Type.result) {
                List<ChatMessage> chatMessages = lastMessageItems.getMessages();

                // Returning here also skips the refresh task below, so an empty result refreshes
                // nothing, while a non-result reply still reaches it.
                if (CommonUtil.empty(chatMessages)) {
                    return;
                }

                for(ChatMessage chatMessage : chatMessages){
                    chatMessage.setStatus(ChatMessage.Status.READED);
                    // 将所有的聊天信息存储进本地聊天库中
                    MyApplication.getDatabaseService().storeMessage(chatMessage);
                }
            }

            // 每次拉取最新一条消息记录后更新好友列表
            Log.i(TAG, "Execute refresh friend data task after process last message IQ");
            // A new task object is built for each reply.
            new RefreshFriendDataTask().execute();

        } else if(packet instanceof ContactItems){
            Log.i(TAG, "Recv Contact response IQ packet: " + packet.toXML());

            ContactItems contactsIQ = (ContactItems) packet;

            if(contactsIQ.getType()== IQ.Type.result){
                List<Friend> items = contactsIQ.getFriends();

                for(Friend friend : items){
                    // Friends that already have a conversation only get compared; unknown friends
                    // are loaded or stored below.
                    if(AppChatManager.getInstance().isConversationExists(friend.getId())){
                        Conversation conversation = AppChatManager.getInstance().getConversation(friend.getId());

                        if(conversation!=null && conversation.getFriend()!=null){
                            // Updates when the nickname differs, or when the incoming avatar is
                            // non-empty and differs; for example same nickname with an empty
                            // incoming avatar changes nothing, but a new nickname with an empty
                            // avatar overwrites the avatar with empty.
                            Friend userInfo = conversation.getFriend();

                            // 某个用户信息发生更改，需要更新数据
                            if(!CommonUtil.isObjectEquals(friend.getNickname(), userInfo.getNickname()) ||
                                    (!CommonUtil.empty(friend.getHeadImage()) && !CommonUtil.isObjectEquals(friend.getHeadImage(), userInfo.getHeadImage()))){
                                userInfo.setNickname(friend.getNickname());
                                userInfo.setHeadImage(friend.getHeadImage());
                                // The in-memory friend is patched field by field, while the
                                // database gets the received Friend object.
                                MyApplication.getDatabaseService().updateFriend(friend);

                                EventBus.getDefault().post(new ContactUpdateEvent());
                            }
                        }
                    } else {
                        // A friend missing its nickname or avatar is fetched first, and the
                        // callback then finishes the setup.
                        if (CommonUtil.empty(friend.getNickname()) || CommonUtil.empty(friend.getHeadImage())) {
                            Log.i("chatMessage", "getHeadimg: getNick: ");
                            // 更新userinfo
                            MessageUtils.getAndSaveUserDetail(friend.getId(), null, friend.isLocked(), friend.getMatchTime(), () -> {
                                Conversation conversation = AppChatManager.getInstance().getConversation(friend.getId());
                                // The callback may find no conversation or friend, and then does
                                // nothing.
                                if(conversation==null || conversation.getFriend()==null){
                                    return;
                                }

                                Friend userInfo = conversation.getFriend();
                                // A message that arrived while the details loaded stays the last one.
                                if (CommonUtil.empty(userInfo.getLastMessage()))
                                    userInfo.setLastMessage(friend.getLastMessage());
                                // The list was refreshed when the reply arrived, before this friend existed.
                                EventBus.getDefault().post(new ContactUpdateEvent());
                            });
                        } else {
                            // A complete friend is stored before its conversation is fetched by
                            // the Friend object rather than by id.
                            MyApplication.getDatabaseService().storeFriend(friend);
                            AppChatManager.getInstance().getConversation(friend);
                        }
                    }
                    // Runs for every listed friend, in every branch, even when nothing about it
                    // changed.
                    MyApplication.getMessageArchiveManager().storeMessage(friend.getLastMessage());
                }
            }
        }
    }
}
