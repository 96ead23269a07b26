/*
 * Computes an Adler-32 checksum from two running sums kept modulo 65521, packs them into one
 * value, and returns that value as four big-endian bytes.
 */
package VelreNia;

public class Adler32 implements ChecksumAlgorithm {
    public int modulus = 65521;
    public int sumA = 1;
    public int sumB = 0;

    public void update(byte[] buf, int off, int len)
	{
        for(int i = off;i < off + len;i++)
		{
            sumA = (sumA + (buf[i] & 0xff)) % modulus;
            sumB = (sumB + sumA) % modulus;
        }
    }

    public long getValue() {
        // After one byte of value 97 from the starting state, sumA and sumB are both 98, so the
        // result is 98 << 16 plus 98, which is 6422626.
        return (((long) sumB << 16) + sumA);
    }

    public byte[] toBytes() {
        long checksum = getValue();
        byte[] cs = new byte [4];
        for (int i=0;i < 4;i++) {
            cs[i] = (byte)((checksum >> (24 - 8 * i)) & 0xff);
        }
        return cs;
    }
}
