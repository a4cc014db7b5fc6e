/*
 * Parses an extension element into a DefaultExtensionElement whose single value entry holds the
 * element's text, returning once the parser is back at the element's own end tag.
 */
package com.pelvolia.xdate.IMMessage.Provider;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlainTextElementProvider extends ExtensionElementProvider<DefaultExtensionElement> {

    @Override
    public DefaultExtensionElement parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        String rootElementName = parser.getName();
        String namespace = parser.getNamespace();
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(rootElementName, namespace);
        String value = "";
        while(true){
            int eventType = parser.next();

            if(eventType == XmlPullParser.TEXT){
                String text = parser.getText();
                // Only the latest text run is kept, so with nested children the value is the last
                // text seen.
                value = text;
            } else if(eventType == XmlPullParser.END_TAG){
                // Set on every end tag; with no text it stays at its initial value.
                packetExtension.setValue("value", value);
                if(parser.getDepth() == initialDepth)
                    return packetExtension;
            }
        }
    }
}
