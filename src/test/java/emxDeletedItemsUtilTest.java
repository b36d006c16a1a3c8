/*
 * Runs the emxDeletedItemsUtil program through JPO.invoke against an in-memory JSON database. A
 * new test instance is made for each test, so each test starts from the same database. The program
 * takes its role name from the "schema" entries and changes the "roles" and "persons" records. The
 * tests check three things: one hidden role is created and assigned to each person; an unknown
 * object id throws and adds no role; and the getter answers null, "", or the role, depending on
 * what exists and what the context user holds.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class emxDeletedItemsUtilTest {

	/**
	 * The three schema values joined with dots, in the same order as the parent list that the
	 * first test expects.
	 */
	private static final String ROLE = "Viewer.Acme.Deleted Items";

	/**
	 * Ann is the context user and already holds "Viewer", while Bob holds nothing; objects 1.1 and
	 * 1.2 are Person records whose names match the "persons" keys, so the tests address people by
	 * object id.
	 */
	private final JSONObject db = new JSONObject("""
			{"user": "Ann", "schema": {"role_VPLMViewer": "Viewer", "role_CompanyName": "Acme", "role_DeletedItems": "Deleted Items"},
			 "roles": {"Viewer": {"parent": [], "hidden": false}},
			 "persons": {"Ann": {"assignment": ["Viewer"]}, "Bob": {"assignment": []}},
			 "objects": [{"id": "1.1", "type": "Person", "name": "Ann"}, {"id": "1.2", "type": "Person", "name": "Bob"}]}""");
	private final Context context = new Context(db);

	private Object call(String method, String... args) throws Exception {
		return JPO.invoke(context, "emxDeletedItemsUtil", args, method, args);
	}

	@Test
	void assignCreatesTheHiddenRoleOnceAndAssignsItToEachPerson() throws Exception {
		// Bob is assigned first and Ann second, so the second call finds the role already created;
		// the roles count of 2 (Viewer plus ROLE) shows that it was not added again.
		call("assignDeletedItemsSecurityContext", "1.2");
		call("assignDeletedItemsSecurityContext", "1.1");

		assertEquals(2, db.getJSONObject("roles").length());
		JSONObject role = db.getJSONObject("roles").getJSONObject(ROLE);
		assertEquals(List.of("Viewer", "Acme", "Deleted Items"), role.getJSONArray("parent").toList());
		assertEquals(true, role.getBoolean("hidden"));
		// Ann keeps her existing Viewer assignment first, and the new role is appended after it.
		assertEquals(List.of("Viewer", ROLE), db.getJSONObject("persons").getJSONObject("Ann").getJSONArray("assignment").toList());
		assertEquals(List.of(ROLE), db.getJSONObject("persons").getJSONObject("Bob").getJSONArray("assignment").toList());
	}

	@Test
	void assignToAnUnknownObjectThrows() {
		assertThrows(MatrixException.class, () -> call("assignDeletedItemsSecurityContext", "9.9"));
		// Only the original Viewer role remains after the failed call.
		assertEquals(1, db.getJSONObject("roles").length());
	}

	@Test
	void getAssignedAnswersNullThenEmptyThenTheRole() throws Exception {
		// Before any role exists the answer is null; once Bob's assignment creates it but Ann
		// lacks it, the answer is ""; after Ann is assigned, it is ROLE.
		assertNull(call("getAssignedDeletedItemsSecurityContext"));
		call("assignDeletedItemsSecurityContext", "1.2");
		assertEquals("", call("getAssignedDeletedItemsSecurityContext"));
		call("assignDeletedItemsSecurityContext", "1.1");
		assertEquals(ROLE, call("getAssignedDeletedItemsSecurityContext"));
	}
}
