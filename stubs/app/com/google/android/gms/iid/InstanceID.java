// Stand-in for Play services' InstanceID: the token is a random id made once per install and kept in the
// app's preferences, so the same install always gets the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        if (!preferences.contains(key)) {
            preferences.edit().putString(key, UUID.randomUUID().toString()).commit();
        }
        return preferences.getString(key, null);
    }
}
