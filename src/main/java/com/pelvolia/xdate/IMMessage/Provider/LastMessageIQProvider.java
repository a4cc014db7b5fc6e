/*
 * Parses a last-message IQ into LastMessageItems, one ChatMessage per last_message element, and
 * returns when the root lastmsg element ends. The sender and userid children may close in either
 * order, so senderId and ownerId remember each one within the current message and let whichever
 * comes second settle the receiver. The current user's id comes from UserInfoHolder's profile.
 */
package com.pelvolia.xdate.IMMessage.Provider;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.IMMessage.Packet.LastMessageItems;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.callback.UserInfoHolder;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LastMessageIQProvider extends IQProvider<LastMessageItems> {

    @Override
    public LastMessageItems parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        String rootElementName = parser.getName();
        String namespace = parser.getNamespace();
        LastMessageItems items = new LastMessageItems(rootElementName, namespace);
        String elementName = "";
        String text = "";
        ChatMessage message = null;
        String senderId = "";
        String ownerId = "";

        while (true) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                elementName = parser.getName();
                switch (elementName) {
                    case "last_message":
                        message = new ChatMessage();
                        break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // the closing tag decides which field receives the last text read
                elementName = parser.getName();
                switch (elementName) {
                    case "userid":
                        // Example with own id A: sender A closes first, then userid B; B differs
                        // from the recorded sender, so the receiver becomes B.
                        if(!CommonUtil.empty(senderId) && !senderId.equals(text)){
                            message.setReceiver(text);
                        }
                        ownerId = text;
                        break;
                    case "sender":
                        message.setSender(text);
                        // A sender other than the current user makes the current user the
                        // receiver; a sender equal to the current user takes the userid seen
                        // earlier, so userid B then sender A also yields receiver B.
                        if(!text.equals(UserInfoHolder.getInstance().getProfile().getId())) {
                            message.setReceiver(UserInfoHolder.getInstance().getProfile().getId());
                        }else{
                            if(!CommonUtil.empty(ownerId))
                                message.setReceiver(ownerId);
                        }
                        senderId = text;
                        break;
                    case "time":
                        // Time text is stored as received, with no conversion.
                        message.setTime(text);
                        break;
                    case "message":
                        // Here the message element holds the body text, not a wrapper.
                        message.setMessage(text);
                        break;
                    case "id":
                        message.setId(Long.parseLong(text));
                        break;
                    case "last_message":
                        items.addLastMessage(message);
                        // Reset per message so one message's sender or userid never settles the
                        // next one's receiver.
                        senderId = "";
                        ownerId = "";
                        break;
                    case "lastmsg":
                        if(parser.getDepth() == initialDepth){
                            return items;
                        }
                        break;
                }
                text = parser.getText();
            } else if (eventType == XmlPullParser.TEXT) {
                text = parser.getText();
            }
        }
    }
}
