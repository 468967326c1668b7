// Stand-in for the Places API's Place: a picked place, read from the extras of the picker's result Intent
// ("place_id", "place_name", "place_address", "place_phone", "place_website", "place_attributions",
// "place_lat", "place_lng").
package com.google.android.gms.location.places;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final Bundle extras;

    public Place(Bundle extras) {
        this.extras = extras;
    }

    public String getId() {
        return extras.getString("place_id");
    }

    public CharSequence getName() {
        return extras.getString("place_name");
    }

    public CharSequence getAddress() {
        return extras.getString("place_address");
    }

    public CharSequence getPhoneNumber() {
        return extras.getString("place_phone");
    }

    public Uri getWebsiteUri() {
        return extras.getString("place_website") == null ? null : Uri.parse(extras.getString("place_website"));
    }

    public CharSequence getAttributions() {
        return extras.getString("place_attributions");
    }

    public LatLng getLatLng() {
        return new LatLng(extras.getDouble("place_lat"), extras.getDouble("place_lng"));
    }
}
