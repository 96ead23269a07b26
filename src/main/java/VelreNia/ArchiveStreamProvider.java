/*
 * Adds no members; FileCompressor takes an owner of this type as its event receiver.
 */
package VelreNia;

public interface ArchiveStreamProvider extends ComponentEvents { }
