package matrix.db;

import java.util.Vector;

/**
 * Stand-in for the host's list of business objects.
 */
public class BusinessObjectList extends Vector<BusinessObject> {
}
