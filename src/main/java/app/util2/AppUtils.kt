package app.util2

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.text.TextUtils
import android.util.Base64
import app.billing2.ErrorLogAction
import app.billing2.ErrorLogEntry
import app.drawer.ItemViewHolder
import app.factory.HeaderConfig
import app.premium.LanguageIds
import app.util.Logger
import app.util.helpers.MiscUtils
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
        // This is the standard sRGB decoding, with a linear segment up to 0.04045 and a 2.4 power
        // curve above it. For example, 0.5 becomes about 0.214.
        return if (f <= 0.04045f)
            f / 12.92f
        else
            ((f + 0.055f) / 1.055f).pow(2.4f)
    }

    @JvmStatic
    fun linearToSrgb(f: Float): Float {
        // This is the inverse of srgbToLinear, so about 0.214 maps back to 0.5.
        return if (f <= 0.0031308f)
            f * 12.92f
        else
            (Math.pow(f.toDouble(), (1.0f / 2.4f).toDouble()) * 1.055f - 0.055f).toFloat()
    }

    @JvmStatic
    fun coroutineStackFrame(methodName: String, exception: Exception): StackTraceElement {
        // Only the top frame's file and line are kept, under the class "_COROUTINE.<methodName>"
        // and method "_". An exception with an empty stack trace throws here.
        val stackTraceElement = exception.stackTrace[0]
        return StackTraceElement(
            "$METHOD_NAME.$methodName",
            "_",
            stackTraceElement.fileName,
            stackTraceElement.lineNumber
        )
    }

    /**
     * Blends two ARGB colors, interpolating the color channels in linear space.
     */
    @JvmStatic
    fun blendColors(ratio: Float, startColor: Int, endColor: Int): Int {
        // Equal colors return unchanged, so the result is exact whatever the ratio.
        return if (startColor == endColor) {
            startColor
        } else {
            val startColorAlpha = (startColor shr 24 and 0xFF) / 255.0f
            var startColorRed = (startColor shr 16 and 0xFF) / 255.0f
            var startColorGreen = (startColor shr 8 and 0xFF) / 255.0f
            var startColorBlue = (startColor and 0xFF) / 255.0f

            // Colour channels move to linear light before interpolation so blended midpoints don't
            // come out too dark. Alpha is interpolated as is.
            startColorRed = srgbToLinear(startColorRed)
            startColorGreen = srgbToLinear(startColorGreen)
            startColorBlue = srgbToLinear(startColorBlue)

            var endColorRed = (endColor shr 16 and 0xFF) / 255.0f
            var endColorGreen = (endColor shr 8 and 0xFF) / 255.0f
            var endColorBlue = (endColor and 0xFF) / 255.0f
            endColorRed = srgbToLinear(endColorRed)
            endColorGreen = srgbToLinear(endColorGreen)
            endColorBlue = srgbToLinear(endColorBlue)

            val interpolatedAlpha = MiscUtils.lerp(
                (endColor shr 24 and 0xFF) / 255.0f,
                startColorAlpha,
                ratio,
                startColorAlpha
            )
            var interpolatedRed =
                MiscUtils.lerp(endColorRed, startColorRed, ratio, startColorRed)
            val interpolatedGreen =
                MiscUtils.lerp(endColorGreen, startColorGreen, ratio, startColorGreen)
            var interpolatedBlue =
                MiscUtils.lerp(endColorBlue, startColorBlue, ratio, startColorBlue)

            interpolatedRed = 255.0f * linearToSrgb(interpolatedRed)
            val interpolatedGreenSrgb = 255.0f * linearToSrgb(interpolatedGreen)
            interpolatedBlue = 255.0f * linearToSrgb(interpolatedBlue)

            // Each channel is rounded, not truncated, before repacking as ARGB. Alpha 255 shifted
            // by 24 lands in the sign bit, as Android color ints expect.
            Math.round(interpolatedAlpha * 255.0f) shl 24 or
                    (Math.round(interpolatedRed) shl 16) or
                    (Math.round(interpolatedGreenSrgb) shl 8) or
                    Math.round(interpolatedBlue)
        }
    }

    @JvmStatic
    fun getEntryPoint(context: Context, entryPoint: Class<*>): Any? {
        val applicationContext = context.applicationContext
        val application = if (applicationContext is Application) {
            applicationContext
        } else {
            // applicationContext may itself be a wrapper, so baseContext is followed until an
            // Application turns up.
            var potentialApp: Context? = applicationContext
            while (potentialApp is ContextWrapper) {
                potentialApp = potentialApp.baseContext
                if (potentialApp is Application) break
            }
            // This throws IllegalStateException when the wrapper chain ends without an
            // Application.
            check(potentialApp is Application) { "Could not find an Application in the given context: $applicationContext" }
            potentialApp
        }
        return ActivityUtils.findComponent(entryPoint, application)
    }

    @JvmStatic
    val isMainLooperAvailable: Boolean
        get() {
            return try {
                // Reflection lets this run where android.os.Looper is absent, such as on a plain
                // JVM. Any lookup failure, or a null main looper, gives false.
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
        // Null or empty data or signature is logged with code 5 and rejected before any key work.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(signature)) {
            val key: PublicKey
            try {
                val decodedKey = Base64.decode("YOUR_BASE64_ENCODED_PUBLIC_KEY", Base64.DEFAULT)
                // A missing RSA provider is unrecoverable and rethrown unchecked. A malformed key
                // reaches the caller as an IOException.
                key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                val message = "Invalid key specification: " + LanguageIds.errorText(e)
                Logger.log(ErrorLogEntry(message, 1))
                throw IOException(message)
            }
            val signatureBytes: ByteArray
            try {
                // Malformed Base64 in the signature is logged as 6 and treated as a failed check,
                // not an error.
                signatureBytes = Base64.decode(signature, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                Logger.log(ErrorLogAction(6))
                return false
            }
            try {
                val verifier = Signature.getInstance("SHA1withRSA")
                verifier.initVerify(key)
                // The data is encoded with the platform default charset, so non-ASCII data
                // verifies only if the signer used the same encoding.
                verifier.update(signedData!!.toByteArray(Charset.defaultCharset()))
                if (!verifier.verify(signatureBytes)) {
                    Logger.log(ErrorLogAction(7))
                    return false
                }
                return true
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeyException) {
                // Key and signature errors are logged as 8 or 9 and end in false.
                Logger.log(ErrorLogAction(8))
            } catch (e: SignatureException) {
                Logger.log(ErrorLogAction(9))
            }
            return false
        }
        Logger.log(ErrorLogAction(5))
        return false
    }

    private const val METHOD_NAME = "_COROUTINE"
    const val DEFAULT_VALUE = 0
}

fun ItemViewHolder.setHeaderType(type: Int) {
    val headerConfig = HeaderConfig()
    headerConfig.type = type
    this.headerConfig = headerConfig
}
