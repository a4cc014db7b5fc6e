/*
 * Copies nickname, head image, VIP status and gender from one Profile into the Friend of that
 * user's existing conversation on a background thread. It then persists that Friend and posts
 * ContactUpdateEvent on the UI thread.
 */
package com.pelvolia.xdate.IMMessage;

import android.os.AsyncTask;

import com.pelvolia.xdate.Entity.Conversation;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.event.ContactUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class UpdateContactTask extends AsyncTask<Profile, Void, Void> {

    @Override
    protected Void doInBackground(Profile... profiles) {
        // Anything other than exactly one non-null profile is ignored, and so is a user with no
        // conversation yet; no Friend is ever created here.
        if(profiles.length==1 && profiles[0]!=null){
            if(AppChatManager.getInstance().isConversationExists(profiles[0].getId())) {
                Conversation conversation = AppChatManager.getInstance().getConversation(profiles[0].getId());
                Friend friend = conversation.getFriend();
                friend.setNickname(profiles[0].getNickname());
                friend.setHeadImage(profiles[0].getHeadImage());
                friend.setVipStatus(profiles[0].getVipStatus());
                friend.setGender(profiles[0].getGender());
                MyApplication.getDatabaseService().storeFriend(friend);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The event is posted even when nothing was updated.
        EventBus.getDefault().post(new ContactUpdateEvent());
    }
}
