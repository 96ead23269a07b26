/*
 * Empty marker interface; it declares no members or behaviour.
 */
package VelreNia;

public interface ArchiveMarker { }
