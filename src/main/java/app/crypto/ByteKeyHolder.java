/*
 * One shared, mutable static byte array, null until something assigns it.
 */
package app.crypto;

public abstract class ByteKeyHolder {
    public static byte[] keyBytes;
}
