/*
 * A checked error with a numeric code, such as 125 when busy.
 */
package VelreNia;

public class ComponentException extends Exception {
	public int code;

	public ComponentException(int code, String message) {
		super(message);
		this.code = code;
	}
}
