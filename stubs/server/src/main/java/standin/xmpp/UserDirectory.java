// Stand-in for the app's chat server (im.chat-service.example): the users it shares with the REST
// stand-in. The REST store implements this; the XMPP stand-in only reads it (and drops friendships).
package standin.xmpp;

import java.util.List;

public interface UserDirectory {

    /** The "im" password the REST stand-in issued to this user id, or null for no such user. */
    String imPassword(String userId);

    /**
     * The user's friends for the contact list: matches and users added with home/add_chat, from
     * either side (a user who added userId is listed too). Empty, never null.
     */
    List<String> friendsOf(String userId);

    /** True when the two users matched (liked each other): the contact list reports them unlocked. */
    boolean isMatch(String userId, String friendId);

    /** When the two became friends (match or add_chat), GMT "yyyy-MM-dd HH:mm:ss", or null. */
    String friendSince(String userId, String friendId);

    String nickname(String userId);

    /** Avatar URL, or null. */
    String avatar(String userId);

    boolean isVip(String userId);

    /** The friend-delete IQ: userId drops friendId (both directions). */
    void removeFriend(String userId, String friendId);
}
