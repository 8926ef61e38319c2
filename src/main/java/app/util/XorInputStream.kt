/*
 * Applies a repeating XOR key to bytes as they are read. Both read methods share one key position,
 * so mixing single-byte and bulk reads keeps the key cycle in step.
 */
package app.util

import java.io.FilterInputStream
import java.io.InputStream
import kotlin.experimental.xor

class XorInputStream(stream: InputStream, maskBytes: ByteArray) :
    FilterInputStream(stream) {
    /**
     * The key is cloned so later changes to the caller's array have no effect; it must be
     * non-empty, because with size 0 the modulo throws ArithmeticException.
     */
    val key = maskBytes.clone()
    var keyPosition = 0

    override fun read(): Int {
        val value = super.read()
        if (value == -1) return -1

        // Kept within 0..255 so a decoded byte is never taken for end of stream
        val decoded = (value xor key[keyPosition].toInt()) and 0xFF
        // With a 3-byte key, successive bytes use positions 0, 1, 2, 0.
        keyPosition = (keyPosition + 1) % key.size
        return decoded
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val bytesRead = super.read(buffer, offset, length)

        if (bytesRead == -1) return -1

        (offset until offset + bytesRead).forEach { index ->
            buffer[index] = (buffer[index] xor key[keyPosition]).toByte()
            keyPosition = (keyPosition + 1) % key.size
        }
        return bytesRead
    }
}
