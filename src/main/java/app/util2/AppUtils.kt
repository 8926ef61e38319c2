/*
 * Gathers static helpers: sRGB transfer-curve conversions between encoded and linear channel
 * values, a stack-frame builder that tags a frame as a coroutine frame, a reflective check for
 * Android's main looper, and an RSA signature check over string data. The signature check decodes
 * the embedded public key, then the Base64 signature, then verifies SHA1withRSA over the data's
 * bytes. Each rejection is logged as a warning before it returns false.
 */
package app.util2

import android.text.TextUtils
import android.util.Base64
import app.premium.LanguageIds
import app.util.Logger
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import kotlin.math.pow

object AppUtils {
    @JvmStatic
    fun srgbToLinear(f: Float): Float {
        // Uses a linear segment at or below 0.04045 and the 2.4 power curve above it; for example,
        // 0.5 becomes (0.555/1.055)^2.4 ≈ 0.214.
        return if (f <= 0.04045f)
            f / 12.92f
        else
            ((f + 0.055f) / 1.055f).pow(2.4f)
    }

    @JvmStatic
    fun linearToSrgb(f: Float): Float {
        // Inverse of srgbToLinear: 0.214 maps back to about 0.5, and 0.002 on the linear segment
        // gives 0.02584.
        return if (f <= 0.0031308f)
            f * 12.92f
        else
            (Math.pow(f.toDouble(), (1.0f / 2.4f).toDouble()) * 1.055f - 0.055f).toFloat()
    }

    @JvmStatic
    fun coroutineStackFrame(methodName: String, exception: Exception): StackTraceElement {
        // Only the top frame is used, for its file name and line; an empty stack trace makes this
        // index throw.
        val stackTraceElement = exception.stackTrace[0]
        return StackTraceElement(
            "$METHOD_NAME.$methodName",
            "_",
            stackTraceElement.fileName,
            stackTraceElement.lineNumber
        )
    }

    @JvmStatic
    val isMainLooperAvailable: Boolean
        get() {
            // Reflection lets this run without Android classes present: each of the four caught
            // failures yields false, and so does a null main looper.
            return try {
                val looperClass = Class.forName("android.os.Looper")
                val getMainLooper = looperClass.getDeclaredMethod("getMainLooper")
                getMainLooper.invoke(null) != null
            } catch (e: ClassNotFoundException) {
                false
            } catch (e: NoSuchMethodException) {
                false
            } catch (e: IllegalAccessException) {
                false
            } catch (e: InvocationTargetException) {
                false
            }
        }

    /**
     * Checks the SHA1withRSA signature of the given data against the app's public key.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun verifySignature(signedData: String?, signature: String?): Boolean {
        // Null or empty data or signature is logged and rejected before any key work.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(signature)) {
            val key: PublicKey
            try {
                val decodedKey = Base64.decode("YOUR_BASE64_ENCODED_PUBLIC_KEY", Base64.DEFAULT)
                // A bad key spec is logged and rethrown as IOException for the caller to handle; a
                // missing RSA algorithm becomes an unchecked RuntimeException.
                key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                val message = "Invalid key specification: " + LanguageIds.errorText(e)
                Logger.logWarning { message }
                throw IOException(message)
            }
            val signatureBytes: ByteArray
            try {
                // Malformed Base64 in the signature is logged and treated as a failed check,
                // not an error.
                signatureBytes = Base64.decode(signature, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                Logger.logWarning { "Base64 decoding failed." }
                return false
            }
            try {
                val verifier = Signature.getInstance("SHA1withRSA")
                verifier.initVerify(key)
                // The data is encoded with the platform default charset, so non-ASCII data
                // verifies only if it was signed with the same encoding.
                verifier.update(signedData!!.toByteArray(Charset.defaultCharset()))
                // A false result is an ordinary mismatch, so it is logged and returned rather than
                // thrown.
                if (!verifier.verify(signatureBytes)) {
                    Logger.logWarning { "Signature verification failed." }
                    return false
                }
                return true
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeyException) {
                // Key and signature errors are logged and end in false.
                Logger.logWarning { "Invalid key specification." }
            } catch (e: SignatureException) {
                Logger.logWarning { "Signature exception." }
            }
            return false
        }
        Logger.logWarning { "Purchase verification failed: missing data." }
        return false
    }

    /**
     * Used as the class-name prefix in coroutineStackFrame, giving "_COROUTINE.<methodName>".
     */
    private const val METHOD_NAME = "_COROUTINE"
    const val DEFAULT_VALUE = 0
}
