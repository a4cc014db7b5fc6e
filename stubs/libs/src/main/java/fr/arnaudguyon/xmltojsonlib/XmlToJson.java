// Stand-in for arnaudguyon xmltojson: XML to org.json conversion with XmlPullParser (not served by any registry).
package fr.arnaudguyon.xmltojsonlib;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * Every element becomes a JSONObject under its tag name: its attributes as string values, its
 * text (trimmed) under "content", and its children under their tag names (a JSONArray when a
 * name repeats). &lt;a x="1"&gt;&lt;b&gt;2&lt;/b&gt;&lt;/a&gt; gives {"a":{"x":"1","b":{"content":"2"}}}.
 */
public class XmlToJson {
    private static final String TAG = "XmlToJson";
    private static final String CONTENT = "content";

    private final JSONObject json;

    private XmlToJson(String xml) {
        json = convert(xml);
    }

    /** The converted document, or null when the XML could not be read. */
    public JSONObject toJson() {
        return json;
    }

    private static JSONObject convert(String xml) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            JSONObject root = new JSONObject();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    root.put(name, readElement(parser));
                }
                event = parser.next();
            }
            return root;
        } catch (XmlPullParserException | IOException | JSONException | RuntimeException e) {
            Log.w(TAG, "Cannot convert XML", e);
            return null;
        }
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static JSONObject readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                JSONObject child = readElement(parser);
                Object existing = element.opt(name);
                if (existing instanceof JSONArray) {
                    ((JSONArray) existing).put(child);
                } else if (existing != null) {
                    element.put(name, new JSONArray().put(existing).put(child));
                } else {
                    element.put(name, child);
                }
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        String content = text.toString().trim();
        if (!content.isEmpty()) {
            element.put(CONTENT, content);
        }
        return element;
    }

    public static class Builder {
        private final String xml;

        public Builder(String xmlSource) {
            xml = xmlSource;
        }

        public XmlToJson build() {
            return new XmlToJson(xml);
        }
    }
}
