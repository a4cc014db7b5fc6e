/*
 * Keeps the app's in-memory chat conversations, keyed by friend ID, and sends chat and video-call
 * messages over the XMPP connection. loadAllConversations rebuilds the map from the friends and
 * message history in the local database and counts unread messages. The refresh methods add
 * conversations for friends not yet in the map and fill in their last message. getConversation
 * builds and caches a conversation on first lookup, so later calls get the same object. Each send
 * sets the message status to SENDED or SENDED_FAIL, hands a successful message to the archive
 * manager for storage, then reports the status to an optional listener.
 */
package com.pelvolia.xdate.Manager;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Entity.Conversation;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.IMMessage.MessageUtils;
import com.pelvolia.xdate.IMMessage.MyChat;
import com.pelvolia.xdate.IMMessage.Provider.ChatManager;
import com.pelvolia.xdate.IMMessage.XmppConnection;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.OpenTok.ExtensionFile;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.event.ContactUpdateEvent;
import com.pelvolia.xdate.network.NetworkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;

public class AppChatManager {
    /**
     * Replaced on every createChat call with the manager for whatever connection XmppConnection
     * holds at that moment.
     */
    private ChatManager chatManager;
    /**
     * Conversations keyed by friend ID. As a ConcurrentHashMap it throws NullPointerException on a
     * null key or value. getAllConversations returns this map itself, so changes made by callers
     * show up here.
     */
    private ConcurrentHashMap<String, Conversation> allConversations = new ConcurrentHashMap<>();
    /**
     * Replaced wholesale by setOfflineMessageCache; the only code here that reads it is the
     * getter.
     */
    private List<Message> offlineMessageCache = new ArrayList<>();
    private static AppChatManager instance;



    private static final String NEW_MESSAGE_ACTION = "com.sugardaddydating.sugard.MESSAGE_RECEIVED_ACTION";
    private static final String SUPER_LIKE_ACTION = "com.sugardaddydating.sugard.SUPER_LIKE_ACTION";
    private static final String MESSAGE_HISTORY_ACTION = "com.sugardaddydating.sugard.HISTORY_RECEIVED_ACTION";

    /**
     * The instance is built on the first call, and every later call returns that same object.
     */
    public static AppChatManager getInstance(){
        if(instance == null){
            instance = new AppChatManager();
        }
        return instance;
    }

