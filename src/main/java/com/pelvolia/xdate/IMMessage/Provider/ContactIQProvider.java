/*
 * Parses a contact IQ into a ContactItems holding one Friend per friend element, each possibly
 * with its last message attached. A current Friend and ChatMessage are created at their opening
 * tags, and each closing tag copies the most recent text into the matching field. When the root
 * contact element closes, it posts a ContactUpdateEvent on the default EventBus if any friend was
 * parsed, else a LoadUpdateEvent, and returns the items.
 */
package com.pelvolia.xdate.IMMessage.Provider;

import android.util.Log;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.IMMessage.Packet.ContactItems;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.event.ContactUpdateEvent;
import com.pelvolia.xdate.event.LoadUpdateEvent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactIQProvider extends IQProvider<ContactItems> {

    @Override
    public ContactItems parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        String rootElementName = parser.getName();
        String namespace = parser.getNamespace();
        ContactItems items = new ContactItems(rootElementName, namespace);
        String elementName = "";
        String text = "";
        Friend friend = null;
        ChatMessage message = null;

        Log.d("okikojuy", parser.toString());

        // Loops until the root contact element closes; the only other way out is an exception from
        // the parser or from a field conversion.
        while (true) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                elementName = parser.getName();
                switch (elementName) {
                    case "friend":
                        friend = new Friend();
                        break;
                    case "last_message":
                        message = new ChatMessage();
                        break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // the closing tag decides which field receives the last text read
                elementName = parser.getName();
                switch (elementName) {
                    case "uid":
                        friend.setId(text);
                        break;
                    case "contact":
                        // Depth at an end tag equals initialDepth only for the root element, so a
                        // nested contact element just falls through.
                        if(parser.getDepth() == initialDepth){
                            if(items.getFriends().size() > 0){
                                EventBus.getDefault().post(new ContactUpdateEvent());
                            }else{
                                EventBus.getDefault().post(new LoadUpdateEvent());
                            }
                            return items;
                        }
                        break;
                    case "status":
                        // A status of 0 marks the friend locked and 1 marks it unlocked; text that
                        // is not an integer throws NumberFormatException.
                        int status = Integer.parseInt(text);
                        friend.setLocked(status == 0);
                        break;
                    case "nickname":
                        friend.setNickname(text);
                        break;
                    case "headimg":
                        friend.setHeadImage(text);
                        break;
                    case "date":
                        friend.setMatchTime(text);
                        break;
                    case "last_message":
                        // A last message delivered with the contact list is stored as already read
                        // before being attached to the current friend.
                        message.setStatus(ChatMessage.Status.READED);
                        friend.setLastMessage(message);
                        break;
                    case "msgid":
                        message.setId(Long.parseLong(text));
                        break;
                    case "sender":
                        message.setSender(text);
                        break;
                    case "receiver":
                        message.setReceiver(text);
                        break;
                    case "time":
                        message.setTime(DateTimeUtil.gmtToLocal(text));
                        break;
                    case "msg_type":
                        message.setType(Integer.parseInt(text));
                        break;
                    case "body":
                        Log.d("elementName", text + "+++++++++++++++");
                        message.setMessage(text);
                        break;
                    case "vip":
                        // Boolean.parseBoolean accepts only true, in any letter case, so true
                        // gives 1 and any other text, null included, gives 0.
                        friend.setVipStatus(Boolean.parseBoolean(text) ? 1 : 0);
                        break;
                    case "friend":
                        // The friend is added only when its closing tag is seen, after all its
                        // child fields have been set.
                        items.addFriend(friend);
                        break;
                }
                // The pull parser API gives no text for an end tag, so this clears the carried
                // text and the next closing tag cannot reuse this element's value.
                text = parser.getText();
            } else if (eventType == XmlPullParser.TEXT) {
                text = parser.getText();
            }
        }
    }
}
