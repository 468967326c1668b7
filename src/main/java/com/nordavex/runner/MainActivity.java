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

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.FragmentDrawerListener, MeteorCallback {

    private static final int REQUEST_SENDBIRD_CHAT_ACTIVITY = 100;
    private static final int REQUEST_SENDBIRD_CHANNEL_LIST_ACTIVITY = 101;
    public static final String TAG1 = "available";
    public static final String TAG2 = "history";
    public static final String TAG3 = "earning";
    final String appId = "YOUR_SENDBIRD_APP_ID";
    private static boolean isCourierPublisherSubscribed = false;

    public MainActivity() {
    }

    private Toolbar mToolbar;

    private NavigationDrawerFragment drawerFragment;
    public static boolean isShiftActive = false;

    static MainActivity mainActivity;


    ProgressDialog fetchingOrderDialog;
    AlertDialog alertDialog;

    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    ProgressDialog progressDialog;
    ProgressDialog sendingAcknowledgeDialog;
    boolean cash_return;

    Bundle args;

    RelativeLayout mainRel;

    public static MainActivity instance() {
        return mainActivity;
    }

    Meteor singlemeteor, fetchOrderDetailMeteor, acknowlegeMeteor, general_options, mMeteor, runner_data, meteor_shift_toggle, mMeteor1, runner_sift_meteor, meteorCourierDB;

    TextView drawer_email, version;

    TextView deliveryBoyName;

    String runnerOrderSId, runnerShiftSId, runnerDataSId;

    String deliveryBoy_id, generalOptionsSId, nordavexShiftSId, courierDB;

    String provider;

    TextView deliveryBoyId;

    AlertDialog alert;
    ProgressDialog progDialog;

    private boolean isInFront;

    SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm", Locale.US);

    JSONObject timeJson;
    JSONObject fetchOrderJson;

    AlertDialog locationDialog;

    ImageView networkSpeedCheck, chat;

    ImageView renew;

    private int dataUsageRetryCount;

    Snackbar snackbar;
    boolean is_return_order;
    private int versionCode;

    LocationManager mlocManager;

    RelativeLayout empty, currentLatLng;

    View.OnClickListener mOnClickListener;

    Double boyAmount;

    public static boolean timerReceiverRegistered = false;

    InternetBroadcastReceiverUtil internetReceiver;

    LocationBroadcastReceiverUtil locationReceiver;

    UnlockBar unlockBar;

    Location location;

    boolean isCharging = false;

    String time_in_seconds = "";

    protected GoogleApiClient mGoogleApiClient;

    private RelativeLayout relativeLayout1;

    LinearLayout runnerInfo;

    FrameLayout frame;

    int in;

    public static double round(double value, int places) {

        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    double lastLatitude, lastLongitude;

    String dbStatusFromServer;

    String id = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_SENDBIRD_CHANNEL_LIST_ACTIVITY) {
            // Get selected channel url.
            if (data != null) {
                String channelUrl = data.getStringExtra("channelUrl");
                startChat(channelUrl);
            }
        }
    }

    private void startChat(String channelUrl) {
        Intent intent = new Intent(MainActivity.this, SendBirdChatActivity.class);

        Bundle args = SendBirdChatActivity.makeSendBirdArgs(appId, userId, userName, channelUrl);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_SENDBIRD_CHAT_ACTIVITY);
    }

    String userId = SendBirdChatActivity.Helper.generateDeviceUUID(this);
    String userName = "";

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


    int acceptTimerDuration;

    public final static String inputFormat = "HH:mm";

    public AlarmReceiver alarmReceiver = new AlarmReceiver();

    String TAG = "";
    String secret_key;


    private boolean isActivityRunning = true;

    int i = 0;

    String shiftTime = null;
    boolean timeflag = false;
    String is_only_gps = "no";
    int prevPosition = 1;
    boolean flagShift = false;
    String is_extra_mileage = "0";
    boolean isLock = false;
    boolean lockFlag = false;
    boolean isAcknowledgeResponse = false;
    boolean isFetchOrderResponse = false;
    private String isCourierPartnerCharges = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ConCashR.runObject = new Object();

        mainActivity = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        userName = sharedPreferences.getString("deliveryBoy_name", "");


        deliveryBoyId = (TextView)findViewById(R.id.deliveryBoyId);
        publisherForCourierDB();

        chat = (ImageView) findViewById(R.id.chat);
        renew = findViewById(R.id.renew);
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
        networkSpeedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendInternetSpeedUtil sendInternetSpeedUtil = new SendInternetSpeedUtil(MainActivity.this);
                sendInternetSpeedUtil.sendInternetSpeed();
            }
        });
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
            double ltde = Double.longBitsToDouble(sharedPreferences.getLong("locationLatitude", 0));
            double lnge = Double.longBitsToDouble(sharedPreferences.getLong("locationLongitude", 0));
            earlierLocation.setLatitude(ltde);
            earlierLocation.setLongitude(lnge);
        } catch (Exception e) {

        }

        startService(new Intent(this, LocationServiceTime.class));

        try {
            mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            is_only_gps = sharedPreferences.getString("is_only_gps", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Splash.show_chat.equalsIgnoreCase("no")) {
            chat.setVisibility(View.GONE);
        } else {
            chat.setVisibility(View.VISIBLE);
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                fetchingCurrentShiftTiming();
            } catch (Exception e) {
                e.printStackTrace();
            }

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

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    GcmKeepAlive g = new GcmKeepAlive(MainActivity.this);
                    g.broadcastIntents();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                editor = sharedPreferences.edit();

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
                boyAmount = Double.parseDouble(sharedPreferences.getString("total_earned", ""));


                version = (TextView) findViewById(R.id.version);
                try {

                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String versionName = pInfo.versionName;
                    String versionNumber = String.valueOf(pInfo.versionCode);
                    version.setText("Ver: " + versionName + "(" + versionNumber + ")");

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                drawer_email = (TextView) findViewById(R.id.drawer_email);
                deliveryBoyName.setText(sharedPreferences.getString("deliveryBoy_name", "") + " (" + sharedPreferences.getString("dbCity", "") + ")");
                drawer_email.setText("+91 " + sharedPreferences.getString("deliveryBoy_num", ""));

                setSupportActionBar(mToolbar);
                getSupportActionBar().setDisplayShowHomeEnabled(true);

                if (sharedPreferences.getBoolean("fromSplash", false)) {
                    dbStatusFromServer = getIntent().getExtras().getString("dbStatusOnServer");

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

                        unlockBar.setText("Turn Off Shift");
                        unlockBar.setImageGreen();

                        editor.putBoolean("fromSplash", false);
                        editor.putBoolean("fromOtp", false);
                        editor.commit();

                        isShiftActive = true;
                        try {
                            ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag(TAG1)).setData(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getSupportActionBar().setTitle("Available Deliveries");
                    }

                    else if (dbStatusFromServer.equalsIgnoreCase("Busy")) {

                        unlockBar.setText("Turn Off Shift");
                        unlockBar.setImageGreen();

                        editor.putBoolean("fromSplash", false);
                        editor.putBoolean("fromOtp", false);
                        editor.commit();

                        try {
                            ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag(TAG1)).setData(true);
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
                    if (sharedPreferences.getString("dbStatusOnServer", "").equalsIgnoreCase("Available")) {
                        unlockBar.setText("Turn Off Shift");
                        unlockBar.setImageGreen();

                        editor.putBoolean("fromSplash", false);
                        editor.putBoolean("fromOtp", false);
                        editor.commit();

                        isShiftActive = true;
                        try {
                            ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag(TAG1)).setData(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getSupportActionBar().setTitle("Available Deliveries");
                    }

                    else if (sharedPreferences.getString("dbStatusOnServer", "").equalsIgnoreCase("Busy")) {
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
                            ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag(TAG1)).setData(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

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

                drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

                drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
                drawerFragment.setDrawerListener(this);

                relativeLayout1 = (RelativeLayout) findViewById(R.id.help);
                relativeLayout1.setOnClickListener(new View.OnClickListener() {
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

            displayView(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
            chat.setVisibility(View.GONE);
        } else {
            chat.setVisibility(View.VISIBLE);
        }
    }
}