    /**
     * Builds the bare JID from the peer ID and the connection's service name, for example peer
     * "42" on service "host" gives "42@host". Any exception, such as a missing connection or a
     * malformed JID, returns null, so callers must null-check.
     */
    public MyChat createChat(String peerUserId){
        try{
            chatManager = ChatManager.getInstanceFor(XmppConnection.getInstance().getConnection());
            return chatManager.createChat(JidCreate.entityBareFrom( peerUserId + "@" + XmppConnection.getInstance().getConnection().getServiceName()));
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Does nothing, and never calls the listener, when the chat or the message is null. The stanza
     * body is the message text. The extras travel in one extension element.
     */
    public void sendMessage(MyChat myChat, ChatMessage message, Map<String, String> extension, MessageSentListener listener){
        if(myChat != null && message != null){
            try {
                org.jivesoftware.smack.packet.Message xmppMessage = new org.jivesoftware.smack.packet.Message();
                xmppMessage.setFrom(JidCreate.from(PreferenceUtil.getSharedPreference("user_id")) + "@msg.chat-host.example");
                xmppMessage.setBody(message.getMessage());
                xmppMessage.setType(org.jivesoftware.smack.packet.Message.Type.chat);

                // The "ext-info" element has an empty namespace. It always holds msg_type, the
                // message type written as a decimal string (type 2 gives "2"), followed by every
                // caller-supplied key/value pair.
                DefaultExtensionElement child = new DefaultExtensionElement("ext-info", "");
                child.setValue("msg_type", Integer.valueOf(message.getType()).toString());
                if (extension != null && extension.size() > 0) {
                    for (String key : extension.keySet()) {
                        child.setValue(key, extension.get(key));
                    }
                }
                xmppMessage.addExtension(child);
                myChat.sendMessage(xmppMessage);
                Log.d("messagexml", xmppMessage.toXML().toString());

                // Status becomes SENDED only after sendMessage returns. Any exception while
                // building, sending or storing jumps to the catch block and gives SENDED_FAIL
                // instead.
                message.setStatus(ChatMessage.Status.SENDED);
                MyApplication.getMessageArchiveManager().storeMessage(message);
            }catch (Exception e){
                e.printStackTrace();
                message.setStatus(ChatMessage.Status.SENDED_FAIL);
            }
            // Called exactly once, after the status is settled, on both success and failure.
            if(listener != null) listener.onMessageSent(message.getStatus());
        }
    }

    /**
     * Sends a normal-type stanza with no body. Its ExtensionFile carries the caller's action value
     * and the sender's avatar, birthday, nickname and VIP status from preferences. The int VIP
     * status is turned into a string, so 1 becomes "1".
     */
    public void sendVideoMessage(MyChat myChat, ChatMessage message,  int action, MessageSentListener listener){
        if(myChat != null && message != null){
            try {
                org.jivesoftware.smack.packet.Message xmppMessage = new org.jivesoftware.smack.packet.Message();
                xmppMessage.setFrom(JidCreate.from(PreferenceUtil.getSharedPreference("user_id")) + "@msg.chat-host.example");
                xmppMessage.setType(org.jivesoftware.smack.packet.Message.Type.normal);

                ExtensionFile extension = new ExtensionFile();
                extension.setAction(action);
                extension.setAvatar(PreferenceUtil.getSharedPreference("avatar"));
                extension.setBirthday(PreferenceUtil.getSharedPreference("birthday"));
                extension.setNickname(PreferenceUtil.getSharedPreference("nickname"));
                extension.setVipStatus("" + PreferenceUtil.getIntPreference("vip_status"));
                xmppMessage.addExtension(extension);
                myChat.sendMessage(xmppMessage);
                Log.d("messagexml", xmppMessage.toXML().toString());

                // The ChatMessage is archived as in sendMessage. ArchiveManager.storeMessage skips
                // it if its text is empty.
                message.setStatus(ChatMessage.Status.SENDED);
                MyApplication.getMessageArchiveManager().storeMessage(message);
            }catch (Exception e){
                e.printStackTrace();
                message.setStatus(ChatMessage.Status.SENDED_FAIL);
            }
            if(listener != null) listener.onMessageSent(message.getStatus());
        }
    }

    public void setOfflineMessageCache(List<Message> offlineMessageCache) {
        this.offlineMessageCache = offlineMessageCache;
    }

    public List<Message> getOfflineMessageCache() {
        return offlineMessageCache;
    }

    public Map<String, Conversation> getAllConversations() {
        return allConversations;
    }

    /**
     * Returns how many friends have at least one stored message. For example, 3 friends of whom 2
     * have history returns 2 and leaves 3 conversations in the map. When the database has no
     * friends, the existing map is kept and no event is posted.
     */
    public int loadAllConversations(){
        int count = 0;
        List<Friend> allFriends = MyApplication.getDatabaseService().getAllFriends();
        if(allFriends.size() > 0){
            // Cleared only once the friend list is known to be non-empty, so a failed or empty
            // load never wipes the current conversations.
            allConversations.clear();
            for(Friend friend : allFriends){
                Conversation conversation = new Conversation(friend);

                List<ChatMessage> messageList = MyApplication.getDatabaseService().getChatMessageHistory(friend.getId());
                if(messageList.size() > 0){
                    count++;
                    conversation.addAllMessages(messageList);
                    // The final element of the history list becomes the friend's last message.
                    conversation.getFriend().setLastMessage(messageList.get(messageList.size() - 1));
                    for(ChatMessage message : messageList){
                        // Anything not READED counts as unread, except messages this user sent.
                        if(message.getStatus() != ChatMessage.Status.READED
                                && !PreferenceUtil.getSharedPreference("user_id").equals(message.getSender())){
                            conversation.addUnreadMessageNumber();
                        }
                    }
                }

                Log.d("friend get message:",friend.getNickname()+"----"+friend.getHeadImage());
                // After the clear, this guard only matters for a friend ID that appears twice in
                // the list; the first entry is kept.
                if(!allConversations.containsKey(friend.getId()))
                    allConversations.put(friend.getId(), conversation);
            }
            // Posted once, after every friend has been processed, so listeners see the fully
            // rebuilt map.
            EventBus.getDefault().post(new ContactUpdateEvent());
        }
        return count;
    }



    /**
     * Adds conversations for friends not yet in the map. An existing conversation keeps its own
     * Friend object, and the passed one is not swapped in. A last message is loaded from the
     * database only when the current one is empty. Unread counts are left alone.
     */
    public void refreshConversations(Set<Friend> friends) {
        for (Friend friend : friends) {
            if (!allConversations.containsKey(friend.getId())) {
                allConversations.put(friend.getId(), new Conversation(friend));
            }

            Conversation conversation = allConversations.get(friend.getId());

            if (conversation.getFriend() != null && CommonUtil.empty(conversation.getFriend().getLastMessage())) {
                ChatMessage lastMessage = MyApplication.getDatabaseService().getLastMessage(friend.getId());
                if (lastMessage != null) {
                    conversation.getFriend().setLastMessage(lastMessage);
                }
            }
        }
    }


    /**
     * Same steps as refreshConversations, but takes a List instead of a Set.
     */
    public void refreshConversation(List<Friend> friends) {
        for (Friend friend : friends) {
            if (!allConversations.containsKey(friend.getId())) {
                allConversations.put(friend.getId(), new Conversation(friend));
            }

            Conversation conversation = allConversations.get(friend.getId());

            if (conversation.getFriend() != null && CommonUtil.empty(conversation.getFriend().getLastMessage())) {
                ChatMessage lastMessage = MyApplication.getDatabaseService().getLastMessage(friend.getId());
                if (lastMessage != null) {
                    conversation.getFriend().setLastMessage(lastMessage);
                }
            }
        }

    }


    /**
     * Unlike the two methods above, this reloads the last message from the database even when one
     * is already set. A null result from the database keeps the old value.
     */
    public void refreshConversationLastMessage(List<Friend> friends) {
        for (Friend friend : friends) {
            if (!allConversations.containsKey(friend.getId())) {
                allConversations.put(friend.getId(), new Conversation(friend));
            }

            Conversation conversation = allConversations.get(friend.getId());

            if (conversation.getFriend() != null) {
                ChatMessage lastMessage = MyApplication.getDatabaseService().getLastMessage(friend.getId());
                if (lastMessage != null) {
                    conversation.getFriend().setLastMessage(lastMessage);
                    Log.d("refreshConversations", lastMessage.getMessage() + "--------");
                }
            }
        }

    }

    /**
     * Returns null for an empty ID. Otherwise it returns the cached conversation, or builds one
     * from the ID alone and caches it.
     */
    public Conversation getConversation(String friendID){
        if(CommonUtil.empty(friendID))  return null;
        if(allConversations.containsKey(friendID))
            return allConversations.get(friendID);
        Conversation conversation = createConversation(friendID);
        allConversations.put(friendID, conversation);
        return conversation;
    }


    /**
     * Returns null for a null friend. Otherwise it caches under friend.getId(), so this variant
     * and the ID variant share entries.
     */
    public Conversation getConversation(Friend friend){
        if(friend == null) return null;
        if(allConversations.containsKey(friend.getId()))
            return allConversations.get(friend.getId());
        Conversation conversation = createConversation(friend);
        allConversations.put(friend.getId(), conversation);
        return conversation;
    }

    /**
     * Returns one entry per conversation, in the map's iteration order rather than insertion
     * order.
     */
    public List<Friend> getAllFriends(){
        List<Friend> list = new ArrayList<>();
        for(String friendID : allConversations.keySet()){
            list.add(allConversations.get(friendID).getFriend());
        }
        return list;
    }

    public boolean isConversationExists(String friendID){
        return allConversations.containsKey(friendID);
    }

    /**
     * Removes the conversation from memory only. Returns true when an entry was present.
     */
    public boolean clearConversation(String friendID){
        if(allConversations.containsKey(friendID)){
            allConversations.remove(friendID);
            return true;
        }
        return false;
    }

    public void clearAllConversations(){
        allConversations.clear();
    }

    public boolean deleteConversation(String friendID){
        return deleteConversation(friendID, true, true, true);
    }

    /**
     * Steps run in order: memory, then database, then server. The result reflects only the
     * database deletion, and is true whenever removeFromDatabase is false. The outcome of the
     * server removal is not reported.
     */
    public boolean deleteConversation(String friendID, boolean clearLocalCache, boolean removeFromDatabase, boolean removeFromServer){
        if(clearLocalCache) clearConversation(friendID);
        boolean result = true;
        if(removeFromDatabase) result = MyApplication.getDatabaseService().deleteFriend(friendID);
        if(removeFromServer) MessageUtils.deleteFriendship(XmppConnection.getInstance().getConnection(), friendID);
        return result;
    }

    /**
     * Posts the session token and friend ID to home/delete_friend. The callback is null, so the
     * response is ignored, and local conversations and database rows stay unchanged.
     */
    public void deleteFriend(String friendID){
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("del_uid", friendID);
        NetworkService.getInstance().submitRequest("home/delete_friend", params, null);
    }

    /**
     * getConversation creates and caches the conversation first if it is not yet in the map.
     */
    public void addUnreadMessageNumber(String friendID){
        getConversation(friendID).addUnreadMessageNumber();
    }

    /**
     * Sums every conversation's unread count, for example 2 + 0 + 5 = 7.
     */
    public int getTotalUnreadMessageNumber(){
        int total = 0;
        for(String friendID : allConversations.keySet()){
            total += allConversations.get(friendID).getUnreadMessageNumber();
        }
        return total;
    }

    private Conversation createConversation(String friendID){
        return new Conversation(friendID);
    }

    /**
     * Unlike getConversation, this returns a new Conversation without adding it to the map.
     */
    public Conversation createConversation(Friend friend){
        return new Conversation(friend);
    }

    /**
     * Receives SENDED or SENDED_FAIL once per send call made with a non-null chat and message.
     */
    public interface MessageSentListener{
        public void onMessageSent(ChatMessage.Status status);
    }


}
