/*
 * Runs promoteVPMContentFromRoute against a database with one policy P (IN_WORK, FROZEN,
 * RELEASED), two routes whose completion actions differ, and three objects linked to the routes by
 * Object Route. promote() checks after each call that no transaction is left active, then returns
 * the current states of 2.1, 2.2 and 2.3. The tests cover four cases: a route promoting its VPM
 * content one state forward; the "ODT" form promoting only the objects its lines name; a failing
 * promotion reaching the caller; and another completion action promoting nothing. getNextState is
 * tested by physicalid.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import matrix.db.Context;
import matrix.db.JPO;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class emxVPMLifecycleRouteUtilTest {

	/**
	 * 2.3 is a Document, linked to 3.1 but not of a VPM type, so it is expected to stay put; 2.1
	 * is also linked to 3.2.
	 */
	private final Context context = new Context(new JSONObject("""
			{"user": "Ann", "policies": {"P": ["IN_WORK", "FROZEN", "RELEASED"]}, "objects": [
			 {"id": "3.1", "type": "Route", "attributes": {"Route Completion Action": "promote connected object"}},
			 {"id": "3.2", "type": "Route", "attributes": {"Route Completion Action": "Notify Route Owner"}},
			 {"id": "2.1", "physicalid": "p1", "type": "VPMReference", "policy": "P", "current": "IN_WORK"},
			 {"id": "2.2", "physicalid": "p2", "type": "VPMRepReference", "policy": "P", "current": "FROZEN"},
			 {"id": "2.3", "physicalid": "p3", "type": "Document", "policy": "P", "current": "IN_WORK"}],
			 "connections": [{"type": "Object Route", "from": "2.1", "to": "3.1"}, {"type": "Object Route", "from": "2.2", "to": "3.1"},
			  {"type": "Object Route", "from": "2.3", "to": "3.1"}, {"type": "Object Route", "from": "2.1", "to": "3.2"}]}"""));

	private List<String> promote(String... args) throws Exception {
		JPO.invoke(context, "emxVPMLifecycleRouteUtil", args, "promoteVPMContentFromRoute", args);
		// This is checked after successful calls too, not only after failures.
		assertFalse(context.isTransactionActive());
		return List.of(current("2.1"), current("2.2"), current("2.3"));
	}

	private String current(String id) throws Exception {
		return context.getObject(id).getString("current");
	}

	@Test
	void aCompletedRoutePromotesItsVPMContent() throws Exception {
		// Each VPM object linked to 3.1 moves one state forward: 2.1 goes from IN_WORK to FROZEN
		// and 2.2 from FROZEN to RELEASED. The Document 2.3 stays IN_WORK.
		assertEquals(List.of("FROZEN", "RELEASED", "IN_WORK"), promote("3.1", "X"));
	}

	@Test
	void odtPromotesTheObjectsThatItsLinesName() throws Exception {
		// The line names 2.2 in state FROZEN with physicalid p2, so only 2.2 moves, to RELEASED;
		// 2.1 stays IN_WORK even though it is linked to 3.1.
		assertEquals(List.of("IN_WORK", "RELEASED", "IN_WORK"), promote("ODT", "1|Object Route|from|2.2|FROZEN|p2\n"));
	}

	@Test
	void aFailedPromotionReachesTheCallerAndAbortsItsTransaction() {
		// The line gives RELEASED, the last state of P, so there is no next state and the call
		// throws.
		assertThrows(Exception.class, () -> promote("ODT", "1|Object Route|from|2.2|RELEASED|p2\n"));
		assertFalse(context.isTransactionActive());
	}

	@Test
	void anotherCompletionActionPromotesNothing() throws Exception {
		// 3.2's action is "Notify Route Owner", so 2.1, though linked to it, keeps IN_WORK.
		assertEquals(List.of("IN_WORK", "FROZEN", "IN_WORK"), promote("3.2", "X"));
	}

	@Test
	void getNextStateAnswersTheNextStateAndNullAfterTheLast() throws Exception {
		emxVPMLifecycleRouteUtil_mxJPO util = new emxVPMLifecycleRouteUtil_mxJPO(context, null);
		// The next state follows P's order, so IN_WORK gives FROZEN, and after RELEASED, the last
		// state, the answer is null.
		assertEquals("FROZEN", util.getNextState(context, "IN_WORK", "p1"));
		assertNull(util.getNextState(context, "RELEASED", "p1"));
	}
}
