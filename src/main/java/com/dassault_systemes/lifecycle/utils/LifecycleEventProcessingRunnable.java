package com.dassault_systemes.lifecycle.utils;

import matrix.db.Context;
import matrix.db.JPO;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Publishes a transaction's lifecycle events on the thread that runs it.
 */
public class LifecycleEventProcessingRunnable implements Runnable {

	private static final XLogger _log = XLoggerFactory.getXLogger("LifecycleEventProcessing");

	private final Context context;
	private final String[] args;

	/**
	 * @param context - the eMatrix <code>Context</code> object
	 * @param args - as for emxLifecycleEventPublisher.sendLifecycleEvents
	 */
	public LifecycleEventProcessingRunnable(Context context, String[] args) {
		this.context = context;
		this.args = args;
	}

	@Override
	public void run() {
		try {
			JPO.invoke(context, "emxLifecycleEventPublisher", args, "sendLifecycleEvents", args);
		} catch (Exception e) {
			_log.error("sendLifecycleEvents failed", e);
		}
	}
}
