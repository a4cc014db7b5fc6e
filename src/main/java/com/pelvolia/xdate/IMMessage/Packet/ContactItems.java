/*
 * Holds the friends parsed from a contact IQ reply; ContactIQProvider adds each one through
 * addFriend and checks the count before returning.
 */
package com.pelvolia.xdate.IMMessage.Packet;

import com.pelvolia.xdate.Entity.Friend;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ContactItems extends IQ {
    /**
     * Filled in at construction, so getFriends never returns null and callers receive this live
     * list, not a copy.
     */
    private List<Friend> mItems = new ArrayList<>();

    public ContactItems(String rootElementName, String namespace) {
        super(rootElementName, namespace);
    }

    public ContactItems(IQ request) {
        super(request);
    }

    public void addFriend(Friend friend){
        if(friend == null) return;
        if(mItems == null)
            mItems = new ArrayList<>();
        mItems.add(friend);
    }

    public List<Friend> getFriends(){
        return mItems;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return null;
    }
}
