/*
 * Runs the emxLifecycleEventPublisher programs and reads what they publish. The messaging stub
 * prints each event as a JSON line on standard output, so each test redirects System.out to a
 * buffer and restores it afterwards. events() turns each line into "eventType subject state". The
 * tests cover four things: mxMain's refusal message; the synchronous and asynchronous publishers
 * emitting the same event set; what parseHistory keeps, cuts and stops at; and the parse-only
 * second argument, which publishes nothing.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.JPO;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class emxLifecycleEventPublisherTest {

	/**
	 * A create entry yields Created without a state, and each promote yields StatusChanged with
	 * the state after "state:".
	 */
	private static final String HISTORY = """
			id=2.1
			type=businessobject
			history=create - user: Ann  time: 12/17/2026 10:00:00 AM  state: IN_WORK
			history=promote - user: Ann  time: 12/17/2026 10:05:00 AM  state: FROZEN
			id=2.2
			type=businessobject
			history=promote - user: Ann  time: 12/17/2026 10:06:00 AM  state: RELEASED
			""";
	/**
	 * Created has no "/object/Value", so optQuery gives null, which concatenates as "null".
	 */
	private static final Set<String> EVENTS = Set.of("Created 2.1 null", "StatusChanged 2.1 FROZEN", "StatusChanged 2.2 RELEASED");

	private final Context context = new Context(new JSONObject("""
			{"user": "Ann", "objects": [{"id": "2.1", "type": "VPMReference"}, {"id": "2.2", "type": "VPMReference"}]}"""));
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The real console is kept so that the AfterEach method can put it back.
	 */
	private final PrintStream console = System.out;

	@BeforeEach
	void captureTheTopic() {
		// Autoflush makes each printed line reach the buffer at once, which the async test's
		// polling depends on.
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void restoreTheConsole() {
		System.setOut(console);
	}

	/** Each published event as "eventType subject state". */
	private Set<String> events() {
		// A set is used so that the order in which the async thread publishes does not matter.
		return out.toString().lines().map(JSONObject::new).map(event -> event.getString("eventType") + " " + event.getString("subject") + " "
				+ event.optQuery("/object/Value")).collect(Collectors.toSet());
	}

	@Test
	void mxMainRefusesWithTheLocalizedMessage() {
		Exception e = assertThrows(Exception.class, () -> JPO.invoke(context, "emxLifecycleEventPublisher", null, "mxMain", new String[0]));
		assertEquals("This program has no main method; call one of its methods instead.", e.getMessage());
	}

	@Test
	void sendLifecycleEventsPublishesCreatedAndStatusChanged() throws Exception {
		JPO.invoke(context, "emxLifecycleEventPublisher", null, "sendLifecycleEvents", new String[] { HISTORY });
		assertEquals(EVENTS, events());
	}

	@Test
	void asyncPublishesTheSameEventsOnItsOwnThread() throws Exception {
		JPO.invoke(context, "emxLifecycleEventPublisherAsync", null, "sendLifecycleEvents", new String[] { HISTORY });
		// The async call returns before publishing, so the test polls up to 100 times 50 ms (5 s)
		// until three lines have appeared.
		for (int i = 0; i < 100 && out.toString().lines().count() < EVENTS.size(); i++) {
			Thread.sleep(50);
		}
		assertEquals(EVENTS, events());
	}

	@Test
	void parsingCutsStatesDropsMinorRevisionsStopsAtMajorRevisionsAndParseOnlyPublishesNothing() throws Exception {
		String history = """
				id=2.1
				type=businessobject
				history=promote - user: Ann  time: t  state: FROZEN
				continued
				id=2.2
				type=businessobject
				history=promote - user: Ann  time: t  state: RELEASED  comment: done
				id=2.3
				type=businessobject
				history=create - user: Ann  time: t  state: IN_WORK
				history=change name - user: Ann  time: t  name: A was: A revision: 2
				id=2.4
				type=businessobject
				history=promote - user: Ann  time: t  state: FROZEN
				history=create - user: Ann  time: t  majorrevisioned from: 2.1
				history=promote - user: Ann  time: t  state: RELEASED
				""";
		// Keys are bare ids. For 2.1 the "continued" line is ignored, and for 2.2 the trailing
		// comment is cut, leaving only the state. 2.3, whose entries include a revision change, is
		// absent. For 2.4 the majorrevisioned create ends its entries, so the later RELEASED
		// promote is not kept.
		assertEquals(Map.of("2.1", List.of("StatusChanged|FROZEN"), "2.2", List.of("StatusChanged|RELEASED"), "2.4", List.of("StatusChanged|FROZEN")),
				new emxLifecycleEventPublisher_mxJPO(context, null).parseHistory(context, history));

		// With "true" as the second argument, the history is parsed but nothing is printed.
		JPO.invoke(context, "emxLifecycleEventPublisher", null, "sendLifecycleEvents", new String[] { HISTORY, "true" });
		assertEquals("", out.toString());
	}
}
