/*
 * Shows the runner's last known coordinates and offers two actions: reverse geocoding them into an
 * address, and sending them to the server. Coordinates come from LocationSingleton when it holds a
 * location, otherwise from long-encoded values in shared preferences. They are kept in static
 * fields that both click listeners read. Geocoding runs on a worker thread and posts its text back
 * through GeocoderHandler, which fills the address view.
 */
package com.nordavex.runner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.nordavex.utils.SendLocationUtil;

import java.util.List;
import java.util.Locale;

public class CurrentActivity extends Activity {

    /**
     * Static so the click listeners can read them through the class; they hold whatever the latest
     * onCreate loaded.
     */
    static double latitude, longitude;

    TextView latLng, address;
    Button getAddress, sendLocation;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        latLng = (TextView) findViewById(R.id.current_lat_lng);
        address = (TextView) findViewById(R.id.current_address);
        getAddress = (Button) findViewById(R.id.get_current_address);
        sendLocation = (Button) findViewById(R.id.send_current_location);

        if (LocationSingleton.getInstance().getmSingletonLocation() != null) {
            latitude = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
            longitude = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
        } else {
            // The doubles are stored as raw long bits. A missing key yields bits 0, which decode
            // to 0.0, the value the send listener treats as no location.
            latitude = Double.longBitsToDouble(sharedPreferences.getLong("locationLatitude", 0));
            longitude = Double.longBitsToDouble(sharedPreferences.getLong("locationLongitude", 0));
        }
        latLng.setText("Latitude : " + latitude + "\nLongitude : " + longitude);

        getAddress.setOnClickListener(new CurrentActivityGetAddressListener(this));
        sendLocation.setOnClickListener(new CurrentActivitySendLocationListener(this));
    }

    void sendCurrentLocation() {
        new SendLocationUtil(this).sendLocationManually();
    }

    // reverse geocodes on a worker thread and hands the address to the handler
    static void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // Sent when the geocoder finds nothing or throws, so the handler always gets a
                // message.
                String result = "Unable to get the address of this location";
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        // Joins every line of the first match; the index bound is inclusive. With
                        // no lines (max index -1) the loop is skipped and the result is an empty
                        // string, not the default text.
                        for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                            sb.append(addresses.get(0).getAddressLine(i)).append("\n");
                        }
                        result = sb.toString().trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Obtaining the message with the handler as its target lets sendToTarget deliver
                // it on the handler's thread, so the view is updated there rather than on this
                // worker.
                Message message = Message.obtain(handler);
                Bundle bundle = new Bundle();
                bundle.putString("address", result);
                message.setData(bundle);
                message.sendToTarget();
            }
        }.start();
    }

    class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            address.setText(message.getData().getString("address"));
        }
    }
}
