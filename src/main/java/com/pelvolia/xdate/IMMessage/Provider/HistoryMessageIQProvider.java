/*
 * Parses a history IQ into HistoryMessageItems, one ChatMessage per message element. The peer's id
 * is read from the root's with attribute before the loop and used to fill in receivers. Fields are
 * set from the last text when each child element closes, and the items are returned when the root
 * history element closes.
 */
package com.pelvolia.xdate.IMMessage.Provider;

import android.util.Log;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.IMMessage.Packet.HistoryMessageItems;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HistoryMessageIQProvider extends IQProvider<HistoryMessageItems> {

    @Override
    public HistoryMessageItems parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        String rootElementName = parser.getName();
        String namespace = parser.getNamespace();
        HistoryMessageItems items = new HistoryMessageItems(rootElementName, namespace);
        String elementName = "";
        String text = "";
        // Read while the parser still sits on the root start tag; a missing attribute yields null.
        String with = parser.getAttributeValue(null, "with");
        items.setWith(with);
        ChatMessage message = null;

        while (true) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                elementName = parser.getName();
                switch (elementName) {
                    case "message":
                        message = new ChatMessage();
                        break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // the closing tag decides which field receives the last text read
                elementName = parser.getName();
                switch (elementName) {
                    case "sender":
                        message.setSender(text);
                        // The reply names only the sender, so the receiver is inferred: with
                        // stored user_id 42 and with 7, sender 42 gives receiver 7, and sender 7
                        // gives receiver 42.
                        message.setReceiver(text.equals(PreferenceUtil.getSharedPreference("user_id")) ? with : PreferenceUtil.getSharedPreference("user_id"));
                        break;
                    case "time":
                        message.setTime(DateTimeUtil.formatGMTTime(text));
                        break;
                    case "message":
                        // Appended at its closing tag, after all child fields are set, so list
                        // order matches the stream.
                        items.addLastMessage(message);
                        break;
                    case "body":
                        message.setMessage(text);
                        Log.d("history_elementName", text + "----------------");
                        break;
                    case "id":
                        message.setId(Long.parseLong(text));
                        break;
                    case "history":
                        // Only the root history end tag, at initialDepth, ends parsing.
                        if(parser.getDepth() == initialDepth){
                            return items;
                        }
                        break;
                    case "type":
                        message.setType(Integer.parseInt(text));
                        break;
                    case "voice":
                        // Voice text must be an integer, or parseInt throws NumberFormatException.
                        message.setVoiceLength(Integer.parseInt(text));
                        break;
                }
                // Clears the carried text, since the pull parser gives none for an end tag.
                text = parser.getText();
            } else if (eventType == XmlPullParser.TEXT) {
                text = parser.getText();
            }
        }
    }
}
