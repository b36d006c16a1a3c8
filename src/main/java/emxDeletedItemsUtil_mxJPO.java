import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * emxDeletedItemsUtil_mxJPO
 */
public class emxDeletedItemsUtil_mxJPO {

	/**
	 * Logs each resolved name and step, and logs then rethrows any failure.
	 */
	private static final XLogger _log = XLoggerFactory.getXLogger(emxDeletedItemsUtil_mxJPO.class);

	/**
	 * Symbolic names, resolved at run time through PropertyUtil.getSchemaProperty; their three
	 * resolved names are joined to name the Deleted Items security context role.
	 */
	private static final String _CS   = "role_DeletedItems";
	private static final String _Org  = "role_CompanyName";
	private static final String _Role = "role_VPLMViewer";

	/**
	 * Constructor
	 *
	 * @param context - the eMatrix <code>Context</code> object
	 * @param args - not used
	 * @throws Exception if the operation fails
	 */
	public emxDeletedItemsUtil_mxJPO(Context context, String[] args) throws Exception {
	}

	/**
	 * Assign the Deleted Items security context to the given person
	 *
	 * @param context
	 * @param args   args [0] = person id
	 * @throws Exception if the operation fails
	 */
	public void assignDeletedItemsSecurityContext(Context context, String[] args) throws Exception {
		try {
			// args[0] must be present; a missing argument throws, is logged and is rethrown.
			String personId    = args[0];
			String personName  = DomainObject.newInstance(context, personId).getInfo(context, "name");
			_log.debug("assignDeletedItemsSecurityContext - personId   = {}",personId);
			_log.debug("assignDeletedItemsSecurityContext - personName = {}",personName);

			// create (if it does not exist already) and assign the Deleted Items security context to this user
			String hostCompanyName   = PropertyUtil.getSchemaProperty(context,_Org);
			_log.debug("assignDeletedItemsSecurityContext - hostCompanyName = {}",hostCompanyName);
			String deletedItemsCS    = PropertyUtil.getSchemaProperty(context,_CS);
			_log.debug("assignDeletedItemsSecurityContext - deletedItemsCS = {}",deletedItemsCS);
			String readerRoleName    = PropertyUtil.getSchemaProperty(context,_Role);
			_log.debug("assignDeletedItemsSecurityContext - readerRoleName = {}",readerRoleName);
			// With resolved names R, C and D the role is named "R.C.D".
			// getAssignedDeletedItemsSecurityContext builds the same name, so both joins must stay
			// identical.
			String realDeletedItemsCS = readerRoleName + "." + hostCompanyName + "." + deletedItemsCS;
			//Create role if it does not exist
			if(UIUtil.isNullOrEmpty(MqlUtil.mqlCommand(context, "list role $1", true, realDeletedItemsCS))) {
				_log.debug("assignDeletedItemsSecurityContext - Create security context {}", realDeletedItemsCS);
				// Runs only when "list role" returns nothing, so the hidden role with its three
				// parents is created once and reused by later calls.
				MqlUtil.mqlCommand(context,"add role $1 parent $2,$3,$4 hidden",true,realDeletedItemsCS,readerRoleName,hostCompanyName,deletedItemsCS);
			}
			_log.debug("assignDeletedItemsSecurityContext - Assign {} to person {}", realDeletedItemsCS, personName);
			// Runs whether or not the role was just created.
			MqlUtil.mqlCommand(context,"mod person $1 assign role $2", true, personName, realDeletedItemsCS);
		}
		catch (Exception e) {
			_log.catching(e);
			throw e;
		}
	}
	/**
	 * Test whether the Deleted Items security context has been assigned to the logged in user
	 *
	 * @param context
	 * @param args
	 * @return 	the name of the assigned security context (including parents) if it exists, or null if it does not exist,
	 *          or blank if it exists but is not assigned.
	 * @throws Exception if the operation fails
	 */
	public String getAssignedDeletedItemsSecurityContext(Context context, String[] args) throws Exception {
		try {
			// Checks the context's own user; args is not read.
			String personName  = context.getUser();
			_log.debug("getDeletedItemsSecurityContext - personName = {}",personName);

			String hostCompanyName   = PropertyUtil.getSchemaProperty(context,_Org);
			_log.debug("getDeletedItemsSecurityContext - hostCompanyName = {}",hostCompanyName);
			String deletedItemsCS    = PropertyUtil.getSchemaProperty(context,_CS);
			_log.debug("getDeletedItemsSecurityContext - deletedItemsCS = {}",deletedItemsCS);
			String readerRoleName    = PropertyUtil.getSchemaProperty(context,_Role);
			_log.debug("getDeletedItemsSecurityContext - readerRoleName = {}",readerRoleName);
			// Must match the name built in assignDeletedItemsSecurityContext, or an assigned user
			// is reported as not assigned.
			String realDeletedItemsCS = readerRoleName + "." + hostCompanyName + "." + deletedItemsCS;

			// check if the deleted items security context does not exist
			if(UIUtil.isNullOrEmpty(MqlUtil.mqlCommand(context, "list role $1", true, realDeletedItemsCS))) {
				_log.debug("getDeletedItemsSecurityContext - Security Context does not exist");
				// null means the role does not exist; callers must tell it apart from the empty
				// string returned when it exists but is not assigned.
				return null;
			}

			// check if user is assigned
			String dumpChar = "|";
			String cmd = "print person $1 select $2 dump $3";
			String selectable = "assignment";
			// Assignments are dumped with "|" as separator and split on that same character,
			// giving one assignment name per entry.
			StringList assignmentList = FrameworkUtil.split(MqlUtil.mqlCommand(context, cmd, true, personName, selectable, dumpChar),dumpChar);
			boolean assigned=false;
			for (int i=0; i<assignmentList.size(); i++){
				_log.debug("getDeletedItemsSecurityContext - Assignment[{}] = {}",i,assignmentList.get(i).trim());
				// Each entry is trimmed and compared case-insensitively.
				if (realDeletedItemsCS.equalsIgnoreCase(assignmentList.get(i).trim())) {
					assigned=true;
					break;
				}
			}
			if (assigned) {
				_log.debug("getDeletedItemsSecurityContext - The user {} is assigned to {}",personName,realDeletedItemsCS);
				return realDeletedItemsCS;
			} else {
				_log.debug("getDeletedItemsSecurityContext - The user {} is not assigned to {}",personName,realDeletedItemsCS);
				return "";
			}
		}
		catch (Exception e) {
			_log.catching(e);
			throw e;
		}
	}
}
