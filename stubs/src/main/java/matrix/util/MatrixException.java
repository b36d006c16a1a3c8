package matrix.util;

/**
 * Stand-in for the host's exception: a failure reported by the stand-in database.
 */
public class MatrixException extends Exception {
	public MatrixException(String message) {
		super(message);
	}
}
