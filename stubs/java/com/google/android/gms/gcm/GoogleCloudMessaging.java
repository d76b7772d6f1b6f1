// Stand-in for Google Cloud Messaging (GoogleCloudMessaging), written for this project.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * GCM client. A push arrives as the broadcast "com.google.android.c2dm.intent.RECEIVE" carrying
 * the message's extras.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/** Hands out a new registration id on every call. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("MISSING_SENDER_ID");
		}
		return String.join(",", senderIds) + ":" + UUID.randomUUID();
	}

	/** The intent's "message_type" extra; a plain push has none and is a message. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		if (type == null && ACTION_RECEIVE.equals(intent.getAction())) {
			return MESSAGE_TYPE_MESSAGE;
		}
		return type;
	}
}
