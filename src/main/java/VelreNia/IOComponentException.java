package VelreNia;

import java.io.IOException;

/**
 * An IOException reported as a ComponentException with code 1; the IOException is its cause.
 */
public class IOComponentException extends ComponentException {
	public IOComponentException(IOException cause) {
		super(1, cause.getMessage());
		initCause(cause);
	}
}
