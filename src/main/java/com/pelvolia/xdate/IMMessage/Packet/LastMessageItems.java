/*
 * Carries the latest messages parsed by LastMessageIQProvider, one entry per last_message element,
 * in the order they close.
 */
package com.pelvolia.xdate.IMMessage.Packet;

import com.pelvolia.xdate.Entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class LastMessageItems extends IQ {
    /**
     * Stays null until addLastMessage first gets a non-null message, so callers of getMessages
     * must handle null.
     */
    private List<ChatMessage> mItems;

    public LastMessageItems(IQ request){
        super(request);
    }

    public LastMessageItems(String rootElementName, String namespace){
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

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return null;
    }
}
