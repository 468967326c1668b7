/*
 * Lets a runner edit the destinations of the current order through up to four package forms, each
 * with an area picked by place autocomplete, an address, a phone number, cash to collect and
 * change, and sends the result to the server over a Meteor connection. The add, save and pin
 * buttons each repeat the same field checks on the forms on screen, using nOfPackages to know how
 * many there are. Add inflates the next form, save opens a confirmation dialog, and the pin button
 * first has the server verify the store pin and then clicks save itself. Confirming runs
 * updateOrder, buildValues and processTheOrder in that order: the forms become a JSON array, and
 * the update method is called two seconds after connecting. The order edited is the first entry of
 * SwipeWhenReached.orderList, while a second Meteor subscription watches the runner's status and
 * raises an alert that leads back to MainActivity when it becomes Available.
 */
package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.nordavex.data.UrlOfApi;
import com.nordavex.utils.InternetBroadcastReceiverUtil;
import com.nordavex.utils.LocationBroadcastReceiverUtil;
import com.nordavex.utils.SendInternetSpeedUtil;
import com.nordavex.utils.SendLocationUtil;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlaceSelectionListener for place picks and MeteorCallback, so the status connection
 * opened in onCreate reports connects and collection changes to this activity. Per-package state
 * lives in fields named with no suffix for form one and the suffixes 1, 2 and 3 for forms two to
 * four.
 */
