// Stand-in for the app's chat server: the app's custom IQs, answered in the shapes its providers
// (ContactIQProvider, HistoryMessageIQProvider, LastMessageIQProvider) parse. Every number leaf has
// text (they parseInt/parseLong it) and times are GMT "yyyy-MM-dd HH:mm:ss".
package standin.xmpp;

import java.util.Date;
import java.util.List;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

/*
 * urn:xmpp:archive
 *   get <history with='PEER' count='N'/> -> <history with='PEER'><message>id sender body time type voice</message>*
 *   get <history with='PEER' clear='1'/> -> empty <history with='PEER'/>, the messages are deleted
 *   set <unread sender='PEER' [messageid='ID']/> -> empty result
 * urn:xmpp:friendship
 *   get <contact page='P' num='N'/> -> <contact><friend>uid nickname headimg status date vip
 *       [<last_message>msgid sender receiver body time msg_type</last_message>]</friend>*
 *   get <lastmsg><userid>X</userid>*</lastmsg> -> <lastmsg><last_message>id sender userid message time</last_message>*
 *   set <friend action='delete'><user1/><user2/></friend> -> empty result, the friendship is dropped
 */
class ChatIQHandler extends DefaultIQHandler {
    static final String NS_ARCHIVE = "urn:xmpp:archive";
    static final String NS_FRIENDSHIP = "urn:xmpp:friendship";
    private final ChatArchive archive;
    private final UserDirectory dir;

    ChatIQHandler(ChatArchive archive, UserDirectory dir) {
        this.archive = archive;
        this.dir = dir;
    }

    @Override
    protected boolean verifyNamespace(Stanza stanza) {
        return verifyInnerNamespace(stanza, NS_ARCHIVE) || verifyInnerNamespace(stanza, NS_FRIENDSHIP);
    }

    @Override
    protected Stanza handleGet(IQStanza iq, ServerRuntimeContext ctx, SessionContext session) {
        String me = session.getInitiatingEntity().getNode();
        XMLElement q = iq.getFirstInnerElement();
        String ns = q.getNamespaceURI();
        StanzaBuilder b = StanzaBuilder.createIQStanza(null, iq.getFrom(), IQStanzaType.RESULT, iq.getID());
        if (NS_ARCHIVE.equals(ns) && "history".equals(q.getName())) {
            String with = q.getAttributeValue("with");
            b.startInnerElement("history", ns);
            if (with != null) {
                b.addAttribute("with", with);
                if ("1".equals(q.getAttributeValue("clear"))) {
                    archive.clear(me, with);
                } else {
                    for (ChatArchive.Entry e : archive.history(me, with, number(q.getAttributeValue("count"), 500))) {
                        b.startInnerElement("message", ns);
                        leaf(b, ns, "id", Long.toString(e.id));
                        leaf(b, ns, "sender", e.sender);
                        leaf(b, ns, "body", e.body);
                        leaf(b, ns, "time", e.time);
                        leaf(b, ns, "type", e.msgType);
                        leaf(b, ns, "voice", e.voiceLength);
                        b.endInnerElement();
                    }
                }
            }
            return b.endInnerElement().build();
        }
        if (NS_FRIENDSHIP.equals(ns) && "contact".equals(q.getName())) {
            int num = Math.max(1, number(q.getAttributeValue("num"), 50));
            List<String> friends = dir.friendsOf(me);
            int from = Math.min((Math.max(1, number(q.getAttributeValue("page"), 1)) - 1) * num, friends.size());
            b.startInnerElement("contact", ns);
            for (String f : friends.subList(from, Math.min(from + num, friends.size()))) {
                String since = dir.friendSince(me, f);
                b.startInnerElement("friend", ns);
                leaf(b, ns, "uid", f);
                leaf(b, ns, "nickname", dir.nickname(f));
                leaf(b, ns, "headimg", dir.avatar(f));
                // 0 = locked: there is no match yet, and no VIP message from that friend unlocked it.
                leaf(b, ns, "status", dir.isMatch(me, f) || archive.unlockedBy(f, me) ? "1" : "0");
                leaf(b, ns, "date", since != null ? since : ChatArchive.format("yyyy-MM-dd HH:mm:ss", new Date()));
                leaf(b, ns, "vip", Boolean.toString(dir.isVip(f)));
                ChatArchive.Entry last = archive.last(me, f);
                if (last != null) {
                    b.startInnerElement("last_message", ns);
                    leaf(b, ns, "msgid", Long.toString(last.id));
                    leaf(b, ns, "sender", last.sender);
                    leaf(b, ns, "receiver", last.receiver);
                    leaf(b, ns, "body", last.body);
                    leaf(b, ns, "time", last.time);
                    leaf(b, ns, "msg_type", last.msgType);
                    b.endInnerElement();
                }
                b.endInnerElement();
            }
            return b.endInnerElement().build();
        }
        if (NS_FRIENDSHIP.equals(ns) && "lastmsg".equals(q.getName())) {
            b.startInnerElement("lastmsg", ns);
            for (XMLElement u : q.getInnerElementsNamed("userid")) {
                ChatArchive.Entry last = archive.last(me, u.getInnerText() == null ? "" : u.getInnerText().getText());
                if (last == null) continue;
                b.startInnerElement("last_message", ns);
                leaf(b, ns, "id", Long.toString(last.id));
                leaf(b, ns, "sender", last.sender);
                leaf(b, ns, "userid", last.sender.equals(me) ? last.receiver : me);
                leaf(b, ns, "message", last.body);
                leaf(b, ns, "time", last.time);
                b.endInnerElement();
            }
            return b.endInnerElement().build();
        }
        return super.handleGet(iq, ctx, session);
    }

    @Override
    protected Stanza handleSet(IQStanza iq, ServerRuntimeContext ctx, SessionContext session) {
        String me = session.getInitiatingEntity().getNode();
        XMLElement q = iq.getFirstInnerElement();
        if (NS_ARCHIVE.equals(q.getNamespaceURI()) && "unread".equals(q.getName())) {
            archive.markRead(me, q.getAttributeValue("sender"), q.getAttributeValue("messageid"));
        } else if (NS_FRIENDSHIP.equals(q.getNamespaceURI()) && "friend".equals(q.getName())
                && "delete".equals(q.getAttributeValue("action"))) {
            String peer = RecordingMessageHandler.text(q, "user2");
            if (peer != null && !peer.isEmpty()) dir.removeFriend(me, peer);
        } else {
            return super.handleSet(iq, ctx, session);
        }
        return StanzaBuilder.createIQStanza(null, iq.getFrom(), IQStanzaType.RESULT, iq.getID()).build();
    }

    /**
     * A child element with text. Left out when there is no value: the providers keep the text of
     * the previous event for an empty element (xpp3 gives the raw end tag, e.g. "</uid>").
     */
    private static void leaf(StanzaBuilder b, String ns, String name, String text) {
        if (text == null || text.isEmpty()) return;
        b.startInnerElement(name, ns).addText(text).endInnerElement();
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
