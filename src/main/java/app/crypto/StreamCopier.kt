/*
 * Copies streams and inflates zlib-compressed blocks into UTF-8 text. toText supplies the preset
 * dictionary when the stream asks for one.
 */
package app.crypto

import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.Inflater

object StreamCopier {

    /**
     * Neither stream is closed; the caller owns both.
     */
    fun copy(input: InputStream, output: OutputStream, bufferSize: Int) {
        input.copyTo(output, bufferSize)
    }

    /**
     * A block is UTF-8 text in a zlib stream whose preset dictionary is ByteKeyHolder.keyBytes.
     */
    fun toText(data: ByteArray): String {
        val inflater = Inflater()
        inflater.setInput(data)
        // Four times the input size is only a starting capacity, and the buffer grows if the text
        // inflates further.
        val out = ByteArrayOutputStream(data.size * 4)
        val buffer = ByteArray(8192)
        try {
            while (!inflater.finished()) {
                val count = inflater.inflate(buffer)
                // A count of 0 means inflate stopped early. A dictionary request is answered and
                // the loop tries again, while input running out before the stream ends throws.
                if (count == 0) {
                    if (inflater.needsDictionary()) {
                        inflater.setDictionary(ByteKeyHolder.keyBytes)
                    } else if (inflater.needsInput()) {
                        throw EOFException("Block ends before its zlib stream")
                    }
                }
                out.write(buffer, 0, count)
            }
        } finally {
            // Frees the inflater's native memory even when inflation throws.
            inflater.end()
        }
        return String(out.toByteArray(), Charsets.UTF_8)
    }
}
