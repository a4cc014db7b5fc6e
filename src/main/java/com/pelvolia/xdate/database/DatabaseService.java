/*
 * Keeps a local SQLite store of chat messages and matched friends for the signed-in account, and
 * answers country, state and city lookups from reference tables. Every public method opens the
 * database from DatabaseAccess, does its work, and closes it in a finally block, so calls don't
 * need to be ordered and no cursor or transaction outlives a call. Writes run inside a transaction
 * that is marked successful only after the statement succeeds. Most methods catch and log their
 * own errors and return -1, null, false or an empty list, while the location lookups let
 * exceptions reach the caller. Message and friend queries scope rows by the current user id, taken
 * from the profile in UserInfoHolder or from the "user_id" shared preference.
 */
package com.pelvolia.xdate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.callback.UserInfoHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DatabaseService extends DatabaseAccess {
    /**
     * Matches both directions of one conversation. clearChatMessageHistory binds own id, peer, own
     * id, peer, so this reads (own sends to peer) or (peer sends to own).
     */
    private static final String WHERE_CLEAR_MESSAGE_HISTORY = "(sender = ? AND receiver = ?) OR (receiver = ? AND sender = ?)";
    /**
     * Column order is read by position in getAllFriends: 0 uid, 1 nickname, 2 headimg, 3 birthday,
     * 4 gender, 5 match_time, 6 active, 7 vip_status.
     */
    private static final String QUERY_FRIENDS = "SELECT uid, nickname, headimg, birthday, gender, match_time, active, vip_status " +
            "FROM friend WHERE account = ?";
    /**
     * Like QUERY_FRIENDS but without uid, so every index is one lower: 0 nickname through 6
     * vip_status. getFriend depends on this shift.
     */
    private static final String QUERY_FRIEND_BY_ID = "SELECT nickname, headimg, birthday, gender, match_time, active, vip_status " +
            "FROM friend WHERE uid = ? AND account = ?";
    /**
     * The subquery picks the msgid of the newest message in either direction (time DESC LIMIT 1),
     * and the outer query fetches that row together with its extended JSON.
     */
    private static final String QUERY_LAST_MESSAGE = "SELECT msgid, sender, receiver, message, time, extended FROM message WHERE msgid IN" +
            " (SELECT msgid FROM message WHERE (sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?) ORDER BY time DESC LIMIT 1)";
    /**
     * Has no is_read or extended column, so messages built from it keep their default status and
     * type.
     */
    private static final String QUERY_MESSAGE_BY_ID = "SELECT msgid, sender, receiver, message, time FROM message WHERE msgid = ?";
    /**
     * Ordered by time ascending, so the oldest message comes first.
     */
    private static final String QUERY_MESSAGE_HISTORY = "SELECT msgid, sender, receiver, message, time, is_read, extended FROM message " +
            "WHERE (sender = ? AND receiver = ?) OR (receiver = ? AND sender = ?) ORDER BY time";
    /**
     * Only unread messages that the peer sent to the current user; messages the user sent are
     * never touched.
     */
    private static final String CLAUSE_MARK_READ_FOR_USER = "sender = ? AND receiver = ? AND is_read = 0";

    public DatabaseService(Context context) {
        super(context);
    }

    /**
     * Returns the row id from SQLiteDatabase.replace, or -1 if the message is empty, is already
     * stored, or the write fails. The duplicate check opens and closes the database on its own
     * before this method opens it.
     */
    public long storeMessage(ChatMessage msg) {
        if (CommonUtil.empty(msg)) return -1;
        // AVOID duplicate storing.
        if (msg.getId() != 0 && getMessageById(msg.getId()) != null) return -1;

        long id = -1;

        try {
            openDatabase();

            mDatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("msgid", msg.getId());
            values.put("sender", msg.getSender());
            values.put("receiver", msg.getReceiver());
            values.put("message", msg.getMessage());
            values.put("time", msg.getTime());
            // Read status is stored as 1 for SENDED or READED and 0 for any other status;
            // getChatMessageHistory maps it back to READED or SENDED only.
            values.put("is_read", (msg.getStatus() == ChatMessage.Status.SENDED || msg.getStatus() == ChatMessage.Status.READED) ? 1 : 0);
            // Type and voice length go into a JSON text column rather than separate columns; the
            // readers default a missing type to 1.
            JSONObject jObj = new JSONObject();
            jObj.put("type", msg.getType());
            // type 3 is a voice message
            if (msg.getType() == 3) {
                jObj.put("voice_length", msg.getVoiceLength());
            }
            values.put("extended", jObj.toString());

            // replace overwrites any row that clashes on a unique key instead of failing.
            id = mDatabase.replace("message", null, values);

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.w(TAG, "Insert message failed, message: " + msg.getMessage() + "sender: " + msg.getSender());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }

        return id;
    }

    /**
     * Returns null when no row matches or the query throws. The returned message carries only id,
     * sender, receiver, text and time.
     */
    public ChatMessage getMessageById(long id) {
        Cursor cursor = null;
        ChatMessage msg = null;

        try {
            openDatabase();

            String[] params = {Long.toString(id)};
            cursor = mDatabase.rawQuery(QUERY_MESSAGE_BY_ID, params);
            if (cursor != null && cursor.moveToNext()) {
                msg = new ChatMessage(cursor.getLong(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),
                        cursor.getString(4));
            }
        } catch (Exception ex) {
            Log.e(TAG, "Get message by id " + id + " failed: " + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }

        return msg;
    }

    /**
     * Returns the newest message exchanged with userid in either direction, or null if there is
     * none. Only the type is read from the extended JSON; voice length and read status are left
     * unset.
     */
    public ChatMessage getLastMessage(String userid) {
        Cursor cursor = null;
        ChatMessage msg = null;

        try {
            openDatabase();

            // Binds (sender=peer, receiver=me) and (sender=me, receiver=peer) for
            // QUERY_LAST_MESSAGE.
            String[] params = {userid, UserInfoHolder.getInstance().getProfile().getId()
                    , UserInfoHolder.getInstance().getProfile().getId(), userid};
            cursor = mDatabase.rawQuery(QUERY_LAST_MESSAGE, params);
            if (cursor != null && cursor.moveToNext()) {
                msg = new ChatMessage(cursor.getLong(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),
                        cursor.getString(4));

                // A malformed extended value is logged and the message is still returned with its
                // default type.
                try {
                    JSONObject jObj = new JSONObject(cursor.getString(5));
                    msg.setType(jObj.optInt("type", 1));
                } catch (Exception ex) {
                    Log.e(TAG, "Parse extra info of last message failed, msgid:" + msg.getId(), ex);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed get message for " + userid + ": " + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }

        return msg;
    }

    /**
     * Never returns null: on a SQLException the list holds whatever rows were read before the
     * failure. Other exception types are not caught here and reach the caller.
     */
    public List<ChatMessage> getChatMessageHistory(String userid) {
        List<ChatMessage> msgList = new ArrayList<>();
        Cursor cursor = null;

        try {
            openDatabase();

            String[] params = {UserInfoHolder.getInstance().getProfile().getId(), userid,
                    UserInfoHolder.getInstance().getProfile().getId(), userid};
            cursor = mDatabase.rawQuery(QUERY_MESSAGE_HISTORY, params);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMessage msg = new ChatMessage(cursor.getLong(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getString(4));

                    // Anything other than 1, including 0, becomes SENDED, so unread incoming
                    // messages also show as SENDED.
                    msg.setStatus(cursor.getInt(5) == 1 ? ChatMessage.Status.READED : ChatMessage.Status.SENDED);

                    // A parse failure affects only this row; it is still added with default type
                    // and voice length.
                    try {
                        JSONObject jObj = new JSONObject(cursor.getString(6));
                        int type = jObj.optInt("type", 1);
                        msg.setType(type);
                        if (type == 3) {
                            // Voice length defaults to 1 when the key is missing.
                            msg.setVoiceLength(jObj.optInt("voice_length", 1));
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Parse extra info of history failed, msgid:" + msg.getId(), ex);
                    }

                    msgList.add(msg);
                }
            }
        } catch (SQLException ex) {
            Log.e(TAG, "Get chat history with " + userid + " failed: " + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }

        return msgList;
    }

    /**
     * Deletes every message between the user and userid in both directions. The user's own id
     * comes from the "user_id" shared preference rather than from the profile.
     */
    public void clearChatMessageHistory(String userid) {
        try {
            openDatabase();
            String[] params = {PreferenceUtil.getSharedPreference("user_id"), userid,
                    PreferenceUtil.getSharedPreference("user_id"), userid};

            mDatabase.beginTransaction();
            mDatabase.delete("message", WHERE_CLEAR_MESSAGE_HISTORY, params);
            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "Clear chat message history with " + userid + " failed: " + ex.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    public void markReadForUser(String userid) {
        try {
            openDatabase();

            ContentValues values = new ContentValues();
            values.put("is_read", 1);
            // Binds sender=peer and receiver=own id, so only messages received from userid are
            // marked as read.
            String[] params = {userid, PreferenceUtil.getSharedPreference("user_id")};

            mDatabase.beginTransaction();
            mDatabase.update("message", values, CLAUSE_MARK_READ_FOR_USER, params);
            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "Mark read for " + userid + " failed: " + ex.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * id is bound as text against msgid; SQLite compares it after numeric conversion, so "42"
     * matches row 42.
     */
    public void markReadForMessage(String id) {
        try {
            openDatabase();

            ContentValues values = new ContentValues();
            values.put("is_read", 1);
            String[] params = {id};

            mDatabase.beginTransaction();
            mDatabase.update("message", values, "msgid = ?", params);
            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "Mark read for message #" + id + " failed: " + ex.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Loads every friend stored under the current profile id. A failure partway through leaves the
     * friends read so far in the returned list.
     */
    public List<Friend> getAllFriends() {
        List<Friend> friends = new ArrayList<>();
        Cursor cursor = null;

        try {
            openDatabase();
            String[] params = {UserInfoHolder.getInstance().getProfile().getId()};
            cursor = mDatabase.rawQuery(QUERY_FRIENDS, params);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Gender is read from index 4, and birthday (index 3) is turned into an age
                    // below.
                    Friend f = new Friend(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(4));
                    f.setMatchTime(cursor.getString(5));
                    f.setVipStatus(cursor.getInt(7));
                    // Stored active 0 means locked, so locked is the inverse of the active flag.
                    f.setLocked(cursor.getInt(6) == 0);
                    f.setAge(ProfileHelper.getAge(cursor.getString(3)));
                    friends.add(f);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Get all friends failed: " + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return friends;
    }

    /**
     * Any failure inside getFriend yields null, which reads as "not a friend".
     */
    public boolean isFriend(String uid) {
        return getFriend(uid) != null;
    }

    /**
     * Looks up one friend under the current account; returns null if absent or on error.
     */
    public Friend getFriend(String uid) {
        Cursor cursor = null;
        Friend friend = null;

        try {
            openDatabase();
            String[] params = {uid, UserInfoHolder.getInstance().getProfile().getId()};
            cursor = mDatabase.rawQuery(QUERY_FRIEND_BY_ID, params);
            if (cursor != null && cursor.moveToNext()) {
                // uid is not selected, so the argument is used as the id and the column indices
                // are shifted (gender is at 3).
                friend = new Friend(uid, cursor.getString(0), cursor.getString(1), cursor.getInt(3));
                friend.setMatchTime(cursor.getString(4));
                friend.setVipStatus(cursor.getInt(6));
                friend.setLocked(cursor.getInt(5) == 0);
                friend.setAge(ProfileHelper.getAge(cursor.getString(2)));
            }
        } catch (Exception ex) {
            Log.e(TAG, "Get friend by id " + uid + " failed: " + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return friend;
    }

    /**
     * Writes the friend under the current profile id. headimg and match_time are set only when
     * non-empty; since the old row is deleted first, a re-store without them drops the previously
     * saved values.
     */
    public void storeFriend(Friend friend) {
        try {
            openDatabase();

            ContentValues values = new ContentValues();
            values.put("uid", friend.getId());
            values.put("account", UserInfoHolder.getInstance().getProfile().getId());
            values.put("nickname", friend.getNickname());
            values.put("gender", friend.getGender());
            values.put("vip_status", friend.getVipStatus());
            // The inverse of the mapping read back in getFriend and getAllFriends: locked is
            // stored as active 0.
            values.put("active", friend.isLocked() ? 0 : 1);
            if (!CommonUtil.empty(friend.getHeadImage())) {
                values.put("headimg", friend.getHeadImage());
                Log.e(TAG, "Save friend " + friend.getNickname() + " failed: " + friend.getHeadImage());
            }
            if (!CommonUtil.empty(friend.getMatchTime()))
                values.put("match_time", friend.getMatchTime());

            mDatabase.beginTransaction();
            // Delete-then-replace inside one transaction, so a failure rolls back both and the old
            // row survives.
            mDatabase.delete("friend", "uid = ? AND account = ?", new String[]{friend.getId(), values.getAsString("account")});
            mDatabase.replace("friend", null, values);
            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "Save friend " + friend.getNickname() + " failed: " + ex.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Matches on uid alone, so the friend is unlocked under every account that stored it, not only
     * the current one.
     */
    public void unlockFriend(String uid) {
        try {
            openDatabase();

            ContentValues values = new ContentValues();
            values.put("active", 1);
            String[] params = {uid};

            mDatabase.beginTransaction();
            mDatabase.update("friend", values, "uid = ?", params);
            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "Unlock friend  id#" + uid + " failed: " + ex.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Overwrites nickname and headimg only, matched by uid across all accounts. Null values are
     * written as NULL, not skipped.
     */
    public void updateFriend(Friend friend) {
        try {
            openDatabase();

            ContentValues values = new ContentValues();
            values.put("nickname", friend.getNickname());
            values.put("headimg", friend.getHeadImage());
            String[] params = {friend.getId()};

            mDatabase.beginTransaction();
            mDatabase.update("friend", values, "uid = ?", params);
            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "update friend  id#" + friend.getId() + " failed: " + ex.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns false only when a SQLException is thrown; deleting a uid that matches no rows still
     * returns true.
     */
    public boolean deleteFriend(String uid) {
        try {
            openDatabase();
            String[] params = {uid};

            mDatabase.beginTransaction();
            mDatabase.delete("friend", "uid = ?", params);
            mDatabase.setTransactionSuccessful();
        } catch (SQLException ex) {
            Log.e(TAG, "Delete friend failed, uid=" + uid + " reason: " + ex.getMessage());
            return false;
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }

        return true;
    }

    /**
     * Returns "" for a null or empty id or when nothing matches. The table name is spliced into
     * the SQL text while id is bound. If several rows match, the last one's name wins. Exceptions
     * are not caught.
     */
    public String getNameById(String id, String table) {
        String query = "SELECT * FROM " + table + " WHERE id = ?";
        Cursor cursor = null;
        String name = "";
        if (id == null || "".equals(id)) return name;
        try {
            openDatabase();
            String[] params = {id};
            cursor = mDatabase.rawQuery(query, params);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }

        return name;
    }

    /**
     * Returns every country row sorted by name, with id, name and iso read by column name.
     */
    public List<LocationNode> getAllCountries() {
        String query = "SELECT * FROM country ORDER BY name";
        Cursor cursor = null;

        List<LocationNode> nodes = new ArrayList<>();

        try {
            openDatabase();
            cursor = mDatabase.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocationNode node = new LocationNode();
                    node.id = cursor.getString(cursor.getColumnIndex("id"));
                    node.name = cursor.getString(cursor.getColumnIndex("name"));
                    node.iso = cursor.getString(cursor.getColumnIndex("iso"));
                    nodes.add(node);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return nodes;
    }

    /**
     * The parent column depends on the table name: "state" filters by country_id, and any other
     * table by state_id. Example: table "city" and parentId "7" give SELECT * FROM city WHERE
     * state_id = ? ORDER BY name, and each node's parent is set to "7".
     */
    public List<LocationNode> getAllStateOrCities(String parentId, String table) {
        String col = table.equals("state") ? "country_id" : "state_id";
        String query = "SELECT * FROM " + table + " WHERE " + col + " = ? ORDER BY name";

        Cursor cursor = null;
        List<LocationNode> nodes = new ArrayList<>();

        try {
            openDatabase();
            String[] params = {parentId};
            cursor = mDatabase.rawQuery(query, params);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocationNode node = new LocationNode();
                    node.id = cursor.getString(cursor.getColumnIndex("id"));
                    node.name = cursor.getString(cursor.getColumnIndex("name"));
                    node.parent = parentId;
                    nodes.add(node);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return nodes;
    }

    /**
     * Returns null only for an empty code. Otherwise it returns a non-null node whose fields stay
     * unset when no country has that iso, so callers must check the fields rather than null.
     */
    public LocationNode getCountryFromCode(String code) {
        if (CommonUtil.empty(code))
            return null;

        Cursor cursor = null;
        LocationNode node = new LocationNode();

        try {
            openDatabase();
            String[] params = {code};
            cursor = mDatabase.rawQuery("SELECT * FROM country WHERE iso = ?", params);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    node.id = cursor.getString(cursor.getColumnIndex("id"));
                    node.name = cursor.getString(cursor.getColumnIndex("name"));
                    node.iso = code;
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return node;
    }

    /**
     * Takes the first row whose name matches, without filtering by parent, and reads the parent id
     * from the column named by parentKey (for example country_id for states). Returns null only
     * for an empty name and an empty node when nothing matches.
     */
    public LocationNode getStateOrCityFromName(String name, String table, String parentKey) {
        if (CommonUtil.empty(name))
            return null;

        String query = "SELECT * FROM " + table + " WHERE name = ?";
        Cursor cursor = null;
        LocationNode node = new LocationNode();

        try {
            openDatabase();
            String[] params = {name};
            cursor = mDatabase.rawQuery(query, params);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    node.id = cursor.getString(cursor.getColumnIndex("id"));
                    node.name = name;
                    node.parent = cursor.getString(cursor.getColumnIndex(parentKey));
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return node;
    }

    /**
     * Deletes all friend and message rows for every account, without a transaction, so a failure
     * between the two deletes leaves friends removed but messages kept. The location tables are
     * left as they are.
     */
    public void clearDatabase() {
        try {
            openDatabase();
            mDatabase.delete("friend", null, null);
            mDatabase.delete("message", null, null);
        } catch (SQLException ex) {
            Log.e(TAG, "Clear database failed: " + ex.getMessage());
        } finally {
            closeDatabase();
        }
    }

}
