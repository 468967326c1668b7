package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.newrelic.agent.android.NewRelic;
import com.nordavex.data.ConCashR;
import com.nordavex.data.UrlOfApi;
import com.nordavex.utils.InternetBroadcastReceiverUtil;
import com.nordavex.utils.LocationBroadcastReceiverUtil;
import com.nordavex.utils.SendInternetSpeedUtil;
import com.sendbird.android.SendBird;

import im.delight.android.ddp.MeteorCallback;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.json.JSONObject;
import android.os.Handler;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nordavex.datausage.TrafficSnapshot;
import im.delight.android.ddp.ResultListener;
import org.json.JSONException;
import android.os.BatteryManager;
import java.util.Date;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.nordavex.fragments.EarningSlip;
import com.nordavex.fragments.Leaderboard;
import com.nordavex.fragments.OrderAndShiftHistoryFragment;
import com.crashlytics.android.Crashlytics;
import java.text.ParseException;
import android.content.ActivityNotFoundException;
import android.net.TrafficStats;
import android.net.Uri;
import com.nordavex.model.OrderData;
import android.os.Build;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import android.os.CountDownTimer;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.FragmentDrawerListener, MeteorCallback {

    /**
     * Request codes for SendBirdChatActivity. onActivityResult treats both alike: a RESULT_OK that
     * carries data reopens chat on the returned channelUrl under code 100, so code 101 only marks
     * the first opening, from the chat icon or from the drawer's chat item.
     */
    private static final int REQUEST_SENDBIRD_CHAT_ACTIVITY = 100;
    private static final int REQUEST_SENDBIRD_CHANNEL_LIST_ACTIVITY = 101;
    /**
     * Tags given to fragments in displayView and used with findFragmentByTag. Much of this class
     * looks fragments up with the literal strings "available" and "history" instead of these
     * constants, so each constant must keep exactly the same text for those lookups to keep
     * finding the fragment.
     */
    public static final String TAG_AVAILABLE = "available";
    public static final String TAG_HISTORY = "history";
    public static final String TAG_EARNING = "earning";
    /**
     * Application id passed to SendBird.init and makeSendBirdArgs by the chat icon and by
     * startChat; the drawer's chat item in displayView passes a literal of its own, so the two
     * values have to be kept in step by hand.
     */
    final String appId = "YOUR_SENDBIRD_APP_ID";
    /**
     * Static guard for the display_earnings subscription, set by onConnect just before it
     * subscribes. lockShift, the Online handler in onDataAdded and both vehicleCharges handlers
     * clear courierDB but leave this flag set, so onConnect does not subscribe display_earnings
     * again until onDestroy resets the flag to false.
     */
    private static boolean isCourierPublisherSubscribed = false;

    public MainActivity() {
    }

    private Toolbar mToolbar;

    private NavigationDrawerFragment drawerFragment;
    /**
     * Process-wide shift flag read by the renew button, displayView, onConnect, onResume and the
     * server status handlers. Being static it outlives this activity, and onCreate only overwrites
     * it for certain stored or splash statuses, so in other cases the value from an earlier
     * instance in the same process carries over.
     */
    public static boolean isShiftActive = false;

    /**
     * Set in onCreate and again in onStart, and handed out by instance().
     */
    static MainActivity mainActivity;


    /**
     * Created each time fetchOrderDetail runs while the activity is alive, then dismissed and set
     * to null by that call's success, error and not-connected paths.
     */
    ProgressDialog fetchingOrderDialog;
    AlertDialog alertDialog;

    /**
     * Default preferences and one editor opened in onCreate; most writes in this class go through
     * this editor followed by commit. The vehicleCharges handlers replace the editor with a new
     * one before writing courier_partners, and all later writes use that replacement.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    /**
     * One progress dialog shared by unlockShift, lockShift, showProgressDialog,
     * runnerStatusSubscription and onBackPressed. Every path that closes it also sets it to null,
     * and unlockShift and showProgressDialog only build a new one when it is null, so a dialog
     * still held in the field is reused with its old message.
     */
    ProgressDialog progressDialog;
    /**
     * Built anew for every acknowledgement attempt; each result path, the not-connected path and
     * the no-location fallback dismiss it and set it back to null.
     */
    ProgressDialog sendingAcknowledgeDialog;
    /**
     * Read from is_cash_return of an orderDelivery document, where "1" means true; true sends the
     * order to CashReturn and skips the normal order screens. When the key is absent, getString
     * throws first and the value from the previous order stays.
     */
    boolean cash_return;

    /**
     * Chat arguments built by makeSendBirdArgs; overwritten each time the chat icon or the
     * drawer's chat item opens SendBirdChatActivity.
     */
    Bundle args;

    RelativeLayout mainRel;

    /**
     * Static accessor for the stored mainActivity; it returns null until some MainActivity has run
     * onCreate or onStart in this process.
     */
    public static MainActivity instance() {
        return mainActivity;
    }

    /**
     * One connection per job, replaced rather than reused whenever a fresh subscription is needed:
     * runner_data carries the runner_data subscription, general_options runner_options, mMeteor
     * runner_orders and meteorCourierDB display_earnings, while meteor_shift_toggle, singlemeteor,
     * acknowlegeMeteor and fetchOrderDetailMeteor only make method calls and are disconnected
     * after each answer.
     */
    Meteor singlemeteor, fetchOrderDetailMeteor, acknowlegeMeteor, general_options, mMeteor, runner_data, meteor_shift_toggle, nordavexShiftMeteor, runner_sift_meteor, meteorCourierDB;

    TextView drawer_email, version;

    TextView deliveryBoyName;

    /**
     * Ids returned by subscribe. Null means no live subscription: onConnect subscribes only when
     * an id is null, and the rebuild helpers clear the id before replacing a connection so the
     * next onConnect subscribes again.
     */
    String runnerOrderSId, runnerShiftSId, runnerDataSId;

    /**
     * deliveryBoy_id and secret_key are read from preferences once in onCreate and used as
     * subscription and acknowledgement arguments, while lockShift, unlockShift, the data-usage
     * report and the fetch retries read the same keys from preferences again. generalOptionsSId,
     * nordavexShiftSId and courierDB are subscription ids like those above.
     */
    String deliveryBoy_id, generalOptionsSId, nordavexShiftSId, courierDB;

    String provider;

    TextView deliveryBoyId;

    AlertDialog alert;
    ProgressDialog progDialog;

    /**
     * True from onStart or onResume until onPause or onStop. showProgressDialog only shows a
     * dialog while it is true, and the manageShift handler in onDataChanged only prompts while it
     * is true.
     */
    private boolean isInFront;

    /**
     * US-locale HH:mm parser used by parseDate. A time without a date parses to that time on 1
     * January 1970 in the default zone, so comparing two parsed values compares only the time of
     * day.
     */
    SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Body of the runnerLoggedInShiftDuration call. It is a field rebuilt at every
     * fetchingCurrentShiftTiming call and read only when the delayed runnable fires, so a later
     * call replaces the payload of an earlier one that is still pending.
     */
    JSONObject timeJson;
    /**
     * Body of fetchOrderDetailsMethod holding order_id, secret_key and db_id; like timeJson it is
     * rebuilt per call and read later by the delayed runnable.
     */
    JSONObject fetchOrderJson;

    /**
     * Location-settings prompt built by onResume; a later onResume dismisses it once the required
     * provider is on again. Each failing onResume builds a new dialog and overwrites this field.
     */
    AlertDialog locationDialog;

    /**
     * Toolbar icons. displayView shows networkSpeedCheck and renew only on the deliveries view and
     * hides them elsewhere, and chat also stays hidden for courier partners.
     */
    ImageView networkSpeedCheck, chat;

    ImageView renew;

    /**
     * Number of resends after dbDataUsageMethod answered Fail. Each Fail triggers another send
     * while the count is below 3, so one report is tried at most four times in a row; any answer
     * with another status resets the count to 0.
     */
    private int dataUsageRetryCount;

    Snackbar snackbar;
    /**
     * Read from is_return of an orderDelivery document; true sends the order to ReturnOrder. The
     * key is optional, and when it is absent the previous order's value stays.
     */
    boolean is_return_order;
    /**
     * Latest version code announced by the app_version_code option; an installed versionCode below
     * it opens the non-cancelable update dialog.
     */
    private int versionCode;

    /**
     * Fetched in onCreate; onResume uses its own local LocationManager for the provider checks.
     */
    LocationManager mlocManager;

    RelativeLayout empty, currentLatLng;

    View.OnClickListener mOnClickListener;

    /**
     * Stored total_earned string parsed in onCreate, 0 when the key has never been written.
     */
    Double boyAmount;

    /**
     * While true, a location_tracker_duration option is ignored: it is neither stored as
     * timer_time nor used to reschedule the alarm. This class reads the flag but never changes it.
     */
    public static boolean timerReceiverRegistered = false;

    InternetBroadcastReceiverUtil internetReceiver;

    LocationBroadcastReceiverUtil locationReceiver;

    /**
     * Slide control whose label doubles as shift state: onUnlock and both manageShift handlers
     * branch on its text. The comparisons ignore case, so the "Turn on shift" label set by
     * lockShift still matches "Turn On Shift".
     */
    UnlockBar unlockBar;

    Location location;

    /**
     * Charging state recorded by the most recent getBatteryLevel call: true for
     * BATTERY_STATUS_CHARGING or BATTERY_STATUS_FULL, false for every other status.
     */
    boolean isCharging = false;

    /**
     * Raw location_tracker_duration value, in seconds, as text before it is converted to
     * milliseconds.
     */
    String time_in_seconds = "";

    /**
     * Connected in onStart whenever it is not null.
     */
    protected GoogleApiClient mGoogleApiClient;

    private RelativeLayout helpLayout;

    LinearLayout runnerInfo;

    FrameLayout frame;

    int in;

    /**
     * Rounds to the given number of decimal places by scaling with 10^places, rounding to a long
     * and dividing back; Math.round takes halves toward positive infinity. Example: round(3.14159,
     * 2) scales to 314.159, rounds to 314 and returns 3.14; round(-1.25, 1) gives -12.5, which
     * rounds to -12, so -1.2. A negative places throws IllegalArgumentException.
     */
    public static double round(double value, int places) {

        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Coordinates sent with updateRunnerStatusMethod when the shift is turned on; unlockShift
     * takes them from LocationSingleton when it holds a location, otherwise from the stored
     * locationLatitude and locationLongitude.
     */
    double lastLatitude, lastLongitude;

    /**
     * The dbStatusOnServer extra of the launching intent, read only when fromSplash is set.
     */
    String dbStatusFromServer;

    String id = "";
    /**
     * Both chat request codes land here. With RESULT_OK and a non-null data intent, chat is
     * reopened on the returned channelUrl through startChat, which uses code 100, so that screen's
     * result comes back here in the same way; any other result leaves this screen showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && (requestCode == REQUEST_SENDBIRD_CHANNEL_LIST_ACTIVITY || requestCode == REQUEST_SENDBIRD_CHAT_ACTIVITY)) {
            // Get selected channel url.
            if (data != null) {
                String channelUrl = data.getStringExtra("channelUrl");
                startChat(channelUrl);
            }
        }
    }

    /**
     * Opens SendBirdChatActivity for one channel with the current userId and userName under code
     * 100. SendBird.init and login are only called by the chat icon and the drawer's chat item,
     * which run before any chat result can arrive here.
     */
    private void startChat(String channelUrl) {
        Intent intent = new Intent(MainActivity.this, SendBirdChatActivity.class);

        Bundle args = SendBirdChatActivity.makeSendBirdArgs(appId, userId, userName, channelUrl);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_SENDBIRD_CHAT_ACTIVITY);
    }

    /**
     * Computed by a field initializer, so it runs while the activity object is constructed, before
     * onCreate. userName starts empty and onCreate fills it from deliveryBoy_name before any chat
     * can open.
     */
    String userId = SendBirdChatActivity.Helper.generateDeviceUUID(this);
    String userName = "";

    /**
     * Registers the connectivity receiver for CONNECTIVITY_CHANGE and the location receiver for
     * PROVIDERS_CHANGED on every start, creating each receiver object only the first time; both
     * branches of each if register in the same way, and both receivers are unregistered only in
     * onDestroy. It also records this instance, marks it as in front and connects the Google API
     * client when one exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        mainActivity = this;
        Log.d("mainactivity", "On start");
        isInFront = true;

        if(internetReceiver == null)
        {
            Log.i("Debug" , "called");
            internetReceiver = new InternetBroadcastReceiverUtil();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(internetReceiver, intentFilter);
        }
        else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(internetReceiver, intentFilter);
        }


        if(locationReceiver == null){
            locationReceiver = new LocationBroadcastReceiverUtil();
            IntentFilter intentFilterGPS = new IntentFilter();
            intentFilterGPS.addAction("android.location.PROVIDERS_CHANGED");
            registerReceiver(locationReceiver , intentFilterGPS);
        }else{
            IntentFilter intentFilterGPS = new IntentFilter();
            intentFilterGPS.addAction("android.location.PROVIDERS_CHANGED");
            registerReceiver(locationReceiver , intentFilterGPS);

        }

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

    }


    /**
     * Milliseconds handed to the accepted-order screens as acceptDuration. An acknowledgement
     * reply sets it to timerDuration * 1000 - 5000, so 30 becomes 25000, while the paths that skip
     * acknowledgement set it to 0.
     */
    int acceptTimerDuration;

    public final static String inputFormat = "HH:mm";

    /**
     * Schedules the periodic location upload. onCreate, shift-on, renew and the
     * location_tracker_duration option all cancel it before setting it again with the stored
     * timer_time; lockShift only cancels it.
     */
    public AlarmReceiver alarmReceiver = new AlarmReceiver();

    /**
     * Tag of the fragment most recently put in the frame by displayView; onDataChanged also uses
     * it as a log tag, where it may still be empty.
     */
    String TAG = "";
    /**
     * Copy of the stored secret_key, read once in onCreate and used as a subscription and
     * acknowledgement argument.
     */
    String secret_key;


    /**
     * Cleared at the start of onDestroy. Dialog code checks it so that server answers arriving
     * after destruction do not show or dismiss dialogs on a window that is gone.
     */
    private boolean isActivityRunning = true;

    /**
     * Stays 0 in this class, so every order built from an orderDelivery document or an
     * acknowledgement reply gets serial number 1; listOpenOrders numbers fetched orders by their
     * position instead.
     */
    int orderIndex = 0;

    /**
     * dbShiftTime read in onCreate; unlockShift stores the server's shift_off under that key when
     * the shift comes on.
     */
    String shiftTime = null;
    boolean timeflag = false;
    /**
     * onCreate reads is_only_gps with a default of "", while onResume reads the same key with
     * default "no"; only the value "yes" makes onResume demand the GPS provider.
     */
    String is_only_gps = "no";
    /**
     * Drawer position currently shown. It starts at 1 so that the displayView(0) at the end of
     * onCreate is not skipped; selecting the position already shown does nothing.
     */
    int prevPosition = 1;
    /**
     * Set to true by each unlockShift outcome that leaves the shift off and to false on Success or
     * "already assigned"; this class only writes it.
     */
    boolean flagShift = false;
    /**
     * Copied from is_extra_mileage of an orderDelivery document and passed on to SwipeToPick,
     * SwipeToDeliverActivity and SwipeWhenReachedDetailed; it defaults to "0".
     */
    String is_extra_mileage = "0";
    boolean isLock = false;
    /**
     * Makes orderDelivery processing run once: the first document sets it, and later documents
     * only tear down subscriptions until updateOrders or the renew button clear it.
     */
    boolean lockFlag = false;
    /**
     * Set by the first Success acknowledgement so that a duplicate reply is ignored; Fail, an
     * error and runnerStatusSubscription set it back to false.
     */
    boolean isAcknowledgeResponse = false;
    /**
     * Fetch success is handled only while this is false; the fetch error path sets it back to
     * false.
     */
    boolean isFetchOrderResponse = false;
    /**
     * Last isCourierPartnerCharges value from a vehicleCharges document; optString gives "" when
     * the key is absent, and an empty value leaves the stored courier_partners untouched.
     */
    private String isCourierPartnerCharges = "";

    /**
     * Builds the screen in a fixed order: views and listeners, the Meteor connections, shift state
     * from the splash extra or the stored status, the drawer, the location alarm and finally
     * displayView(0). Most steps sit in try blocks that only print the exception, so a failure
     * skips the rest of that block while the remainder of onCreate still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ConCashR.runObject = new Object();

        mainActivity = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // userName has to be set here, before any chat can open, because both chat paths pass it
        // to SendBird.
        userName = sharedPreferences.getString("deliveryBoy_name", "");


        deliveryBoyId = (TextView)findViewById(R.id.deliveryBoyId);
        // Opens the display_earnings connection early; the subscription itself is made later in
        // onConnect.
        publisherForCourierDB();

        chat = (ImageView) findViewById(R.id.chat);
        renew = findViewById(R.id.renew);
        // Renew re-subscribes runner_data only while the shift is on. Clearing lockFlag first lets
        // the next orderDelivery document be processed instead of skipped.
        renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.isShiftActive) {
                    lockFlag = false;
                    runnerStatusSubscription();
                }else {
                    Toast.makeText(MainActivity.this, "Please turn on your shift first", Toast.LENGTH_SHORT).show();
                }
            }
        });
        progDialog = new ProgressDialog(this);

        networkSpeedCheck = findViewById(R.id.sendNetworkSpeed);
        // Each tap builds a new SendInternetSpeedUtil and sends the measured speed.
        networkSpeedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendInternetSpeedUtil sendInternetSpeedUtil = new SendInternetSpeedUtil(MainActivity.this);
                sendInternetSpeedUtil.sendInternetSpeed();
            }
        });
        // RETRY action of the fetch-failed snackbar. It refetches the order id saved as
        // fetchOrderDetailId with the stored credentials, since the snackbar does not hold the
        // failed call's arguments.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchOrderDetail(sharedPreferences.getString("fetchOrderDetailId", ""), sharedPreferences.getString("secret_key", ""), sharedPreferences.getString("deliveryBoy_id", ""));
            }
        };

        unlockBar = (UnlockBar) findViewById(R.id.unlock);
        unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // the bar's label decides whether sliding starts or ends the shift
                if (unlockBar.getText().equalsIgnoreCase("Turn On Shift") ) {
                        unlockShift();
                }
                else if (unlockBar.getText().equalsIgnoreCase("Turn Off Shift")) {
                    lockShift();
                }
            }
        });

        try {
            Location earlierLocation = new Location("Earlier Location");
            double earlierLatitude = Double.longBitsToDouble(sharedPreferences.getLong("locationLatitude", 0));
            double earlierLongitude = Double.longBitsToDouble(sharedPreferences.getLong("locationLongitude", 0));
            earlierLocation.setLatitude(earlierLatitude);
            earlierLocation.setLongitude(earlierLongitude);
        } catch (Exception e) {

        }

        // LocationServiceTime is started on every create, whatever the shift state;
        // LocationService, further down, depends on Splash.sendLocationOffline and the shift.
        startService(new Intent(this, LocationServiceTime.class));

        try {
            mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing key yields ""; onResume treats any value other than "yes" as not GPS-only.
            is_only_gps = sharedPreferences.getString("is_only_gps", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Splash.show_chat "no" hides chat; any other value shows it and wires the click, although
        // courier_partners "1" hides it again at the end of onCreate and in onResume.
        if (Splash.show_chat.equalsIgnoreCase("no")) {
            chat.setVisibility(View.GONE);
        } else {
            chat.setVisibility(View.VISIBLE);
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SendBird is initialised and the user logged in on every tap, right before
                    // the chat screen opens; that screen's result comes back to onActivityResult
                    // under the channel-list code.
                    SendBird.init(MainActivity.this, appId);
                    SendBird.login(SendBird.LoginOption.build(userId)
                            .setUserName(userName));

                    Intent intent = new Intent(MainActivity.this, SendBirdChatActivity.class);
                    args = SendBirdChatActivity.makeSendBirdArgs(appId, userId, userName, "36db9.Partners");

                    intent.putExtras(args);
                    startActivityForResult(intent, REQUEST_SENDBIRD_CHANNEL_LIST_ACTIVITY);
                }
            });
        }

        isInFront = true;

        try {
            NewRelic.withApplicationToken(
                    "YOUR_NEW_RELIC_APP_TOKEN"
            ).start(this.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only when there is no runner_options subscription yet: an old connection is disconnected
        // if it is still up, and in all three branches a new connection is created, registered for
        // callbacks and connected. The subscription itself follows in onConnect, and only while a
        // shift is active.
        try {
            if (generalOptionsSId == null) {
                if (general_options != null) {
                    if (general_options.isConnected()) {
                        general_options.disconnect();
                        general_options = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        Meteor.setLoggingEnabled(true);
                        general_options.addCallback(this);
                        general_options.connect();
                    } else {
                        general_options = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        Meteor.setLoggingEnabled(true);
                        general_options.addCallback(this);
                        general_options.connect();
                    }
                } else {
                    general_options = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    Meteor.setLoggingEnabled(true);
                    general_options.addCallback(this);
                    general_options.connect();
                }
            }

            // ----------------------- setup meteor ---------------------------------------------------
            runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            runner_data.addCallback(this);
            runner_data.connect();

            try {
                // Fills the shift-hours text in the header; the call keeps retrying itself every
                // two seconds until singlemeteor connects.
                fetchingCurrentShiftTiming();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Splash.sendLocationOffline "yes" keeps LocationService running even before a shift
            // starts; any other value stops it here, and a successful shift-on starts it again.
            if (Splash.sendLocationOffline.equalsIgnoreCase("yes")) {
                try {
                    startService(new Intent(this, LocationService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    stopService(new Intent(this, LocationService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // ----------------------- toolbar, fetch basic information on setup ---------------------------------------------------
            try {
                mToolbar = findViewById(R.id.toolbar);
                try {

                    // Keeps the screen on for as long as this window is shown.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    new GcmKeepAlive(MainActivity.this).broadcastIntents();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                editor = sharedPreferences.edit();

                // is_main true and heReturn false are written on every create; this class never
                // reads them back.
                editor.putBoolean("is_main", true);
                editor.commit();

                deliveryBoy_id = sharedPreferences.getString("deliveryBoy_id", "");
                secret_key = sharedPreferences.getString("secret_key", "");

                editor.putBoolean("heReturn", false);
                editor.commit();

                deliveryBoyName = (TextView) findViewById(R.id.drawer_header);

                frame = (FrameLayout) findViewById(R.id.frame);

                frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                runnerInfo = (LinearLayout) findViewById(R.id.runnerInfo);
                runnerInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                currentLatLng = (RelativeLayout) findViewById(R.id.current_location);

                currentLatLng.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(MainActivity.this, CurrentActivity.class);
                        startActivity(i);

                    }
                });

                empty = (RelativeLayout) findViewById(R.id.empty);
                // A stored total_earned that is not a number makes parseDouble throw, which the
                // surrounding catch prints.
                boyAmount = Double.parseDouble(sharedPreferences.getString("total_earned", "0"));


                version = (TextView) findViewById(R.id.version);
                try {

                    // Builds the label "Ver: <versionName>(<versionCode>)" from this package's own
                    // PackageInfo.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String versionName = pInfo.versionName;
                    String versionNumber = String.valueOf(pInfo.versionCode);
                    version.setText("Ver: " + versionName + "(" + versionNumber + ")");

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                drawer_email = (TextView) findViewById(R.id.drawer_email);
                // The header shows the stored name with the city in parentheses and the phone
                // number behind a +91 prefix; missing keys print as empty text.
                deliveryBoyName.setText(sharedPreferences.getString("deliveryBoy_name", "") + " (" + sharedPreferences.getString("dbCity", "") + ")");
                drawer_email.setText("+91 " + sharedPreferences.getString("deliveryBoy_num", ""));

                // setSupportActionBar has to run before getSupportActionBar, which the status
                // branches below use to set the title.
                setSupportActionBar(mToolbar);
                getSupportActionBar().setDisplayShowHomeEnabled(true);

                // When launched from the splash screen, the dbStatusOnServer extra picks the
                // starting state: Online shows the shift off and reports data usage, Available and
                // Busy show it on, and Busy also opens a runner_orders connection. Any other value
                // clears neither fromSplash nor fromOtp and leaves isShiftActive as it was.
                if (sharedPreferences.getBoolean("fromSplash", false)) {
                    dbStatusFromServer = getIntent().getExtras().getString("dbStatusOnServer");

                    // Online means the server has the shift off: the bar turns red,
                    // LocationService stops and the data used since the last report is sent.
                    if (dbStatusFromServer.equalsIgnoreCase("Online")) {
                        unlockBar.setImageRed();
                        unlockBar.setText("Turn On Shift");
                        isShiftActive = false;

                        editor.putBoolean("fromSplash", false);
                        editor.putBoolean("fromOtp", false);
                        editor.commit();

                        isShiftActive = false;

                        try {
                            stopService(new Intent(this, LocationService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        sendDataUsageToServer();

                    }
                    else if (dbStatusFromServer.equalsIgnoreCase("Available")) {

                        // Available means the shift is on at the server: green "Turn Off Shift"
                        // bar, isShiftActive true and the deliveries title.
                        unlockBar.setText("Turn Off Shift");
                        unlockBar.setImageGreen();

                        editor.putBoolean("fromSplash", false);
                        editor.putBoolean("fromOtp", false);
                        editor.commit();

                        isShiftActive = true;
                        try {
                            ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag(TAG_AVAILABLE)).setData(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getSupportActionBar().setTitle("Available Deliveries");
                    }

                    else if (dbStatusFromServer.equalsIgnoreCase("Busy")) {

                        // Busy is shown like Available, and a runner_orders connection is opened
                        // as well; its onConnect subscribes runner_orders only if the stored
                        // dbStatusOnServer preference reads Busy, which this branch does not
                        // write.
                        unlockBar.setText("Turn Off Shift");
                        unlockBar.setImageGreen();

                        editor.putBoolean("fromSplash", false);
                        editor.putBoolean("fromOtp", false);
                        editor.commit();

                        try {
                            ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag(TAG_AVAILABLE)).setData(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isShiftActive = true;
                        getSupportActionBar().setTitle("Available Deliveries");

                        mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        mMeteor.addCallback(this);
                        mMeteor.connect();

                    }
                }
                else {
                    // Without fromSplash the stored status decides. Available and Busy set the
                    // shift on; any other stored value leaves isShiftActive as it was, and because
                    // the flag is static that can be the value of an earlier instance in the same
                    // process.
                    if (sharedPreferences.getString("dbStatusOnServer", "").equalsIgnoreCase("Available")) {
                        unlockBar.setText("Turn Off Shift");
                        unlockBar.setImageGreen();

                        editor.putBoolean("fromSplash", false);
                        editor.putBoolean("fromOtp", false);
                        editor.commit();

                        isShiftActive = true;
                        try {
                            ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag(TAG_AVAILABLE)).setData(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getSupportActionBar().setTitle("Available Deliveries");
                    }

                    else if (sharedPreferences.getString("dbStatusOnServer", "").equalsIgnoreCase("Busy")) {
                        // Stored Busy: the same as Available plus a new mMeteor connection, whose
                        // onConnect subscribes runner_orders because the stored status reads Busy.
                        unlockBar.setText("Turn Off Shift");
                        unlockBar.setImageGreen();

                        editor.putBoolean("fromSplash", false);
                        editor.putBoolean("fromOtp", false);
                        editor.commit();

                        mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        mMeteor.addCallback(this);
                        mMeteor.connect();

                        isShiftActive = true;
                        getSupportActionBar().setTitle("Available Deliveries");

                        try {
                            ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag(TAG_AVAILABLE)).setData(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                // Every status branch above that matched has already cleared fromOtp, so this only
                // runs when none matched; the shift is then shown as off and both flags are
                // cleared.
                if (sharedPreferences.getBoolean("fromOtp", false)) {
                    unlockBar.setImageRed();
                    unlockBar.setText("Turn On Shift");
                    isShiftActive = false;
                    editor.putBoolean("fromSplash", false);
                    editor.putBoolean("fromOtp", false);
                    editor.commit();

                }

                try {
                    shiftTime = sharedPreferences.getString("dbShiftTime", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mainRel = (RelativeLayout) findViewById(R.id.drawer_banner);
                mainRel.setClickable(false);

                // The drawer fragment is wired to the layout and the toolbar, and this activity
                // receives its selections through onDrawerItemSelected.
                drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

                drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
                drawerFragment.setDrawerListener(this);

                // Help starts HelpFragment through an Intent with startActivity.
                helpLayout = (RelativeLayout) findViewById(R.id.help);
                helpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getApplicationContext(), HelpFragment.class);
                        startActivity(intent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // The location alarm is rescheduled only when the shift is on after the status
                // checks above, using the stored timer_time, which reads 0 when never written.
                if (isShiftActive) {
                    // schedule the alarm that sends the location to the server
                    if (alarmReceiver != null) {
                        Log.d("alarmreceiver", "before cancelling alarm 1");
                        alarmReceiver.cancelAlarm();
                        alarmReceiver.setAlarm(getApplicationContext(), sharedPreferences.getLong("timer_time", 0));
                    } else {
                        alarmReceiver = new AlarmReceiver();
                        alarmReceiver.setAlarm(getApplicationContext(), sharedPreferences.getLong("timer_time", 0));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs because prevPosition starts at 1; a later displayView(0) while the deliveries
            // view is already shown does nothing.
            displayView(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked last so that courier partners never see chat, whatever Splash.show_chat decided
        // above.
        if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
            chat.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the display_earnings connection when there is no subscription id yet. All three
     * branches end with a new connection registered for callbacks and connected, and only the
     * connected case disconnects the old one first; the subscription is made in onConnect.
     */
    private void publisherForCourierDB() {
        try {

            if (courierDB == null) {
                if (meteorCourierDB != null) {
                        if (meteorCourierDB.isConnected()) {
                            meteorCourierDB.disconnect();
                            meteorCourierDB = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                            meteorCourierDB.addCallback(this);
                            meteorCourierDB.connect();
                        } else {
                            meteorCourierDB = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                            meteorCourierDB.addCallback(this);
                            meteorCourierDB.connect();
                        }
                    } else {
                        meteorCourierDB = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        meteorCourierDB.addCallback(this);
                        meteorCourierDB.connect();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports data used since the previous report: it stores the current received plus transmitted
     * byte total as the new baseline and the difference, divided by 1000, as dataConsumed, then
     * sends the stored dataConsumed to dbDataUsageMethod. Example: baseline 5,000,000 and current
     * 7,500,000 bytes store 2500. When the counters are unsupported, the last stored dataConsumed
     * is sent again.
     */
    private void sendDataUsageToServer() {

        TrafficSnapshot trafficSnapshot = new TrafficSnapshot(this);
        if ((trafficSnapshot.getTransmittedBytes() != TrafficStats.UNSUPPORTED) && (trafficSnapshot.getReceivedBytes() != TrafficStats.UNSUPPORTED)) {

            long dataInitial = sharedPreferences.getLong("dataUsageInitial", 0);
            long dataCur = trafficSnapshot.getReceivedBytes() + trafficSnapshot.getTransmittedBytes();
            // A current total below the baseline means the counters started again from zero, so
            // the whole current total counts as usage: a baseline of 5,000,000 and a current total
            // of 800,000 store 800.
            if (dataCur < dataInitial) {
                editor.putLong("dataConsumed", dataCur / 1000);
                editor.putLong("dataUsageInitial", dataCur);
                editor.commit();
            } else {
                long dataConsumedNow = dataCur - dataInitial;
                editor.putLong("dataConsumed", dataConsumedNow / 1000);
                editor.putLong("dataUsageInitial", dataCur);
                editor.commit();
            }

        }

        // A separate connection for each report, disconnected in both result paths; the call is
        // issued straight after connect, without the delay used by the other calls in this class.
        final Meteor meteorForDataUsage = new Meteor(this, UrlOfApi.socketUrl);
        meteorForDataUsage.connect();
        // Sends deliveryBoy_id, secret_key and the stored dataConsumed, in units of 1000 bytes.
        meteorForDataUsage.call("dbDataUsageMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), sharedPreferences.getString("secret_key", ""), sharedPreferences.getLong("dataConsumed", 0)}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                meteorForDataUsage.disconnect();
                try {
                    JSONObject resultJson = JSONObjectInstrumentation.init(result);
                    // A Fail status triggers a resend bounded by dataUsageRetryCount; a non-Fail
                    // answer ends the cycle.
                    if (resultJson.getString("status").equalsIgnoreCase("Fail")) {
                        if (dataUsageRetryCount < 3) {
                            sendDataUsageToServer();
                            dataUsageRetryCount++;
                        }
                    } else {
                        dataUsageRetryCount = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error, String reason, String details) {
                meteorForDataUsage.disconnect();
            }
        });
    }

    /**
     * Asks runnerLoggedInShiftDuration for today's logged-in minutes and hands the result to
     * convertIntoHours for the header line. onCreate and every drawer selection call it, and each
     * call rebuilds timeJson and schedules a new check on a fresh Handler.
     */
    public void fetchingCurrentShiftTiming() throws JSONException {
        Log.d("shiftDuration", "Calling shift duration method");

        // singlemeteor is reused across calls and only connected when it is not connected already;
        // it is never registered with addCallback, so it does not trigger onConnect.
        if (singlemeteor == null) {
            singlemeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            singlemeteor.connect();
        } else {
            if (!singlemeteor.isConnected()) {
                singlemeteor.connect();
            }
        }

        timeJson = new JSONObject();
        timeJson.put("deliveryBoy_id", sharedPreferences.getString("deliveryBoy_id", ""));
        timeJson.put("secret_key", sharedPreferences.getString("secret_key", ""));

        final Handler shiftDurationHandler = new Handler();
        // The check waits 2 seconds rather than running straight after connect.
        shiftDurationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (singlemeteor.isConnected()) {
                    Log.d("shiftDuration", "shift meteor is connected");

                    singlemeteor.call("runnerLoggedInShiftDuration",
                            new Object[]{!(timeJson instanceof JSONObject) ? timeJson.toString() : JSONObjectInstrumentation.toString(timeJson)},
                            new ResultListener() {
                                @Override
                                public void onSuccess(String result) {
                                    Log.d("shiftDuration", result);

                                    singlemeteor.disconnect();
                                    int minutesLoggedIn, eta_duration;
                                    try {
                                        shiftDurationHandler.removeCallbacks(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The raw text is searched for a success marker in either
                                    // capitalisation before it is parsed.
                                    if (result.contains("success") || result.contains("Success")) {
                                        try {
                                            JSONObject jsonObject = JSONObjectInstrumentation.init(result);
                                            // Example: currentLoggedInDuration 420 plus
                                            // eta_duration 30 gives 450, which becomes 150 and is
                                            // shown as "02h 30m left to earn ₹500 today".
                                            // eta_duration is optional, and values arrive as
                                            // strings parsed with parseInt.
                                            minutesLoggedIn = Integer.parseInt(jsonObject.getString("currentLoggedInDuration"));
                                            if (jsonObject.has("eta_duration")) {
                                                eta_duration = Integer.parseInt(jsonObject.getString("eta_duration"));
                                                minutesLoggedIn += eta_duration;
                                            }
                                            // below 10 hours, show the minutes still left instead
                                            if (minutesLoggedIn < (10 * 60)) {
                                                minutesLoggedIn = (10 * 60) - minutesLoggedIn;
                                            }
                                            // convertIntoHours treats values above 600 as hours
                                            // worked and values up to 600 as time still left.
                                            convertIntoHours(minutesLoggedIn);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                @Override
                                public void onError(String error, String reason, String details) {
                                    try {
                                        shiftDurationHandler.removeCallbacks(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A failed call closes the connection and only logs, so the
                                    // header keeps its previous text.
                                    singlemeteor.disconnect();
                                    try {
                                        Log.d("devlog", "Error fetching time :" + details);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    // Still not connected after 2 seconds: the method calls itself, which
                    // reconnects singlemeteor and schedules another check, so it retries every 2
                    // seconds until a connection is up.
                    try {
                        shiftDurationHandler.removeCallbacks(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("shiftDuration", "shift meteor is not connected");

                    try {
                        fetchingCurrentShiftTiming();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2 * 1000);
    }

    /**
     * Writes the shift-hours line into deliveryBoyId. Above 600 minutes it prints hours worked,
     * e.g. 725 gives "Shift hours for today : 12h 05m"; up to 600 it prints time left, e.g. 95
     * gives "01h 35m left to earn ₹500 today", and exactly 600 has its own branch printing "10h
     * 00m left to earn ₹500 today". Hours and minutes below 10 get a leading zero.
     */
    private void convertIntoHours(int min) {
        int hours;
        // The line is hidden for courier partners and shown otherwise, including when preferences
        // are not loaded yet.
        if ((sharedPreferences == null) || (!sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1"))) {
            deliveryBoyId.setVisibility(View.VISIBLE);
        } else {
            deliveryBoyId.setVisibility(View.GONE);
        }
        if (min > (10 * 60)) {
            hours = min / 60;
            int minute = min % 60;
            if (hours < 10) {
                if (minute < 10) {
                    deliveryBoyId.setText("Shift hours for today : 0" + hours + "h 0" + minute + "m");
                } else {
                    deliveryBoyId.setText("Shift hours for today : 0" + hours + "h " + minute + "m");
                }
            } else {
                if (minute < 10) {
                    deliveryBoyId.setText("Shift hours for today : " + hours + "h 0" + minute + "m");
                } else {
                    deliveryBoyId.setText("Shift hours for today : " + hours + "h " + minute + "m");
                }
            }
        } else {
            hours = min / 60;
            int minutes = min % 60;
            if (min == (10 * 60)) {
                deliveryBoyId.setText(hours + "h 0" + minutes + "m left to earn ₹500 today");
            } else {
                if (hours < 10) {
                    if (minutes < 10) {
                        deliveryBoyId.setText("0" + hours + "h 0" + minutes + "m left to earn ₹500 today");
                    } else {
                        deliveryBoyId.setText("0" + hours + "h " + minutes + "m left to earn ₹500 today");
                    }
                } else {
                    if (minutes < 10) {
                        deliveryBoyId.setText(hours + "h 0" + minutes + "m left to earn ₹500 today");
                    } else {
                        deliveryBoyId.setText(hours + "h " + minutes + "m left to earn ₹500 today");
                    }
                }
            }
        }
    }

    /**
     * Turns the shift off by calling updateRunnerStatusMethod with status Online 2.5 seconds after
     * making sure meteor_shift_toggle is connecting. A Success answer ends the display_earnings
     * subscription, cancels the alarm, stops LocationService, stores Online and reports data
     * usage; any other answer, a null result or an error keeps the shift on, resets the bar and
     * rebuilds runner_data so the screen resyncs from the server.
     */
    private void lockShift() {

        try {
            // meteor_shift_toggle is shared with unlockShift: it is created once, reconnected when
            // needed and disconnected after each answer.
            if (meteor_shift_toggle == null) {
                meteor_shift_toggle = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                meteor_shift_toggle.connect();
            } else {
                if (!meteor_shift_toggle.isConnected()) {
                    meteor_shift_toggle.connect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The "Turning shift off..." dialog only appears while the deliveries fragment is
            // visible and the activity is in front, and showProgressDialog closes it after about
            // two seconds on its own.
            showProgressDialog("Turning shift off...");

        } catch (Exception e) {
            e.printStackTrace();

        }


        // The status call is made 2.5 seconds after connecting; the runnable checks isConnected
        // once and does not retry.
        final Handler turnShiftOffHandler = new Handler();
        turnShiftOffHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (meteor_shift_toggle.isConnected()) {
                    meteor_shift_toggle.call("updateRunnerStatusMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), sharedPreferences.getString("secret_key", ""), "Online"}, new ResultListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                meteor_shift_toggle.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                // the response comes as an escaped JSON string wrapped in quotes
                                result = result.replace("\\", "");
                                // For example, a raw answer of "{\"status\":\"Success\"}"
                                // including its outer quotes loses its backslashes and then its
                                // first and last characters, leaving {"status":"Success"} for the
                                // JSON parser.
                                result = result.substring(1, result.length() - 1);
                                JSONObject resultJson = null;
                                try {
                                    resultJson = JSONObjectInstrumentation.init(result);
                                    // Only status Success ends the shift locally; every other
                                    // status is handled in the else branch as a refusal.
                                    if (resultJson.getString("status").equalsIgnoreCase("Success")) {
                                        try {
                                            Log.d(this.getClass().toString(), "**Shift turned off, COURIER METEOR UNSUBSCRIBED***");
                                            // Tearing down display_earnings sits in its own try,
                                            // so a connection that is absent or already closed
                                            // does not stop the remaining turn-off steps.
                                            meteorCourierDB.unsubscribe(courierDB);
                                            meteorCourierDB.removeCallbacks();
                                            meteorCourierDB.disconnect();
                                            courierDB = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        isShiftActive = false;
                                        getSupportActionBar().setTitle("Shift Turned Off");

                                        unlockBar.reset();
                                        unlockBar.setImageRed();
                                        unlockBar.setText("Turn on shift");

                                        // The alarm stops with the shift; the next successful
                                        // unlockShift sets it again.
                                        alarmReceiver.cancelAlarm();

                                        try {
                                            AvailableDeliveries availableDeliveriesFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                            availableDeliveriesFragment.setData(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            stopService(new Intent(MainActivity.this, LocationService.class));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // These preferences record the shift as off; onConnect
                                        // reads dbStatusOnServer when deciding on runner_orders,
                                        // and onCreate's stored-status fallback reads it on the
                                        // next start.
                                        editor.putString("dbStatusOnServer", "Online");
                                        editor.putBoolean("shiftStatus", false);
                                        editor.putBoolean("appShift", false);
                                        editor.commit();
                                        // The dialog is only touched while the activity is alive,
                                        // and a BadTokenException from a window that is already
                                        // gone is caught.
                                        if (isActivityRunning) {
                                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                                try {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                } catch (WindowManager.BadTokenException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                        // Data usage is reported at every successful shift end,
                                        // covering usage since the previous report.
                                        try {
                                            sendDataUsageToServer();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // Any status other than Success is treated as the shift
                                        // being held by an assigned order, whatever the reply's
                                        // message says: the shift stays on and the deliveries
                                        // fragment is told to show data again.
                                        isShiftActive = true;
                                        try {
                                            if ((progressDialog != null) && (progressDialog.isShowing())) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                        try {
                                            AvailableDeliveries availableDeliveriesFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                            availableDeliveriesFragment.setData(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        unlockBar.reset();
                                        // Both branches end the same way: runnerDataSId is cleared
                                        // and a new connection registered for callbacks is
                                        // started, so onConnect subscribes runner_data afresh and
                                        // the screen follows the server's state; when runner_data
                                        // is null nothing is rebuilt.
                                        if (runner_data != null) {
                                            if (runner_data.isConnected()) {
                                                runner_data.disconnect();
                                                runnerDataSId = null;
                                                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                                runner_data.addCallback(MainActivity.this);
                                                runner_data.connect();
                                            } else {
                                                runnerDataSId = null;
                                                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                                runner_data.addCallback(MainActivity.this);
                                                runner_data.connect();
                                            }
                                        }
                                        Toast.makeText(getApplicationContext(), "You cannot turn off your shift, an order has been assigned to you!", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A null answer is handled like a refusal: the shift stays on, the
                                // dialog closes and runner_data is rebuilt to resync.
                                isShiftActive = true;
                                try {
                                    AvailableDeliveries availableDeliveriesFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                    availableDeliveriesFragment.setData(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (isActivityRunning) {
                                    if ((progressDialog != null) && progressDialog.isShowing()) {
                                        try {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                unlockBar.reset();
                                if (runner_data != null) {
                                    if (runner_data.isConnected()) {
                                        runner_data.disconnect();
                                        runnerDataSId = null;
                                        runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                        runner_data.addCallback(MainActivity.this);
                                        runner_data.connect();
                                    } else {
                                        runnerDataSId = null;
                                        runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                        runner_data.addCallback(MainActivity.this);
                                        runner_data.connect();
                                    }
                                }
                                Toast.makeText(getApplicationContext(), "Null response", Toast.LENGTH_LONG).show();
                            }

                            try {
                                turnShiftOffHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error, String reason, String details) {
                            meteor_shift_toggle.disconnect();
                            isShiftActive = true;
                            try {
                                AvailableDeliveries availableDeliveriesFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                availableDeliveriesFragment.setData(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isActivityRunning) {
                                if ((progressDialog != null) && (progressDialog.isShowing())) {
                                    try {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    } catch (WindowManager.BadTokenException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            Toast.makeText(getApplicationContext(), "Unable to reach our servers, please try again!", Toast.LENGTH_LONG).show();
                            unlockBar.reset();
                            if (runner_data != null) {
                                if (runner_data.isConnected()) {
                                    runner_data.disconnect();
                                    runnerDataSId = null;
                                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                    runner_data.addCallback(MainActivity.this);
                                    runner_data.connect();
                                } else {
                                    runnerDataSId = null;
                                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                    runner_data.addCallback(MainActivity.this);
                                    runner_data.connect();
                                }
                            }
                            try {
                                turnShiftOffHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Not connected after 2.5 seconds: only while the shift still counts as on are
                    // the bar and dialog reset with a slow-connection toast; otherwise the attempt
                    // ends without a message.
                    if (isShiftActive) {
                        unlockBar.reset();
                        try {
                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(MainActivity.this, "Slow internet connection, please try again!", Toast.LENGTH_SHORT).show();
                    }
                    try {
                        turnShiftOffHandler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2500);
    }
    /**
     * Turns the shift on only when the stored faultyLocation flag is false: it sends
     * updateRunnerStatusMethod with status Available and the last known coordinates 2.5 seconds
     * later, then maps the reply's status and Message onto the title, the bar, the alarm,
     * LocationService and the subscriptions. With a faulty location it only resets the bar and, if
     * the shift already counts as on, refreshes runner_data.
     */
    private void unlockShift(){
        // faultyLocation defaults to true, so the shift cannot come on until some code has stored
        // false; onResume stores true whenever the required location provider is off.
        if(!sharedPreferences.getBoolean("faultyLocation",true)){
            //initiate Meteor
            if (meteor_shift_toggle == null) {
                meteor_shift_toggle = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                meteor_shift_toggle.connect();

            } else {
                if (!meteor_shift_toggle.isConnected()) {
                    meteor_shift_toggle.connect();
                }
            }
            //setting up location
            if (LocationSingleton.getInstance().getmSingletonLocation() != null) {
                lastLatitude = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
                lastLongitude = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
            } else {
                try {
                    // Coordinates are stored as the raw long bits of the double, so
                    // longBitsToDouble restores the exact value; a key never written gives bits 0,
                    // which decodes to 0.0.
                    lastLatitude = Double.longBitsToDouble(sharedPreferences.getLong("locationLatitude", 0));
                    lastLongitude = Double.longBitsToDouble(sharedPreferences.getLong("locationLongitude", 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //initiating progress dialog
            try {
                // Only built when no dialog exists. Its onBackPressed override lets the back key
                // close it and reset the bar even though setCancelable(false) switches off the
                // default back handling.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this) {
                        @Override
                        public void onBackPressed() {
                            progressDialog.dismiss();
                            progressDialog = null;
                            unlockBar.reset();
                        }
                    };
                    progressDialog.setMessage("Turning Shift On..");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }catch (Exception e){e.printStackTrace();}
            Handler turnShiftOnHandler =new Handler();
            turnShiftOnHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked once after 2.5 seconds; if the connection is still down, the else
                    // branch ends the attempt without retrying.
                    if (meteor_shift_toggle.isConnected()) {
                        //meteor call to set shift on in database and handle the response
                        meteor_shift_toggle.call("updateRunnerStatusMethod", new Object[]{
                                        sharedPreferences.getString("deliveryBoy_id", ""),//delivery id
                                        sharedPreferences.getString("secret_key", ""),//secret key
                                        "Available",//status of available in case turn on shift
                                        lastLatitude,
                                        lastLongitude
                                },
                                new ResultListener() {//The response handler of the meteor method called
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            turnShiftOnHandler.removeCallbacksAndMessages(null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            meteor_shift_toggle.disconnect();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (result != null) {
                                            String responseString;
                                            // Backslashes are stripped only when present; either
                                            // way the outer quote characters are cut off before
                                            // parsing.
                                            if (result.contains("\\")) {
                                                String stringWithEscapeCharacter = result.replace("\\", "");
                                                responseString = stringWithEscapeCharacter.substring(1, stringWithEscapeCharacter.length() - 1);
                                            } else {
                                                responseString = result.substring(1, result.length() - 1);
                                            }
                                            // lastLocationSentAt is refreshed for any non-null
                                            // answer, before its status is known, as the call
                                            // itself carried lastLatitude and lastLongitude.
                                            Date date = new Date();
                                            editor.putLong("lastLocationSentAt", date.getTime());
                                            editor.commit();
                                            try {
                                                JSONObject turnOnShiftJsonResponse = JSONObjectInstrumentation.init(responseString);
                                                // Success: the shift is on. The alarm is reset, the
                                                // title and bar switch to the on state, the
                                                // deliveries fragment gets data, LocationService
                                                // starts and the server's shift_off becomes the
                                                // stored dbShiftTime.
                                                if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Success")) {
                                                    try {
                                                        if (alarmReceiver != null){
                                                            alarmReceiver.cancelAlarm();
                                                            alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
                                                        }
                                                        else {
                                                            alarmReceiver=new AlarmReceiver();
                                                            alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    //changing title of main activity
                                                    getSupportActionBar().setTitle("Available Deliveries");
                                                    isShiftActive = true;
                                                    // onConnect is called directly rather than through a
                                                    // reconnect, so subscriptions whose ids are still
                                                    // null are made now; with isShiftActive just set,
                                                    // that includes runner_options and, when the stored
                                                    // status reads Busy, runner_orders.
                                                    onConnect(false);
                                                    unlockBar.reset();
                                                    unlockBar.setText("Turn Off Shift");
                                                    unlockBar.setImageGreen();
                                                    try {
                                                        AvailableDeliveries availableDeliveriesFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                                        availableDeliveriesFragment.setData(true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    //Starting the location service
                                                    try {
                                                        startService(new Intent(MainActivity.this,LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    flagShift = false;
                                                    //save shift end time
                                                    editor.putString("dbShiftTime", turnOnShiftJsonResponse.getString("shift_off"));
                                                    editor.commit();
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                    try {
                                                        if (alarmReceiver != null){
                                                            alarmReceiver.cancelAlarm();
                                                            alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
                                                        }
                                                        else {
                                                            alarmReceiver=new AlarmReceiver();
                                                            alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // runner is already assigned a shift
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("already assigned")) {
                                                    //Starting the location service
                                                    try {
                                                        // "already assigned" is treated as on:
                                                        // LocationService, the subscriptions, the green bar
                                                        // and shift_off are set as for Success, but the
                                                        // alarm is not rescheduled here.
                                                        startService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    flagShift = false;
                                                    isShiftActive = true;
                                                    onConnect(false);
                                                    getSupportActionBar().setTitle("Available Deliveries");
                                                    //unlock bar reset
                                                    unlockBar.reset();
                                                    unlockBar.setText("Turn Off Shift");
                                                    unlockBar.setImageGreen();
                                                    //Refreshing View with recent data
                                                    try {
                                                        AvailableDeliveries availableDeliveriesFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                                        availableDeliveriesFragment.setData(true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                    editor.putString("dbShiftTime", turnOnShiftJsonResponse.getString("shift_off"));
                                                    editor.commit();
                                                }
                                                // shift is turned off right now
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Nordavex Shift is off right now")) {
                                                    // The service-wide off message keeps the shift off
                                                    // and stops LocationService; only reset is called on
                                                    // the bar, without setting its text or colour.
                                                    flagShift = true;
                                                    isShiftActive = false;
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    Toast.makeText(MainActivity.this, "Nordavex is off right now", Toast.LENGTH_SHORT).show();
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (Exception b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // runner state is not online
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("State should be Online")) {
                                                    //Starting the location service
                                                    try {
                                                        // "State should be Online": LocationService starts,
                                                        // the bar resets and the server's message is shown
                                                        // in an alert, while isShiftActive keeps whatever
                                                        // value it had.
                                                        startService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    //unlock bar reset
                                                    unlockBar.reset();
                                                    if (progressDialog != null) {
                                                        progressDialog.dismiss();
                                                        progressDialog = null;
                                                    }
                                                    showAlertFailRunnerStatus(turnOnShiftJsonResponse.getString("Message"));
                                                }

                                                // no shift available
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && (turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Default shift is not available") || turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Currently no shift available"))) {
                                                    // Both no-shift messages end the same way, with the
                                                    // shift off, LocationService stopped and a toast.
                                                    isShiftActive = false;
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    flagShift = true;
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    Toast.makeText(MainActivity.this, "No shifts available to you right now", Toast.LENGTH_SHORT).show();
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }

                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Out of Map Area. Please call Hub.")) {
                                                    // Out of Map Area: the shift stays off,
                                                    // LocationService stops and a toast points to
                                                    // location accuracy or range.
                                                    flagShift = true;
                                                    isShiftActive = false;
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    Toast.makeText(MainActivity.this, "Either your location isn't accurate or you are out of range, please try after some time or contact HUB", Toast.LENGTH_SHORT).show();
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (Exception b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // invalid request from phone to server
                                                else if (turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Invalid Request")) {
                                                    // Invalid Request is matched on Message alone,
                                                    // whatever status says, and leads to the logout
                                                    // popup that sends the user back to Login.
                                                    isShiftActive = false;
                                                    unlockBar.reset();
                                                    unlockBar.setText("Turn On Shift");
                                                    unlockBar.setImageRed();
                                                    showLogOutPopUp();
                                                }

                                                // delivery boy outside of the grid
                                                else if (turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Outside Grid")) {
                                                    // Outside Grid is also matched on Message alone;
                                                    // like the Invalid Request and unknown-status
                                                    // branches, it restores the red "Turn On Shift"
                                                    // label.
                                                    flagShift = true;
                                                    isShiftActive = false;
                                                    Toast.makeText(MainActivity.this, "You are outside the delivery area, please contact HUB!", Toast.LENGTH_SHORT).show();
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    unlockBar.setText("Turn On Shift");
                                                    unlockBar.setImageRed();
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // any other error
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail")) {
                                                    // Any other Fail shows the server's Message in an
                                                    // alert; only a status that is neither Success nor
                                                    // Fail reaches the generic toast in the last branch.
                                                    isShiftActive = false;
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    flagShift = true;
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    showAlertFailRunnerStatus(turnOnShiftJsonResponse.getString("Message"));
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                } else {
                                                    flagShift = true;
                                                    isShiftActive = false;
                                                    Toast.makeText(MainActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                                    //set title shift turned off
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    unlockBar.setText("Turn On Shift");
                                                    unlockBar.setImageRed();
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // An error answer turns the shift flag off, stops
                                    // LocationService and resets the bar with a generic toast.
                                    @Override
                                    public void onError(String error, String reason, String details) {
                                        try {
                                            turnShiftOnHandler.removeCallbacksAndMessages(null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        meteor_shift_toggle.disconnect();
                                        flagShift = true;
                                        isShiftActive = false;
                                        Toast.makeText(MainActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                        //set title shift turned off
                                        getSupportActionBar().setTitle("Shift Turned Off");
                                        unlockBar.reset();
                                        //Stopping the location service
                                        try {
                                            stopService(new Intent(MainActivity.this, LocationService.class));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                            try {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            } catch (Exception b) {
                                                b.printStackTrace();
                                            }
                                        }
                                    }
                                }

                        );
                    } else {
                        // Not connected after 2.5 seconds: the queued work on this Handler is
                        // cleared first.
                        try {
                            turnShiftOnHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only while the shift is still off are the bar and dialog reset with a
                        // slow-connection toast; if something set the shift on in the meantime,
                        // the attempt ends without a message.
                        if (!isShiftActive) {
                            unlockBar.reset();
                            try {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    progressDialog = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(MainActivity.this, "Slow internet connection, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            },2500);
        }
        else {
            // With a faulty location no request is sent: the bar resets and any dialog closes
            // before the toast.
            unlockBar.reset();
            if(progressDialog!= null){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                progressDialog=null;
            }
            Log.d("runner","Value of shiftflag: "+isShiftActive);
            // When a server status update has already set the shift on, runnerStatusSubscription
            // refreshes runner_data, which also shows the fetching dialog and reschedules the
            // alarm.
            if(isShiftActive){
                runnerStatusSubscription();
            }
            Toast.makeText(getApplicationContext(),"Couldn't find your location, please try again in sometime or contact HUB",Toast.LENGTH_SHORT).show();
        }

    }

    // Returns the battery percentage and updates the charging flag
    public float getBatteryLevel() {
        // registerReceiver with a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent, which carries level, scale and status.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // The same sticky intent is read again for the charging status; a failure here leaves
            // isCharging unchanged and the percentage is still returned.
            Intent batteryStatus = registerReceiver(null, ifilter);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to 50% when level or scale is missing
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        // Example: level 45 with scale 100 gives 45.0, and level 3 with scale 4 gives 75.0.
        return ((float) level / (float) scale) * 100.0f;
    }
    /**
     * Returns the flag set by the last getBatteryLevel call; it stays false until that method has
     * run.
     */
    public boolean getChargingStatus() {
        return isCharging;
    }
    /**
     * Each drawer pick switches the view and then asks the server again for today's shift hours.
     */
    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
        try {
            fetchingCurrentShiftTiming();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Clearing isInFront stops showProgressDialog and the manageShift prompt from acting while the
     * activity is paused.
     */
    @Override
    protected void onPause() {
        isInFront = false;
        super.onPause();
    }

    /**
     * Ignores the animations passed in, so every transition requested by this activity uses
     * in_anim and out_anim.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    /**
     * Unregisters both receivers, then unsubscribes and disconnects each subscription whose id is
     * set and clears that id. The display_earnings teardown also resets
     * isCourierPublisherSubscribed, so the next instance's onConnect subscribes display_earnings
     * again.
     */
    @Override
    protected void onDestroy() {

        try {
            unregisterReceiver(internetReceiver);
            unregisterReceiver(locationReceiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Cleared before the teardown, so server answers that arrive from now on skip their dialog
        // work.
        isActivityRunning = false;
        try {
            if (runnerDataSId != null) {
                runner_data.unsubscribe(runnerDataSId);
                runner_data.removeCallback(this);
                runner_data.disconnect();
                runnerDataSId = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (runnerOrderSId != null) {
                mMeteor.unsubscribe(runnerOrderSId);
                mMeteor.removeCallback(this);
                mMeteor.disconnect();
                runnerOrderSId = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (generalOptionsSId != null) {
            general_options.unsubscribe(generalOptionsSId);
            general_options.removeCallbacks();
            general_options.disconnect();
            generalOptionsSId = null;
        }

        try {
            // Resetting the static guard here is what lets a later instance subscribe
            // display_earnings again.
            isCourierPublisherSubscribed = false;
            Log.d(this.getClass().toString(), "** ON DESTROY -- COURIER METEOR UNSUBSCRIBED*** " + meteorCourierDB.isConnected());
            meteorCourierDB.unsubscribe(courierDB);
            meteorCourierDB.removeCallbacks();
            meteorCourierDB.disconnect();
            courierDB = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onDestroy();
        isInFront = false;
    }

    /**
     * super is not called, so back never leaves this activity: it only closes the shared progress
     * dialog and resets the unlock bar.
     */
    @Override
    public void onBackPressed() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unlockBar.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rechecks location providers on every resume: with is_only_gps "yes" GPS must be on,
     * otherwise GPS or network is enough, and a failed check stores faultyLocation true and shows
     * a settings prompt. It also brings the deliveries view back after chat and rebuilds
     * runner_data when a shift is on but its subscription is gone.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
            chat.setVisibility(View.GONE);
        }

        // isChatOpen is set by the drawer's chat item, so returning from chat clears it and asks
        // for the deliveries view; that call does nothing when prevPosition is already 0, and an
        // IllegalStateException from the fragment commit is ignored.
        if (sharedPreferences.getBoolean("isChatOpen", false)) {
            editor.putBoolean("isChatOpen", false);
            editor.commit();
            try {
                displayView(0);
            } catch (IllegalStateException e) {
            }
        }

        LocationManager locM = (LocationManager) getSystemService(LOCATION_SERVICE);
        // These locals shadow the fields but open the same default preferences, so faultyLocation
        // written here is what unlockShift and the acknowledgement read.
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // GPS-only mode requires the GPS provider; otherwise either GPS or network is enough.
        if (sharedPreferences.getString("is_only_gps", "no").equalsIgnoreCase("yes")) {
            if (!locM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // faultyLocation true blocks unlockShift and order acknowledgement until some code
                // stores false again.
                editor.putBoolean("faultyLocation", true);
                editor.commit();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Turn on gps...");
                alertDialog.setMessage("Are you sure?");
                // Non-cancelable: its single button opens the system location settings, and the
                // dialog stays until a later onResume finds the provider on and dismisses it.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                locationDialog = alertDialog.create();
                locationDialog.show();
            } else {
                if (locationDialog != null) {
                    locationDialog.dismiss();
                }
            }
        } else {
            if (!locM.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && (!locM.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                editor.putBoolean("faultyLocation", true);
                editor.commit();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Turn on gps...");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                locationDialog = alertDialog.create();
                locationDialog.show();
            } else {
                if (locationDialog != null) {
                    locationDialog.dismiss();
                }
            }
        }

        isInFront = true;

        // Shift on but no runner_data subscription, for example after orderDelivery handling tore
        // it down: every branch ends with a new connection registered for callbacks, so onConnect
        // subscribes runner_data again.
        if (isShiftActive && runnerDataSId == null) {
            if (runner_data != null) {
                if (runner_data.isConnected()) {
                    runner_data.disconnect();
                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    runner_data.addCallback(this);
                    runner_data.connect();
                } else {
                    runner_data.disconnect();
                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    runner_data.addCallback(this);
                    runner_data.connect();
                }
            } else {
                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                runner_data.addCallback(this);
                runner_data.connect();
            }
        }


    }

    /**
     * Displays the fragment view for the selected nav drawer list item
     */
    private void displayView(int position) {

        // The whole body is skipped when position equals prevPosition, so reselecting the shown
        // item does not rebuild its fragment; positions that create no fragment, such as chat,
        // leave prevPosition unchanged.
        if (prevPosition != position) {
            Fragment fragment = null;
            // Which positions exist depends on Splash.showEarningSlip, Splash.show_chat and
            // courier_partners: with the earning slip, chat and no courier partner, 2 is the
            // earning slip, 3 chat and 4 Leaderboard; with the earning slip, no chat and no
            // courier partner, 3 is Leaderboard; courier partners and both menus without the
            // earning slip have only positions 0 and 1.
            if (Splash.showEarningSlip.equalsIgnoreCase("yes")) {
                if (Splash.show_chat.equalsIgnoreCase("yes")) {
                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {

                        switch (position) {
                            case 0:
                                // Position 0 is the deliveries view: renew and the speed check
                                // appear, chat follows courier_partners and show_chat, and the
                                // shift flag picks the title and bar state; with the shift off,
                                // LocationService is stopped as well.
                                renew.setVisibility(View.VISIBLE);
                                networkSpeedCheck.setVisibility(View.VISIBLE);
                                if (isShiftActive) {
                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }

                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Available Deliveries");
                                    unlockBar.setText("Turn Off Shift");
                                    unlockBar.setImageGreen();
                                    prevPosition = 0;

                                } else {

                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }
                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Shift Turned Off");
                                    unlockBar.setImageRed();
                                    unlockBar.setText("Turn On Shift");
                                    prevPosition = 0;
                                    try {
                                        stopService(new Intent(this, LocationService.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A new fragment is created on every switch back to position 0 and
                                // tagged "available", the tag the shift handlers look up.
                                fragment = new AvailableDeliveries();
                                TAG = "available";

                                break;
                            case 1:
                                // Other views hide the toolbar icons and the unlock bar, so the
                                // shift can only be toggled from position 0.
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new OrderAndShiftHistoryFragment();
                                TAG = "history";
                                prevPosition = 1;

                                getSupportActionBar().setTitle("History");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } else {

                        switch (position) {
                            case 0:
                                renew.setVisibility(View.VISIBLE);
                                networkSpeedCheck.setVisibility(View.VISIBLE);
                                if (isShiftActive) {
                                    if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }
                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Available Deliveries");
                                    unlockBar.setText("Turn Off Shift");
                                    unlockBar.setImageGreen();
                                    prevPosition = 0;

                                } else {

                                    if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }
                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Shift Turned Off");
                                    unlockBar.setImageRed();
                                    unlockBar.setText("Turn On Shift");
                                    prevPosition = 0;
                                    try {
                                        stopService(new Intent(this, LocationService.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fragment = new AvailableDeliveries();
                                TAG = "available";

                                break;
                            case 1:
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new OrderAndShiftHistoryFragment();
                                TAG = "history";
                                prevPosition = 1;

                                getSupportActionBar().setTitle("History");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            // The earning slip exists only when Splash.showEarningSlip is "yes"
                            // and the runner is not a courier partner.
                            case 2:
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new EarningSlip();
                                TAG = "earning";
                                prevPosition = 2;

                                getSupportActionBar().setTitle("Earning Slip");
                                unlockBar.setVisibility(View.GONE);

                                break;
                            case 3:
                                // Chat opens as a separate screen: SendBird is initialised and
                                // logged in here, and no fragment is created, so the frame keeps
                                // its current content.
                                SendBird.init(MainActivity.this, "YOUR_SENDBIRD_APP_ID");

                                SendBird.login(SendBird.LoginOption.build(userId).setUserName(userName));
                                Intent intent = new Intent(this, SendBirdChatActivity.class);
                                 args = SendBirdChatActivity.makeSendBirdArgs("YOUR_SENDBIRD_APP_ID",
                                        userId, userName, "36db9.Partners");
                                intent.putExtras(args);
                                // isChatOpen lets onResume switch back to the deliveries view on
                                // return; because fragment stays null, prevPosition keeps its old
                                // value.
                                editor.putBoolean("isChatOpen", true);
                                editor.commit();
                                startActivityForResult(intent, REQUEST_SENDBIRD_CHANNEL_LIST_ACTIVITY);

                                break;
                            // Leaderboard is position 4 in this menu but position 3 in the
                            // earning-slip menu without chat further down.
                            case 4:
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new Leaderboard();
                                TAG = "Leaderboard";
                                prevPosition = 4;

                                getSupportActionBar().setTitle("Leaderboard");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                        switch (position) {
                            case 0:
                                renew.setVisibility(View.VISIBLE);
                                networkSpeedCheck.setVisibility(View.VISIBLE);
                                if (isShiftActive) {
                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }

                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Available Deliveries");
                                    unlockBar.setText("Turn Off Shift");
                                    unlockBar.setImageGreen();
                                    prevPosition = 0;

                                } else {

                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }

                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Shift Turned Off");
                                    unlockBar.setImageRed();
                                    unlockBar.setText("Turn On Shift");
                                    prevPosition = 0;
                                    try {
                                        stopService(new Intent(this, LocationService.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fragment = new AvailableDeliveries();
                                TAG = "available";

                                break;
                            case 1:
                                networkSpeedCheck.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                fragment = new OrderAndShiftHistoryFragment();
                                TAG = "history";
                                prevPosition = 1;
                                getSupportActionBar().setTitle("History");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } else {

                        switch (position) {
                            case 0:
                                renew.setVisibility(View.VISIBLE);
                                networkSpeedCheck.setVisibility(View.VISIBLE);
                                if (isShiftActive) {
                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }
                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Available Deliveries");
                                    unlockBar.setText("Turn Off Shift");
                                    unlockBar.setImageGreen();
                                    prevPosition = 0;

                                } else {

                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }

                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Shift Turned Off");
                                    unlockBar.setImageRed();
                                    unlockBar.setText("Turn On Shift");
                                    prevPosition = 0;
                                    try {
                                        stopService(new Intent(this, LocationService.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fragment = new AvailableDeliveries();
                                TAG = "available";

                                break;
                            case 1:
                                networkSpeedCheck.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                fragment = new OrderAndShiftHistoryFragment();
                                TAG = "history";
                                prevPosition = 1;

                                getSupportActionBar().setTitle("History");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            case 2:
                                networkSpeedCheck.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                fragment = new EarningSlip();
                                TAG = "earning";
                                prevPosition = 2;
                                getSupportActionBar().setTitle("Earning Slip");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            case 3:
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new Leaderboard();
                                TAG = "Leaderboard";
                                prevPosition = 3;
                                getSupportActionBar().setTitle("Leaderboard");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                // Without the earning slip both chat settings offer the same two positions; they
                // differ only in how chat visibility is handled on position 0.
                if (Splash.show_chat.equalsIgnoreCase("no")) {

                    switch (position) {
                        case 0:
                            networkSpeedCheck.setVisibility(View.VISIBLE);
                            renew.setVisibility(View.VISIBLE);
                            // With chat turned off, position 0 only hides chat for courier
                            // partners; onCreate already hid it in this mode.
                            if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                chat.setVisibility(View.GONE);
                            }
                            if (isShiftActive) {
                                unlockBar.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle("Available Deliveries");
                                unlockBar.setText("Turn Off Shift");
                                unlockBar.setImageGreen();
                                prevPosition = 0;

                            } else {
                                unlockBar.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle("Shift Turned Off");
                                unlockBar.setImageRed();
                                unlockBar.setText("Turn On Shift");
                                prevPosition = 0;
                                try {
                                    stopService(new Intent(this, LocationService.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            fragment = new AvailableDeliveries();
                            TAG = "available";

                            break;
                        case 1:
                            networkSpeedCheck.setVisibility(View.GONE);
                            renew.setVisibility(View.GONE);
                            fragment = new OrderAndShiftHistoryFragment();
                            TAG = "history";
                            prevPosition = 1;

                            getSupportActionBar().setTitle("History");
                            unlockBar.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            networkSpeedCheck.setVisibility(View.VISIBLE);
                            renew.setVisibility(View.VISIBLE);
                            if (isShiftActive) {
                                if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                    chat.setVisibility(View.GONE);
                                } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                    chat.setVisibility(View.VISIBLE);
                                }

                                unlockBar.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle("Available Deliveries");
                                unlockBar.setText("Turn Off Shift");
                                unlockBar.setImageGreen();
                                prevPosition = 0;

                            } else {

                                if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                    chat.setVisibility(View.GONE);
                                } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                    chat.setVisibility(View.VISIBLE);
                                }
                                unlockBar.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle("Shift Turned Off");
                                unlockBar.setImageRed();
                                unlockBar.setText("Turn On Shift");
                                prevPosition = 0;
                                try {
                                    stopService(new Intent(this, LocationService.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            fragment = new AvailableDeliveries();
                            TAG = "available";

                            break;
                        case 1:
                            networkSpeedCheck.setVisibility(View.GONE);
                            renew.setVisibility(View.GONE);
                            chat.setVisibility(View.GONE);
                            fragment = new OrderAndShiftHistoryFragment();
                            TAG = "history";
                            prevPosition = 1;

                            getSupportActionBar().setTitle("History");
                            unlockBar.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }


            // A null fragment, from chat or from a position the current menu does not have, means
            // no transaction is made.
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Animations only apply to operations added after they are set
                fragmentTransaction.setCustomAnimations(R.anim.in_anim, R.anim.out_anim);
                // replace removes whatever fragment sits in the frame and adds this one under TAG,
                // so the frame holds one content fragment at a time.
                fragmentTransaction.replace(R.id.frame, fragment, TAG);
                // commit is scheduled rather than run at once, and it throws IllegalStateException
                // once the activity state has been saved; onResume catches that exception around
                // its own call.
                fragmentTransaction.commit();
            }
        }
    }


    /**
     * Parses an HH:mm string with inputParser, e.g. "09:30" becomes 09:30 on 1 January 1970 in the
     * default zone; text that does not parse gives Date(0) instead of an exception.
     */
    private Date parseDate(String dateString) {
        try {
            return inputParser.parse(dateString);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Runs when any connection registered with this activity connects, and unlockShift also calls
     * it directly after a shift comes on. Each block subscribes only while its id is null,
     * reusing, reconnecting or creating its connection: display_earnings behind the static guard,
     * runner_data always, and while a shift is on runner_options plus, when the stored status
     * reads Busy, runner_orders.
     */
    @Override
    public void onConnect(boolean signedInAutomatically) {
        try {
            // Both conditions must hold: no subscription id and the static guard still false. The
            // guard is set before subscribing, so a subscribe attempt that throws is not repeated
            // by later connects.
            if (courierDB == null && !isCourierPublisherSubscribed) {
                isCourierPublisherSubscribed = true;
                if (meteorCourierDB != null) {
                    if (meteorCourierDB.isConnected()) {
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if courier meteor is connected SUBSCTIBTION ACCESSED***");
                        courierDB = meteorCourierDB.subscribe("display_earnings", new Object[]{deliveryBoy_id, secret_key});

                    } else {
                        meteorCourierDB.connect();
                        courierDB = meteorCourierDB.subscribe("display_earnings", new Object[]{deliveryBoy_id, secret_key});
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if courier meteor not connected SUBSCTIBTION ACCESSED***");
                    }
                } else {
                    meteorCourierDB = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    meteorCourierDB.connect();
                    courierDB = meteorCourierDB.subscribe("display_earnings", new Object[]{deliveryBoy_id, secret_key});
                    Log.d(getClass().toString(), "**MainActivity On COnnect-- if courier meteor is null SUBSCTIBTION ACCESSED***");
                }
            } else {
                Log.d(getLocalClassName().toString(), "12345678If is connected--> " + meteorCourierDB.isConnected());
                Log.d(getLocalClassName().toString(), "**COURIER DATA ALREADY SUBSCRIBED**");
            }


            // runner_data is subscribed on every onConnect where its id is null, whether or not a
            // shift is on.
            if (runnerDataSId == null) {
                Log.d("riding", "runner data subscribed");
                if (runner_data != null) {
                    if (runner_data.isConnected()) {
                        runnerDataSId = runner_data.subscribe("runner_data", new Object[]{deliveryBoy_id, secret_key});
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner data meteor is connected SUBSCTIBTION ACCESSED***");
                    } else {
                        runner_data.connect();
                        runnerDataSId = runner_data.subscribe("runner_data", new Object[]{deliveryBoy_id, secret_key});
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner data meteor not connected SUBSCTIBTION ACCESSED***");
                    }
                } else {
                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    runner_data.connect();
                    runnerDataSId = runner_data.subscribe("runner_data", new Object[]{deliveryBoy_id, secret_key});
                    Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner data meteor is null SUBSCTIBTION ACCESSED***");
                }
            } else {
                Log.d(getLocalClassName().toString(), "12345678If runner data is connected--> " + runner_data.isConnected());
                Log.d("riding", "runner data already subscribed");
            }

            // runner_options and runner_orders are only subscribed while a shift is on.
            if (isShiftActive) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());//get option from shared preference
                if (generalOptionsSId == null) {
                    Log.d("riding", "manage options subscribed");
                    if (general_options != null) {
                        if (general_options.isConnected()) {
                            Log.d("rider", "general options connected");
                            generalOptionsSId = general_options.subscribe("runner_options", new Object[]{deliveryBoy_id, secret_key});
                            Log.d(getClass().toString(), "**MainActivity On COnnect-- if general options meteor is connected SUBSCTIBTION ACCESSED***");
                        } else {
                            general_options.connect();
                            generalOptionsSId = general_options.subscribe("runner_options", new Object[]{deliveryBoy_id, secret_key});
                            Log.d(getClass().toString(), "**MainActivity On COnnect-- if general options meteor not connected SUBSCTIBTION ACCESSED***");
                        }
                    } else {
                        Log.d("rider", "general options null");
                        general_options = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        general_options.setLoggingEnabled(true);
                        general_options.connect();
                        generalOptionsSId = general_options.subscribe("runner_options", new Object[]{deliveryBoy_id, secret_key});
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if general options meteor is null SUBSCTIBTION ACCESSED***");
                    }
                }
                // runner_orders needs both an active shift and a stored status of Busy; Available
                // alone does not subscribe it.
                String statusDb = prefs.getString("dbStatusOnServer", "");
                if (statusDb.equalsIgnoreCase("Busy")) {
                    if (runnerOrderSId == null) {
                        if (mMeteor != null) {
                            if (mMeteor.isConnected()) {
                                runnerOrderSId = mMeteor.subscribe("runner_orders", new Object[]{deliveryBoy_id, secret_key});
                                Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner orders meteor is connected SUBSCTIBTION ACCESSED***");
                            } else {
                                mMeteor.connect();
                                runnerOrderSId = mMeteor.subscribe("runner_orders", new Object[]{deliveryBoy_id, secret_key});
                                Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner orders meteor not connected SUBSCTIBTION ACCESSED***");
                            }
                        } else {
                            mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                            mMeteor.connect();
                            runnerOrderSId = mMeteor.subscribe("runner_orders", new Object[]{deliveryBoy_id, secret_key});
                            Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner orders meteor is null SUBSCTIBTION ACCESSED***");
                        }
                    }
                }

            }

        } catch (Exception e) {
            // An exception in any block above goes to the Crashlytics log at priority 1 and skips
            // the blocks after it.
            Crashlytics.log(1, "meteor", e.toString());
            Log.d("riding", e.toString());
        }

    }


    @Override
    public void onDisconnect() {

    }

    /**
     * Called by the renew button and by a failed shift-on while the shift already counts as on. It
     * clears isAcknowledgeResponse so the next acknowledgement reply is accepted, shows the
     * fetching dialog, replaces the runner_data connection and reschedules the location alarm.
     */
    public void runnerStatusSubscription() {
        isAcknowledgeResponse=false;
        // The "Fetching new orders..." message takes the second path of showProgressDialog.
        showProgressDialog("Fetching new orders...");
        // a fresh connection re-triggers onConnect, which subscribes to runner_data again
        if (runner_data != null) {
            if (runner_data.isConnected()) {
                runner_data.disconnect();
                runnerDataSId = null;
                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                runner_data.addCallback(this);
                runner_data.connect();
            } else {
                runnerDataSId = null;
                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                runner_data.addCallback(this);
                runner_data.connect();
            }
        } else {
            runnerDataSId = null;
            runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            runner_data.addCallback(this);
            runner_data.connect();
        }
        try {
            // The location alarm is rescheduled with the stored timer_time, as on shift-on.
            if(alarmReceiver!=null) {
                alarmReceiver.cancelAlarm();
                alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
            }
            else
            {
                alarmReceiver=new AlarmReceiver();
                alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces mMeteor with a new connection registered for callbacks and clears runnerOrderSId
     * and lockFlag, so onConnect subscribes runner_orders again (only while a shift is on and the
     * stored status reads Busy) and the next orderDelivery document is processed.
     */
    public void updateOrders() {
        lockFlag = false;
        if (mMeteor != null) {
            if (mMeteor.isConnected()) {
                mMeteor.disconnect();
                runnerOrderSId = null;
                mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                mMeteor.addCallback(this);
                mMeteor.connect();
            } else {
                runnerOrderSId = null;
                mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                mMeteor.addCallback(this);
                mMeteor.connect();
            }
        } else {
            runnerOrderSId = null;
            mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            mMeteor.addCallback(this);
            mMeteor.connect();
        }

    }

    /**
     * Called when a document is added to one of the subscribed collections
     *
     * @param collectionName : Collection in which the document is added
     * @param documentId
     * @param newValuesJson
     */

    @Override
    public void onDataAdded(String collectionName, String documentId, String newValuesJson) {

        // Stays empty when a deliveryBoyUsers document has no current_status, so none of the
        // status branches run. The collection checks below are separate ifs, so one call may run
        // more than one block, and vehicleCharges is matched twice.
        String current_status ="";

        // Each manageOptions document carries one key and value; recognised keys are mirrored into
        // preferences, mostly as "yes" or "no" strings, and a document whose JSON fails to parse
        // changes nothing.
        if (collectionName.equalsIgnoreCase("manageOptions")) {
            Log.d("generalOptions", newValuesJson);
            Log.d("rider", newValuesJson);
            try {
                JSONObject optionJson = JSONObjectInstrumentation.init(newValuesJson);

                if (optionJson.has("key")) {

                    // mobile_accept is stored as isClickable; values other than "0" and "1" leave
                    // the stored setting as it was. show_accept_timer and can_runner_reject follow
                    // the same rule.
                    if (optionJson.getString("key").equalsIgnoreCase("mobile_accept")) {

                        if (optionJson.getString("value").equalsIgnoreCase("0")) {

                            editor.putString("isClickable", "no");
                            editor.commit();

                        } else if (optionJson.getString("value").equalsIgnoreCase("1")) {

                            editor.putString("isClickable", "yes");

                            editor.commit();
                        }

                    }

                    // show_timer decides, in orderDelivery handling, whether orders not yet
                    // accepted are acknowledged first; that code defaults it to "yes".
                    if (optionJson.getString("key").equalsIgnoreCase("show_accept_timer")) {
                        if (optionJson.getString("value").equalsIgnoreCase("0")) {

                            editor.putString("show_timer", "no");
                            editor.commit();

                        } else if (optionJson.getString("value").equalsIgnoreCase("1")) {

                            editor.putString("show_timer", "yes");

                            editor.commit();
                        }
                    }


                    if (optionJson.getString("key").equalsIgnoreCase("can_runner_reject")) {

                        if (optionJson.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("can_runner_reject", "no");
                            editor.commit();

                        } else if (optionJson.getString("value").equalsIgnoreCase("1")) {

                            editor.putString("can_runner_reject", "yes");
                            editor.commit();

                        }

                    }

                    // A non-zero value stops LocationService while no shift is on; "0" does
                    // nothing here.
                    if (optionJson.getString("key").equalsIgnoreCase("send_location_offline")) {
                        if (!optionJson.getString("value").equalsIgnoreCase("0")) {
                            if (!isShiftActive) {
                                try {
                                    stopService(new Intent(MainActivity.this, LocationService.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    // Only "1" turns the earning slip on; any other value stores "no".
                    if (optionJson.getString("key").equalsIgnoreCase("show_earning_slip")) {
                        if (optionJson.getString("value").equalsIgnoreCase("1")) {
                            editor.putString("show_earning_slip", "yes");
                            editor.commit();
                        } else {

                            editor.putString("show_earning_slip", "no");
                            editor.commit();
                        }
                    }


                    // fetch_location_offline, accept_store_pin, address_details_pin and
                    // show_available_orders treat "0" as off and any other value as on.
                    if (optionJson.getString("key").equalsIgnoreCase("fetch_location_offline")) {
                        if (optionJson.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("fetch_location_offline", "no");
                            editor.commit();
                        } else {
                            editor.putString("fetch_location_offline", "yes");
                            editor.commit();
                        }

                    }


                    if (optionJson.getString("key").equalsIgnoreCase("accept_store_pin")) {
                        if (optionJson.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("accept_store_pin", "no");
                            editor.commit();
                        } else {
                            editor.putString("accept_store_pin", "yes");
                            editor.commit();
                        }

                    }


                    // Stored under edit_screen_pin, not under the option's own key.
                    if (optionJson.getString("key").equalsIgnoreCase("address_details_pin")) {
                        if (optionJson.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("edit_screen_pin", "no");
                            editor.commit();
                        } else {
                            editor.putString("edit_screen_pin", "yes");
                            editor.commit();
                        }

                    }


                    if (optionJson.getString("key").equalsIgnoreCase("show_available_orders")) {
                        if (optionJson.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("show_available_orders", "no");
                            editor.commit();
                        } else {
                            editor.putString("show_available_orders", "yes");
                            editor.commit();
                        }
                    }

                    // Seconds converted to milliseconds: a value of 60 stores timer_time 60000,
                    // and the alarm is cancelled and set again with it. Nothing happens while
                    // timerReceiverRegistered is true, and a value that is not a number throws
                    // inside the try, leaving the old timer in place.
                    if (optionJson.getString("key").equalsIgnoreCase("location_tracker_duration")) {
                        timeflag = true;
                        time_in_seconds = optionJson.getString("value");

                        try {
                            if (!timerReceiverRegistered) {
                                long time = Long.parseLong(time_in_seconds) * 1000l;
                                editor.putLong("timer_time", time);
                                editor.commit();

                                try {
                                    alarmReceiver.cancelAlarm();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                alarmReceiver.setAlarm(getApplicationContext(), sharedPreferences.getLong("timer_time", 0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // tracker_distance is stored as an int parsed from the option value.
                    if (optionJson.getString("key").equalsIgnoreCase("location_tracker_distance")) {

                        editor.putInt("tracker_distance",Integer.parseInt(optionJson.getString("value")));
                        editor.commit();

                    }


                    // If the installed versionCode is lower than the announced one, a
                    // non-cancelable dialog offers only the store listing; an equal or higher
                    // installed version does nothing.
                    if (optionJson.getString("key").equalsIgnoreCase("app_version_code")) {

                        versionCode = Integer.valueOf(optionJson.getString("value"));

                        PackageInfo pInfo = null;
                        try {
                            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (pInfo.versionCode < versionCode) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Update Available").setMessage("Please update your app from Playstore")
                                    .setCancelable(false)

                                    .setPositiveButton("Go to Playstore", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                            try {
                                                // The store app is tried through the market scheme
                                                // first, and ActivityNotFoundException falls back to
                                                // the web listing; either way this activity
                                                // finishes.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                finish();

                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                finish();

                                            }

                                        }

                                    });
                            AlertDialog alert = builder.create();
                            alert.setCancelable(false);
                            alert.show();

                        }

                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        // Server-side runner status: Busy or Available turn an off shift on through unlockShift,
        // Busy with a shift on rebuilds runner_orders, Online turns everything off locally, and
        // Offline logs the runner out. Each status except Offline is also stored as
        // dbStatusOnServer, Online only when a shift was on.
        if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
            try {
                Log.d("orderData", "Status :"+newValuesJson.toString());
                JSONObject obj = JSONObjectInstrumentation.init(newValuesJson);
                 if(obj.has("current_status"))
                 {
                     current_status = obj.getString("current_status");
                 }
                // Busy while this screen shows the shift off: unlockShift brings the local state
                // on, and its reply decides the outcome.
                if (current_status.equalsIgnoreCase("Busy")) {
                    Log.d("riding","received busy from server");
                    if (!isShiftActive) {

                        unlockShift();
                    } else {
                        Log.d("riding","calling update order");
                        // With the shift already on, Busy rebuilds the runner_orders connection
                        // through updateOrders.
                        updateOrders();
                    }

                    editor.putString("dbStatusOnServer",current_status);
                    editor.commit();

                }


                else if (current_status.equalsIgnoreCase("Available")) {
                    // Available with the shift off also runs unlockShift; with it on, only the
                    // stored status changes.
                    if (!isShiftActive) {
                        unlockShift();
                    }

                    editor.putString("dbStatusOnServer",current_status);
                    editor.commit();
                }


                else if (current_status.equalsIgnoreCase("Online")) {

                    // Data usage is reported for every Online document, even when the shift was
                    // already off here.
                    sendDataUsageToServer();
                    // A shift that was on is turned off locally, and each subscription is torn
                    // down in its own try, so one absent connection does not stop the rest.
                    if (isShiftActive) {

                        isShiftActive = false;
                        try {
                            stopService(new Intent(MainActivity.this, LocationService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getSupportActionBar().setTitle("Shift Turned Off");

                        editor.putString("dbStatusOnServer",current_status);
                        editor.commit();

                        unlockBar.reset();
                        unlockBar.setImageRed();
                        unlockBar.setText("Turn On Shift");


                        try {
                            AvailableDeliveries availableDeliveries = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                            availableDeliveries.setData(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        try {

                            nordavexShiftMeteor.removeCallbacks();
                            nordavexShiftMeteor.unsubscribe(nordavexShiftSId);
                            nordavexShiftMeteor.disconnect();
                            nordavexShiftSId = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            mMeteor.removeCallbacks();
                            mMeteor.unsubscribe(runnerOrderSId);
                            mMeteor.disconnect();
                            runnerOrderSId = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            general_options.removeCallbacks();
                            general_options.unsubscribe(generalOptionsSId);
                            general_options.disconnect();
                            generalOptionsSId = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            runner_sift_meteor.removeCallbacks();
                            runner_sift_meteor.unsubscribe(runnerShiftSId);
                            runner_sift_meteor.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Log.d(getClass().toString(),"** On SHIFT OFF -- COURIER METEOR UNSUBSCRIBED***");
                            meteorCourierDB.unsubscribe(courierDB);
                            meteorCourierDB.removeCallbacks();
                            meteorCourierDB.disconnect();
                            courierDB = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Shift already off: the deliveries fragment only gets setData(false), as
                        // when a shift ends.
                        try {
                            AvailableDeliveries availableDeliveries = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                            availableDeliveries.setData(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                 else if(current_status.equalsIgnoreCase("Offline")) {

                    // Offline shows the popup that clears signedIn and opens Login.
                    showLogOutPopUp();

                }


            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
        }
        // Checks whether the current time of day lies strictly between schedule_start and
        // schedule_end; outside that window a non-cancelable dialog ends the shift through
        // lockShift. It then stores isCourierPartnerCharges as courier_partners when present.
        if (collectionName.equalsIgnoreCase("vehicleCharges")) {
            try {
                JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);
                final String shift_start = jsonObject.getString("schedule_start");
                final String shift_end = jsonObject.getString("schedule_end");

                // The current time is formatted to HH:mm and parsed back, so it lands on the same
                // 1970 date as the parsed schedule times and only times of day are compared. Both
                // schedule fields are required: a missing one throws and the rest of this block,
                // courier update included, is skipped.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentTime = sdf.format(new Date());

                Date current_Time = parseDate(currentTime);
                Date shift_Start = parseDate(shift_start);
                Date shift_End = parseDate(shift_end);

                // The comparisons are strict: with a schedule of 09:00 to 21:00, 20:59 passes,
                // while 09:00 and 21:00 themselves count as outside and raise the shift-over
                // dialog.
                if (!(current_Time.after(shift_Start) && current_Time.before(shift_End))) {

                    try {
                        // The dialog is built on the UI thread; its Ok button shows the
                        // turning-off dialog and runs lockShift.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage("OOPS!!! Your shift time is over.")
                                        .setCancelable(false)

                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, final int id) {

                                                try {
                                                    showProgressDialog("Turning Shift Off...");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                lockShift();
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.setCancelable(false);
                                alert.show();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // A non-empty value overwrites courier_partners through a fresh editor, which also
                // becomes the class's editor; chat is hidden whenever the stored value is "1".
                isCourierPartnerCharges = jsonObject.optString("isCourierPartnerCharges");
                Log.d(getClass().toString(),"** COURIER CHARGES VALUE "+isCourierPartnerCharges);
                if (isCourierPartnerCharges.length() > 0) {
                    Log.d(getClass().toString(), "COURIER PARTNER VALUE : " + isCourierPartnerCharges);
                    editor = sharedPreferences.edit();
                    editor.putString("courier_partners", isCourierPartnerCharges);
                    editor.commit();

                }
                if(sharedPreferences.getString("courier_partners","").equalsIgnoreCase("1"))
                    chat.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        // manageShift documents count only while the bar reads "Turn Off Shift", that is while a
        // shift is on.
        try {
            if (unlockBar.getText().equalsIgnoreCase("Turn Off Shift")) {
                if (collectionName.equalsIgnoreCase("manageShift")) {
                    String value = "";
                    try {
                        JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);

                        value = jsonObject.getString("value");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only "0" prompts; an unparseable document leaves value empty and nothing
                    // happens. Ok runs lockShift and stores appShift false.
                    if (value.equalsIgnoreCase("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage("OOPS!!! Your shift time is over")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, final int id) {
                                                try {
                                                    showProgressDialog("Turning Shift Off...");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                lockShift();
                                                editor.putBoolean("appShift", false);
                                                editor.commit();

                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.setCancelable(false);
                                alert.show();

                            }
                        });

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // An order document drops the runner_data, runner_orders and runner_options subscriptions,
        // then, for the first document since lockFlag was cleared, reads the cash-return and
        // return flags and routes: cash return to CashReturn, return orders to ReturnOrder, other
        // orders to acknowledgement, a full fetch or directly to the order screens.
        if (collectionName.equalsIgnoreCase("orderDelivery")) {

            Log.d("orderData", newValuesJson.toString());

            try {
                // This teardown runs for every order document, including those that lockFlag later
                // skips.
                if (runnerDataSId != null) {
                    runner_data.unsubscribe(runnerDataSId);
                    runner_data.removeCallbacks();
                    runner_data.disconnect();
                    runnerDataSId = null;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mMeteor.unsubscribe(runnerOrderSId);
                mMeteor.removeCallback(this);
                mMeteor.disconnect();
                runnerOrderSId = null;
            } catch (Exception e) {
                e.printStackTrace();

            }

            try {
                general_options.unsubscribe(generalOptionsSId);
                general_options.removeCallback(this);
                general_options.disconnect();
                generalOptionsSId = null;

            } catch (Exception e) {
                e.printStackTrace();

            }

            // Only the first document after lockFlag was cleared is processed; updateOrders and
            // the renew button clear it again.
            if (!lockFlag) {

                lockFlag = true;

                // The processing dialog is dismissed as soon as the order is known not to be a
                // cash return.
                final ProgressDialog processinfOrderDialog = new ProgressDialog(MainActivity.this);
                processinfOrderDialog.setTitle("Please wait");
                processinfOrderDialog.setMessage("Processing your order..");
                processinfOrderDialog.setCanceledOnTouchOutside(false);

                try {
                    processinfOrderDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //obtain cash_return key from database
                try {
                    // is_cash_return is required: when it is absent getString throws before either
                    // flag is updated, and cash_return and is_return_order keep their values from
                    // an earlier order.
                    JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);

                    String is_cash_return = jsonObject.getString("is_cash_return");

                    if (jsonObject.has("is_return")) {
                        is_return_order = jsonObject.getString("is_return").equalsIgnoreCase("1") ? true : false;
                    }
                    cash_return = is_cash_return.equalsIgnoreCase("1") ? true : false;


                    if (jsonObject.has("is_extra_mileage")) {

                        is_extra_mileage = jsonObject.getString("is_extra_mileage");

                    }


                } catch (JSONException e) {
                    e.printStackTrace();


                }

                if (!cash_return) {

                    try {
                        processinfOrderDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Not a return order: depending on show_timer and the document's status, the
                    // order is acknowledged, opened directly or fetched in full.
                    if (!is_return_order) {
                        try {

                            // Documents whose raw JSON text does not contain deliveryBoy_id are
                            // skipped without a message.
                            if (newValuesJson.contains("deliveryBoy_id")) {

                                Log.d("rider", "isLock :" + isLock);
                                JSONObject j = JSONObjectInstrumentation.init(newValuesJson);

                                Log.d("orderData", "Timer is on ? : " + sharedPreferences.getString("show_timer", "yes"));
                                //now check if the accept timer is enabled or not..
                                if (sharedPreferences.getString("show_timer", "yes").equalsIgnoreCase("yes")) {
                                    // Without a db_accepted field the order goes to
                                    // sendingAcknowledgeToServer, which builds the order itself
                                    // once the server answers.
                                    if (!j.has("db_accepted")) {
                                        Log.d("rider", "Does not have accepted key");
                                        try {
                                            processinfOrderDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        sendingAcknowledgeToServer(documentId, newValuesJson);
                                        //..inform meteor:tell db that i have received order..
                                    } else {
                                        Log.d("rider", "Does not have accepted key");
                                        // With db_accepted present, the shared list is rebuilt
                                        // from this document alone.
                                        OrderData orderData = new OrderData();
                                        if (SwipeWhenReached.orderList.size() > 0) {
                                            SwipeWhenReached.orderList.clear();
                                        }
                                        JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);
                                        // picked, In Transit and delivered are compared without
                                        // case, while Cancelled and Return must appear with
                                        // exactly that case anywhere in the status; any match goes
                                        // to fetchOrderDetail instead.
                                        if (!jsonObject.getString("status").equalsIgnoreCase("picked") &&
                                                !jsonObject.getString("status").equalsIgnoreCase("In Transit") &&
                                                !jsonObject.getString("status").equalsIgnoreCase("delivered")
                                                && !jsonObject.getString("status").contains("Cancelled") &&
                                                !jsonObject.getString("status").contains("Return")
                                                ) {


                                            Log.d("rider", "Found order_recieved_At key");


                                            if (jsonObject.has("db_accepted")) {
                                                orderData.setDbAccepted(jsonObject.getString("db_accepted"));
                                            } else {
                                                orderData.setDbAccepted("");
                                            }

                                            if (jsonObject.has("order_reference_id")) {
                                                orderData.setOrderReferenceId(jsonObject.getString("order_reference_id"));
                                            } else {
                                                orderData.setOrderReferenceId("");
                                            }


                                            if (jsonObject.has("db_extra_mileage_distance")) {
                                                orderData.setDts(jsonObject.getString("db_extra_mileage_distance"));
                                            } else {
                                                orderData.setDts("");
                                            }

                                            orderData.setOrderId(documentId);
                                            orderData.setOrderMadeBy(jsonObject.getString("order_made_by"));
                                            orderData.setDeliveryId(jsonObject.getString("delivery_id"));

                                            if (jsonObject.has("parent_id")) {
                                                // A parent_id equal to the text 'undefined', quotes
                                                // included, is treated as no parent.
                                                if (!jsonObject.getString("parent_id").equalsIgnoreCase("'undefined'")) {
                                                    orderData.setParentId(jsonObject.getString("parent_id"));
                                                } else {
                                                    orderData.setParentId("");
                                                }

                                            } else {
                                                orderData.setParentId("");
                                            }
                                            String time = jsonObject.getString("order_placed_at");
                                            orderData.setOrderCreatedAt(time);
                                            orderData.setStoreId(jsonObject.getString("store_id"));
                                            orderData.setStoreName(jsonObject.getString("store_name"));
                                            orderData.setStorePhone(jsonObject.getString("pickup_phone"));
                                            orderData.setStoreAddress(jsonObject.getString("pickup_address"));
                                            orderData.setPickUpLatitude(jsonObject.getString("pickup_ltd"));
                                            orderData.setPickUpLongitude(jsonObject.getString("pickup_lng"));
                                            orderData.setOrderSource(jsonObject.getString("source"));


                                            if (jsonObject.has("runner_reached_at")) {
                                                orderData.setRunnerReachedAt(jsonObject.getString("runner_reached_at"));
                                            } else {
                                                orderData.setRunnerReachedAt("");
                                            }


                                            if (jsonObject.has("cash_recharge")) {
                                                orderData.setIsCashRecharge(jsonObject.getString("cash_recharge"));
                                            } else {
                                                orderData.setIsCashRecharge("");
                                            }
                                            if (jsonObject.has("destination_location")) {

                                                orderData.setDestinationAddress(jsonObject.getString("destination_address"));
                                                orderData.setDestinationLocaiton(jsonObject.getString("destination_location"));
                                                orderData.setDestinationLatitude(jsonObject.getString("destination_ltd"));
                                                orderData.setDestinationLongitude(jsonObject.getString("destination_lng"));
                                                orderData.setDestinationPhone(jsonObject.getString("destination_phone"));
                                                orderData.setDtc(jsonObject.getString("distance"));
                                            } else {

                                                orderData.setDestinationAddress("");
                                                orderData.setDestinationLocaiton("");
                                                orderData.setDestinationLatitude("");
                                                orderData.setDestinationLongitude("");
                                                orderData.setDestinationPhone("");
                                                orderData.setDtc("");


                                            }
                                            // cash_to_collect "yes" makes store_billing_amount the
                                            // cash to collect; any other value means 0.
                                            if (jsonObject.getString("cash_to_collect").equalsIgnoreCase("yes")) {
                                                orderData.setCashToCollect(jsonObject.getString("store_billing_amount"));
                                            } else {
                                                orderData.setCashToCollect("0");

                                            }
                                            orderData.setChangeAmount(jsonObject.getString("store_change_amount"));
                                            //setting local serial number
                                            orderData.setOrderSerialNumber(orderIndex + 1);

                                            String status = jsonObject.getString("status");
                                            orderData.setOrderStatus(status);

                                            // Only Accepted orders move on, with
                                            // acceptTimerDuration 0 because no acknowledgement
                                            // timer applies; other statuses get no action here.
                                            if (status.equalsIgnoreCase("Accepted")) {

                                                Log.d("rider", "Taking order to next screen");

                                                acceptTimerDuration = 0;
                                                SwipeWhenReached.orderList.add(orderData);
                                                try {

                                                    processTheOrdersInList(SwipeWhenReached.orderList);
                                                } catch (Exception e)

                                                {
                                                    e.printStackTrace();
                                                }

                                            }
                                        } else {

                                            fetchOrderDetail(documentId, sharedPreferences.getString("secret_key", ""), sharedPreferences.getString("deliveryBoy_id", ""));
                                        }

                                    }
                                } else {


                                    // Without the accept timer no acknowledgement is sent: an
                                    // order neither picked nor in transit is built from the
                                    // document and opened directly with acceptTimerDuration 0 when
                                    // its status qualifies, while picked and in-transit orders are
                                    // fetched in full.
                                    OrderData orderData = new OrderData();
                                    if (SwipeWhenReached.orderList.size() > 0) {
                                        SwipeWhenReached.orderList.clear();
                                    }
                                    JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);
                                    // Here only picked and In Transit go to fetchOrderDetail;
                                    // delivered, cancelled or return statuses are built below but
                                    // then not opened, since only Accepted, Picked and In Transit
                                    // pass the final check.
                                    if (!jsonObject.getString("status").equalsIgnoreCase("picked") && !jsonObject.getString("status").equalsIgnoreCase("In Transit")) {

                                        if (jsonObject.has("order_reference_id")) {
                                            orderData.setOrderReferenceId(jsonObject.getString("order_reference_id"));
                                        } else {
                                            orderData.setOrderReferenceId("");
                                        }

                                        if (jsonObject.has("db_accepted")) {
                                            orderData.setDbAccepted(jsonObject.getString("db_accepted"));
                                        } else {
                                            orderData.setDbAccepted("");
                                        }


                                        if (jsonObject.has("db_extra_mileage_distance")) {
                                            orderData.setDts(jsonObject.getString("db_extra_mileage_distance"));
                                        } else {
                                            orderData.setDts("");
                                        }

                                        orderData.setOrderMadeBy(jsonObject.getString("order_made_by"));
                                        orderData.setOrderId(documentId);
                                        orderData.setDeliveryId(jsonObject.getString("delivery_id"));
                                        if (jsonObject.has("parent_id")) {
                                            if (!jsonObject.getString("parent_id").equalsIgnoreCase("'undefined'")) {
                                                orderData.setParentId(jsonObject.getString("parent_id"));
                                            } else {
                                                orderData.setParentId("");
                                            }
                                        } else {
                                            orderData.setParentId("");
                                        }
                                        String time = jsonObject.getString("order_placed_at");
                                        orderData.setOrderCreatedAt(time);
                                        orderData.setStoreId(jsonObject.getString("store_id"));
                                        orderData.setStoreName(jsonObject.getString("store_name"));
                                        orderData.setStorePhone(jsonObject.getString("pickup_phone"));
                                        orderData.setStoreAddress(jsonObject.getString("pickup_address"));
                                        orderData.setPickUpLatitude(jsonObject.getString("pickup_ltd"));
                                        orderData.setPickUpLongitude(jsonObject.getString("pickup_lng"));

                                        orderData.setOrderSource(jsonObject.getString("source"));


                                        if (jsonObject.has("destination_location")) {

                                            orderData.setDestinationAddress(jsonObject.getString("destination_address"));
                                            orderData.setDestinationLocaiton(jsonObject.getString("destination_location"));
                                            orderData.setDestinationLatitude(jsonObject.getString("destination_ltd"));
                                            orderData.setDestinationLongitude(jsonObject.getString("destination_lng"));
                                            orderData.setDestinationPhone(jsonObject.getString("destination_phone"));
                                            orderData.setDtc(jsonObject.getString("distance"));
                                        } else {
                                            orderData.setDestinationAddress("");
                                            orderData.setDestinationLocaiton("");
                                            orderData.setDestinationLatitude("");
                                            orderData.setDestinationLongitude("");
                                            orderData.setDestinationPhone("");
                                            orderData.setDtc("");
                                        }
                                        if (jsonObject.getString("cash_to_collect").equalsIgnoreCase("yes")) {
                                            orderData.setCashToCollect(jsonObject.getString("store_billing_amount"));
                                        } else {
                                            orderData.setCashToCollect("0");

                                        }
                                        orderData.setChangeAmount(jsonObject.getString("store_change_amount"));
                                        //setting local serial number
                                        orderData.setOrderSerialNumber(orderIndex + 1);

                                        String status = jsonObject.getString("status");
                                        orderData.setOrderStatus(status);

                                        if (status.equalsIgnoreCase("Accepted") || status.equalsIgnoreCase("Picked") || status.equalsIgnoreCase("In Transit")) {
                                            acceptTimerDuration = 0;
                                            SwipeWhenReached.orderList.add(orderData);
                                            try {
                                                processTheOrdersInList(SwipeWhenReached.orderList);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        fetchOrderDetail(documentId, sharedPreferences.getString("secret_key", ""), sharedPreferences.getString("deliveryBoy_id", ""));
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {


                        //unsuscribe meteor

                        try {
                            // Return orders drop runner_orders and runner_data and open
                            // ReturnOrder with the document's store, amounts and destination,
                            // finishing this activity.
                            mMeteor.unsubscribe(runnerOrderSId);
                            mMeteor.removeCallback(this);
                            mMeteor.disconnect();
                            runnerOrderSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //unsuscribe meteor
                        try {
                            runner_data.unsubscribe(runnerDataSId);
                            runner_data.removeCallbacks();
                            runner_data.disconnect();
                            runnerDataSId = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Every field copied into the intent is required; a missing one throws
                        // before the screen opens.
                        try {
                            JSONObject object = JSONObjectInstrumentation.init(newValuesJson);
                            Intent intent = new Intent(MainActivity.this, ReturnOrder.class);
                            intent.putExtra("order_id", documentId);
                            intent.putExtra("store_id", object.getString("store_id"));
                            intent.putExtra("billing_amount", object.getString("store_billing_amount"));
                            intent.putExtra("change_amount", object.getString("store_change_amount"));
                            intent.putExtra("store_name", object.getString("store_name"));
                            intent.putExtra("delivery_id", object.getString("delivery_id"));
                            intent.putExtra("destination_address", object.getString("destination_address"));
                            intent.putExtra("destination_location", object.getString("destination_location"));
                            intent.putExtra("destination_lng", object.getString("destination_lng"));
                            intent.putExtra("destination_ltd", object.getString("destination_ltd"));
                            intent.putExtra("destination_phone", object.getString("destination_phone"));

                            // Skipped when the activity is already finishing, so a second hand-off
                            // does not start.
                            if (!isFinishing()) {
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                } else {
                    //starting cash return
                    //unsuscribe meteor

                    try {
                        // Cash return gets the same teardown, then CashReturn receives the
                        // ConCashR fields, the destination and, when present, the distance.
                        mMeteor.unsubscribe(runnerOrderSId);
                        mMeteor.removeCallback(this);
                        mMeteor.disconnect();
                        runnerOrderSId = null;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //unsuscribe meteor

                    try {
                        runner_data.unsubscribe(runnerDataSId);
                        runner_data.removeCallbacks();
                        runner_data.disconnect();
                        runnerDataSId = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {


                        JSONObject object = JSONObjectInstrumentation.init(newValuesJson);
                        Intent intent = new Intent(MainActivity.this, CashReturn.class);
                        intent.putExtra(ConCashR.ORDER_ID, documentId);
                        intent.putExtra(ConCashR.STORE_ID, object.getString(ConCashR.STORE_ID));
                        intent.putExtra(ConCashR.BILLING_AMOUNT, object.getString(ConCashR.BILLING_AMOUNT));
                        intent.putExtra(ConCashR.CHANGE_AMOUNT, object.getString(ConCashR.CHANGE_AMOUNT));
                        intent.putExtra(ConCashR.STORE_NAME, object.getString(ConCashR.STORE_NAME));
                        intent.putExtra(ConCashR.DELIVERY_ID, object.getString(ConCashR.DELIVERY_ID));
                        intent.putExtra("destination_address", object.getString("destination_address"));
                        intent.putExtra("destination_location", object.getString("destination_location"));
                        intent.putExtra("destination_lng", object.getString("destination_lng"));
                        intent.putExtra("destination_ltd", object.getString("destination_ltd"));
                        intent.putExtra("destination_phone", object.getString("destination_phone"));
                        Log.i("usage", object.toString());
                        if (object.has("distance")) {
                            intent.putExtra("distance", object.getString("distance"));
                        }
                        if (!isFinishing()) {
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }


        }

        // Every vehicleCharges document ends the display_earnings subscription after it has been
        // read; with the static guard still set, onConnect does not subscribe again before
        // onDestroy.
        if (collectionName.equalsIgnoreCase("vehicleCharges")) try {
            Log.d(getClass().toString(),"** ON DATA ADDED -- COURIER METEOR UNSUBSCRIBED***");
            meteorCourierDB.unsubscribe(courierDB);
            meteorCourierDB.removeCallbacks();
            meteorCourierDB.disconnect();
            courierDB = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tells orderAcknowledgementRunnerApp that the order reached this phone, but only with a
     * usable position: faultyLocation must be false and LocationSingleton must give non-zero
     * latitude and longitude, otherwise the dialog closes and a toast asks for a better location.
     * The call runs 2.5 seconds after connecting, and a Success reply opens the accepted-order
     * screen with the server's timer.
     */
    private void sendingAcknowledgeToServer(final String orderId, final String orderDetailJson) throws JSONException {

        sendingAcknowledgeDialog = new ProgressDialog(MainActivity.this);
        sendingAcknowledgeDialog.setTitle("Please wait");
        sendingAcknowledgeDialog.setMessage("Sending acknowledgment to server..");
        sendingAcknowledgeDialog.setCanceledOnTouchOutside(false);
        // The dialog is only shown while the activity is alive.
        if (isActivityRunning) {
            if (sendingAcknowledgeDialog != null && !sendingAcknowledgeDialog.isShowing()) {
                sendingAcknowledgeDialog.show();
            }
        }

        // The request carries order_id, deliveryBoy_id, secret_key and, once a location is known,
        // current_ltd and current_lng.
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("order_id", orderId);
        jsonObject.put("deliveryBoy_id", deliveryBoy_id);
        jsonObject.put("secret_key", secret_key);
        // A faulty location skips straight to the no-location toast at the end.
        boolean isFaultyLocation = sharedPreferences.getBoolean("faultyLocation", true);
        if (!isFaultyLocation) {
            double ackLat = 0, ackLng = 0;
            if (LocationSingleton.getInstance().getmSingletonLocation() != null) {
                ackLat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
                ackLng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
            }
            // Either coordinate being exactly 0, which includes LocationSingleton holding no
            // location, counts as no fix.
            if (ackLat != 0 && ackLng != 0) {
                jsonObject.put("current_ltd", ackLat);
                jsonObject.put("current_lng", ackLng);
                Log.d("dev_trace", "Acknowledgemnt got called");
                // acknowlegeMeteor is kept between orders, reconnected when needed and
                // disconnected after each answer.
                if (acknowlegeMeteor == null) {
                    acknowlegeMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    acknowlegeMeteor.connect();
                } else {
                    if (!acknowlegeMeteor.isConnected()) {
                        acknowlegeMeteor.connect();
                    }
                }
                final Handler acknowledgeHandler = new Handler();
                // Give the socket time to connect before calling the server method
                acknowledgeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (acknowlegeMeteor.isConnected()) {
                            acknowlegeMeteor.call("orderAcknowledgementRunnerApp", new Object[]{JSONObjectInstrumentation.toString(jsonObject)}, new ResultListener() {
                                @Override
                                public void onSuccess(String result) {
                                    Log.d("mainActivity", "Json acknowledge is :" + result);
                                    acknowlegeMeteor.disconnect();
                                    try {
                                        JSONObject acknowledgeJsonResponse = JSONObjectInstrumentation.init(result);
                                        String status = acknowledgeJsonResponse.getString("status");
                                        if (status.equalsIgnoreCase("Success")) {
                                            // Only the first Success is acted on; a later Success
                                            // is ignored until Fail, an error or
                                            // runnerStatusSubscription clears the flag.
                                            if (!isAcknowledgeResponse) {
                                                isAcknowledgeResponse = true;
                                                if (isActivityRunning) {
                                                    if (sendingAcknowledgeDialog != null) {
                                                        if (sendingAcknowledgeDialog.isShowing()) {
                                                            try {
                                                                sendingAcknowledgeDialog.dismiss();
                                                            }catch (WindowManager.BadTokenException e){
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        sendingAcknowledgeDialog = null;
                                                    }
                                                }
                                                // timerDuration arrives in seconds; the screen gets
                                                // five seconds less, in milliseconds, so 30 becomes
                                                // 25000.
                                                acceptTimerDuration = (Integer.parseInt(acknowledgeJsonResponse.getString("timerDuration")) * 1000) - 5000;
                                                OrderData orderData = new OrderData();
                                                if (SwipeWhenReached.orderList.size() > 0) {
                                                    SwipeWhenReached.orderList.clear();
                                                }
                                                // The order fields come from the original
                                                // orderDetailJson, not from the reply; this local
                                                // shadows the request object of the same name.
                                                JSONObject jsonObject = JSONObjectInstrumentation.init(orderDetailJson);
                                                if (jsonObject.has("db_accepted")) {
                                                    orderData.setDbAccepted(jsonObject.getString("db_accepted"));
                                                } else {
                                                    orderData.setDbAccepted("");
                                                }
                                                if (jsonObject.has("db_extra_mileage_distance")) {
                                                    orderData.setDts(jsonObject.getString("db_extra_mileage_distance"));
                                                } else {
                                                    orderData.setDts("");
                                                }
                                                if (jsonObject.has("order_reference_id")) {
                                                    orderData.setOrderReferenceId(jsonObject.getString("order_reference_id"));
                                                } else {
                                                    orderData.setOrderReferenceId("");
                                                }
                                                orderData.setOrderMadeBy(jsonObject.getString("order_made_by"));
                                                orderData.setOrderId(orderId);
                                                orderData.setDeliveryId(jsonObject.getString("delivery_id"));
                                                if (jsonObject.has("parent_id")) {
                                                    if (!jsonObject.getString("parent_id").equalsIgnoreCase("'undefined'")) {
                                                        orderData.setParentId(jsonObject.getString("parent_id"));
                                                    } else {
                                                        orderData.setParentId("");
                                                    }
                                                } else {
                                                    orderData.setParentId("");
                                                }
                                                String time = jsonObject.getString("order_placed_at");
                                                orderData.setOrderCreatedAt(time);
                                                orderData.setStoreId(jsonObject.getString("store_id"));
                                                orderData.setStoreName(jsonObject.getString("store_name"));
                                                orderData.setStorePhone(jsonObject.getString("pickup_phone"));
                                                orderData.setStoreAddress(jsonObject.getString("pickup_address"));
                                                orderData.setPickUpLatitude(jsonObject.getString("pickup_ltd"));
                                                orderData.setPickUpLongitude(jsonObject.getString("pickup_lng"));
                                                orderData.setOrderSource(jsonObject.getString("source"));
                                                if (jsonObject.has("destination_location")) {
                                                    orderData.setDestinationAddress(jsonObject.getString("destination_address"));
                                                    orderData.setDestinationLocaiton(jsonObject.getString("destination_location"));
                                                    orderData.setDestinationLatitude(jsonObject.getString("destination_ltd"));
                                                    orderData.setDestinationLongitude(jsonObject.getString("destination_lng"));
                                                    orderData.setDestinationPhone(jsonObject.getString("destination_phone"));
                                                    orderData.setDtc(jsonObject.getString("distance"));
                                                } else {
                                                    orderData.setDestinationAddress("");
                                                    orderData.setDestinationLocaiton("");
                                                    orderData.setDestinationLatitude("");
                                                    orderData.setDestinationLongitude("");
                                                    orderData.setDestinationPhone("");
                                                    orderData.setDtc("");
                                                }
                                                String isCashOnDelivery = jsonObject.getString("cash_to_collect");
                                                if (isCashOnDelivery.equalsIgnoreCase("yes")) {
                                                    orderData.setCashToCollect(jsonObject.getString("store_billing_amount"));
                                                } else {
                                                    orderData.setCashToCollect("0");
                                                }
                                                orderData.setChangeAmount(jsonObject.getString("store_change_amount"));
                                                orderData.setOrderSerialNumber(orderIndex + 1);
                                                String orderStatus = jsonObject.getString("status");
                                                orderData.setOrderStatus(orderStatus);
                                                // Only an Accepted order opens the next screen, the
                                                // detailed one when it has a destination location;
                                                // any other status leaves this screen with the
                                                // dialog already closed.
                                                if (orderStatus.equalsIgnoreCase("Accepted")) {
                                                    SwipeWhenReached.orderList.add(orderData);
                                                    if (SwipeWhenReached.orderList.get(0).getOrderStatus().equalsIgnoreCase("accepted")) {
                                                        if (!SwipeWhenReached.orderList.get(0).getDestinationLocaiton().equalsIgnoreCase("")) {
                                                            handleOrderInAcceptedState(true);
                                                        } else {
                                                            handleOrderInAcceptedState(false);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (status.equalsIgnoreCase("Fail")) {
                                            isAcknowledgeResponse = false;
                                            if (isActivityRunning) {
                                                if (sendingAcknowledgeDialog != null) {
                                                    if (sendingAcknowledgeDialog.isShowing()) {
                                                        try {
                                                            sendingAcknowledgeDialog.dismiss();
                                                        }catch (WindowManager.BadTokenException e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    sendingAcknowledgeDialog = null;
                                                }
                                            }
                                            // Fail shows a fixed text for "Outside grid" and the
                                            // server's Message otherwise.
                                            String Message = acknowledgeJsonResponse.getString("Message");
                                            if (Message.equalsIgnoreCase("Outside grid")) {
                                                Toast.makeText(MainActivity.this, "Cannot assign order, you are outside delivery area. Contact HUB!",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(MainActivity.this, Message, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        try {
                                            acknowledgeHandler.removeCallbacksAndMessages(null);
                                        }catch (Exception  e){
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String error, String reason, String details) {
                                    // An error clears the duplicate guard so a retried
                                    // acknowledgement can succeed.
                                    isAcknowledgeResponse = false;
                                    if (isActivityRunning) {
                                        if (sendingAcknowledgeDialog != null) {
                                            if (sendingAcknowledgeDialog.isShowing()) {
                                                try {
                                                    sendingAcknowledgeDialog.dismiss();
                                                }catch (WindowManager.BadTokenException e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            sendingAcknowledgeDialog = null;
                                        }
                                    }
                                    acknowlegeMeteor.disconnect();
                                    try {
                                        acknowledgeHandler.removeCallbacksAndMessages(null);
                                    }catch (Exception  e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Not connected after 2.5 seconds: the dialog closes and a Try Again
                            // alert can resend the same acknowledgement.
                            if (isActivityRunning) {
                                if (sendingAcknowledgeDialog != null) {
                                    if (sendingAcknowledgeDialog.isShowing()) {
                                        try {
                                            sendingAcknowledgeDialog.dismiss();
                                        }catch (WindowManager.BadTokenException e){
                                            e.printStackTrace();
                                        }
                                    }
                                    sendingAcknowledgeDialog = null;
                                }
                            }
                            showAlertForAcknowledgement(orderId, orderDetailJson);
                            try {
                                acknowledgeHandler.removeCallbacksAndMessages(null);
                            }catch (Exception  e){
                                e.printStackTrace();
                            }
                        }
                    }
                }, 2500);
                // Returning here skips the no-location fallback below.
                return;
            }
        }
        // no good location to acknowledge the order with
        if (sendingAcknowledgeDialog != null && sendingAcknowledgeDialog.isShowing()) {
            sendingAcknowledgeDialog.dismiss();
        }
        sendingAcknowledgeDialog = null;
        Toast.makeText(MainActivity.this, "We do not have your accurate location, please try again or contact HUB!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Non-cancelable alert showing the server's message, closed only by OK.
     */
    private void showAlertFailRunnerStatus(String msg) {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Nordavex");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // 3. Get the AlertDialog from create()
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Try Again sends the same order id and document again through sendingAcknowledgeToServer,
     * which builds a new dialog and a new delayed call.
     */
    private void showAlertForAcknowledgement(final String orderId, final String orderDetailJson) {
        if (isActivityRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Could not make a connection to the server!")
                    .setCancelable(false)
                    .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'Try Again' Button
                            try {
                                sendingAcknowledgeToServer(orderId, orderDetailJson);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                // alert here is the activity's field, because the local of the
                                // same name is declared after the listener; the dialog closes
                                // anyway, since a positive button dismisses its own dialog.
                                alert.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Fetches the runner's orders for a document id through fetchOrderDetailsMethod, 2.5 seconds
     * after connecting. The reply is sorted by package_sequence and passed to populatingOrderList,
     * which opens the screen for the first open order; a connection still down shows a RETRY
     * snackbar or an alert.
     */
    private void fetchOrderDetail(final String documentId, final String secret_key, final String deliveryBoy_id) {
        if (isActivityRunning) {
            fetchingOrderDialog = new ProgressDialog(MainActivity.this);
            fetchingOrderDialog.setTitle("Please wait");
            fetchingOrderDialog.setMessage("Fetching order details..");
            fetchingOrderDialog.setCanceledOnTouchOutside(false);
            try {
                fetchingOrderDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor fetchEditor = sharedPreferences.edit();
        // The id is saved before the call so both the snackbar RETRY and the alert can repeat the
        // request for the same order.
        fetchEditor.putString("fetchOrderDetailId", documentId);
        fetchEditor.commit();
        Log.d("dev_trace", "Params : " + documentId + ", " + deliveryBoy_id);
        fetchOrderJson = new JSONObject();
        try {
            fetchOrderJson.put("order_id", documentId);
            fetchOrderJson.put("secret_key", secret_key);
            fetchOrderJson.put("db_id", deliveryBoy_id);
            // fetchOrderDetailMeteor is reused, reconnected when needed and disconnected after
            // each answer.
            if (fetchOrderDetailMeteor == null) {
                fetchOrderDetailMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                fetchOrderDetailMeteor.connect();
            } else {
                if (!fetchOrderDetailMeteor.isConnected()) {
                    fetchOrderDetailMeteor.connect();
                }
            }
            final Handler fetchingOrderHandler = new Handler();
            // Give the socket time to connect before calling the server method
            fetchingOrderHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fetchOrderDetailMeteor.isConnected()) {
                        fetchOrderDetailMeteor.call("fetchOrderDetailsMethod", new Object[]{JSONObjectInstrumentation.toString(fetchOrderJson)}, new ResultListener() {
                            @Override
                            public void onSuccess(String result) {
                                if (!isFetchOrderResponse) {
                                    if (isActivityRunning) {
                                        if (fetchingOrderDialog != null) {
                                            if (fetchingOrderDialog.isShowing()) {
                                                try {
                                                    fetchingOrderDialog.dismiss();
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            fetchingOrderDialog = null;
                                        }
                                    }
                                    fetchOrderDetailMeteor.disconnect();
                                    // Unescape the result and strip its surrounding quotes
                                    if (result.contains("\\")) {
                                        result = result.replace("\\", "");
                                    }
                                    // For example, a raw answer "[{...},{...}]" with its
                                    // surrounding quotes leaves [{...},{...}] for JSONArray.
                                    result = result.substring(1, result.length() - 1);
                                    // The shared order list is emptied before parsing;
                                    // listOpenOrders clears it again before refilling it.
                                    if (SwipeWhenReached.orderList.size() > 0) {
                                        SwipeWhenReached.orderList.clear();
                                    }
                                    try {
                                        JSONArray jsonArray = JSONArrayInstrumentation.init(result);
                                        JSONArray sortedJsonArray = new JSONArray();
                                        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            jsonValues.add(jsonArray.getJSONObject(i));
                                        }
                                        // Orders are sorted by package_sequence parsed as integers
                                        // from the string values, so "2" comes before "10" where
                                        // plain string order would put "10" first.
                                        Collections.sort(jsonValues, new Comparator<JSONObject>() {
                                            private static final String KEY_NAME = "package_sequence";

                                            @Override
                                            public int compare(JSONObject a, JSONObject b) {
                                                String valA = "";
                                                String valB = "";

                                                try {
                                                    valA = (String) a.get(KEY_NAME);
                                                    valB = (String) b.get(KEY_NAME);
                                                } catch (JSONException e) {
                                                }
                                                return Integer.valueOf(valA) - Integer.valueOf(valB);
                                            }
                                        });
                                        // Copies the sorted objects into a new array and calls
                                        // populatingOrderList once, on the last iteration; an
                                        // empty reply never calls it.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            sortedJsonArray.put(jsonValues.get(i));
                                            if ((i + 1) == jsonArray.length()) {
                                                populatingOrderList(sortedJsonArray);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.d("rider", e.toString());
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    fetchingOrderHandler.removeCallbacksAndMessages(null);
                                }catch (Exception  e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String error, String reason, String details) {
                                isFetchOrderResponse = false;
                                if (isActivityRunning) {
                                    if (fetchingOrderDialog != null) {
                                        if (fetchingOrderDialog.isShowing()) {
                                            try {
                                                fetchingOrderDialog.dismiss();
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        fetchingOrderDialog = null;
                                    }
                                }
                                // The toast shows the error's details text.
                                Toast.makeText(MainActivity.this, "Error " + details, Toast.LENGTH_SHORT).show();
                                fetchOrderDetailMeteor.disconnect();
                                try {
                                    fetchingOrderHandler.removeCallbacksAndMessages(null);
                                }catch (Exception  e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            fetchingOrderHandler.removeCallbacksAndMessages(null);
                        }catch (Exception  e){
                            e.printStackTrace();
                        }
                        if (isActivityRunning) {
                            if (fetchingOrderDialog != null) {
                                if (fetchingOrderDialog.isShowing()) {
                                    try {
                                        fetchingOrderDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fetchingOrderDialog = null;
                            }
                        }
                        // Lollipop and later releases get an indefinite snackbar with RETRY; older
                        // releases, or a failure to build the snackbar, fall back to the alert.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                            try {
                                snackbar = Snackbar
                                        .make(findViewById(R.id.mainLayout), "Could not make a connection to the server, please try again.", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", mOnClickListener);
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showAlertForFetchOrder();
                            }
                        } else {
                            showAlertForFetchOrder();
                        }
                    }
                }
            }, 2500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same alert as for acknowledgement, but Try Again reads the saved fetchOrderDetailId and
     * the credentials from preferences.
     */
    private void showAlertForFetchOrder() {
        if (isActivityRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Could not make a connection to the server!")
                    .setCancelable(false)
                    .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'Try Again' Button
                            fetchOrderDetail(sharedPreferences.getString("fetchOrderDetailId", ""), sharedPreferences.getString("secret_key", ""), sharedPreferences.getString("deliveryBoy_id", ""));
                            try {
                                // As in showAlertForAcknowledgement, this is the activity's alert
                                // field, and the positive button closes the dialog on its own.
                                alert.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // Rebuilds the shared order list from the server response and opens the screen for the first order.
    private void populatingOrderList(JSONArray jsonArray) throws JSONException {
        listOpenOrders(jsonArray);
        try {
            // When no order is open the list is empty, get(0) inside processTheOrdersInList
            // throws, and the catch here leaves the user on this screen.
            processTheOrdersInList(SwipeWhenReached.orderList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rebuilds the shared order list from the open orders of fetchOrderDetailsMethod's answer.
    static void listOpenOrders(JSONArray jsonArray) throws JSONException {
        // Field names differ from orderDelivery documents (store_phone, store_latitude,
        // destination_latitude, dtc, billing_amount). Serial numbers follow the sorted position,
        // counting closed orders too, so if the first order is delivered the list holds serials 2
        // and 3.
        if (SwipeWhenReached.orderList.size() > 0) {
            SwipeWhenReached.orderList.clear();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            OrderData orderData = new OrderData();
            orderData.setOrderId(jsonObject.getString("order_id"));
            orderData.setDeliveryId(jsonObject.getString("delivery_id"));
            if (jsonObject.has("parent_id")) {
                if (!jsonObject.getString("parent_id").equalsIgnoreCase("'undefined'")) {
                    orderData.setParentId(jsonObject.getString("parent_id"));
                } else {
                    orderData.setParentId("");
                }
            } else {
                orderData.setParentId("");
            }
            String time = jsonObject.getString("order_placed_at");
            orderData.setOrderCreatedAt(time);
            orderData.setStoreId(jsonObject.getString("store_id"));
            orderData.setStoreName(jsonObject.getString("store_name"));
            orderData.setStorePhone(jsonObject.getString("store_phone"));
            orderData.setStoreAddress(jsonObject.getString("store_address"));
            orderData.setPickUpLatitude(jsonObject.getString("store_latitude"));
            orderData.setPickUpLongitude(jsonObject.getString("store_longitude"));
            // package_sequence is required here for every order in the array.
            orderData.setPackageSequence(jsonObject.getString("package_sequence"));
            // remaining_eta_delivery is optional and read as an int.
            if (jsonObject.has("remaining_eta_delivery")) {
                Log.d("eta", jsonObject.getString("remaining_eta_delivery"));
                orderData.setEta_delivered(jsonObject.getInt("remaining_eta_delivery"));
            }
            if (jsonObject.has("destination_location")) {
                orderData.setDestinationAddress(jsonObject.getString("destination_address"));
                orderData.setDestinationLocaiton(jsonObject.getString("destination_location"));
                orderData.setDestinationLatitude(jsonObject.getString("destination_latitude"));
                orderData.setDestinationLongitude(jsonObject.getString("destination_longitude"));
                orderData.setDestinationPhone(jsonObject.getString("destination_phone"));
                orderData.setDtc(jsonObject.getString("dtc"));
            } else {
                orderData.setDestinationAddress("");
                orderData.setDestinationLocaiton("");
                orderData.setDestinationLatitude("");
                orderData.setDestinationLongitude("");
                orderData.setDestinationPhone("");
                orderData.setDtc("");
            }
            if (jsonObject.getString("cash_to_collect").equalsIgnoreCase("yes")) {

                orderData.setCashToCollect(jsonObject.getString("billing_amount"));
            } else {
                orderData.setCashToCollect("0");
            }
            orderData.setChangeAmount(jsonObject.getString("store_change_amount"));
            orderData.setOrderSerialNumber(i + 1);
            String status = jsonObject.getString("status");
            orderData.setOrderStatus(status);


            // Only Accepted, Picked and In Transit orders stay in the list, in package_sequence
            // order.
            if ((status.equalsIgnoreCase("Accepted")) || (status.equalsIgnoreCase("Picked")) || (status.equalsIgnoreCase("In Transit"))) {

                SwipeWhenReached.orderList.add(orderData);


            }
        }
    }

    /**
     * Routes on the first order only: Accepted without runner_reached_at opens the accepted
     * screen, detailed when a destination exists; Accepted with runner_reached_at and no
     * cash_recharge drops subscriptions and opens SwipeToPick (with destination) or
     * UpdateOrderActivity (without); Picked or In Transit opens SwipeToDeliverActivity. Any other
     * status does nothing.
     */
    private void processTheOrdersInList(ArrayList<OrderData> orderList) {
        // orderList must not be empty, since get(0) throws otherwise; the callers catch that
        // exception.
        if (orderList.get(0).getOrderStatus().equalsIgnoreCase("accepted")) {
            if (!orderList.get(0).getDestinationLocaiton().equalsIgnoreCase("")) {
                Log.d("rider", "Order in accepted state without address");
                // An empty runner_reached_at sends the order to the detailed accepted screen.
                if ((orderList.get(0).getRunnerReachedAt()).equals("")) {
                    handleOrderInAcceptedState(true);


                } else {
                    // With runner_reached_at set, an empty cash_recharge drops runner_data and
                    // runner_orders and opens SwipeToPick; a non-empty one goes back to the
                    // accepted screen.
                    if ((orderList.get(0).getIsCashRecharge()).equals("")) {
                        try {
                            runner_data.unsubscribe(runnerDataSId);
                            runner_data.removeCallbacks();
                            runner_data.disconnect();
                            runnerDataSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mMeteor.removeCallback(this);
                            mMeteor.disconnect();
                            runnerOrderSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(MainActivity.this, SwipeToPick.class);
                        i.putExtra("is_extra_mileage", is_extra_mileage);

                        // SwipeToPick is started without finishing this activity, unlike the other
                        // hand-offs.
                        startActivity(i);
                    } else {
                        handleOrderInAcceptedState(true);
                    }
                }
            } else {
                if ((orderList.get(0).getRunnerReachedAt()).equals("")) {
                    handleOrderInAcceptedState(false);

                } else {
                    if ((orderList.get(0).getIsCashRecharge()).equals("")) {
                        try {
                            runner_data.unsubscribe(runnerDataSId);
                            runner_data.removeCallback(this);
                            runner_data.disconnect();
                            runnerDataSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mMeteor.removeCallback(this);
                            mMeteor.disconnect();
                            runnerOrderSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Without a destination a reached order goes to UpdateOrderActivity
                        // instead, and this activity finishes unless it is already finishing.
                        Intent i = new Intent(MainActivity.this, UpdateOrderActivity.class);
                        if (!isFinishing()) {
                            startActivity(i);
                            finish();
                        }
                    } else {
                        handleOrderInAcceptedState(false);
                    }
                }
            }
        } else if (orderList.get(0).getOrderStatus().equalsIgnoreCase("picked") || orderList.get(0).getOrderStatus().equalsIgnoreCase("In Transit")) {
            // Picked and In Transit orders go straight to the delivery screen.
            Log.d("rider", "Order in picked or inTrasit state with address");
            handleOrderInPickedState();
        }
    }

    /**
     * Opens SwipeToDeliverActivity with is_extra_mileage and finishes this activity unless it is
     * already finishing.
     */
    private void handleOrderInPickedState() {
        Log.d("rider", "Calling intent to navigation fragmnet");
        Log.d("totalorders", is_extra_mileage);
        Intent i = new Intent(MainActivity.this, SwipeToDeliverActivity.class);
        i.putExtra("is_extra_mileage", is_extra_mileage);
        if (!isFinishing()) {
            startActivity(i);
            finish();
        }
    }

    /**
     * Opens SwipeWhenReachedDetailed when the first order has a destination location, else
     * SwipeWhenReached, passing acceptTimerDuration as acceptDuration; is_extra_mileage goes only
     * to the detailed screen. This activity finishes in both cases.
     */
    private void handleOrderInAcceptedState(boolean withDestinationAddress) {
        if (withDestinationAddress) {
            Log.d("tomas", "Calling intent to swipe when reached");
            Intent i = new Intent(MainActivity.this, SwipeWhenReachedDetailed.class);
            i.putExtra("is_extra_mileage", is_extra_mileage);
            i.putExtra("acceptDuration", acceptTimerDuration);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(MainActivity.this, SwipeWhenReached.class);
            i.putExtra("acceptDuration", acceptTimerDuration);
            startActivity(i);
            finish();
        }
    }
    // Show progress dialog

    private void showProgressDialog(final String message) {
        // Shows progressDialog for about two seconds, and only while the deliveries fragment is
        // visible and the activity is in front. A "Fetching new orders" message takes the second
        // path, which builds a plain dialog; both paths build a dialog only when none exists, so
        // an existing one keeps its old message.
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("available");
            if (fragment != null && fragment.isVisible() && isInFront) {
                if (!message.contains("Fetching new orders")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog == null) {
                                    // The back-press override lets the back key close this dialog
                                    // and reset the bar even though it is not cancelable.
                                    progressDialog = new ProgressDialog(MainActivity.this) {
                                        @Override
                                        public void onBackPressed() {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                            unlockBar.reset();
                                        }
                                    };
                                    progressDialog.setMessage(message);
                                    progressDialog.setCancelable(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 2000 ms with 1000 ms ticks: show runs on the first tick and again
                            // about a second later, and onFinish closes and clears whatever dialog
                            // progressDialog holds by then.
                            new CountDownTimer(2000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        progressDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                public void onFinish() {
                                    try {
                                        if (progressDialog != null) {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            progressDialog = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    });


                } else {
                    // This path builds a plain dialog without the back-press override, and only
                    // when none exists.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage(message);
                        progressDialog.setCancelable(false);
                    }
                    try {
                        new CountDownTimer(2000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                try {
                                    MainActivity.this
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        progressDialog.show();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            public void onFinish() {
                                try {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        progressDialog = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles changes to documents already received: vehicleCharges refreshes courier_partners,
     * manageOptions subscribes runner_options again, deliveryBoyUsers applies the same status
     * transitions as onDataAdded, and manageShift value "0" asks to end the shift while the
     * activity is in front.
     */
    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        if (collectionName.equalsIgnoreCase("vehicleCharges")) {

            try {

                Log.d(TAG, "*** TEST On Data Changed --> " + updatedValuesJson.toString());

                // Only a non-empty isCourierPartnerCharges overwrites courier_partners; chat is
                // hidden whenever the stored value is "1".
                isCourierPartnerCharges = JSONObjectInstrumentation.init(updatedValuesJson).optString("isCourierPartnerCharges");

                Log.d(this.getClass().toString(), "** COURIER CHARGES VALUE " + isCourierPartnerCharges);

                if (isCourierPartnerCharges.length() > 0) {
                    Log.d(this.getClass().toString(), "COURIER PARTNER VALUE : " + isCourierPartnerCharges);
                    editor = sharedPreferences.edit();
                    editor.putString("courier_partners", isCourierPartnerCharges);
                    editor.commit();

                }
                if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                    chat.setVisibility(View.GONE);

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (collectionName.equalsIgnoreCase("manageOptions")) {
            try {
                // Any manageOptions change subscribes runner_options again on the existing
                // connection with the same arguments.
                general_options
                        .subscribe(
                                "runner_options",
                                new Object[]{
                                        deliveryBoy_id, secret_key,});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Server-side status of the delivery boy
        if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
            JSONObject json;
            try {
                Log.d("orderData", "Status is :" + updatedValuesJson.toString());
                json = JSONObjectInstrumentation.init(updatedValuesJson);
                if (json.has("current_status")) {
                    if (json.getString("current_status").equalsIgnoreCase("Busy")) {
                        editor.putString("dbStatusOnServer", json.getString("current_status"));
                        editor.commit();
                        // Busy is stored first, then a shift that is off is turned on through
                        // unlockShift, and a shift that is on gets its runner_orders connection
                        // rebuilt.
                        if (isShiftActive == false) {

                            unlockShift();

                        } else {
                            updateOrders();
                        }
                    } else if (json.getString("current_status").equalsIgnoreCase("Available")) {
                        // Available turns an off shift on; the status is stored afterwards.
                        if (isShiftActive == false) {
                            unlockShift();
                        }
                        editor.putString("dbStatusOnServer", json.getString("current_status"));
                        editor.commit();
                    } else if (json.getString("current_status").equalsIgnoreCase("Online")) {
                        // Online only acts when a shift was on: LocationService stops, the bar
                        // turns red and the shift, order, options and runner_shift subscriptions
                        // are torn down. Unlike onDataAdded, data usage is reported only in this
                        // case and display_earnings stays subscribed.
                        if (isShiftActive) {
                            isShiftActive = false;
                            try {
                                this.stopService(new Intent(this, LocationService.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            editor.putString("dbStatusOnServer", json.getString("current_status"));
                            editor.commit();

                            getSupportActionBar().setTitle("Shift Turned Off");
                            this.unlockBar.setImageRed();
                            this.unlockBar.setText("Turn On Shift");
                            try {
                                ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available")).setData(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                nordavexShiftMeteor.removeCallback(this);
                                nordavexShiftMeteor.unsubscribe(nordavexShiftSId);
                                nordavexShiftMeteor.disconnect();
                                nordavexShiftSId = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                mMeteor.unsubscribe(runnerOrderSId);
                                mMeteor.disconnect();
                                mMeteor.removeCallback(MainActivity.this);
                                runnerOrderSId = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                general_options.unsubscribe(generalOptionsSId);
                                general_options.removeCallback(this);
                                general_options.disconnect();
                                generalOptionsSId = null;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                runner_sift_meteor.removeCallbacks();
                                runner_sift_meteor.unsubscribe(runnerShiftSId);
                                runner_sift_meteor.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            sendDataUsageToServer();
                        }
                    } else if (json.getString("current_status").equalsIgnoreCase("Offline")) {
                        showLogOutPopUp();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            // The manageShift prompt needs both a running shift, read from the bar's label, and
            // the activity in front.
            if (unlockBar.getText().equalsIgnoreCase("Turn Off Shift") && isInFront) {
                if (collectionName.equalsIgnoreCase("manageShift")) {
                    String timer_value = "";
                    try {
                        timer_value = JSONObjectInstrumentation.init(updatedValuesJson).getString("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Value "0" asks the user to end the shift; Ok runs lockShift and stores
                    // appShift false.
                    if (timer_value.equalsIgnoreCase("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("OOPS!!! Your shift time is over.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            showProgressDialog("Turning shift off...");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        lockShift();
                                        editor.putBoolean("appShift", false);
                                        editor.commit();
                                    }
                                });
                        AlertDialog alert = null;
                        try {
                            alert = builder.create();
                            alert.setCancelable(false);
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            // A vehicleCharges change also ends the display_earnings subscription, as in
            // onDataAdded.
            if (collectionName.equalsIgnoreCase("vehicleCharges")) try {
                Log.d(this.getClass().toString(), "** ON DATA ADDED -- COURIER METEOR UNSUBSCRIBED***");
                meteorCourierDB.unsubscribe(courierDB);
                meteorCourierDB.removeCallbacks();
                meteorCourierDB.disconnect();
                courierDB = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable notice used for an Offline status and an Invalid Request reply. OK stores
     * signedIn false and starts Login with NEW_TASK and CLEAR_TASK, so the earlier screens of this
     * task are removed.
     */
    private void showLogOutPopUp() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("You have been marked offline from the system, please contact HUB!!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(MainActivity.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            editor.putBoolean("signedIn", false);
                            editor.commit();
                            startActivity(i);
                            finish();
                        }
                    });
            AlertDialog alert = null;

            alert = builder.create();

            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When an order document leaves orderDelivery and runner_data has no subscription, which
     * orderDelivery handling causes, runner_data is rebuilt so onConnect subscribes it again;
     * while a subscription is still in place nothing happens.
     */
    @Override
    public void onDataRemoved(String collectionName, String documentID) {
        if (collectionName.equalsIgnoreCase("orderDelivery")) {
            if (runnerDataSId != null) {


            } else {
                if (runner_data != null) {
                    if (runner_data.isConnected()) {
                        runner_data.disconnect();
                        runnerDataSId = null;

                        runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        runner_data.addCallback(this);
                        runner_data.connect();
                        Log.d("punjab", "9");
                    } else {

                        runnerDataSId = null;
                        runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        runner_data.addCallback(this);
                        runner_data.connect();
                        Log.d("punjab", "10");
                    }
                } else {

                    runnerDataSId = null;
                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    runner_data.addCallback(this);
                    runner_data.connect();
                    Log.d("punjab", "30");
                }
            }
        }
        if (collectionName.equalsIgnoreCase("vehilceCharges")) {
            runner_sift_meteor
                    .subscribe(
                            "runner_shift",
                            new Object[]{
                                    deliveryBoy_id, secret_key,});
        }

    }

    @Override
    public void onException(Exception e) {

    }

    @Override
    protected void onStop() {
        isInFront = false;
        super.onStop();
        Log.d("mainactivity", "On stop");
    }
}
