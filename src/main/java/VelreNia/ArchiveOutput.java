/*
 * Adds no members to ComponentEvents, serving only as a separate event-sink type.
 */
package VelreNia;

public interface ArchiveOutput extends ComponentEvents {
}
