package com.dassault_systemes.i3dx.appsservices.notifications.nomatrix;

/**
 * Stand-in for the notification service's client settings: its URL and timeout.
 */
public class NotifConf {

	private static final NotifConf INSTANCE = new NotifConf();

	String url;
	int timeoutMillis;

	public static NotifConf getInstance() {
		return INSTANCE;
	}

	public void init(String url, int timeoutMillis) {
		this.url = url;
		this.timeoutMillis = timeoutMillis;
	}
}
