/*
 * Stand-in for the GrowthPush client (push notifications): keeps the settings it is
 * initialized with, the registered id, the device tags flag, the events and the receive handler in
 * memory. Nothing is sent.
 */
package com.growthpush;

import android.content.Context;

import com.growthpush.handler.DefaultReceiveHandler;
import com.growthpush.model.Environment;

import java.util.ArrayList;
import java.util.List;

public class GrowthPush {
	private static final GrowthPush instance = new GrowthPush();

	public Context context;
	public int applicationId;
	public String secret;
	public Environment environment;
	public boolean debug;
	public String senderId;
	public boolean deviceTagsSet;
	public DefaultReceiveHandler receiveHandler;
	public final List<String> events = new ArrayList<>();

	public static GrowthPush getInstance() {
		return instance;
	}

	public GrowthPush initialize(Context context, int applicationId, String secret, Environment environment, boolean debug) {
		this.context = context.getApplicationContext();
		this.applicationId = applicationId;
		this.secret = secret;
		this.environment = environment;
		this.debug = debug;
		return this;
	}

	public GrowthPush register(String senderId) {
		this.senderId = senderId;
		return this;
	}

	public void setDeviceTags() {
		deviceTagsSet = true;
	}

	public void trackEvent(String name) {
		events.add(name);
	}

	public void setReceiveHandler(DefaultReceiveHandler receiveHandler) {
		this.receiveHandler = receiveHandler;
	}
}
