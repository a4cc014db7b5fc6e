/*
 * Callback contract for being told a MyChat was created, locally or remotely.
 */
package com.pelvolia.xdate.IMMessage;

public interface ChatManagerListener {
    void chatCreated(MyChat mChat, boolean createdLocally);


}
