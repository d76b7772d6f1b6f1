/*
 * Handles push messages on the IntentService worker thread. For a message of type gcm it first
 * waits about 25 seconds in five 5-second sleeps. Then, if the type extra is post or event, it
 * passes the extras to showNotification, which builds a notification whose tap opens PostActivity
 * or EventActivity with a JSON extra and whose share action opens a chooser with the message and a
 * site link. After each notification a DeviceUpdateTask resends the device registration, and the
 * wake lock from GcmBroadcastReceiver is released at the end of onHandleIntent.
 */
package br.com.eldalio.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.eldalio.NavigationMain;
import br.com.eldalio.R;
import br.com.eldalio.activity.EventActivity;
import br.com.eldalio.activity.PostActivity;
import br.com.eldalio.util.AppUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles incoming GCM messages and posts a notification for a post or an event.
 */
public class GcmIntentService extends IntentService
{
	/**
	 * Fetched again at each showNotification call before use.
	 */
	private NotificationManager notificationManager;

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	
	/**
	 * Events are passed null for img, featured and comments, which are read only on the post path.
	 */
	private void showNotification(String ticker, String message, String type, String postId, String share, String img, String featured, String comments)
	{
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(this, NavigationMain.class);
		
		// Post notifications use id 0 and event notifications id 1, so a new notification replaces
		// the earlier one of the same type; any other type keeps 0 and the NavigationMain intent.
		int notificationId = 0;

		if (type.equalsIgnoreCase("post"))
		{
			notificationId = 0;
			JSONObject json = new JSONObject();

			try
			{
				// Encodes the message with the default charset and decodes those bytes as UTF-8
				// into the title field.
				String msg = new String(message.getBytes(), "UTF-8");
				JSONObject o = new JSONObject();
				o.put("post_title", msg);
				o.put("post_name", share);
				o.put("ID", postId);
				o.put("comment_count", comments);
				o.put("featured", featured);

				// The fields are nested under a Post key and passed to PostActivity as the post
				// string extra, with featured also sent on its own.
				json.put("Post", o);

				resultIntent = new Intent(this, PostActivity.class);
				resultIntent.putExtra("post", json.toString());
				resultIntent.putExtra("featured", featured);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else if (type.equalsIgnoreCase("event"))
		{
			notificationId = 1;
			JSONObject json = new JSONObject();

			try
			{
				String msg = new String(message.getBytes(), "UTF-8");
				JSONObject o = new JSONObject();
				o.put("post_title", msg);
				o.put("post_name", share);
				o.put("ID", postId);

				json.put("Event", o);

				resultIntent = new Intent(this, EventActivity.class);
				resultIntent.putExtra("event", json.toString());

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		// postId must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException; FLAG_CANCEL_CURRENT replaces any earlier pending intent with the
		// same request code and intent.
		PendingIntent pIntent = PendingIntent.getActivity(this, Integer.valueOf(postId), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// share
		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		sendIntent.setType("text/plain");

		if (type.equalsIgnoreCase("post"))
		{
			sendIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(String.valueOf(message)).append(" ").append("http://news-portal.example/").append(share).toString());
		}
		else if (type.equalsIgnoreCase("event"))
		{
			sendIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(String.valueOf(message)).append(" ").append("http://news-portal.example/evento/").append(share).toString());
		}

		// Shares postId as request code with pIntent, but the chooser intent differs in action, so
		// the two PendingIntents stay distinct.
		PendingIntent shareIntent = PendingIntent.getActivity(this, Integer.valueOf(postId), Intent.createChooser(sendIntent, getString(R.string.how_share)), PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_stat_smt)
		.setContentTitle(this.getString(R.string.app_name))
		.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
		.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		.setTicker(ticker)
		.setContentText(message)
		.setAutoCancel(true)
		.addAction(R.drawable.ic_social_share, this.getString(R.string.share), shareIntent);
		
		if (type.equalsIgnoreCase("post")){
			// Only posts get a large icon, loaded from the uploads path built from the img extra.
			builder.setLargeIcon(AppUtils.loadImage(new StringBuilder(System.getProperty("eldalio.server", "http://news-portal.example")).append("/wp-content/uploads/").append(img).toString()));
		}
			
		builder.setContentIntent(pIntent);

		// Builds the notification and issues it.
		notificationManager.notify(notificationId, builder.build());
		
		// Runs after every notification, so each push also refreshes the device record on the
		// server.
		new DeviceUpdateTask(this).execute(null, null, null);
	}

	
	
	

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// With no extras nothing is shown, but the wake lock is still released below.
		if (!extras.isEmpty())
		{ // has effect of unparcelling Bundle
			// Only regular messages are handled; other message types are ignored.
			if ("gcm".equals(messageType))
			{
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++)
				{
					Log.i("GCM Demo", "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
					try
					{
						// Interruptions are swallowed, so the loop always runs all five
						// iterations.
						Thread.sleep(5000);
					}
					catch (InterruptedException e)
					{
					}
				}
				Log.i("GCM Demo", "Completed work @ " + SystemClock.elapsedRealtime());

				// Post notification of received message.
				if (extras.getString("type").equals("post"))
				{
					showNotification(extras.getString("ticker"), extras.getString("message"), extras.getString("type"), extras.getString("post_id"), extras.getString("share"), extras.getString("img"),
							extras.getString("featured"), extras.getString("comments"));
				}
				else if (extras.getString("type").equals("event"))
				{
					showNotification(extras.getString("ticker"), extras.getString("message"), extras.getString("type"), extras.getString("post_id"), extras.getString("share"), null, null, null);
				}
				Log.i("GCM Demo", "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
