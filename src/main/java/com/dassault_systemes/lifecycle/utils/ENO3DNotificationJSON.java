package com.dassault_systemes.lifecycle.utils;

import com.matrixone.apps.common.util.SubscriptionUtil;
import com.matrixone.apps.domain.DomainObject;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Builds the notification of an object's event for the persons subscribed to it.
 */
public class ENO3DNotificationJSON {

	private final Context context;
	private final String[] args;
	private final String subscriptionsType;
	private final String appId;

	/**
	 * @param context - the eMatrix <code>Context</code> object
	 * @param args - args [0] = object id, args [1] = event
	 * @param subscriptionsType - the notification's type
	 * @param appId - the sending application
	 */
	public ENO3DNotificationJSON(Context context, String[] args, String subscriptionsType, String appId) {
		this.context = context;
		this.args = args;
		this.subscriptionsType = subscriptionsType;
		this.appId = appId;
	}

	/**
	 * @return the notification, or null when nobody is subscribed to the event
	 * @throws Exception if the object cannot be read
	 */
	public JsonObject getJSONObject() throws Exception {
		StringList subscribers = SubscriptionUtil.getObjectSubscribers(context, args[0], args[1]);
		if (subscribers.isEmpty()) {
			return null;
		}
		DomainObject object = DomainObject.newInstance(context, args[0]);
		JsonObjectBuilder info = Json.createObjectBuilder().add("id", args[0]);
		for (String select : new String[] { "type", "name", "revision", "current" }) {
			info.add(select, object.getInfo(context, select));
		}
		return Json.createObjectBuilder().add("appId", appId).add("type", subscriptionsType).add("event", args[1]).add("sender", context.getUser())
				.add("recipients", Json.createArrayBuilder(subscribers)).add("object", info).build();
	}
}
