/*
 * Adds no members to ComponentEvents; TarArchiver's constructor accepts it as its event sink.
 */
package VelreNia;

public interface ArchiveInput extends ComponentEvents {
}
