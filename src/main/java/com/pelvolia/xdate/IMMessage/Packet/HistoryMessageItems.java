/*
 * Carries the chat history parsed from a history IQ reply: HistoryMessageIQProvider records the
 * peer from the root's with attribute, then appends each message in stream order.
 */
package com.pelvolia.xdate.IMMessage.Packet;

import com.pelvolia.xdate.Entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class HistoryMessageItems extends IQ {
    /**
     * Created on the first add, so getMessages returns null, not an empty list, when the reply
     * held no messages.
     */
    private List<ChatMessage> mItems;
    private String with;

    public HistoryMessageItems(IQ request){
        super(request);
    }

    public HistoryMessageItems(String rootElementName, String namespace){
        super(rootElementName, namespace);
    }

    public void addLastMessage(ChatMessage message){
        if(message == null) return;
        if(mItems == null)
            mItems = new ArrayList<>();
        mItems.add(message);
    }

    public List<ChatMessage> getMessages(){
        return mItems;
    }

    public void setWith(String with){
        this.with = with;
    }

    public String getWith(){
        return with;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return null;
    }
}
