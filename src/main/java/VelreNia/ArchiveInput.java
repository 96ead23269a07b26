package VelreNia;

public interface ArchiveInput extends ArchiveListener {
}
