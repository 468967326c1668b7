// Stand-in for the Places API's PlaceAutocomplete: builds the Intent that asks for a place picker, and reads
// the picked place (see Place) or the error ("status_message") from the extras of the result Intent.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getExtras());
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getStringExtra("status_message"));
    }

    public static class IntentBuilder {

        private final Intent intent = new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");

        public IntentBuilder(int mode) {
            intent.putExtra("mode", mode);
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            intent.putExtra("bounds", new double[]{bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude});
            return this;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(intent);
        }
    }
}
