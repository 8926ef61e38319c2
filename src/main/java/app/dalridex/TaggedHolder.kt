/*
 * Serves several listener and callback roles through one object. type records which constructor
 * built it, and value holds the single payload that each interface method casts to the type it
 * expects. A method called on a holder with the wrong payload throws ClassCastException. Type 8
 * keeps header pairs flattened into one string array, which is read by getKey, getValue, size and
 * toString. Most other methods forward their call to the payload or to its source or target.
 */
package app.dalridex

import android.os.ParcelFileDescriptor
import android.util.SparseArray
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.counters.EventCounter
import app.disposables.SubscriptionHandle
import app.holders.HandleHolder
import app.network.ApiCall
import app.network.ApiResponse
import app.network.BodyConverter
import app.network.CallAwaiter
import app.network.CallListener
import app.observers.CompletionObserver
import app.qa.EntityInsertAdapter
import app.rpc.ServiceRegistry
import app.tasks.SuccessFunction
import app.util.helpers.FloatBounds
import app.util.helpers.HeaderListBuilder
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.timepicker.a_2
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase_Impl
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.Optional
import java.util.concurrent.atomic.AtomicLong
import okhttp3.ResponseBody

class TaggedHolder : CompletionObserver, OnSuccessListener<Any?>, EventCounter, org.chromium.net.c_2, CallListener, BodyConverter, ActivityResultCallback<Any?> {
    val type: Int
    var value: Any? = null

    constructor(function: SuccessFunction) {
        type = 3
        value = function
    }

    constructor(o: Any?, i: Int) {
        type = i
        value = o
    }

    constructor(database: DalriDexDatabase_Impl) {
        type = 0
        value = database
        EntityInsertAdapter(database, 2)
    }

    /**
     * For type 8, the entries are copied into an array laid out key, value, key, value.
     */
    constructor(builder: HeaderListBuilder) {
        type = 8
        val entries = builder.entries
        value = entries.toTypedArray()
    }

    /**
     * Types 4, 6 and 9 get an empty SparseArray, an AtomicLong or a HashMap with capacity 3. Any
     * other type starts with a null value.
     */
    constructor(i: Int) {
        type = i
        value = when (i) {
            4 -> SparseArray<Any>()
            6 -> AtomicLong()
            9 -> HashMap<Any, Any>(3)
            else -> null
        }
    }

    override fun dispatchEvent(handle: SubscriptionHandle) {
        ((value as ServiceRegistry).source as HandleHolder).set(handle)
    }

    /**
     * Works only on a type-6 holder whose payload is an AtomicLong.
     */
    override fun incrementCounter() {
        (value as AtomicLong).getAndAdd(1L)
    }

    @Suppress("UNCHECKED_CAST")
    fun getKey(i: Int): String? {
        // Key i sits at slot 2i. A negative i, or an i so large that 2i overflows, fails this
        // check and returns null: i = 2^30 gives Int.MIN_VALUE. A slot past the end also returns
        // null.
        val i1 = i * 2
        if (i1 >= 0) {
            val array = value as Array<String>
            if (i1 < array.size) {
                return array[i1]
            }
        }
        return null
    }

    override fun convert(o: Any?): Any? {
        val responseBody = o as ResponseBody
        // Optional.ofNullable turns a null result into Optional.empty rather than null.
        return Optional.ofNullable((value as BodyConverter).convert(responseBody))
    }

    override fun onError(e: Throwable) {
        ((value as ServiceRegistry).target as CompletionObserver).onError(e)
    }

    @Suppress("UNCHECKED_CAST")
    fun size(): Int = (value as Array<String>).size / 2

    override fun onCallFailure(call: ApiCall, e: Throwable) {
        a_2.u(value as CallAwaiter, e)
    }

    @Suppress("UNCHECKED_CAST")
    fun getValue(i: Int): String? {
        // Value i sits at slot 2i+1, so i = 0 reads slot 1, and bad indexes return null as in
        // getKey.
        val i1 = (i * 2) + 1
        if (i1 >= 0) {
            val array = value as Array<String>
            if (i1 < array.size) {
                return array[i1]
            }
        }
        return null
    }

    override fun onComplete() {
        ((value as ServiceRegistry).target as CompletionObserver).onComplete()
    }

    override fun getChannel(): FileChannel {
        val parcelFileDescriptor = value as ParcelFileDescriptor
        // statSize is -1 when the descriptor is not a regular file. It is closed before throwing
        // so it is not left open, and on success AutoCloseInputStream closes it together with the
        // stream.
        if (parcelFileDescriptor.statSize == -1L) {
            parcelFileDescriptor.close()
            throw IllegalArgumentException("Not a file: $parcelFileDescriptor")
        }
        return ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor).channel
    }

    override fun onCallResponse(call: ApiCall, response: ApiResponse) {
        a_2.w(value as CallAwaiter, response)
    }

    fun setOffset(f: Float, f2: Float) {
        // This replaces the current payload whatever the type is.
        value = FloatBounds(0f, 0f, f, f2)
    }

    override fun onSuccess(o: Any?) {
        (value as SuccessFunction).invoke(o)
    }

    override fun onActivityResult(o: Any?) {
        val result = o as ActivityResult
        val obj = value as ProxyBillingActivityV2
        val intent = result.data
        val responseCode = zze.zzf(intent, "ProxyBillingActivityV2").a
        val resultReceiver = obj.f
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, intent?.extras)
        }
        // -1 is Activity.RESULT_OK. Any other result code, or a nonzero billing code, is only
        // logged after the receiver has been sent the code, and the activity finishes either way.
        if (result.resultCode != -1 || responseCode != 0) {
            zze.zzl("ProxyBillingActivityV2", "External offer dialog finished with resultCode: " + result.resultCode + " and billing's responseCode: " + responseCode)
        }
        obj.finish()
    }

    override fun toString(): String {
        // Only type 8 prints its pairs, so the array [a, 1, b, 2] gives "a: 1\nb: 2\n". Every
        // other type uses the default toString.
        return if (type != 8) super.toString() else StringBuilder().apply {
            for (i in 0 until size()) {
                append(getKey(i))
                append(": ")
                append(getValue(i))
                append("\n")
            }
        }.toString()
    }

    companion object {
        @JvmField
        var sharedInstance: TaggedHolder? = null
    }
}
