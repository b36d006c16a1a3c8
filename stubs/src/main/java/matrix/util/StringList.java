package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the host's list of strings.
 */
public class StringList extends ArrayList<String> {
	public StringList() {
	}

	public StringList(String[] values) {
		super(Arrays.asList(values));
	}
}
