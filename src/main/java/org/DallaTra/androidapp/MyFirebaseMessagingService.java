/*
 * Turns incoming push data messages into a system notification. onMessageReceived reads title,
 * message, imageurl and targeturl from the data map, fills defaults, and hands the values to
 * NotificationClickEventActivity and ShareNotification through static setters before calling
 * sendNotification. sendNotification picks the click target, optionally downloads an image for a
 * big-picture style, adds a Share action and posts the result.
 */
package org.DallaTra.androidapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Every notification is posted with this one id, so a new message replaces the one still
	 * shown.
	 */
	public static final int NOTIFICATION_ID = 1; 
	private NotificationManager mNotificationManager;

	/**
	 * imgurl and targeturl must be non-null, since their length is read; onMessageReceived turns
	 * missing values into empty strings before calling here.
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(String title, String msg,String imgurl,String targeturl) {
		Intent intent = null; 
		// if no target url is available, open the main screen
		if(targeturl.length()>0) {
			// With a target URL the click opens NotificationClickEventActivity, which uses the URL
			// stored by onMessageReceived.
			intent = new Intent(this, NotificationClickEventActivity.class);
		} else {
			intent = new Intent( this, Investar.class);
		}

		mNotificationManager = (NotificationManager)    getSystemService(Context.NOTIFICATION_SERVICE);       
		NotificationCompat.BigPictureStyle bigPictureStyle = null;

		if(imgurl.length()>0) {
			Bitmap bitmap = null;
			// The image is fetched synchronously, which works because onMessageReceived runs off
			// the main thread; any failure is swallowed and leaves bitmap null.
			try {
				 URL url = new URL(imgurl);
				 HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				 connection.setDoInput(true);
				 connection.connect();

				 InputStream input = connection.getInputStream();

				 bitmap = BitmapFactory.decodeStream(input);
				 
			} catch(Exception e) {

			}

			bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.bigPicture(bitmap);
			bigPictureStyle.setSummaryText(msg);	
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(Investar.class);
		stackBuilder.addNextIntent(intent);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);


		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = null;
		// with an image url the big picture style is used

		if(imgurl.length()>0) {
			// The second setStyle replaces the first, so image notifications use the picture style
			// with msg as its summary text.
			mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(title)
			.setAutoCancel(true)
			.setSound(defaultSoundUri)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			.setStyle(bigPictureStyle).setContentText(msg);
		} else {
			mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(title)
			.setAutoCancel(true)
			.setSound(defaultSoundUri)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			.setContentText(msg);
		}


		// sharing access
		// Create the intent you want to start from the Action
		Intent sharingIntent = new Intent(this, ShareNotification.class);
		// This will create the pending intent and only start when the user clicks on it
		PendingIntent pIntentShare = PendingIntent.getActivity(MyApplication.getAppContext(), 0, sharingIntent, 0);
		// This will show up the icon for the action when displayed
		mBuilder.addAction(R.drawable.share_app, "Share", pIntentShare);		

		// Tapping the body fires contentIntent; the Share action opens ShareNotification, which
		// relies on the title, message and target set in onMessageReceived.
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}// End -- private void sendNotification(String title, String msg,String imgurl,String targeturl) 

	/**
	 * Null or empty title and message get fixed defaults, and null image and target URLs become
	 * empty strings so sendNotification can test their length.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String title = remoteMessage.getData().get("title");
		String msg = remoteMessage.getData().get("message");
		String imgurl = remoteMessage.getData().get("imageurl");
		String targeturl = remoteMessage.getData().get("targeturl");

		if(title ==null || title.length()<=0) {
			title = "INVESTAR";
		}

		if(msg ==null || msg.length()==0) {
			msg = "Welcome to Investar";
		}

		if(imgurl ==null || imgurl.length()==0) {
			imgurl = "";
		}

		if(targeturl ==null || targeturl.length()==0) {
			targeturl = "";
		}

		if(targeturl.length()>0) {
			NotificationClickEventActivity.setTargetUrl(targeturl); 
		}

		// The share fields are overwritten for every message, so ShareNotification always sees the
		// latest one.
		ShareNotification.setShareTitle(title); 
		ShareNotification.setShareMsg(msg);
		ShareNotification.setShareTarget(targeturl);
		sendNotification(title, msg,imgurl,targeturl);
	}
}
