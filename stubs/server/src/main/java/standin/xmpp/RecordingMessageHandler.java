// Stand-in for the app's chat server: Vysper's message handler, extended to archive each chat
// message a client sends, stamp it with its archive id and fix the app's no-namespace children.
package standin.xmpp;

import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.core.base.handler.MessageHandler;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

/** Handlers in a module's dictionary are asked before Vysper's own, so this one replaces it. */
class RecordingMessageHandler extends MessageHandler {
    static final String NS_PROPERTY = "urn:xmpp:property";
    private final ChatArchive archive;
    private final UserDirectory dir;

    RecordingMessageHandler(ChatArchive archive, UserDirectory dir) {
        this.archive = archive;
        this.dir = dir;
    }

    @Override
    protected Stanza executeCore(XMPPCoreStanza stanza, ServerRuntimeContext ctx, boolean isOutboundStanza,
            SessionContext session) {
        if (!isOutboundStanza || session == null || session.getInitiatingEntity() == null) {
            return super.executeCore(stanza, ctx, isOutboundStanza, session);
        }
        // Fix 2: the app sends <ext-info xmlns=''>; relayed as is, Smack 4.2.3 on the receiving side
        // fails ("Namespace must not be null or empty") and closes its connection. Move elements in
        // no namespace into jabber:client, so they arrive as <ext-info> without xmlns.
        stanza = XMPPCoreStanza.getWrapper(StanzaBuilder.rewriteNamespace(stanza, "", stanza.getNamespaceURI()));

        Entity to = stanza.getTo();
        String body = text(stanza, "body");
        if ("chat".equals(stanza.getAttributeValue("type")) && body != null && to != null && to.getNode() != null
                && dir.imPassword(to.getNode()) != null) {
            String msgType = "1", voice = "0", unlock = "0";
            for (XMLElement e : stanza.getInnerElementsNamed("ext-info")) {
                msgType = orElse(text(e, "msg_type"), msgType);
                voice = orElse(text(e, "voice_length"), voice);
                unlock = orElse(text(e, "unlock"), unlock);
            }
            ChatArchive.Entry entry = archive.record(session.getInitiatingEntity().getNode(), to.getNode(), body,
                    msgType, voice, !"0".equals(unlock));
            // The app's PlainTextElementProvider sets ChatMessage.id from <messageid xmlns='urn:xmpp:property'>.
            StanzaBuilder b = new StanzaBuilder(stanza.getName(), stanza.getNamespaceURI());
            for (Attribute a : stanza.getAttributes()) b.addAttribute(a);
            for (XMLElement e : stanza.getInnerElements()) b.addPreparedElement(e);
            // Unlike Vysper's own message handler, which relays the stanza as sent, this adds a
            // messageid child to each chat message to a known user.
            b.startInnerElement("messageid", NS_PROPERTY).addText(Long.toString(entry.id)).endInnerElement();
            stanza = XMPPCoreStanza.getWrapper(b.build());
        }
        return super.executeCore(stanza, ctx, isOutboundStanza, session);
    }

    /** Text of the first child named childName ("" when empty), or null when there is none. */
    static String text(XMLElement parent, String childName) {
        for (XMLElement e : parent.getInnerElementsNamed(childName)) {
            return e.getInnerText() == null ? "" : e.getInnerText().getText();
        }
        return null;
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }
}
