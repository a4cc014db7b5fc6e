/*
 * Static helpers that turn received Smack Message stanzas into ChatMessage entities and build the
 * app's custom IQ requests. getChatMessage reads sender, receiver and body, then walks the
 * extensions to fill type, voice length, id, unlock flag, nick, avatar and a delayed timestamp;
 * receiveMessage stores that result, posts EventBus events and may raise a notification. Each IQ
 * sender returns without sending unless the connection is authenticated. It prebuilds the child
 * element in an IQChildElementXmlStringBuilder and wraps it in an anonymous IQ that hands back
 * that builder. Send failures are logged, and getMessageHistory also returns false for them.
 * getAndSaveUserDetail fetches a profile over HTTP, stores the Friend and then feeds a pending
 * message into receiveMessage.
 */
package com.pelvolia.xdate.IMMessage;

import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.ChatActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.SearchItem;
import com.pelvolia.xdate.Fragment.ChatFragment;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.callback.CallBack;
import com.pelvolia.xdate.event.ContactUpdateEvent;
import com.pelvolia.xdate.event.NewMessageEvent;
import com.pelvolia.xdate.network.NetworkService;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Localpart;

public class MessageUtils {

    private static final String TAG = "MessageUtils";

    /**
     * Time starts as the current time in stdFullSdf format and is replaced only when a
     * DelayInformation extension is present. Extensions are handled in stanza order and later ones
     * can overwrite earlier fields: a video-call element sets type 4, but an ext-info after it
     * with msg_type 1 leaves type 1.
     */
    public static ChatMessage getChatMessage(Message message) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setSender(MessageUtils.getLocalpart(message.getFrom()));
        chatMessage.setReceiver(MessageUtils.getLocalpart(message.getTo()));
        chatMessage.setMessage(message.getBody());
        String time = DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf);
        chatMessage.setTime(time);
        List<ExtensionElement> elementList = message.getExtensions();
        int extCount = elementList.size();
        for (int i = 0; i < extCount; i++) {
            ExtensionElement extensionElement = elementList.get(i);
            String elementName = extensionElement.getElementName();
            Log.d("getElementName",elementName);

            // The text comes from the shared MyApplication.message field, not from the stanza
            // body, and the field is emptied after it is read.
            if(elementName.equals("video-call")) {
                // video call message type
                chatMessage.setType(4);
                chatMessage.setMessage(MyApplication.message);

                MyApplication.message = "";
            }

            // Both parsed forms are handled: DefaultExtensionElement exposes children as
            // name-value pairs, and StandardExtensionElement exposes them as nested elements with
            // text. That is why messageid is read as getValue("value") here and as getText below.
            if (extensionElement instanceof DefaultExtensionElement) {
                DefaultExtensionElement ext = (DefaultExtensionElement) extensionElement;
                if (elementName.equals(MessageService.TAG_EXT_INFO)) {
                    // A missing or non-numeric msg_type makes Integer.parseInt throw
                    // NumberFormatException, which is not caught here, so the whole conversion
                    // fails.
                    chatMessage.setType(Integer.parseInt(ext.getValue(MessageService.TAG_MSG_TYPE)));
                    String voiceLength = ext.getValue(MessageService.TAG_VOICE_LENGTH);
                    // An empty or missing voice_length leaves voice length unset here.
                    if (!CommonUtil.empty(voiceLength))
                        chatMessage.setVoiceLength(Integer.parseInt(voiceLength));
                } else if (elementName.equals(MessageService.TAG_MESSAGE_ID)) {
                    chatMessage.setId(Long.parseLong(ext.getValue("value")));
                }
            } else if (extensionElement instanceof StandardExtensionElement) {
                StandardExtensionElement ext = (StandardExtensionElement) extensionElement;
                if (elementName.equals("ext-info")) {

                    // unlock, msg_type and voice_length are each optional; when a child is absent,
                    // its field keeps whatever value it already had.
                    StandardExtensionElement unlockelement = ext.getFirstElement("unlock");
                    if(unlockelement != null){
                        Log.d("nickelement",unlockelement.getText());
                        chatMessage.setUnlock(Integer.parseInt(unlockelement.getText()));
                    }


                    StandardExtensionElement msgtypeelement = ext.getFirstElement("msg_type");
                    if(msgtypeelement != null) {
                        chatMessage.setType(Integer.parseInt(msgtypeelement.getText()));
                    }

                    StandardExtensionElement voicelenelement = ext.getFirstElement(MessageService.TAG_VOICE_LENGTH);
                    if (voicelenelement != null) {
                        String voiceLength = voicelenelement.getText();
                        if (!CommonUtil.empty(voiceLength))
                            chatMessage.setVoiceLength(Integer.parseInt(voiceLength));
                    }
                } else if (elementName.equals(MessageService.TAG_MESSAGE_ID)) {
                    // Long.parseLong throws on a non-numeric id, just as the integer fields above
                    // do.
                    chatMessage.setId(Long.parseLong(ext.getText()));
                }else if (elementName.equals(MessageService.TAG_MESSAGE_NICK)){
                    chatMessage.setNick(ext.getText());
                    Log.d("nickelement",ext.getText());
                }
                else if(elementName.equals(MessageService.TAG_MESSAGE_HEAD)){
                    chatMessage.setHeadimg(ext.getText());
                    Log.d("nickelement",ext.getText());
                }
            } else if (extensionElement instanceof DelayInformation) {
                DelayInformation delay = (DelayInformation) extensionElement;
                chatMessage.setTime(DateTimeUtil.getFormatTime(delay.getStamp(), DateTimeUtil.stdFullSdf));
            }

        }
        return chatMessage;
    }

    /**
     * Returns the local part of a JID, so user42@host/res gives user42. A null JID, or one without
     * a local part, gives an empty string rather than null.
     */
    public static String getLocalpart(Jid jid) {
        if (jid == null)
            return "";
        Localpart localpart = jid.getLocalpartOrNull();
        if (localpart != null)
            return localpart.toString();
        return "";
    }

    /**
     * The lastmsg element gets one userid child per friend, in the HashSet's iteration order; an
     * empty set still sends a lastmsg element with no children.
     */
    public static void reqLastMessageIQ(XMPPConnection connection, HashSet<Friend> friends) {
        if (connection == null || connection.isAuthenticated() == false)
            return;
        DefaultExtensionElement defaultExtensionElement = new DefaultExtensionElement(MessageService.TAG_LAST_MSG, MessageService.XMLNS_FRIENDSHIP);
        // The builder is completed before the IQ exists. The anonymous IQ ignores the xml argument
        // Smack passes in and returns this builder, so the child element's name and namespace come
        // from defaultExtensionElement.
        final IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(defaultExtensionElement);
        builder.rightAngleBracket();
        Iterator<Friend> iterator = friends.iterator();
        while (iterator.hasNext()) {
            Friend friend = iterator.next();
            builder.element(MessageService.TAG_USERID, friend.getId());
        }

        IQ lastmsgIQ = new IQ("lastmsg") {

            @Override
            protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };

        try {
            Log.i(TAG, "Send last msg IQ: " + lastmsgIQ.toXML());
            connection.sendStanza(lastmsgIQ);
        } catch (Exception e) {
            Log.e(TAG, "Send last_message IQ failed: " + e.getMessage());
        }
    }

    /**
     * Sends a history element with with=userid and clear="1"; a null or empty userid sends
     * nothing.
     */
    public static void clearMessageHistory(XMPPConnection connection, String userid) {
        if (connection == null || connection.isAuthenticated() == false)
            return;
        if (CommonUtil.empty(userid))
            return;
        DefaultExtensionElement defaultExtensionElement = new DefaultExtensionElement(MessageService.TAG_HISTORY, MessageService.XMLNS_ARCHIVE);
        final IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(defaultExtensionElement);
        builder.attribute("with", userid);
        builder.attribute("clear", "1");
        builder.rightAngleBracket();


        IQ messageHistoryIQ = new IQ("history") {

            @Override
            protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };

        try {
            Log.i(TAG, "Send clear history IQ: " + messageHistoryIQ.toXML());
            connection.sendStanza(messageHistoryIQ);
        } catch (Exception e) {
            Log.e(TAG, "Send clear history IQ failed: " + e.getMessage());
        }
    }

    /**
     * Only page 1 is requested, with num set to NUM_CONTACT_PER_PAGE (50).
     */
    public static void sendContactIQ(XMPPConnection connection) {
        if (connection == null || connection.isAuthenticated() == false)
            return;
        DefaultExtensionElement defaultExtensionElement = new DefaultExtensionElement(MessageService.TAG_CONTACT, MessageService.XMLNS_FRIENDSHIP);
        final IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(defaultExtensionElement);
        builder.attribute("page", "1");
        builder.attribute("num", Integer.valueOf(MessageService.NUM_CONTACT_PER_PAGE).toString());
        builder.rightAngleBracket();

        // As in reqLastMessageIQ, the element written is the contact element held by the returned
        // builder.
        IQ contactIQ = new IQ("lastmsg") {

            @Override
            protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };

        try {
            Log.i(TAG, "Send contact list IQ: " + contactIQ.toXML());
            connection.sendStanza(contactIQ);
        } catch (Exception e) {
            Log.e(TAG, "Send contact list IQ failed: " + e.getMessage());
        }
    }

    /**
     * user1 is the logged-in user's user_id from shared preferences and user2 is the other party;
     * the friend element carries action="delete".
     */
    public static void deleteFriendship(XMPPConnection connection, String user2) {
        if (connection == null || connection.isAuthenticated() == false)
            return;
        DefaultExtensionElement defaultExtensionElement = new DefaultExtensionElement(MessageService.TAG_FRIEND, MessageService.XMLNS_FRIENDSHIP);
        final IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(defaultExtensionElement);
        builder.attribute("action", "delete");
        builder.rightAngleBracket();
        builder.element("user1", PreferenceUtil.getSharedPreference("user_id"));
        builder.element("user2", user2);
        IQ deleteIQ = new IQ(MessageService.TAG_FRIEND) {

            @Override
            protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };
        // Smack IQs default to type get; this request changes server state, so it is sent as set.
        deleteIQ.setType(IQ.Type.set);
        try {
            Log.i(TAG, "Send delete friend IQ: " + deleteIQ.toXML());
            connection.sendStanza(deleteIQ);
        } catch (Exception e) {
            Log.e(TAG, "Send delete friend IQ failed: " + e.getMessage());
        }
    }

    /**
     * Sends a set IQ naming the sender. When messageId is null the messageid attribute is left
     * out, so only the sender is named.
     */
    public static void markMessageAsRead(XMPPConnection connection, String sender, String messageId) {
        if (connection == null || connection.isAuthenticated() == false)
            return;
        DefaultExtensionElement defaultExtensionElement = new DefaultExtensionElement("unread", "urn:xmpp:archive");
        final IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(defaultExtensionElement);
        builder.attribute("sender", sender);
        if (messageId != null)
            builder.attribute("messageid", messageId);
        builder.rightAngleBracket();
        IQ unreadIQ = new IQ("unread") {

            @Override
            protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };
        unreadIQ.setType(IQ.Type.set);
        try {
            connection.sendStanza(unreadIQ);
        } catch (Exception e) {
            Log.e(TAG, "Send message mark as read IQ failed: " + e.getMessage());
        }
    }

    /**
     * Asks for up to 500 archived messages with user2. Returns true once the stanza is handed to
     * the connection, and false when not authenticated or when sending throws; the messages
     * themselves are not returned here.
     */
    public static boolean getMessageHistory(XMPPConnection connection, String user2) {
        if (connection == null || connection.isAuthenticated() == false)
            return false;
        DefaultExtensionElement defaultExtensionElement = new DefaultExtensionElement(MessageService.TAG_HISTORY, MessageService.XMLNS_ARCHIVE);
        Log.d("ElementName",defaultExtensionElement.getElementName());
        final IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(defaultExtensionElement);
        builder.attribute("with", user2);
        builder.attribute("count", 500);
        builder.rightAngleBracket();
        IQ messageHistoryIQ = new IQ("history") {

            @Override
            protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };

        try {
            Log.i(TAG, "Send history load IQ: " + messageHistoryIQ.toXML());
            connection.sendStanza(messageHistoryIQ);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Send history load IQ failed: " + e.getMessage());
        }
        return false;
    }

    public static void receiveMessage(String sender, Message message) {

        // Only chat and normal messages are processed; groupchat, headline and error messages fall
        // through without storing, events or notification.
        if (message.getType() == Message.Type.chat || message.getType() == Message.Type.normal) {
            ChatMessage chatMessage = getChatMessage(message);
            MyApplication.getMessageArchiveManager().storeMessage(chatMessage);
            Log.i(TAG, "receive message:" + chatMessage.getMessage() + " type: " + chatMessage.getType() + " vl: " + chatMessage.getVoiceLength());
            // The event uses the caller's sender argument, not chatMessage.getSender(), so the
            // caller decides which id the new message is filed under.
            EventBus.getDefault().post(new NewMessageEvent(chatMessage.getId(),sender, chatMessage.getMessage(), chatMessage.getTime(), chatMessage.getType(), chatMessage.getVoiceLength()));
            EventBus.getDefault().post(new ContactUpdateEvent());

            // notify unless a chat screen is in front, or always when the app is in background
            if ((!(MyApplication.getTopActivity() instanceof MainActivity) || !(((MainActivity) MyApplication.getTopActivity()).getActiveFragment() instanceof ChatFragment))
                    && !(MyApplication.getTopActivity() instanceof ChatActivity) || MyApplication.isAppInBackend()) {
                // Reached when (not on MainActivity's ChatFragment and not on ChatActivity) or the
                // app is in background, because && binds tighter than ||. For example,
                // ChatActivity in front with the app in the foreground gives false || false, so no
                // notification is sent. The cast to MainActivity runs only after its instanceof
                // check passed, since || short-circuits.
                Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
                intent.putExtra("initIndex", 0);
                MyApplication.getNotificationManager().sendNotification("You got a new message.", intent);
            }
        }
    }

    /**
     * The work happens inside the network callback, so this method returns before any of it runs.
     * On success the user object fills a Friend, which gets the given matchTime and locked flag
     * before it is stored. A response without a user object, a failure or a cancel does nothing,
     * and callBack is not run.
     */
    public static void getAndSaveUserDetail(String userid, Message message, boolean locked, String matchTime, CallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("user_id", userid);
        NetworkService.getInstance().submitRequest("home/user_details", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(JSONObject jObject) {
                JSONObject jo = jObject.optJSONObject("user");
                if (jo != null) {
                    Friend friend = new Friend();
                    ProfileHelper.initProfile(friend, jo);

                    friend.setMatchTime(matchTime);
                    friend.setLocked(locked);
                    friend.setVipStatus(jo.optInt("vip_status"));
                    friend.setHeadImage(jo.optString("avatar"));
                    friend.setNickname(jo.optString("nickname"));
                    MyApplication.getDatabaseService().storeFriend(friend);
                    AppChatManager.getInstance().getConversation(friend);
                    // message may be null when only the profile is wanted; then only the store,
                    // the conversation lookup and callBack happen.
                    if (message != null)
                        MessageUtils.receiveMessage(friend.getId(), message);
                    if (callBack != null)
                        callBack.process();
                }
            }

            @Override
            public void onFail(JSONObject jObject) {

            }
        });
    }

    /**
     * Builds a Friend from the search result, copies the locked flag from its existing
     * conversation and sets the match time to now. It then starts ChatActivity with that Friend
     * and option=true.
     */
    public static void showChatPage(BaseActivity activity, SearchItem searchItem) {
        Friend friend = new Friend(searchItem.getUser_id(), searchItem.getNickname(), searchItem.getAvatar(), searchItem.getGender());
        friend.setLocked(AppChatManager.getInstance().getConversation(searchItem.getUser_id()).isLocked());
        friend.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user", friend);
        intent.putExtra("option",true);
        activity.startNextActivity(intent);
    }
}
