/*
 * Receives cloud push messages and turns each into a status-bar notification, picking text and
 * sound from the keyword found in the "gcm" payload string. Keywords are tested in a fixed order
 * (cancelled, online, otp, delivery_id, then a JSON fallback), so the first match wins. An OTP
 * message also passes the code to the OtpC instance. A delivery message may ask the MainActivity
 * instance to refresh its runner status subscription. Every notification opens Splash and uses
 * notification id 0, so a newer one replaces the one on screen.
 */
package com.nordavex.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.nordavex.runner.MainActivity;
import com.nordavex.runner.MyApplication;
import com.nordavex.runner.OtpC;
import com.nordavex.runner.R;
import com.nordavex.runner.Splash;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {
    
	/**
	 * Id from the latest delivery message; it keeps its value between messages, so if parsing
	 * fails the comparison below sees the previous id, or empty at first.
	 */
	String deliveryIdReceived="";
	/**
	 * Set only by the delivery branch; the otp and fallback branches declare their own local of
	 * the same name.
	 */
	JSONObject jsonObject;
	@Override
    public void onMessageReceived(String from, Bundle data) {
        
        String message = data.getString("message");
        Log.d("gcmforrunner", "From: " + from + "Message :" + message);
        Log.d("alok", "Message: " + message);
        Log.d("cloud", data.getString("message",""));
        // Tests the bundle's whole string form, so "title" anywhere in it skips all handling and
        // no notification is shown.
        if(!data.toString().contains("title"))
        {	
            String gcmContent=data.getString("gcm");
            // Matching is by substring on the raw payload, so order decides the case: a payload
            // holding both "online" and "otp" is handled as a shift-off message.
            if(gcmContent.contains("cancelled"))
            {
            	 sendCancelledNotification("Your order has been cancelled",false);	
            }
            else if(gcmContent.contains("online"))
            {
           	 sendNotification("Your shift has been turned off",true);	
           }
            else if(gcmContent.contains("otp"))
            {
          	 // A missing otp field or malformed JSON throws JSONException here, which skips both
          	 // the notification and the OtpC update.
          	 try {
				JSONObject jsonObject=new JSONObject(gcmContent);
				sendNotification("Your OTP to login is "+jsonObject.getString("otp"), false);
				// The code reaches OtpC only when an instance is returned; the notification above
				// is shown either way.
				OtpC inst=OtpC.instance();
				if(inst!=null)
				inst.update(jsonObject.getString("otp"));
				
				} catch (JSONException e) {
					e.printStackTrace();
				}          	 
          }
            
            else if(gcmContent.contains("delivery_id"))
            {
           	 try {
				jsonObject=new JSONObject(gcmContent);
				Log.d("alok","gcm content is " +  jsonObject);
				deliveryIdReceived=jsonObject.getString("delivery_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}        	 
           	 try
           	 {
           		 // The refresh runs only when the received id differs from the one stored under
           		 // orderBeingProcessed, ignoring case, and the shift is active. For example,
           		 // stored "42" and received "42" skip it, while stored "" and received "42"
           		 // refresh.
           		 String orderBeingProcessed = PreferenceManager.getDefaultSharedPreferences(
        				MyApplication.getAppContext()).
        				getString("orderBeingProcessed", "");
        		 Log.d("usage",""+orderBeingProcessed);
           		 if(!orderBeingProcessed.equalsIgnoreCase(deliveryIdReceived))
           		 {
           			 Log.d("usage","gcm");
           			 if(MainActivity.isShiftActive==true)
           			 {
           				Log.d("usage","gcm");
           				MainActivity activity=MainActivity.instance();
           				Log.d("usage",""+activity);
           				activity.runnerStatusSubscription();
           			 }
           		 }
           	 }
           	 catch(Exception e)
           	 {
           		Log.d("alok","Exception in gcm is :" + e.toString());
           		 e.printStackTrace();
           	 }
           	// Shown with the new_order sound for every delivery message, whether or not the id
           	// matched or parsed.
           	sendNotification("An order has been assigned to you",true);	
           }
            
            else
            {
           	 // Fallback for any other payload: reads its message field and shows it without sound;
           	 // bad JSON or a missing field shows nothing.
           	 try {
   				JSONObject jsonObject=new JSONObject(gcmContent);
   				sendNotification(jsonObject.getString("message"), false);
   			} catch (JSONException e) {
   				e.printStackTrace();
   			}
            }
        }
    }

    /**
     * Shows the order-cancelled notification with its own sound.
     *
     * @param message text shown in the notification.
     */
    private void sendCancelledNotification(String message,boolean makeSound) {
        Intent intent = new Intent(this, Splash.class);
        // CLEAR_TOP makes an existing Splash come to the top and clears the activities above it,
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Builds an android.resource URI from the package name and the raw resource id so the
        // bundled invalid_login sound plays.
        Uri defaultSoundUri= Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.invalid_login);
        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.login_logo);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.nordavex_notificationbar)
                    .setLargeIcon(icon)
                    .setContentTitle("Nordavex")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
 
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Id 0 is shared with sendNotification, so this replaces any notification from this
            // service still showing.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build()); 
    }   
    
    private void sendNotification(String message,boolean makeSound) {
    	
    	// The true branch attaches the bundled new_order sound; the false branch builds the same
    	// notification with no sound set.
    	if(makeSound)
    	{
    		 Intent intent = new Intent(this, Splash.class);
             intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                     PendingIntent.FLAG_ONE_SHOT);

             Uri defaultSoundUri= Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.new_order);
             Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                     R.drawable.login_logo);
                 NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                         .setSmallIcon(R.drawable.nordavex_notificationbar)
                         .setLargeIcon(icon)
                         .setContentTitle("Nordavex")
                         .setContentText(message)
                         .setAutoCancel(true)
                         .setSound(defaultSoundUri)
                         .setContentIntent(pendingIntent);
      
                 NotificationManager notificationManager =
                         (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                 notificationManager.notify(0 /* ID of notification */, notificationBuilder.build()); 
    	}
    	else
    	{
    		   Intent intent = new Intent(this, Splash.class);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                       PendingIntent.FLAG_ONE_SHOT);
               Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                       R.drawable.login_logo);
                   NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                           .setSmallIcon(R.drawable.nordavex_notificationbar)
                           .setLargeIcon(icon)
                           .setContentTitle("Nordavex")
                           .setContentText(message)
                           .setAutoCancel(true)
                           .setContentIntent(pendingIntent);
       
                   NotificationManager notificationManager =
                           (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
   
                   // Same id 0 as every other notification here, so a silent message replaces a
                   // sounding one still shown.
                   notificationManager.notify(0 /* ID of notification */, notificationBuilder.build()); 
    	}
    }
    
    
}
