/*
 * Runs the emxENO3DNotification program's sendNotif with an object id and an event. A loopback
 * HTTP server, started before each test and stopped after it, collects every POST body into
 * received. The tests check three things: one POST carries appId, type, event, sender, recipients
 * and the object's fields; an object with no subscribers causes no POST; and a MajorRevision event
 * copies 2.1's subscriptions onto 2.3, the other record with the same type and name.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dassault_systemes.i3dx.appsservices.notifications.nomatrix.NotificationServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import matrix.db.Context;
import matrix.db.JPO;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Needs NOTIFICATION_URL pointing at a free loopback port (set by the build). */
class emxENO3DNotificationTest {

	/**
	 * 2.3 shares type and name with 2.1, so it is 2.1's other revision; 2.2 has no "subscriptions"
	 * at all.
	 */
	private final JSONObject db = new JSONObject("""
			{"user": "Ann", "objects": [
			 {"id": "2.1", "type": "VPMReference", "name": "prd", "revision": "A", "current": "IN_WORK",
			  "subscriptions": {"Modify": ["Ann", "Bob"], "MajorRevision": ["Bob"]}},
			 {"id": "2.2", "type": "VPMReference", "name": "other", "revision": "A", "current": "IN_WORK"},
			 {"id": "2.3", "type": "VPMReference", "name": "prd", "revision": "B", "current": "IN_WORK", "subscriptions": {"Modify": ["Cy", "Bob"]}}]}""");
	/**
	 * The server's handler thread adds bodies while the test thread reads them, so a concurrent
	 * list is used.
	 */
	private final List<String> received = new CopyOnWriteArrayList<>();
	private HttpServer server;

	@BeforeEach
	void startTheService() throws Exception {
		// The port comes from the same NOTIFICATION_URL that the class comment requires.
		server = NotificationServer.start(URI.create(System.getenv("NOTIFICATION_URL")).getPort(), received::add);
	}

	@AfterEach
	void stopTheService() {
		// A delay of 0 releases the port at once, so the next test's server can bind it again.
		server.stop(0);
	}

	private void sendNotif(String objectId, String event) throws Exception {
		String[] args = { objectId, event };
		JPO.invoke(new Context(db), "emxENO3DNotification", args, "sendNotif", args);
	}

	@Test
	void sendNotifPostsTheObjectAndItsSubscribers() throws Exception {
		sendNotif("2.1", "Modify");
		assertEquals(1, received.size());
		JSONObject expected = new JSONObject("""
				{"appId": "ENOLCMI_AP", "type": "eno3dnotification.subscriptions", "event": "Modify", "sender": "Ann", "recipients": ["Ann", "Bob"],
				 "object": {"id": "2.1", "type": "VPMReference", "name": "prd", "revision": "A", "current": "IN_WORK"}}""");
		// similar compares keys and values without regard to order; the raw body serves as the
		// failure message.
		assertTrue(expected.similar(new JSONObject(received.get(0))), received.get(0));
	}

	@Test
	void withoutSubscribersNothingIsSent() throws Exception {
		sendNotif("2.2", "Modify");
		assertEquals(List.of(), received);
	}

	@Test
	void majorRevisionCopiesTheSubscriptionsToTheLatestRevision() throws Exception {
		sendNotif("2.1", "MajorRevision");
		JSONObject copied = db.getJSONArray("objects").getJSONObject(2).getJSONObject("subscriptions");
		// 2.3's own Cy and Bob are kept, and Ann is appended from 2.1's Modify list; Bob is not
		// added twice.
		assertEquals(List.of("Cy", "Bob", "Ann"), copied.getJSONArray("Modify").toList());
		assertEquals(List.of("Bob"), copied.getJSONArray("MajorRevision").toList());
		// One notification is still posted, because 2.1 has Bob subscribed to MajorRevision.
		assertEquals(1, received.size());
	}
}
