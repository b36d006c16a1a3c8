package com.dassault_systemes.message;

import com.matrixone.apps.domain.util.FrameworkException;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * Stand-in for the messaging topic's publisher: publishes each event as one line of JSON on
 * standard output.
 */
public class MessageConnector {

	public static void sendEventMessage(Context context, String eventType, String eventSource, BusinessObject subject, String subjectSource) throws FrameworkException {
		System.out.println(event(context, eventType, eventSource, subject, subjectSource).build());
	}

	public static void sendEventMessage(Context context, String eventType, String eventSource, BusinessObject subject, String subjectSource, JsonObject object, String objectSource, String predicate) throws FrameworkException {
		System.out.println(event(context, eventType, eventSource, subject, subjectSource).add("object", object).add("objectSource", objectSource).add("predicate", predicate).build());
	}

	private static JsonObjectBuilder event(Context context, String eventType, String eventSource, BusinessObject subject, String subjectSource) {
		return Json.createObjectBuilder().add("eventType", eventType).add("eventSource", eventSource).add("subject", subject.getObjectId(context)).add("subjectSource", subjectSource);
	}
}
