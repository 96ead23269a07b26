package VelreNia;

public interface ArchiveOutput extends ArchiveListener {
}
