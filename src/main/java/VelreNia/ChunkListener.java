package VelreNia;

/**
 * Receives each chunk of output that a StreamSink writes.
 */
public interface ChunkListener {
	public void writeChunk(byte[] buffer, int offset, int size);
}