public class UpdateOrderActivity  extends AppCompatActivity implements PlaceSelectionListener, MeteorCallback {
    Toolbar toolbar;
    ImageView save;
    LinearLayout linearLayout;
    ImageButton add;
    View inflatedLayout,inflatedLayout1,inflatedLayout2,inflatedLayout3;
    /**
     * Always one more than the number of package forms on screen. It starts at 1, populateLayout
     * raises it after each inflate and removingPackage lowers it, so with two forms it is 3. Every
     * handler works out packageCount as nOfPackages - 1, and populateLayout(nOfPackages) always
     * builds the next form number.
     */
    int  nOfPackages=1;
    AlertDialog emptyListAlertDialog;
    ProgressDialog progressDialog;
    /**
     * Connection used by processTheOrder to send the edited order. It is created on the first
     * confirmed save, reconnected on later tries, and disconnected after each reply.
     */
    Meteor meteor;
    Meteor meteor1;
    /**
     * Connection used only by pinVerifyMethod. It is created on the first pin check and
     * disconnected after every result, so each later check reconnects it.
     */
    Meteor pinVerificationMethod;
    SharedPreferences sharedPreferences;
    EditText  mobileView, changeView,codView,addressView;
    EditText  mobileView1, changeView1,codView1,addressView1;
    EditText  mobileView2, changeView2,codView2,addressView2;
    EditText  mobileView3, changeView3,codView3,addressView3,pin;
    /**
     * Coordinates of each package's picked place, set only in onActivityResult. They stay 0.0
     * until a place is chosen, which is why every handler refuses a package whose lat or lng is
     * 0.0 and asks the user to reselect its area.
     */
    double lat, lng,lat1,lng1,lat2,lng2,lat3,lng3;
    /**
     * Package list built by buildValues and read by the delayed call in processTheOrder; a new
     * array replaces it on each build.
     */
    JSONArray jsonArray;
    AlertDialog alertDialog;
    View view;
    TextView areaView,areaView1,areaView2,areaView3;
    String[] layoutTags={ "firstLayout","secondLayout","thirdLayout","fourthLayout"};
    TextView headingText,headingText2,headingText3;
    InternetBroadcastReceiverUtil internetReceiver;
    private TextView mPlaceDetailsText;
    private TextView mPlaceAttribution;
    /**
     * pinToTake mirrors the edit_screen_pin preference and decides whether the pin layout or the
     * save icon is shown. The check flags are written by the validation branches.
     */
    boolean shouldAdd=false,check,check1,check2,check3,pinToTake=false;
    ImageView remove,remove2,remove3,remove1,pinSave;
    RelativeLayout pinLayout;
    /**
     * Snapshot of each form's fields, taken by the handlers before validating. cod and change
     * start as "0", and the add and save handlers turn a blank entry into "0" so Integer.parseInt
     * always gets digits to read there.
     */
    String area,address,cod="0",change="0",mobile,area1,address1,cod1="0",change1="0",mobile1,
            area2,address2,cod2="0",change2="0",mobile2,area3,address3,cod3="0",change3="0",mobile3;
    /**
     * Runner position read once in onCreate and sent as the last two arguments of the update call;
     * both stay 0.0 when reading it throws.
     */
    double latitude=0.0,longitude=0.0;
    ProgressDialog pDialog;
    /**
     * Status watcher whose callbacks are this activity. It subscribes to runner_data on connect
     * and is detached and closed on a successful update, in the status alert and in onDestroy.
     */
    Meteor runnerCurrentStatusMeteor;
    Ringtone ringtone;
    /**
     * Cleared in onDestroy. The dialog code checks it so that no dialog is shown on, or dismissed
     * from, a destroyed activity.
     */
    private boolean isActivityRunning=true;
    LocationBroadcastReceiverUtil locationReceiver;
    ImageView checkingNetworkSpeed;
    boolean flag=false;
    Button sendLocation;
    /**
     * Fills the place_details string resource with the place's name, id, address, phone and
     * website, then parses the result as HTML, so markup in the resource becomes styled text.
     */
    private static Spanned formatPlaceDetails(Resources res, CharSequence name, String id,
                                              CharSequence address, CharSequence phoneNumber, Uri websiteUri) {

        return Html.fromHtml(res.getString(R.string.place_details, name, id, address, phoneNumber,
                websiteUri));

    }
    /**
     * Registers the connectivity and location-provider receivers each time the screen starts.
     * onStop unregisters both, which keeps registrations balanced across start and stop cycles.
     */
    @Override
    protected void onStart() {
        super.onStart();
        internetReceiver = new InternetBroadcastReceiverUtil();
        registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        locationReceiver  = new LocationBroadcastReceiverUtil();
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

    }
    /**
     * onStart always runs before onResume, so a registered location receiver exists at this point.
     * Swapping it for a fresh instance keeps a single registration, and onStop then releases it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        unregisterReceiver(locationReceiver); // the one of onStart or of the last resume
        locationReceiver  = new LocationBroadcastReceiverUtil();
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

    }

    /**
     * Builds the first package form and opens the status connection. It reads the pin preference
     * and the last known position, then attaches the add, save and pin handlers, which share all
     * the package fields with the methods below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_order);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Edit Delivery");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        linearLayout=(LinearLayout)findViewById(R.id.linearLayout);
        pinLayout=(RelativeLayout)findViewById(R.id.pinLayout);
        pinSave=(ImageView)findViewById(R.id.img_package_layout);
        pin=(EditText)findViewById(R.id.pin);
        save=(ImageView)findViewById(R.id.save);
        add=(ImageButton)findViewById(R.id.add_package);
        // nOfPackages is 1 here, so this inflates the first form and leaves nOfPackages at 2.
        populateLayout(nOfPackages);

        // With this activity as callback, onConnect subscribes to runner_data, and onDataAdded and
        // onDataChanged react when the runner's status becomes Available.
        runnerCurrentStatusMeteor = new Meteor(this.getApplicationContext() , UrlOfApi.socketUrl);
        runnerCurrentStatusMeteor.addCallback(this);
        runnerCurrentStatusMeteor.connect();

        checkingNetworkSpeed= (ImageView)findViewById(R.id.networkCheck);
        checkingNetworkSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new SendInternetSpeedUtil bound to this activity and starts a
                // measurement; nothing here waits for its result.
                SendInternetSpeedUtil sendInternetSpeedUtil=new SendInternetSpeedUtil(UpdateOrderActivity.this);
                sendInternetSpeedUtil.sendInternetSpeed();
            }
        });
        sendLocation=(Button)findViewById(R.id.sendLocation);
        sendLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new SendLocationUtil bound to this activity and sends the
                // location on demand, independent of the order edit.
                SendLocationUtil sendLocationUtil=new SendLocationUtil(UpdateOrderActivity.this);
                sendLocationUtil.sendLocationManually();

            }
        });
        // Pin mode is on when the stored value is "yes" in any letter case. A missing key reads as
        // empty and selects the plain save icon. In pin mode save is only made INVISIBLE, and the
        // pin handler still drives it later through performClick.
        pinToTake=sharedPreferences.getString("edit_screen_pin","").equalsIgnoreCase("yes")?true:false;
        if(pinToTake){
            pinLayout.setVisibility(View.VISIBLE);
            save.setVisibility(View.INVISIBLE);
        }
        else{
            save.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.GONE);
        }
        // Any exception while reading the shared location is printed and leaves latitude and
        // longitude at 0.0, and those zeros are then sent with the update.
        try{
            longitude = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
            latitude = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
        } catch (Exception  e) {
            e.printStackTrace();
        }
        //********** add button starts here **********//
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // nOfPackages above 4 means four forms are already shown (nOfPackages is 5), which
                // is the most this screen builds.
                if(nOfPackages > 4){
                    Toast.makeText(getApplicationContext(), "You cannot add more packages" , Toast.LENGTH_SHORT).show();
                    shouldAdd=false;
                }else {
                // Number of forms on screen. Each branch checks every shown form before
                // populateLayout(nOfPackages) appends the next one, so a form can only be added
                // when all forms above it pass.
                int packageCount=nOfPackages -1;
                if(packageCount==1){

                    // Fields are read again from the views on each click, and a blank COD or
                    // change becomes "0" so the limit checks below have a number to parse.
                    area=areaView.getText().toString();
                    address=addressView.getText().toString();
                    cod=codView.getText().toString();
                    change=changeView.getText().toString();
                    mobile=mobileView.getText().toString();
                    if(cod.equalsIgnoreCase(""))
                        cod="0";
                    if(change.equalsIgnoreCase(""))
                        change="0";
                            // Checks run in a fixed order and stop at the first failure, each with
                            // its own toast. First the required text is checked (area and address
                            // after trimming, the phone as typed), then the picked coordinates,
                            // then the phone length, and last the amount limits.
                            if(!area.trim().equalsIgnoreCase("") &&
                                    !address.trim().equalsIgnoreCase("")
                            && !mobile.equalsIgnoreCase("")){
                                // lat and lng are set only when a place is picked, so a form whose
                                // area was never chosen through autocomplete fails here even if
                                // text is present.
                                if(lat != 0.0 && lng != 0.0) {
                                // Only entries shorter than 10 characters are refused, so a phone
                                // of 11 characters passes.
                                if (mobile.length() < 10) {
                                    check=true;
                                    Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                }
                                else if(Integer.parseInt(cod)>25000){
                                    Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                } else if(Integer.parseInt(change)>1000){
                                    Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    // With one form nOfPackages is 2, so this inflates form two
                                    // and raises nOfPackages to 3.
                                    populateLayout(nOfPackages);
                                }
                                }
                                else{
                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                }
                            }else{

                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                check=true;
                            }

                }
                else if(packageCount==2){
                    // Two forms: both are read first. The first package is then checked as far as
                    // its phone, then the second package, and only after both pass are the four
                    // amounts compared with their limits.
                    area=areaView.getText().toString();
                    address=addressView.getText().toString();
                    cod=codView.getText().toString();
                    change=changeView.getText().toString();
                    mobile=mobileView.getText().toString();
                    if(cod.equalsIgnoreCase(""))
                        cod="0";
                    if(change.equalsIgnoreCase(""))
                        change="0";
                    area1=areaView1.getText().toString();
                    address1=addressView1.getText().toString();
                    cod1=codView1.getText().toString();
                    change1=changeView1.getText().toString();
                    mobile1=mobileView1.getText().toString();
                    if(cod1.equalsIgnoreCase(""))
                        cod1="0";
                    if(change1.equalsIgnoreCase(""))
                        change1="0";
                        if (!area.trim().equalsIgnoreCase("") &&
                                !address.trim().equalsIgnoreCase("")
                                && !mobile.equalsIgnoreCase("")) {
                            if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                    Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                    check1 = true;
                                }
                                else {
                                            // The second package is looked at only after the first
                                            // package's phone passes. A failure here gives either
                                            // the generic toast or the second-package reselect
                                            // toast.
                                            if (!area1.trim().equalsIgnoreCase("") &&
                                                    !address1.trim().equalsIgnoreCase("")
                                                    && !mobile1.equalsIgnoreCase("")) {
                                                if(lat1 != 0.0 && lng1 != 0.0) {
                                                    if (mobile1.length() < 10) {
                                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                    } else if(Integer.parseInt(cod)>25000){
                                                        Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                    } else if(Integer.parseInt(change)>1000){
                                                        Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                    }else if(Integer.parseInt(cod1)>25000){
                                                        Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                    }else if(Integer.parseInt(change1)>1000){
                                                        Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                        // nOfPackages is 3 here, so this adds form three and
                                                        // raises nOfPackages to 4.
                                                        populateLayout(nOfPackages);
                                                    }
                                                }
                                                else{
                                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in second package", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                            }
                                    }

                            }
                            else{
                                Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                check1=true;
                            }
                        } else {
                            Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                            check1=true;
                        }


                }else if(packageCount==3){
                    // Three forms: the same nesting one level deeper, with six amount checks that
                    // run only once all three packages pass their text, coordinate and phone
                    // checks.
                    area=areaView.getText().toString();
                    address=addressView.getText().toString();
                    cod=codView.getText().toString();
                    change=changeView.getText().toString();
                    mobile=mobileView.getText().toString();
                    if(cod.equalsIgnoreCase(""))
                        cod="0";
                    if(change.equalsIgnoreCase(""))
                        change="0";
                    area1=areaView1.getText().toString();
                    address1=addressView1.getText().toString();
                    cod1=codView1.getText().toString();
                    change1=changeView1.getText().toString();
                    mobile1=mobileView1.getText().toString();
                    if(cod1.equalsIgnoreCase(""))
                        cod1="0";
                    if(change1.equalsIgnoreCase(""))
                        change1="0";
                    area2=areaView2.getText().toString();
                    address2=addressView2.getText().toString();
                    cod2=codView2.getText().toString();
                    change2=changeView2.getText().toString();
                    mobile2=mobileView2.getText().toString();
                    if(cod2.equalsIgnoreCase(""))
                        cod2="0";
                    if(change2.equalsIgnoreCase(""))
                        change2="0";
                        if (!area.trim().equalsIgnoreCase("") &&
                                !address.trim().equalsIgnoreCase("")
                                && !mobile.equalsIgnoreCase("")) {
                            if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                    Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                    check2 = true;
                                }
                                else {
                                            if (!area1.trim().equalsIgnoreCase("") &&
                                                    !address1.trim().equalsIgnoreCase("")
                                                    && !mobile1.equalsIgnoreCase("")) {
                                                if(lat1 != 0.0 && lng1 != 0.0) {
                                                    if (mobile1.length() < 10) {
                                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                                if (!area2.trim().equalsIgnoreCase("") &&
                                                                        !address2.trim().equalsIgnoreCase("")
                                                                        && !mobile2.equalsIgnoreCase("")) {
                                                                    if(lat2 != 0.0 && lng2 != 0.0) {
                                                                        if (mobile2.length() < 10) {
                                                                            Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                                        } else if(Integer.parseInt(cod)>25000){
                                                                            Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                        } else if(Integer.parseInt(change)>1000){
                                                                            Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                        }else if(Integer.parseInt(cod1)>25000){
                                                                            Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                        }else if(Integer.parseInt(change1)>1000){
                                                                            Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                        }else if(Integer.parseInt(cod2)>25000){
                                                                            Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                        }else if(Integer.parseInt(change2)>1000){
                                                                            Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                        else {
                                                                            // Adds form four and leaves nOfPackages at 5, after
                                                                            // which the limit at the top of this handler refuses
                                                                            // any further add.
                                                                            populateLayout(nOfPackages);
                                                                        }
                                                                    }
                                                                    else{
                                                                        Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in third package", Toast.LENGTH_SHORT).show();
                                                                    }


                                                                } else {
                                                                    Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                                                }
                                                    }
                                                    }else{
                                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in second package", Toast.LENGTH_SHORT).show();
                                                    }
                                            } else {
                                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                            }
                                    }
                            }else{
                                Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                check2=true;
                            }
                        } else {
                            Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                            check2=true;
                        }
                }else if(packageCount==4){
                    area=areaView.getText().toString();
                    address=addressView.getText().toString();
                    cod=codView.getText().toString();
                    change=changeView.getText().toString();
                    mobile=mobileView.getText().toString();
                    if(cod.equalsIgnoreCase(""))
                        cod="0";
                    if(change.equalsIgnoreCase(""))
                        change="0";
                    area1=areaView1.getText().toString();
                    address1=addressView1.getText().toString();
                    cod1=codView1.getText().toString();
                    change1=changeView1.getText().toString();
                    mobile1=mobileView1.getText().toString();
                    if(cod1.equalsIgnoreCase(""))
                        cod1="0";
                    if(change1.equalsIgnoreCase(""))
                        change1="0";
                    area2=areaView2.getText().toString();
                    address2=addressView2.getText().toString();
                    cod2=codView2.getText().toString();
                    change2=changeView2.getText().toString();
                    mobile2=mobileView2.getText().toString();
                    if(cod2.equalsIgnoreCase(""))
                        cod2="0";
                    if(change2.equalsIgnoreCase(""))
                        change2="0";
                    area3=areaView3.getText().toString();
                    address3=addressView3.getText().toString();
                    cod3=codView3.getText().toString();
                    change3=changeView3.getText().toString();
                    mobile3=mobileView3.getText().toString();
                    if(cod3.equalsIgnoreCase(""))
                        cod3="0";
                    if(change3.equalsIgnoreCase(""))
                        change3="0";

                        if (!area.trim().equalsIgnoreCase("") &&
                                !address.trim().equalsIgnoreCase("")
                                && !mobile.equalsIgnoreCase("")) {
                            if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                    Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                    check3 = true;
                                }
                                else {
                                            if (!area1.trim().equalsIgnoreCase("") &&
                                                    !address1.trim().equalsIgnoreCase("")
                                                    && !mobile1.equalsIgnoreCase("")) {
                                                if(lat1 != 0.0 && lng1 != 0.0) {
                                                    if (mobile1.length() < 10) {
                                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                                if (!area2.trim().equalsIgnoreCase("") &&
                                                                        !address2.trim().equalsIgnoreCase("")
                                                                        && !mobile2.equalsIgnoreCase("")) {
                                                                    if(lat2 != 0.0 && lng2 != 0.0){
                                                                        if (mobile2.length() < 10) {
                                                                            Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                        else {
                                                                                    if (!area3.trim().equalsIgnoreCase("") &&
                                                                                            !address3.trim().equalsIgnoreCase("")
                                                                                            && !mobile3.equalsIgnoreCase("")) {
                                                                                        if(lat3 != 0.0 && lng3 != 0.0){
                                                                                            if (mobile3.length() < 10) {
                                                                                                Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                                                            }else if(Integer.parseInt(cod)>25000){
                                                                                                Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                                            } else if(Integer.parseInt(change)>1000){
                                                                                                Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                                            }else if(Integer.parseInt(cod1)>25000){
                                                                                                Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                                            }else if(Integer.parseInt(change1)>1000){
                                                                                                Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                                            }else if(Integer.parseInt(cod2)>25000){
                                                                                                Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                                            }else if(Integer.parseInt(change2)>1000){
                                                                                                Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                                            }else if(Integer.parseInt(cod3)>25000){
                                                                                                Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                                            }else if(Integer.parseInt(change3)>1000){
                                                                                                Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                                            }
                                                                                            else {
                                                                                                populateLayout(nOfPackages);
                                                                                            }
                                                                                        }
                                                                                        else{
                                                                                            Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in fourth package", Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    } else {
                                                                                        Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                            }
                                                                    }
                                                                    else{
                                                                        Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in third package", Toast.LENGTH_SHORT).show();
                                                                    }

                                                                } else {
                                                                    Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                                                }

                                                        }
                                                    }else{
                                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in second package", Toast.LENGTH_SHORT).show();
                                                    }
                                            } else {
                                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                            }
                                    }
                            }else{
                                Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                check3=true;
                            }
                        } else {
                            Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                            check3=true;
                        }


                }else{
                    // Reached when no form is counted, that is when nOfPackages is 1 or less,
                    // since values above 4 are caught at the top.
                    Toast.makeText(UpdateOrderActivity.this,"Please fill this form first.",Toast.LENGTH_SHORT).show();
                }
                  }
            }
        });
        //********** add button ends here **********//

        //********** save button starts here **********//
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save runs the same per-form checks as add but ends in takeConfirmation instead
                // of adding a form, and from two forms on it also caps the sum of all amounts. The
                // pin handler reaches this listener through performClick, so changes here also
                // apply to the pin path.
                int packageCount=nOfPackages -1;
                if(packageCount==1){

                    area=areaView.getText().toString();
                    address=addressView.getText().toString();
                    cod=codView.getText().toString();
                    change=changeView.getText().toString();
                    mobile=mobileView.getText().toString();
                    // Blank amounts default to "0" here as well, before any Integer.parseInt
                    // below.
                    if(change.equalsIgnoreCase(""))
                        change="0";
                    if(cod.equalsIgnoreCase(""))
                        cod="0";
                            if(!area.trim().equalsIgnoreCase("") &&
                                    !address.trim().equalsIgnoreCase("")
                            && !mobile.equalsIgnoreCase("")){
                                if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                    check = true;
                                    Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                }
                                else if(Integer.parseInt(cod)>25000){
                                    check = true;
                                    Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                } else if(Integer.parseInt(change)>1000){
                                    check = true;
                                    Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    // All checks passed for a single package; no total cap applies
                                    // with one form.
                                    takeConfirmation();
                                }
                            }else{
                                Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                            }
                            }else{

                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                check=true;
                            }


                }
                else if(packageCount==2){
                    area=areaView.getText().toString();
                    address=addressView.getText().toString();
                    cod=codView.getText().toString();
                    change=changeView.getText().toString();
                    mobile=mobileView.getText().toString();
                    area1=areaView1.getText().toString();
                    address1=addressView1.getText().toString();
                    cod1=codView1.getText().toString();
                    change1=changeView1.getText().toString();
                    mobile1=mobileView1.getText().toString();
                    if(change.equalsIgnoreCase(""))
                        change="0";
                    if(cod.equalsIgnoreCase(""))
                        cod="0";
                    if(change1.equalsIgnoreCase(""))
                        change1="0";
                    if(cod1.equalsIgnoreCase(""))
                        cod1="0";
                    // Sum of both packages' COD and change, computed before validation but
                    // compared last. Example: COD 1200 and 300 with change 50 and 0 gives 1550,
                    // well under the cap.
                    int totalAmount=Integer.parseInt(change)+Integer.parseInt(cod)+Integer.parseInt(cod1)+Integer.parseInt(change1);
                            if (!area.trim().equalsIgnoreCase("") &&
                                    !address.trim().equalsIgnoreCase("")
                                    && !mobile.equalsIgnoreCase("")) {
                                if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                    Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                    check1 = true;
                                }
                                else {
                                            if (!area1.trim().equalsIgnoreCase("") &&
                                                    !address1.trim().equalsIgnoreCase("")
                                                    && !mobile1.equalsIgnoreCase("")) {
                                                if(lat1 != 0.0 && lng1 != 0.0) {
                                                    if (mobile1.length() < 10) {
                                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                    }else if(Integer.parseInt(cod)>25000){
                                                        check = true;
                                                        Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                    } else if(Integer.parseInt(change)>1000){
                                                        check = true;
                                                        Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                    }else if(Integer.parseInt(cod1)>25000){
                                                        check = true;
                                                        Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                    }else if(Integer.parseInt(change1)>1000){
                                                        check = true;
                                                        Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                    }else if(totalAmount>100000){
                                                        check = true;
                                                        Toast.makeText(UpdateOrderActivity.this, "Total amount cannot exceed Rs.100000", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                        takeConfirmation();
                                                    }
                                                }
                                                else{
                                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in second package", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                            }
                                    }
                            }else{
                                Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                check1=true;
                            }
                        } else {
                            Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                            check1=true;
                        }


                }else if(packageCount==3){
                    area=areaView.getText().toString();
                    address=addressView.getText().toString();
                    cod=codView.getText().toString();
                    change=changeView.getText().toString();
                    mobile=mobileView.getText().toString();
                    area1=areaView1.getText().toString();
                    address1=addressView1.getText().toString();
                    cod1=codView1.getText().toString();
                    change1=changeView1.getText().toString();
                    mobile1=mobileView1.getText().toString();
                    area2=areaView2.getText().toString();
                    address2=addressView2.getText().toString();
                    cod2=codView2.getText().toString();
                    change2=changeView2.getText().toString();
                    mobile2=mobileView2.getText().toString();
                    if(change.equalsIgnoreCase(""))
                        change="0";
                    if(cod.equalsIgnoreCase(""))
                        cod="0";
                    if(change1.equalsIgnoreCase(""))
                        change1="0";
                    if(cod1.equalsIgnoreCase(""))
                        cod1="0";
                    if(change2.equalsIgnoreCase(""))
                        change2="0";
                    if(cod2.equalsIgnoreCase(""))
                        cod2="0";
                    // Same running total over three packages, compared after every per-field limit
                    // has passed.
                    int totalAmount=Integer.parseInt(change)+Integer.parseInt(cod)+Integer.parseInt(cod1)+Integer.parseInt(change1)
                            +Integer.parseInt(cod2)+Integer.parseInt(change2);
                            if (!area.trim().equalsIgnoreCase("") &&
                                    !address.trim().equalsIgnoreCase("")
                                    && !mobile.equalsIgnoreCase("")) {
                                if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                    Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                    check2 = true;
                                }
                                else {
                                            if (!area1.trim().equalsIgnoreCase("") &&
                                                    !address1.trim().equalsIgnoreCase("")
                                                    && !mobile1.equalsIgnoreCase("")) {
                                                if(lat1 != 0.0 && lng1 != 0.0) {
                                                    if (mobile1.length() < 10) {
                                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                                if (!area2.trim().equalsIgnoreCase("") &&
                                                                        !address2.trim().equalsIgnoreCase("")
                                                                        && !mobile2.equalsIgnoreCase("")) {
                                                                    if(lat2 != 0.0 && lng2 != 0.0){
                                                                        if (mobile2.length() < 10) {
                                                                            Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                                        }else if(Integer.parseInt(cod)>25000){
                                                                            check = true;
                                                                            Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                        } else if(Integer.parseInt(change)>1000){
                                                                            check = true;
                                                                            Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                        }else if(Integer.parseInt(cod1)>25000){
                                                                            check = true;
                                                                            Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                        }else if(Integer.parseInt(change1)>1000){
                                                                            check = true;
                                                                            Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                        }else if(Integer.parseInt(cod2)>25000){
                                                                            check = true;
                                                                            Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                        }else if(Integer.parseInt(change2)>1000){
                                                                            check = true;
                                                                            Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                        }else if(totalAmount>100000){
                                                                            check = true;
                                                                            Toast.makeText(UpdateOrderActivity.this, "Total amount cannot exceed Rs.100000", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                        else {
                                                                            takeConfirmation();
                                                                        }
                                                                    }else{
                                                                        Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in third package", Toast.LENGTH_SHORT).show();
                                                                    }

                                                                } else {
                                                                    Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                                                }

                                                    }

                                                }else{
                                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in second package", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                            }
                                    }
                            }else{
                                Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                check2=true;
                            }
                        } else {
                            Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                            check2=true;
                        }
                }
                else if(packageCount==4){
                    area=areaView.getText().toString();
                    address=addressView.getText().toString();
                    cod=codView.getText().toString();
                    change=changeView.getText().toString();
                    mobile=mobileView.getText().toString();
                    area1=areaView1.getText().toString();
                    address1=addressView1.getText().toString();
                    cod1=codView1.getText().toString();
                    change1=changeView1.getText().toString();
                    mobile1=mobileView1.getText().toString();
                    area2=areaView2.getText().toString();
                    address2=addressView2.getText().toString();
                    cod2=codView2.getText().toString();
                    change2=changeView2.getText().toString();
                    mobile2=mobileView2.getText().toString();
                    area3=areaView3.getText().toString();
                    address3=addressView3.getText().toString();
                    cod3=codView3.getText().toString();
                    change3=changeView3.getText().toString();
                    mobile3=mobileView3.getText().toString();
                    if(change.equalsIgnoreCase(""))
                        change="0";
                    if(cod.equalsIgnoreCase(""))
                        cod="0";
                    if(change1.equalsIgnoreCase(""))
                        change1="0";
                    if(cod1.equalsIgnoreCase(""))
                        cod1="0";
                    if(change2.equalsIgnoreCase(""))
                        change2="0";
                    if(cod2.equalsIgnoreCase(""))
                        cod2="0";
                    if(change3.equalsIgnoreCase(""))
                        change3="0";
                    if(cod3.equalsIgnoreCase(""))
                        cod3="0";
                    // Total over four packages. With each field at its own limit, 4 × (25000 +
                    // 1000) = 104000 exceeds 100000, so four packages can be refused here even
                    // when every single field passes.
                    int totalAmount=Integer.parseInt(change)+Integer.parseInt(cod)+Integer.parseInt(cod1)+Integer.parseInt(change1)
                            +Integer.parseInt(cod2)+Integer.parseInt(change2)+Integer.parseInt(cod3)+Integer.parseInt(change3);

                        if (!area.trim().equalsIgnoreCase("") &&
                                !address.trim().equalsIgnoreCase("")
                                && !mobile.equalsIgnoreCase("")) {
                            if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                    Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                    check3 = true;
                                }
                                else {
                                            if (!area1.trim().equalsIgnoreCase("") &&
                                                    !address1.trim().equalsIgnoreCase("")
                                                    && !mobile1.equalsIgnoreCase("")) {
                                                if(lat1 != 0.0 && lng1 != 0.0) {
                                                    if (mobile1.length() < 10) {
                                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                                if (!area2.trim().equalsIgnoreCase("") &&
                                                                        !address2.trim().equalsIgnoreCase("")
                                                                        && !mobile2.equalsIgnoreCase("")) {
                                                                    if(lat2 != 0.0 && lng2 != 0.0){
                                                                        if (mobile2.length() < 10) {
                                                                            Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                        else {
                                                                                    if (!area3.trim().equalsIgnoreCase("") &&
                                                                                            !address3.trim().equalsIgnoreCase("")
                                                                                            && !mobile3.equalsIgnoreCase("")) {
                                                                                        if(lat3 != 0.0 && lng3 != 0.0){
                                                                                            if (mobile3.length() < 10) {
                                                                                                Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                                                            }else if(Integer.parseInt(cod)>25000){
                                                                                                        check = true;
                                                                                                        Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                                                    } else if(Integer.parseInt(change)>1000){
                                                                                                        check = true;
                                                                                                        Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                                                    }else if(Integer.parseInt(cod1)>25000){
                                                                                                        check = true;
                                                                                                        Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                                                    }else if(Integer.parseInt(change1)>1000){
                                                                                                        check = true;
                                                                                                        Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                                                    }else if(Integer.parseInt(cod2)>25000){
                                                                                                        check = true;
                                                                                                        Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                                                    }else if(Integer.parseInt(change2)>1000){
                                                                                                        check = true;
                                                                                                        Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                                                    }else if(Integer.parseInt(cod3)>25000){
                                                                                                        check = true;
                                                                                                        Toast.makeText(UpdateOrderActivity.this, "COD amount cannot exceed Rs.25000", Toast.LENGTH_SHORT).show();
                                                                                                    }else if(Integer.parseInt(change3)>1000){
                                                                                                        check = true;
                                                                                                        Toast.makeText(UpdateOrderActivity.this, "Change amount cannot exceed Rs.1000", Toast.LENGTH_SHORT).show();
                                                                                                    }else if(totalAmount>100000){
                                                                                                        check = true;
                                                                                                        Toast.makeText(UpdateOrderActivity.this, "Total amount cannot exceed Rs.100000", Toast.LENGTH_SHORT).show();
                                                                                                    }
                                                                                                    else {
                                                                                                        takeConfirmation();
                                                                                                    }
                                                                                        }else{
                                                                                            Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in fourth package", Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    } else {
                                                                                        Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                        }
                                                                    }
                                                                    else{
                                                                        Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in third package", Toast.LENGTH_SHORT).show();
                                                                    }

                                                                } else {
                                                                    Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                                                }

                                                    }

                                                }else{
                                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in second package", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                            }
                                    }
                            }else{
                                Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                check3=true;
                            }
                        } else {
                            Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                            check3=true;
                        }
                }else{
                    Toast.makeText(UpdateOrderActivity.this,"Please fill this form first.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //********** save button ends here **********//
        pinSave.setOnClickListener(new View.OnClickListener() {
            // Pin path: checks that a pin was typed with at least four characters, then runs the
            // same presence, coordinate and phone checks as save but no amount limits. It then
            // shows a progress dialog and asks the server to verify the pin. The amount checks
            // happen later, when a verified pin makes this activity click save.
            @Override
            public void onClick(View v) {
                // Blank after trimming gives one message and fewer than four characters another.
                // Longer pins are allowed, and the untrimmed text is what gets hashed and sent.
                if(pin.getText().toString().trim().equalsIgnoreCase("")){
                    Toast.makeText(UpdateOrderActivity.this,"Please enter 4 digit pin",Toast.LENGTH_SHORT).show();
                }
                else if(pin.getText().toString().trim().length()<4){
                    Toast.makeText(UpdateOrderActivity.this,"Pin should be of 4 digits",Toast.LENGTH_SHORT).show();
                }

                else {
                    // Unlike save, blank amounts are not turned into "0" here, since this path
                    // parses no amount.
                    int packageCount=nOfPackages -1;
                    if(packageCount==1){
                        area=areaView.getText().toString();
                        address=addressView.getText().toString();
                        cod=codView.getText().toString();
                        change=changeView.getText().toString();
                        mobile=mobileView.getText().toString();

                        if(!area.trim().equalsIgnoreCase("") &&
                                !address.trim().equalsIgnoreCase("")
                                && !mobile.equalsIgnoreCase("")){
                            if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                    check = true;
                                    Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    try {
                                        if (isActivityRunning) {
                                            // The dialog is not cancelable, so back is the only
                                            // way out. The override dismisses it only while the
                                            // activity is alive and then clears pDialog, which the
                                            // verify callbacks guard with try blocks.
                                            pDialog = new ProgressDialog(UpdateOrderActivity.this) {
                                                @Override
                                                public void onBackPressed() {
                                                    if (isActivityRunning) {
                                                        pDialog.dismiss();
                                                    }
                                                    pDialog = null;
                                                }
                                            };
                                            pDialog.setMessage("Verifying pin...");
                                            pDialog.setCancelable(false);
                                            pDialog.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Called even when the dialog could not be shown; the server
                                    // reply decides what happens next.
                                    pinVerifyMethod(pin.getText().toString());
                                }
                            }
                            else{
                                Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                            }
                        }else{

                            Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                            check=true;
                        }

                    }

                    else if(packageCount==2){

                        area1=areaView1.getText().toString();
                        address1=addressView1.getText().toString();
                        cod1=codView1.getText().toString();
                        change1=changeView1.getText().toString();
                        mobile1=mobileView1.getText().toString();
                            if (!area.trim().equalsIgnoreCase("") &&
                                    !address.trim().equalsIgnoreCase("")
                                    && !mobile.equalsIgnoreCase("")) {

                                if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                        check1 = true;
                                }
                                else {
                                                if (!area1.trim().equalsIgnoreCase("") &&
                                                    !address1.trim().equalsIgnoreCase("")
                                                    && !mobile1.equalsIgnoreCase("")) {
                                                if(lat1 != 0.0 && lng1 != 0.0) {
                                                    if (mobile1.length() < 10) {
                                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                            try {
                                                                if (isActivityRunning) {
                                                                    pDialog = new ProgressDialog(UpdateOrderActivity.this) {
                                                                        @Override
                                                                        public void onBackPressed() {
                                                                            if (isActivityRunning) {
                                                                                pDialog.dismiss();
                                                                            }
                                                                            pDialog = null;
                                                                        }
                                                                    };
                                                                    pDialog.setMessage("Verifying pin...");
                                                                    pDialog.setCancelable(false);
                                                                    pDialog.show();
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            pinVerifyMethod(pin.getText().toString());
                                                    }
                                                }
                                                else{
                                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in second package", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                            }

                                }
                                }else{

                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                    check1=true;
                                }
                            } else {
                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                check1=true;
                            }


                    }
                    else if(packageCount==3){

                        area2=areaView2.getText().toString();
                        address2=addressView2.getText().toString();
                        cod2=codView2.getText().toString();
                        change2=changeView2.getText().toString();
                        mobile2=mobileView2.getText().toString();

                            if (!area.trim().equalsIgnoreCase("") &&
                                    !address.trim().equalsIgnoreCase("")
                                    && !mobile.equalsIgnoreCase("")) {
                                if(lat != 0.0 && lng != 0.0) {
                                    if (mobile.length() < 10) {
                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                        check2 = true;
                                    }
                                    else {
                                            if (!area1.trim().equalsIgnoreCase("") &&
                                                    !address1.trim().equalsIgnoreCase("")
                                                    && !mobile1.equalsIgnoreCase("")) {
                                                if(lat1 != 0.0 && lng1 != 0.0) {
                                                    if (mobile1.length() < 10) {
                                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                                if (!area2.trim().equalsIgnoreCase("") &&
                                                                        !address2.trim().equalsIgnoreCase("")
                                                                        && !mobile2.equalsIgnoreCase("")) {
                                                                    if(lat2 != 0.0 && lng2 != 0.0){
                                                                        if (mobile2.length() < 10) {
                                                                            Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                        else {
                                                                                try {
                                                                                    if (isActivityRunning) {
                                                                                        pDialog = new ProgressDialog(UpdateOrderActivity.this) {
                                                                                            @Override
                                                                                            public void onBackPressed() {
                                                                                                if (isActivityRunning) {
                                                                                                    pDialog.dismiss();
                                                                                                }
                                                                                                pDialog = null;
                                                                                            }
                                                                                        };
                                                                                        pDialog.setMessage("Verifying pin...");
                                                                                        pDialog.setCancelable(false);
                                                                                        pDialog.show();
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                pinVerifyMethod(pin.getText().toString());
                                                                        }
                                                                    }
                                                                    else{
                                                                        Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in third package", Toast.LENGTH_SHORT).show();
                                                                    }

                                                                } else {
                                                                    Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                                                }

                                                    }
                                                }else{
                                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in second package", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                            }

                                }
                                }else{
                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                    check2=true;
                                }
                            } else {
                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                check2=true;
                            }

                    }

                    else if(packageCount==4){

                        area3=areaView3.getText().toString();
                        address3=addressView3.getText().toString();

                        cod3=codView3.getText().toString();
                        change3=changeView3.getText().toString();
                        mobile3=mobileView3.getText().toString();


                            if (!area.trim().equalsIgnoreCase("") &&
                                    !address.trim().equalsIgnoreCase("")
                                    && !mobile.equalsIgnoreCase("")) {
                                if(lat != 0.0 && lng != 0.0) {
                                if (mobile.length() < 10) {
                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                        check3 = true;
                                } else {
                                            if (!area1.trim().equalsIgnoreCase("") &&
                                                    !address1.trim().equalsIgnoreCase("")
                                                    && !mobile1.equalsIgnoreCase("")) {
                                                if(lat1 != 0.0 && lng1 != 0.0) {
                                                    if (mobile1.length() < 10) {
                                                        Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                                if (!area2.trim().equalsIgnoreCase("") &&
                                                                        !address2.trim().equalsIgnoreCase("")
                                                                        && !mobile2.equalsIgnoreCase("")) {
                                                                    if(lat2 != 0.0 && lng2 != 0.0){
                                                                        if (mobile2.length() < 10) {
                                                                            Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                        else {
                                                                                    if (!area3.trim().equalsIgnoreCase("") &&
                                                                                            !address3.trim().equalsIgnoreCase("")
                                                                                            && !mobile3.equalsIgnoreCase("")) {
                                                                                        if(lat3 != 0.0 && lng3 != 0.0){
                                                                                            if (mobile3.length() < 10) {
                                                                                                Toast.makeText(UpdateOrderActivity.this, "Please enter a 10 digit number", Toast.LENGTH_SHORT).show();
                                                                                            } else {
                                                                                                        try {
                                                                                                            if (isActivityRunning) {
                                                                                                                pDialog = new ProgressDialog(UpdateOrderActivity.this) {
                                                                                                                    @Override
                                                                                                                    public void onBackPressed() {
                                                                                                                        if (isActivityRunning) {
                                                                                                                            pDialog.dismiss();
                                                                                                                        }
                                                                                                                        pDialog = null;
                                                                                                                    }
                                                                                                                };
                                                                                                                pDialog.setMessage("Verifying pin...");
                                                                                                                pDialog.setCancelable(false);
                                                                                                                pDialog.show();
                                                                                                            }
                                                                                                        } catch (Exception e) {
                                                                                                            e.printStackTrace();
                                                                                                        }
                                                                                                        pinVerifyMethod(pin.getText().toString());
                                                                                                    }

                                                                                        }else{
                                                                                            Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in fourth package", Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    } else {
                                                                                        Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                        }
                                                                    }
                                                                    else{
                                                                        Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in third package", Toast.LENGTH_SHORT).show();
                                                                    }

                                                                } else {
                                                                    Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                                                }

                                                    }

                                                }else{
                                                    Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in second package", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                            }

                                    }
                            }else{
                                Toast.makeText(UpdateOrderActivity.this, "Please reselect the area in first package", Toast.LENGTH_SHORT).show();
                                check3=true;
                            }
                        }else {
                                    Toast.makeText(UpdateOrderActivity.this, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                    check3=true;
                                }
                    }else{
                        Toast.makeText(UpdateOrderActivity.this,"Please fill this form first.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * Releases both receivers registered in onStart, including the location receiver that onResume
     * may have swapped in.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(internetReceiver);
        unregisterReceiver(locationReceiver);
    }

    /**
     * Asks the server to check the store pin for the current order. The pin is hashed with md5,
     * the store id is quoted, and the call goes to storePinVerificationMethod with the runner id,
     * store id, order id, stored secret key and hash. A Success status clicks save. Every other
     * outcome disconnects, closes the pin dialog and shows a toast. With no current order, it
     * shows takeBack instead.
     */
    private void pinVerifyMethod(String storePinEntered) {
        // The pin is hashed before anything is sent; see md5 for the hex form.
        String md5Pin=md5(storePinEntered);
        // The connection is reused across attempts: it is created once and reconnected when an
        // earlier result disconnected it.
        if (pinVerificationMethod == null) {
            pinVerificationMethod = new Meteor(this.getApplicationContext(), UrlOfApi.socketUrl);
            pinVerificationMethod.connect();
        }
        else if(!pinVerificationMethod.isConnected()){
            pinVerificationMethod.connect();
        }
        // The order checked is always the first entry of orderList; an empty list means there is
        // nothing to verify against.
        if(SwipeWhenReached.orderList.size()>0) {
            String storeId=SwipeWhenReached.orderList.get(0).getStoreId();
            // Wraps the id in single quotes unless it already contains one. For example, abc
            // becomes 'abc', while 'abc' is left as it is.
            if(storeId.contains("'")){}else{
                storeId="'"+storeId+"'";
            }
            // Argument order matters to the server method: runner id, quoted store id, order id,
            // secret key, then the hex hash. Missing preferences are sent as empty strings.
            pinVerificationMethod.call("storePinVerificationMethod",new Object[]{sharedPreferences.getString("deliveryBoy_id",""),
                    storeId,SwipeWhenReached.orderList.get(0).getOrderId(),sharedPreferences.getString("secret_key",""),md5Pin}, new ResultListener() {
                @Override
                public void onSuccess(String result) {
                    if (result != null){
                        try{
                            // The reply arrives as a quoted string with escaped quotes. Removing
                            // every backslash and then the first and last characters leaves the
                            // JSON object, so "{\"status\":\"Success\"}" loses its backslashes and
                            // outer quotes and becomes {"status":"Success"}.
                            result =result.replace("\\","");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        String json = result.substring(1, result.length()-1);
                        try {
                            JSONObject obj = new JSONObject(json);
                            // status is matched ignoring case. A reply without a status key throws
                            // JSONException and ends in onError.
                            if (obj.getString("status").equalsIgnoreCase("Success")){
                                pinVerificationMethod.disconnect();   //disconnecting pin verification meteor
                                try{
                                    pDialog.dismiss();
                                    pDialog=null;
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                save.performClick(); // the save button's checks on the fields as they are now, then the confirmation
                            }
                            else if(obj.getString("Message").equals("pin not verified")){
                                // Message must equal "pin not verified" exactly. Any other message
                                // goes to the generic branch, and a reply with no Message key goes
                                // to the JSONException path.
                                pinVerificationMethod.disconnect();   //disconnecting pin verification meteor
                                try{
                                    pDialog.dismiss();
                                    pDialog=null;
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                Toast.makeText(UpdateOrderActivity.this,"Incorrect Pin",Toast.LENGTH_SHORT).show();
                            }
                            else{
                                pinVerificationMethod.disconnect();
                                try{
                                    pDialog.dismiss();
                                    pDialog=null;
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                Toast.makeText(UpdateOrderActivity.this,"Something went wrong, please contact hub!",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed replies reuse onError, so they also disconnect, close the
                            // dialog and show the internet toast.
                            onError(null, null, null);
                        }
                    }
                    else{
                        // A null result is treated like a transport failure.
                        pinVerificationMethod.disconnect();
                        try{
                            pDialog.dismiss();
                            pDialog=null;
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        Toast.makeText(UpdateOrderActivity.this,"Something went wrong, please check you internet and try again!",Toast.LENGTH_SHORT).show();
                    }
                }
                // Shared failure path for call errors and unreadable replies. The try covers
                // pDialog already being null after a back press.
                @Override
                public void onError(String error, String reason, String details) {
                    pinVerificationMethod.disconnect();
                    try{
                        pDialog.dismiss();
                        pDialog=null;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Toast.makeText(UpdateOrderActivity.this,"Something went wrong, please check you internet and try again!",Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            takeBack();
        }
    }
    /**
     * Returns the MD5 digest of the string's bytes, in the platform's default charset, as
     * lowercase hex with two characters per byte, 32 characters in all.
     */
    public static String md5(String input) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so a byte of -1 gives ff
                // instead of ffffffff.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values: a byte of 10 gives a, which is written as 0a.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5 support the hash is an empty string, and that empty string is what gets
            // sent.
            md5 = "";
        }
        return md5;
    }
    //********** function to take back to main screen starts here **********//
    private void takeBack(){
        // Dead-end dialog for when there is no current order. It cannot be cancelled or dismissed
        // by touching outside, and OK goes to MainActivity and closes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Oops!! Some problem occured...");
        builder.setMessage("Please go back to main screen");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    // emptyListAlertDialog is this same dialog, kept in a field so the listener
                    // can reach it.
                    emptyListAlertDialog.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }
                Intent intent = new Intent(UpdateOrderActivity.this, MainActivity.class);
                // Skips navigation if the activity is already finishing, so no MainActivity is
                // started from a closing screen.
                if(!isFinishing()) {
                    startActivity(intent);
                    finish();
                }
            }
        });
        emptyListAlertDialog = builder.create();
        emptyListAlertDialog.setCancelable(false);
        emptyListAlertDialog.setCanceledOnTouchOutside(false);
        // Not shown after onDestroy, when showing on the dead window would fail.
        if(isActivityRunning) {
            emptyListAlertDialog.show();
        }
    }
    //********** function to take back to main screen ends here **********//
    //********** function to take confirmation starts here **********//
    private void takeConfirmation() {
        // Opens the final yes/no dialog built from the store_pin_popup layout. Yes shows a
        // progress dialog and calls updateOrder, and No closes the dialog. Touching outside does
        // not close it, and setAlpha(255) makes the save icon fully opaque again.
        save.setAlpha(255);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        view = getLayoutInflater().inflate(R.layout.store_pin_popup, null);
        builder.setView(view);
        Button yes = (Button) view.findViewById(R.id.submit);
        Button no = (Button) view.findViewById(R.id.cancel);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(isActivityRunning) {
                        // This progress dialog stays up until one of processTheOrder's reply
                        // handlers dismisses it. Back closes it and disconnects the update
                        // connection.
                        progressDialog = new ProgressDialog(UpdateOrderActivity.this) {
                            @Override
                            public void onBackPressed() {
                                try{
                                    if(isActivityRunning){
                                        progressDialog.dismiss();
                                    }
                                    progressDialog=null;
                                    // meteor may still be null if back is pressed before
                                    // processTheOrder creates it; the catch absorbs that case as
                                    // well.
                                    meteor.disconnect();
                                }catch(Exception exception){
                                    exception.printStackTrace();
                                }
                            }
                        };
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                    // Runs even if the progress dialog failed to show. The confirmation dialog
                    // itself stays open behind it.
                    updateOrder();

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        try{
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    //********** function to take confirmation ends here **********//

    //********** function to update order starts here **********//
    private void updateOrder() {
        // Copies every shown form into parallel arrays, one slot per package, then hands them to
        // buildValues. Values are taken straight from the views, so a blank COD or change stays
        // empty here rather than becoming "0".
        String [] areaValue=new String[nOfPackages-1];
        String[] addressValue=new String[nOfPackages-1];
        String[] mobileValue=new String[nOfPackages-1];
        double[] latValue=new double[nOfPackages-1];
        double[]  lngValue=new double[nOfPackages-1];
        String [] codValue=new String[nOfPackages-1];
        String [] changeValue=new String[nOfPackages-1];

        // Index i maps to the form suffix: 0 reads the unsuffixed views and coordinates, and 1 to
        // 3 read the views and coordinates ending in 1 to 3.
        for(int i=0;i<nOfPackages-1;i++) {
            if (i == 0) {
                areaValue[i] = areaView.getText().toString();
                addressValue[i] = addressView.getText().toString();
                codValue[i] = codView.getText().toString();
                changeValue[i] = changeView.getText().toString();
                latValue[i] = lat;
                lngValue[i] = lng;
                mobileValue[i] = mobileView.getText().toString();
            } else if (i == 1) {
                areaValue[i] = areaView1.getText().toString();
                addressValue[i] = addressView1.getText().toString();
                codValue[i] = codView1.getText().toString();
                changeValue[i] = changeView1.getText().toString();
                latValue[i] = lat1;
                lngValue[i] = lng1;
                mobileValue[i] = mobileView1.getText().toString();
            } else if (i == 2) {
                areaValue[i] = areaView2.getText().toString();
                addressValue[i] = addressView2.getText().toString();
                codValue[i] = codView2.getText().toString();
                changeValue[i] = changeView2.getText().toString();
                latValue[i] = lat2;
                lngValue[i] = lng2;
                mobileValue[i] = mobileView2.getText().toString();
            } else if (i == 3) {
                areaValue[i] = areaView3.getText().toString();
                addressValue[i] = addressView3.getText().toString();
                codValue[i] = codView3.getText().toString();
                changeValue[i] = changeView3.getText().toString();
                latValue[i] = lat3;
                lngValue[i] = lng3;
                mobileValue[i] = mobileView3.getText().toString();
            }
            // Fires on the last slot, after all slots are filled. Example: with two forms
            // nOfPackages is 3, the arrays have length 2, and buildValues runs at i = 1.
            if(i+1==nOfPackages-1){
                buildValues(areaValue,addressValue,codValue,changeValue,latValue,lngValue,mobileValue);
            }

        }
    }
    /**
     * Turns the package arrays into jsonArray, one entry per package, then starts processTheOrder
     * once the last entry is in. Fixed fields such as weight, order_type and the store charge
     * strings are sent exactly as written here.
     */
    private void buildValues(String [] areaValue,String[] addressValue,String [] codValue,String [] changeValue,double[] latValue,
                             double[] lngValue,String[] mobileValue){

        try{
            // Reset on each build, so a retry after a failed send starts from an empty array
            // instead of appending duplicates.
            jsonArray=new JSONArray();
            JSONObject jsonObject;
            JSONObject object=new JSONObject();

           JSONObject  allDestinations=new JSONObject();


            // i runs from 1 up to the form count and reads slot i-1, so with two forms it takes i
            // = 1 and 2.
            for(int i=1;i<nOfPackages;i++) {
                jsonObject = new JSONObject();
                    jsonObject.put("destination_address", addressValue[i-1]);
                    jsonObject.put("destination_location", areaValue[i-1]);
                    jsonObject.put("destination_ltd", latValue[i-1]);
                    jsonObject.put("destination_lng", lngValue[i-1]);
                    jsonObject.put("destination_phone", mobileValue[i-1]);
                    jsonObject.put("weight", "0");
                    // distance is set to the package's 1-based position i, so the second package
                    // sends 2.
                    jsonObject.put("distance", i);
                    jsonObject.put("order_type", "food");
                    jsonObject.put("store_billing_amount", codValue[i-1]);
                    // An empty COD text, which updateOrder leaves unconverted, marks the package
                    // as "No" for cash to collect. Any other text, including "0", marks it "Yes".
                    if (codValue[i-1].equalsIgnoreCase("")) {
                        jsonObject.put("cash_to_collect","No");
                    } else {
                        jsonObject.put("cash_to_collect","Yes");
                    }
                    jsonObject.put("store_change_amount", changeValue[i-1]);
                    jsonObject.put("store_delivery_charge", "9");
                    jsonObject.put("store_distance_charge", "0");
                    jsonObject.put("store_cod_charge", "0");
                    jsonObject.put("store_extra_charge", "0");
                    jsonObject.put("deliveryBoy_amount", "0");

                // Each package goes in as a JSON string rather than a nested object, so the array
                // serialises as a list of strings.
                jsonArray.put(""+jsonObject);
                // True only for the last package, so processTheOrder starts once, with the
                // complete array.
                if(i+1==nOfPackages){
                    processTheOrder();
                }

            }
            // object only carries an empty allDestinations and is written to the debug log with
            // two-space indentation.
            object.put("allDestinations",allDestinations
            );
            Log.d("devtag",object.toString(2));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //********** function to update order ends here **********//
    //********** function to process order starts here **********//
    private void processTheOrder() {
        // Sends the built jsonArray to updateRunnerOrderMethod for the current order and handles
        // the reply. The connection is started first, and the call runs on a Handler two seconds
        // later, giving the connect time to finish. If it is still not connected then, the dialog
        // closes with a retry toast. With no current order, it shows takeBack.
        if (meteor == null) {
            meteor = new Meteor(this.getApplicationContext(), UrlOfApi.socketUrl);
            meteor.connect();
        } else if (!meteor.isConnected()) {
            meteor.connect();
        }
        // The same first-entry rule as the pin check; the order id, store id and source all come
        // from this entry.
        if (SwipeWhenReached.orderList.size() > 0) {
            final Handler updateMissCallOrderHandler = new Handler();

            // The runnable runs on the thread that created this Handler, the main thread of the
            // Yes click, so its toasts and dialogs are on the UI thread.
            updateMissCallOrderHandler.postDelayed(new Runnable() {
                public void run() {
                    /***********if meteor is connected then send the updated order*************/
                    if (meteor.isConnected()) {
                        // Arguments in order: runner id, order id, unquoted store id, package
                        // array as text, order source, stored secret key, then the position read
                        // in onCreate.
                        meteor.call("updateRunnerOrderMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), SwipeWhenReached.orderList.get(0).getOrderId()
                                , SwipeWhenReached.orderList.get(0).getStoreId(), jsonArray.toString()
                                , SwipeWhenReached.orderList.get(0).getOrderSource(), sharedPreferences.getString("secret_key", ""), latitude, longitude}, new ResultListener() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    // Drops anything still queued on this handler before the reply
                                    // is handled.
                                    updateMissCallOrderHandler.removeCallbacksAndMessages(null);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                Log.d("devtag", "Success edit delivery is " + result);
                                Log.d("devtag2", result);
                                // Both start empty, so an unreadable reply or one with no status
                                // falls through to the final generic toast. A missing Message
                                // leaves status set and message empty.
                                String status = "";
                                String message = "";
                                try {

                                    // Same unwrapping as the pin reply: drop the backslashes, then
                                    // the outer quote characters.
                                    if (result.contains("\\")) {
                                        result = result.replace("\\", "");
                                    }
                                    String json = result.substring(1, result.length() - 1);
                                    JSONObject obj = new JSONObject(json);
                                    status = obj.getString("status");
                                    try {
                                        obj.getString("order_status");
                                    } catch (Exception e) {

                                    }
                                    message = obj.getString("Message");
                                } catch (JSONException e1) {

                                    e1.printStackTrace();
                                }
                                // Success closes the update connection and moves to SwipeToPick,
                                // finishing this screen.
                                if (status.equalsIgnoreCase("success")) {
                                    meteor.disconnect();
                                    try {
                                        // The status watcher is detached and closed before
                                        // leaving, so its Available alert cannot fire during the
                                        // move.
                                        runnerCurrentStatusMeteor.removeCallback(UpdateOrderActivity.this);
                                        runnerCurrentStatusMeteor.disconnect();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    Intent intent = new Intent(UpdateOrderActivity.this, SwipeToPick.class);
                                    startActivity(intent);
                                    finish();
                                } else if (status.equalsIgnoreCase("fail")) {
                                    // For a fail status, the message is compared ignoring case
                                    // against known texts. Each case closes the dialog and gives
                                    // its own feedback, and any other message is shown as it came.
                                    meteor.disconnect();
                                    if (message.equalsIgnoreCase("Insufficient Delivery Balance.")) {
                                        try {
                                            if (progressDialog != null) {
                                                if (progressDialog.isShowing()) {
                                                    if (isActivityRunning) {
                                                        progressDialog.dismiss();
                                                    }
                                                    progressDialog = null;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(UpdateOrderActivity.this, "Delivery balance low. Please recharge.", Toast.LENGTH_SHORT).show();
                                    } else if (message.equalsIgnoreCase("Order has been processed")) {
                                        // An order that was already processed gets a
                                        // non-cancelable alert whose Ok stops the status watcher
                                        // and opens MainActivity.
                                        meteor.disconnect();
                                        try {
                                            if (progressDialog != null) {
                                                if (progressDialog.isShowing()) {
                                                    if (isActivityRunning) {
                                                        progressDialog.dismiss();
                                                    }
                                                    progressDialog = null;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The alert is built only while the activity is alive.
                                        if (isActivityRunning) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateOrderActivity.this);
                                            builder.setMessage("OOPS!!! This order has been processed.")
                                                    .setCancelable(false)
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, final int id) {
                                                            Intent intent = new Intent(UpdateOrderActivity.this, MainActivity.class);
                                                            try {
                                                                runnerCurrentStatusMeteor.removeCallback(UpdateOrderActivity.this);
                                                                runnerCurrentStatusMeteor.disconnect();
                                                            } catch (Exception e1) {
                                                                e1.printStackTrace();
                                                            }
                                                            startActivity(intent);
                                                        }
                                                    });
                                            final AlertDialog alert = builder.create();
                                            alert.show();

                                        }
                                    } else if (message.equalsIgnoreCase("Above dtc limit")) {
                                        // A distance refusal closes the dialog and shows a toast,
                                        // leaving the forms in place for editing.
                                        meteor.disconnect();
                                        try {
                                            if (progressDialog != null) {
                                                if (progressDialog.isShowing()) {
                                                    if (isActivityRunning) {
                                                        progressDialog.dismiss();
                                                    }
                                                    progressDialog = null;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(UpdateOrderActivity.this, "You have exceeded the maximum distance range for orders!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Unknown fail messages are shown to the user as they came
                                        // from the server.
                                        meteor.disconnect();
                                        try {
                                            if (progressDialog != null) {
                                                if (progressDialog.isShowing()) {
                                                    if (isActivityRunning) {
                                                        progressDialog.dismiss();
                                                    }
                                                    progressDialog = null;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(UpdateOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }

                                } else if (status.equalsIgnoreCase("Processed")) {
                                    // A Processed status navigates like success: the dialog
                                    // closes, SwipeToPick opens and this screen finishes, while
                                    // the status watcher is left to onDestroy.
                                    meteor.disconnect();
                                    try {
                                        if (progressDialog != null) {
                                            if (progressDialog.isShowing()) {
                                                if (isActivityRunning) {
                                                    progressDialog.dismiss();
                                                }
                                                progressDialog = null;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(UpdateOrderActivity.this, SwipeToPick.class);

                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Any other status, including the empty default left by a
                                    // parse failure.
                                    meteor.disconnect();
                                    try {
                                        if (progressDialog != null) {
                                            if (progressDialog.isShowing()) {
                                                if (isActivityRunning) {
                                                    progressDialog.dismiss();
                                                }
                                                progressDialog = null;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(UpdateOrderActivity.this, "Something went wrong, please check all the fields and try again!", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onError(String error, String reason, String details) {
                                // Call-level error: clears the handler, disconnects, closes the
                                // dialog and invites a retry, with the forms kept as entered.
                                try {
                                    updateMissCallOrderHandler.removeCallbacksAndMessages(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                meteor.disconnect();
                                try {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            if (isActivityRunning) {
                                                progressDialog.dismiss();
                                            }
                                            progressDialog = null;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(UpdateOrderActivity.this, "Server error, please try again", Toast.LENGTH_SHORT).show();
                            }

                        });
                    } else {
                        // Still not connected after the two-second wait, so no call is made;
                        // meteor is left as it is and reconnects on the next try.
                        try {
                            updateMissCallOrderHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    if (isActivityRunning) {
                                        progressDialog.dismiss();
                                    }
                                    progressDialog = null;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(UpdateOrderActivity.this, "Unable to connect to the server, please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 2000);
        }
        else{
            // No current order to update, so the dead-end dialog is shown.
            takeBack();
        }

    }
//********** function to process order ends here **********//
    //********** function to populate the layout starts here **********//
    private void populateLayout(int np){
        // Inflates form number np (1 to 4), each from its own layout, into linearLayout, and binds
        // its views to the matching numbered fields. It wires the form's area picker and, from the
        // second form on, its remove icon, then raises nOfPackages. Any other np adds nothing.
        LayoutInflater inflater=LayoutInflater.from(this);
        if(np==1){
            inflatedLayout=inflater.inflate(R.layout.delivery_form__layout,linearLayout,false);
            linearLayout.addView(inflatedLayout);
            headingText=(TextView)inflatedLayout.findViewById(R.id.headingText);
            headingText.setText("Package details");
            remove=(ImageView)inflatedLayout.findViewById(R.id.remove);
            mobileView=(EditText)inflatedLayout.findViewById(R.id.mobile_no);
            changeView=(EditText)inflatedLayout.findViewById(R.id.change);
            codView=(EditText)inflatedLayout.findViewById(R.id.cod);
            addressView=(EditText)inflatedLayout.findViewById(R.id.address);
            areaView=(TextView)inflatedLayout.findViewById(R.id.area);
            areaView.setFocusable(true);

            inflatedLayout.setTag("FIRST_LAYOUT");
            // Opens full-screen place autocomplete. The pick comes back through onActivityResult,
            // which fills this area view and the matching lat and lng.
            areaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaView.setBackgroundColor(Color.parseColor("#f1f1f1"));
                    try{
                        // Only the first form biases suggestions toward this fixed bounding box;
                        // the other forms search without bounds.
                        Intent intent =new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setBoundsBias(new LatLngBounds
                                (new LatLng(28.324789,76.782479), new LatLng(28.987262,77.698960))).build(UpdateOrderActivity.this);
                        // Request code 0 tells onActivityResult to write the first package's area,
                        // lat and lng, and forms two to four use 1, 2 and 3. If Play services is
                        // missing or needs repair, nothing opens and no message is shown.
                        startActivityForResult(intent,0);}
                    catch (GooglePlayServicesRepairableException e) {
                        // Google Play Services is either not installed or not up to date.

                    } catch (GooglePlayServicesNotAvailableException e) {
                        // Google Play Services is not available.

                    }
                    // Both colour changes run in the same click, since startActivityForResult
                    // returns at once.
                    areaView .setBackgroundColor(Color.parseColor("#f4f2f2"));
                }
            });
            // After the first form is added, nOfPackages is 2.
            nOfPackages++;
        } else if(np==2){
            inflatedLayout1=inflater.inflate(R.layout.delivery_form_layout1,linearLayout,false);
            linearLayout.addView(inflatedLayout1);
            headingText2=(TextView)inflatedLayout1.findViewById(R.id.headingText);
            headingText2.setText("Package 2 details");
            remove1=(ImageView)inflatedLayout1.findViewById(R.id.remove);
            mobileView1=(EditText)inflatedLayout1.findViewById(R.id.mobile_no);
            changeView1=(EditText)inflatedLayout1.findViewById(R.id.change);
            codView1=(EditText)inflatedLayout1.findViewById(R.id.cod);
            addressView1=(EditText)inflatedLayout1.findViewById(R.id.address);
            areaView1=(TextView)inflatedLayout1.findViewById(R.id.area);
            areaView1.setFocusable(true);

            inflatedLayout1.setTag("SECOND_LAYOUT");
            // np is captured as 2, so this icon always asks to remove the second form, and
            // removingPackage decides whether that is allowed. The icon is dimmed to 150 until
            // that method restores it.
            remove1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove1.setAlpha(150);
                    removingPackage(np);
                }
            });
            areaView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaView1.setBackgroundColor(Color.parseColor("#f1f1f1"));
                    try {
                        Intent intent = new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(com.google.android.gms.location.places.ui.PlaceAutocomplete.MODE_FULLSCREEN).build(UpdateOrderActivity.this);
                        startActivityForResult(intent,1);}catch (GooglePlayServicesRepairableException e) {
                        // gms is either not installed or needs updating.

                    } catch (GooglePlayServicesNotAvailableException e) {
                        // gms is not available on this device.

                    }
                    areaView1.setBackgroundColor(Color.parseColor("#f4f2f2"));
                }
            });
            nOfPackages++;
        } else if(np==3){
            inflatedLayout2=inflater.inflate(R.layout.delivery_form_layout2,linearLayout,false);
            linearLayout.addView(inflatedLayout2);
            headingText2=(TextView)inflatedLayout2.findViewById(R.id.headingText);
            headingText2.setText("Package 3 details");
            remove2=(ImageView)inflatedLayout2.findViewById(R.id.remove);
            mobileView2=(EditText)inflatedLayout2.findViewById(R.id.mobile_no);
            changeView2=(EditText)inflatedLayout2.findViewById(R.id.change);
            codView2=(EditText)inflatedLayout2.findViewById(R.id.cod);
            addressView2=(EditText)inflatedLayout2.findViewById(R.id.address);
            areaView2=(TextView)inflatedLayout2.findViewById(R.id.area);
            areaView2.setFocusable(true);

            inflatedLayout.setTag("THIRD_LAYOUT");
            remove2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove2.setAlpha(150);
                    removingPackage(np);
                }
            });
            areaView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaView2.setBackgroundColor(Color.parseColor("#f1f1f1"));

                    try {
                        Intent intent = new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(com.google.android.gms.location.places.ui.PlaceAutocomplete.MODE_FULLSCREEN).build(UpdateOrderActivity.this);
                        startActivityForResult(intent,2);}catch (GooglePlayServicesRepairableException e) {
                        // an issue is detected and Google Play services will be able
                        // to resolve it.

                    } catch (GooglePlayServicesNotAvailableException e) {
                        // gms is not available on this device.

                    }

                    areaView2.setBackgroundColor(Color.parseColor("#f4f2f2"));

                }
            });
            nOfPackages++;

        } else if(np==4){

            inflatedLayout3=inflater.inflate(R.layout.delivery_form_layout3,linearLayout,false);
            linearLayout.addView(inflatedLayout3);
            headingText3=(TextView)inflatedLayout3.findViewById(R.id.headingText);
            headingText3.setText("Package 4 details");
            remove3=(ImageView)inflatedLayout3.findViewById(R.id.remove);
            mobileView3=(EditText)inflatedLayout3.findViewById(R.id.mobile_no);
            changeView3=(EditText)inflatedLayout3.findViewById(R.id.change);
            codView3=(EditText)inflatedLayout3.findViewById(R.id.cod);
            addressView3=(EditText)inflatedLayout3.findViewById(R.id.address);
            areaView3=(TextView)inflatedLayout3.findViewById(R.id.area);
            areaView3.setFocusable(true);

            inflatedLayout.setTag("FOURTH_LAYOUT");
            remove3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove3.setAlpha(150);
                    removingPackage(np);
                }
            });
            areaView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaView3.setBackgroundColor(Color.parseColor("#f1f1f1"));
                    try {
                        Intent intent = new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(com.google.android.gms.location.places.ui.PlaceAutocomplete.MODE_FULLSCREEN).build(UpdateOrderActivity.this);
                    startActivityForResult(intent,3);}catch (GooglePlayServicesRepairableException e) {
                        // an issue is detected and Google Play services will be able
                        // to resolve it.

                    } catch (GooglePlayServicesNotAvailableException e) {
                        // gms is not available on this device.

                    }
                    areaView3.setBackgroundColor(Color.parseColor("#f4f2f2"));
                }
            });
            nOfPackages++;

        }
    }
    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
//********** function to populate the layout ends here **********//

    //********** function to remove the package starts here **********//
    private void removingPackage(int np) {
        // Only the bottom form may be removed. Form 4 is the bottom one whenever it is shown; form
        // 3 can be removed unless form 4 exists (nOfPackages 5); form 2 only when exactly two
        // forms exist (nOfPackages 3). Each removal drops the view and lowers nOfPackages, and the
        // dimmed icon is restored either way. Example: with three forms, removing form 2 is
        // refused with a toast.
        if(np==4){
            remove3.setAlpha(255);
                linearLayout.removeView(inflatedLayout3);
                nOfPackages--;

        }else if(np==3){
                if(nOfPackages > 4){
                    remove2.setAlpha(255);
                    Toast.makeText(this,"Please remove below packages first",Toast.LENGTH_SHORT).show();
                }else {
                    remove2.setAlpha(255);
                    linearLayout.removeView(inflatedLayout2);
                    nOfPackages--;
                }

        }else if(np==2){
                if(nOfPackages  == 3){
                    remove1.setAlpha(255);
                        linearLayout.removeView(inflatedLayout1);
                        nOfPackages--;



                }else{
                    remove1.setAlpha(255);

                    Toast.makeText(this,"Please remove below packages first",Toast.LENGTH_SHORT).show();
                }
        }

    }
//********** function to remove the package ends here **********//

    @Override
    public void onPlaceSelected(Place place) {
        // Place listener callback: shows the formatted place details and renders the place's
        // attribution HTML, or clears the attribution text when there is none.
        mPlaceDetailsText.setText(formatPlaceDetails(getResources(), place.getName(),
                place.getId(), place.getAddress(), place.getPhoneNumber(),
                place.getWebsiteUri()));

        CharSequence attributions = place.getAttributions();
        if (!TextUtils.isEmpty(attributions)) {
            mPlaceAttribution.setText(Html.fromHtml(attributions.toString()));
        } else {
            mPlaceAttribution.setText("");
        }
    }
    /**
     * Reports a failed place pick with the status message in a short toast.
     */
    @Override
    public void onError(com.google.android.gms.common.api.Status status) {
        Toast.makeText(this, "Place selection failed: " + status.getStatusMessage(),
                Toast.LENGTH_SHORT).show();
    }
    /**
     * Routes autocomplete results by request code 0 to 3 to the matching form: its area view gets
     * the place's address and its lat and lng get the place's coordinates. A cancelled pick leaves
     * the earlier text and coordinates untouched.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 0){
            if(resultCode == RESULT_OK){
                Place place = PlaceAutocomplete.getPlace(this, data);
                areaView.setText(place.getAddress());
                LatLng latlng=place.getLatLng();

                lat=latlng.latitude;
                lng=latlng.longitude;

            }else if(resultCode == PlaceAutocomplete.RESULT_ERROR){
                PlaceAutocomplete.getStatus(this, data);
            }
        }
        else  if(requestCode == 1){
            if(resultCode == RESULT_OK){
                Place place = PlaceAutocomplete.getPlace(this, data);
                areaView1.setText(place.getAddress());
                LatLng latlng=place.getLatLng();

                lat1=latlng.latitude;
                lng1=latlng.longitude;

            }else if(resultCode == PlaceAutocomplete.RESULT_ERROR){
                PlaceAutocomplete.getStatus(this, data);
            }
        }
        else  if(requestCode == 2){
            if(resultCode == RESULT_OK){
                Place place = PlaceAutocomplete.getPlace(this, data);
                areaView2.setText(place.getAddress());
                LatLng latlng=place.getLatLng();

                lat2=latlng.latitude;
                lng2=latlng.longitude;

            }else if(resultCode == PlaceAutocomplete.RESULT_ERROR){
                PlaceAutocomplete.getStatus(this, data);
            }
        }

        else  if(requestCode == 3){
            if(resultCode == RESULT_OK){
                Place place = PlaceAutocomplete.getPlace(this, data);
                areaView3.setText(place.getAddress());
                LatLng latlng=place.getLatLng();

                lat3=latlng.latitude;
                lng3=latlng.longitude;

            }else if(resultCode == PlaceAutocomplete.RESULT_ERROR){
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    }
    /**
     * Runs when the status connection opens. Subscribing with the runner id and secret key is what
     * feeds onDataAdded and onDataChanged.
     */
    @Override
    public void onConnect(boolean signedInAutomatically) {
        runnerCurrentStatusMeteor.subscribe("runner_data", new Object[]{sharedPreferences.getString("deliveryBoy_id",""),
                sharedPreferences.getString("secret_key","")});
    }

    @Override
    public void onDisconnect() {

    }

    /**
     * Watches the runner's document in deliveryBoyUsers. When current_status is Available in any
     * letter case, the watcher is detached and disconnected first, so no further updates arrive,
     * and the alert is shown unless the activity is finishing. Other collections and statuses are
     * ignored.
     */
    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        if (collectionName.equalsIgnoreCase("deliveryBoyUsers")){
            JSONObject obj = null;
            try {
                obj = new JSONObject(newValuesJson);
                // A document without current_status throws JSONException, which is printed and
                // otherwise ignored.
                if (obj.getString("current_status").equalsIgnoreCase("Available")){
                    try {
                        runnerCurrentStatusMeteor.removeCallback(UpdateOrderActivity.this);
                        runnerCurrentStatusMeteor.disconnect();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (!this.isFinishing()) {
                        showCancelledAlert();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same check on changed documents. updatedValuesJson carries the changed fields, so an update
     * that does not touch current_status throws JSONException and is ignored.
     */
    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        if (collectionName.equalsIgnoreCase("deliveryBoyUsers")){
            JSONObject obj = null;
            try {
                obj = new JSONObject(updatedValuesJson);
                if (obj.getString("current_status").equalsIgnoreCase("Available")){
                    try {
                        runnerCurrentStatusMeteor.removeCallback(UpdateOrderActivity.this);
                        runnerCurrentStatusMeteor.disconnect();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (!this.isFinishing()) {
                        showCancelledAlert();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {

    }

    @Override
    public void onException(Exception e) {

    }

    //********** Showing alert when order gets cancelled or miss call starts here **********//
    private void showCancelledAlert(){
        // Plays the three_beep raw sound and shows a non-cancelable alert. Ok stops the sound,
        // stores dbStatusOnServer as Available, closes the status watcher again, returns to
        // MainActivity and finishes this screen. Any exception before show, including one from a
        // ringtone that could not be loaded, leaves no alert on screen.
        try {
            // An android.resource URI that names the raw resource by its id inside this app's
            // package.
            Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.three_beep);
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            ringtone.play();
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("OOPS!!! This order has been already processed")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            try {
                                ringtone.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
                            sharedEditor.putString("dbStatusOnServer", "Available");
                            // commit writes synchronously, so the value is stored before
                            // MainActivity starts.
                            sharedEditor.commit();
                            Intent intent = new Intent(UpdateOrderActivity.this, MainActivity.class);
                            try {
                                runnerCurrentStatusMeteor.removeCallback(UpdateOrderActivity.this);
                                runnerCurrentStatusMeteor.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                            finish();

                        }
                    });
            final AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //********** Showing alert when order gets cancelled or miss call ends here **********//

    @Override
    protected void onDestroy() {
        // isActivityRunning goes false here, so later callbacks skip their dialog work; then the
        // status watcher is detached and disconnected.
        super.onDestroy();
        isActivityRunning=false;
        try {
            runnerCurrentStatusMeteor.removeCallback(UpdateOrderActivity.this);
            runnerCurrentStatusMeteor.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
