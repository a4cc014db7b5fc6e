package com.pelvolia.xdate.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id for this installation, sent as the X-Device header. Derived from ANDROID_ID when the
 * device has a usable one, otherwise random; kept in preferences so it never changes.
 */
public class DeviceUUIDFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    // This ANDROID_ID is shared by many devices of an old Android release.
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static UUID uuid;

    public DeviceUUIDFactory(Context context) {
        synchronized (DeviceUUIDFactory.class) {
            // uuid is static, so once any instance has set it, later constructors return at once
            // without reading the context.
            if (uuid != null) return;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                // A stored id wins over ANDROID_ID, so the value stays the same even if ANDROID_ID
                // later changes.
                uuid = UUID.fromString(id);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && !androidId.isEmpty() && !BROKEN_ANDROID_ID.equals(androidId)) {
                // A name-based UUID, so the same ANDROID_ID always gives the same UUID.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            } else {
                uuid = UUID.randomUUID();
            }
            // apply writes in the background; the static uuid already holds the value for this
            // process.
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
        }
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}
