package com.matrixone.apps.common.util;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the host's event subscriptions: an object's "subscriptions" (event to persons) in
 * the stand-in database.
 */
public class SubscriptionUtil {

	/**
	 * Adds each subscription of the first object to the second, without duplicates.
	 */
	public static void propagateObjectSubscriptionsOnRevise(Context context, String fromId, String toId, String typeName) throws MatrixException {
		JSONObject to = subscriptions(context, toId);
		for (String event : subscriptions(context, fromId).keySet()) {
			StringList persons = getObjectSubscribers(context, toId, event);
			for (String person : getObjectSubscribers(context, fromId, event)) {
				if (!persons.contains(person)) {
					persons.add(person);
				}
			}
			to.put(event, persons);
		}
	}

	public static StringList getObjectSubscribers(Context context, String objectId, String event) throws MatrixException {
		StringList persons = new StringList();
		JSONArray subscribers = subscriptions(context, objectId).optJSONArray(event);
		if (subscribers != null) {
			subscribers.forEach(person -> persons.add((String) person));
		}
		return persons;
	}

	private static JSONObject subscriptions(Context context, String objectId) throws MatrixException {
		JSONObject object = context.getObject(objectId);
		if (!object.has("subscriptions")) {
			object.put("subscriptions", new JSONObject());
		}
		return object.getJSONObject("subscriptions");
	}
}
