/*
 * Handles each incoming XMPP stanza. Stanzas that are not a Message are ignored, and a Message
 * whose sender has a localpart is routed by its type. For a chat message, the first ext-info
 * extension decides an unlock flag; then an unknown sender's details are fetched and saved, or a
 * known friend's conversation is unlocked and the message delivered. A normal message with a
 * video-call extension is flattened to JSON, and its action code becomes an EventBus call event
 * before the message is delivered the same way. State is shared through the local friend database,
 * the chat manager's conversations and the static MyApplication.message field.
 */
package com.pelvolia.xdate.IMMessage.Listener;

import android.util.Log;

import com.pelvolia.xdate.Entity.Conversation;
import com.pelvolia.xdate.IMMessage.MessageUtils;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.XmlToJsonUTL;
import com.pelvolia.xdate.event.CloseVideoCallEvent;
import com.pelvolia.xdate.event.SendSuccessEvent;
import com.pelvolia.xdate.event.ShowVideoCallEvent;
import com.pelvolia.xdate.event.UnlockMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;

/**
 * Message包监听器
 */
public class MessageStanzaListener implements StanzaListener {

    private static final String TAG = "MessageListener";

    @Override
    public void processStanza(Stanza packet) {
        // Logs the full XML of every stanza, Message or not, before any filtering.
        Log.i(TAG, "Recv Message packet: " + packet.toXML());

        if (!(packet instanceof Message)) {
            return;
        }
        org.jivesoftware.smack.packet.Message message = (Message) packet;

            // Posted for every Message stanza before the sender is checked, so messages later
            // dropped for having no sender still trigger it.
            EventBus.getDefault().post(new SendSuccessEvent());


        // 获取用户ID
        Jid fromJid = message.getFrom();
        String fromUserId = null;

        // The user id is the JID localpart. A JID with no localpart, such as a bare domain, leaves
        // the id null.
        if(fromJid!=null && fromJid.getLocalpartOrNull()!=null){
            fromUserId = fromJid.getLocalpartOrNull().toString();
        }
        // Messages without a sender user id stop here and get neither chat nor video-call
        // handling.
        if (CommonUtil.empty(fromUserId)) {
            return;
        }

        // 处理单聊消息
        if(message.getType() == org.jivesoftware.smack.packet.Message.Type.chat){

            // 只看第一个ext-info扩展
            boolean isFriend = true;
            // isFriend starts true and stays true when there is no ext-info extension or when the
            // first one is not a StandardExtensionElement. Otherwise it is true only if an unlock
            // child exists and its text is not "0": <unlock>1</unlock> gives true, while
            // <unlock>0</unlock> or no unlock child gives false.
            for(ExtensionElement element : message.getExtensions()){
                if(!"ext-info".equals(element.getElementName())){
                    continue;
                }

                if(element instanceof StandardExtensionElement){
                    StandardExtensionElement extensionElement = (StandardExtensionElement)element;
                    StandardExtensionElement actionElement = extensionElement.getFirstElement("unlock");

                    isFriend = actionElement!=null;
                    if(actionElement!=null && "0".equals(actionElement.getText())){
                        isFriend = false;
                    }
                }
                // Breaking here means any later ext-info elements are never examined.
                break;
            }

            // A sender missing from the local friend table goes to getAndSaveUserDetail with the
            // negated flag, so an unlock value of "0" passes true.
            if(!MyApplication.getDatabaseService().isFriend(fromUserId)){
                MessageUtils.getAndSaveUserDetail(fromUserId, message, !isFriend, null, null);
            } else {
                Conversation conversation = AppChatManager.getInstance().getConversation(fromUserId);

                // A locked conversation is unlocked only when the flag is true. An unlocked
                // conversation is not relocked here, even for unlock "0".
                if(conversation.isLocked() && isFriend){
                    // 不是好友关系，解锁非聊天信息
                    conversation.unlock();
                    EventBus.getDefault().post(new UnlockMessageEvent(fromUserId));
                }

                // Delivery happens for every known friend, whatever the lock state was.
                MessageUtils.receiveMessage(fromUserId, message);
            }

        }



        /*
         * 此处对video-call进行判断
         */
        if(message.getType()== org.jivesoftware.smack.packet.Message.Type.normal){
            // The loop does not break, so a message with two video-call extensions is parsed,
            // evented and delivered twice.
            for(ExtensionElement element : message.getExtensions()) {
                if (element.getElementName().equals("video-call")) {
                    // The whole message is converted, not just the extension, so fields are read
                    // under "message" and then "video-call".
                    String messageData = message.toXML().toString();


                    JSONObject jObject = XmlToJsonUTL.xml2JSON(messageData);

                    JSONObject messageObject = null;
                    if (!CommonUtil.empty(jObject)) {
                        messageObject = jObject.optJSONObject("message");
                    }
                    JSONObject videoCallObject = null;
                    if (!CommonUtil.empty(messageObject)) {
                        videoCallObject = messageObject.optJSONObject("video-call");
                    }
                    String birthday = null;
                    String vipStatus = null;
                    String nickName = null;
                    String avatar = null;
                    int action = 0;


                    // optString returns an empty string for a missing key, so once video-call
                    // exists, absent fields become empty rather than null.
                    if (!CommonUtil.empty(videoCallObject)) {
                        avatar = videoCallObject.optString("avatar");
                        birthday = videoCallObject.optString("birthday");
                        nickName = videoCallObject.optString("nickname");
                        vipStatus = videoCallObject.optString("vipStatus");
                    }

                    JSONObject actionObject = null;
                    if (!CommonUtil.empty(videoCallObject)) {
                        actionObject = videoCallObject.optJSONObject("action");
                    }

                    if (!CommonUtil.empty(actionObject)) {
                        // Only content "1" to "4" changes action. An empty or other value leaves
                        // it 0, and both 0 and 4 post no call event.
                        String content = actionObject.optString("content");
                        switch (content) {
                            case "1":
                                action = 1;
                                break;
                            case "2":
                                action = 2;
                                break;
                            case "3":
                                action = 3;
                                break;
                            case "4":
                                action = 4;
                                break;
                        }
                        switch (action) {
                            case 1:
                                // MyApplication.message is a shared static field, overwritten with
                                // the latest call state each time an event is posted.
                                MyApplication.message = "video-call";
                                EventBus.getDefault().post(new ShowVideoCallEvent(fromUserId, nickName, birthday, avatar, vipStatus, 1));
                                break;
                            case 2:
                                MyApplication.message = "Refuse";
                                EventBus.getDefault().post(new ShowVideoCallEvent(fromUserId, nickName, birthday, avatar, vipStatus, 2));
                                // A refusal posts the state event and also a CloseVideoCallEvent.
                                EventBus.getDefault().post(new CloseVideoCallEvent());
                                break;
                            case 3:
                                MyApplication.message = "Canceled";
                                EventBus.getDefault().post(new ShowVideoCallEvent(fromUserId, nickName, birthday, avatar, vipStatus, 3));
                        }
                    }
                    // 判断是否为好友
                    if (!MyApplication.getDatabaseService().isFriend(fromUserId)) {
                        MessageUtils.getAndSaveUserDetail(fromUserId, message, false, null, null);
                    } else {
                        Conversation conversation = AppChatManager.getInstance().getConversation(fromUserId);

                        if (conversation.isLocked()) {
                            // 不是好友关系，解锁非聊天信息
                            conversation.unlock();
                            EventBus.getDefault().post(new UnlockMessageEvent(fromUserId));
                        }

                        MessageUtils.receiveMessage(fromUserId, message);
                    }
                }
            }
        }
    }
}
