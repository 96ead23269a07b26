/*
 * A mutable int box, used as each entry's attribute slot in the ArchiveBase lists.
 */
package VelreNia;

public class IntValue {
	public int value;

	public IntValue(int value) {
		this.value = value;
	}
}
