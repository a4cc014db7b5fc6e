// Stand-in for the app's chat server: Vysper's TCP endpoint, bound to one address (127.0.0.1, not
// the wildcard), with a filter that answers the client's closing </stream:stream>.
package standin.xmpp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;

class LoopbackEndpoint implements Endpoint {
    private static final String CLOSE = "</stream:stream>";
    private final String host;
    private final int port;
    private ServerRuntimeContext serverRuntimeContext;
    private NioSocketAcceptor acceptor;

    LoopbackEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
        this.serverRuntimeContext = serverRuntimeContext;
    }

    @Override
    public void start() throws IOException {
        NioSocketAcceptor a = new NioSocketAcceptor();
        DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
        // At STARTTLS Vysper puts its SslFilter first, so this filter always sees plain text.
        chain.addLast("streamClose", new StreamCloseFilter());
        chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
        chain.addLast("loggingFilter", new StanzaLoggingFilter());
        a.setFilterChainBuilder(chain);
        XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter();
        adapter.setServerRuntimeContext(serverRuntimeContext);
        a.setHandler(adapter);
        a.setReuseAddress(true);
        a.bind(new InetSocketAddress(host, port));
        acceptor = a;
    }

    @Override
    public void stop() {
        acceptor.unbind();
        acceptor.dispose();
    }

    /**
     * Fix 4: Vysper 0.7 ignores the client's </stream:stream>, so Smack's disconnect() would wait
     * its whole reply timeout (10 s in the app). Answer it and close, in turn with the stanzas read
     * before it, after unbinding the session: messages sent to the user from then on are kept
     * for the next login instead of going to a closing socket. A closing tag split across two
     * reads is missed (the old wait then happens).
     */
    static class StreamCloseFilter extends IoFilterAdapter {
        @Override
        public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
            boolean closing = false;
            if (message instanceof IoBuffer) {
                IoBuffer b = ((IoBuffer) message).duplicate();
                byte[] bytes = new byte[b.remaining()];
                b.get(bytes);
                closing = new String(bytes, StandardCharsets.UTF_8).contains(CLOSE);
            }
            next.messageReceived(session, message);
            if (closing) {
                XmppStandIn.inTurn(() -> {
                    Object context = session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION);
                    if (context instanceof SessionContext) {
                        SessionContext c = (SessionContext) context;
                        c.getServerRuntimeContext().getResourceRegistry().unbindSession(c);
                        // Closed: no unavailable presence is sent at the socket's end (it would find no
                        // resource to send from; the app keeps no roster).
                        ((SessionStateHolder) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
                                .setState(SessionState.CLOSED);
                    }
                    session.write(IoBuffer.wrap(CLOSE.getBytes(StandardCharsets.UTF_8)));
                    session.close(false);
                });
            }
        }
    }
}
