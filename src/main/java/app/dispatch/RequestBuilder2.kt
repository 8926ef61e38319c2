/*
 * Packs many small roles into one class whose two untyped slots, status and data, are cast to
 * whatever the active role needs. The roles include a request builder with a url and a header
 * builder, a linked callback queue with head and tail, billing flow parameters built from a SKU
 * list, reactive observer forwarding, connection state handling, and a cancellable scheduled task.
 * The constructor fixes kind, and the overridden callbacks branch on it to pick a slot to cast and
 * a target to forward to. Most methods cast a slot without checking it, so an instance must only
 * be used in the role its constructor set up. The queue methods lock the instance, so take can
 * wait until enqueue notifies.
 */
package app.dispatch

import android.text.TextUtils
import androidx.collection.ArraySet
import app.adapters.ItemAdapter
import app.balancing.ConnectionBalancer
import app.balancing.ForwardingState
import app.billing.FlowParams
import app.buffers.ByteChunk
import app.buffers.ByteOptions
import app.buffers.ByteQueue
import app.cursors.IndexedCursor
import app.disposables.Disposable
import app.functions.ErrorFilter
import app.headers.HeaderBuilder
import app.helpers.ObservableHelper
import app.httpheaders.HeaderList
import app.items.AdapterItem
import app.json.JsonEscapes
import app.logging.Logger
import app.predicates.ItemPredicate
import app.purchase.SubscriptionParams
import app.queue.RequestBuilderCallback
import app.reactive.Observer1
import app.reactive.Observer2
import app.reactive.ObserverHolder
import app.rpc.AddressGroup
import app.rpc.Attrs
import app.rpc.CallStatus
import app.rpc.ChannelState
import app.rpc.Connection
import app.rpc.ConnectivityInfo
import app.rpc.RequestBuilder2Cancel
import app.rpc.StateListener
import app.selection.FastSelectionHandler
import app.singles.SingleSource
import app.sources.Observable
import app.urls.RequestUrl
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.internal.play_billing.zzco
import com.google.common.base.Preconditions
import io.reactivex.exceptions.CompositeException
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicLong

/**
 * Holder shared by several small roles; [kind] selects the role an instance plays and
 * what [status] and [data] contain.
 */
class RequestBuilder2 : Observer2, Observer1, ObserverHolder, ItemPredicate, StateListener {

    /**
     * Set once by the constructor and never changed. The values used here are 0, 1, 2, 7, 8, 11,
     * 12, 13 and 14, and callbacks without a case for a value fall through to their else branch.
     */
    val kind: Int
    /**
     * In the builder role it is the url, and in the queue role it is the head callback.
     */
    var status: Any? = null
    /**
     * In the builder role it is the HeaderBuilder, and in the queue role it is the tail callback.
     */
    var data: Any? = null

    constructor(status: Any?, data: Any?, kind: Int) {
        this.kind = kind
        this.status = status
        this.data = data
    }

    /**
     * The flag is ignored. quoteStrings uses this form with kind 12, putting the copied strings in
     * data and the byte options in status.
     */
    constructor(data: Any?, kind: Int, status: Any?, flag: Boolean) {
        this.kind = kind
        this.data = data
        this.status = status
    }

    /**
     * Both slots start null, which enqueue and dequeue treat as an empty queue.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 13 gets two fresh counters. Any other kind gets an empty HeaderBuilder for addHeader,
     * with the url left null until setUrl.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            13 -> {
                this.status = AtomicLong()
                this.data = AtomicLong()
            }

            else -> this.data = HeaderBuilder(1)
        }
    }

    // Keeps the cursor's sections and their first characters as section titles.
    constructor(cursor: IndexedCursor) {
        this.kind = 0
        val sections = cursor.sections
        this.status = sections
        // The titles array has the same length and order as the sections in status.
        this.data = sections.map { it.first.toString() }.toTypedArray()
    }

    // Immutable request built from a builder's url and headers.
    constructor(builder: RequestBuilder2) {
        // build calls this only after it has checked that the url is set.
        this.kind = 11
        this.status = builder.status as RequestUrl?
        this.data = HeaderList(builder.data as HeaderBuilder)
    }

    constructor(status: CallStatus, data: Any?) {
        this.kind = 7
        // A null status fails here at construction, while data may be null.
        this.status = Preconditions.checkNotNull(status, "status")
        this.data = data
    }

    constructor(runnable: RequestBuilder2Cancel, future: ScheduledFuture<*>) {
        this.kind = 8
        // Both the cancel flag holder and the future must be non-null. cancel and isActive later
        // cast these slots back.
        this.status = Preconditions.checkNotNull(runnable, "runnable")
        this.data = Preconditions.checkNotNull(future, "future")
    }

    val url: RequestUrl?
        get() = status as RequestUrl?

    fun headers(): HeaderList? {
        return data as HeaderList?
    }

    /**
     * Callable only on a builder-role instance. Without a url it throws IllegalStateException
     * before any copy is made.
     */
    fun build(): RequestBuilder2 {
        if (status as RequestUrl? == null) {
            throw IllegalStateException("url == null")
        }
        return RequestBuilder2(this)
    }

    /**
     * Reads the SKU list from status and expects data to be a SubscriptionParams.
     */
    fun buildParams(): FlowParams {
        val skus = status as ArrayList<SkuDetails?>?
        val hasSkus = skus != null && !skus.isEmpty()
        // A null or empty list fails here with IllegalArgumentException.
        require(hasSkus) { "Details of the products must be provided." }
        val skuList = status as ArrayList<SkuDetails?>
        require(!skuList.contains(null)) { "SKU cannot be null." }
        // A single SKU skips both consistency checks.
        if (skuList.size > 1) {
            val first = skuList[0] as SkuDetails
            val skuType: String = first.a()
            for (i in 0 until skuList.size) {
                val details = skuList[i] as SkuDetails
                // Each a() value must equal the first one's, but any pair involving
                // "play_pass_subs" passes. For example, with a first a() of "subs", entries "subs"
                // and "play_pass_subs" pass, while "inapp" throws. The loop starts at index 0, so
                // the first entry is compared with itself.
                require(!(skuType != "play_pass_subs" && details.a() != "play_pass_subs" && skuType != details.a())) {
                    "SKUs should have the same type."
                }
            }
            val packageName: String = first.b.optString("packageName")
            for (i in 0 until skuList.size) {
                val details = skuList[i] as SkuDetails
                // The package names must match under the same "play_pass_subs" exemption.
                require(!(skuType != "play_pass_subs" && details.a() != "play_pass_subs" && packageName != details.b.optString("packageName"))) {
                    "All SKUs must have the same package name."
                }
            }
        }
        val params = FlowParams()
        // hasSkus is already true here, so this flag depends only on the first SKU's packageName
        // being non-empty.
        params.hasPackageName = hasSkus && !(skuList[0] as SkuDetails).b.optString("packageName").isEmpty()
        data as SubscriptionParams
        val hasOldSku = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null))
        val noExternalId = TextUtils.isEmpty(null)
        require(!(hasOldSku && !noExternalId)) {
            "Please provide Old SKU purchase information(token/id) or original external transaction id, not both."
        }
        params.subscriptionUpdate = SubscriptionParams(24)
        val list = status as ArrayList<SkuDetails?>?
        params.skuDetailsList = if (list != null) ArrayList(list) else ArrayList()
        params.productDetailsList = zzco.zzl()
        return params
    }

    /**
     * Kind 2 passes the disposable on to the downstream observer. Kind 1 uses setOnce on the
     * Observable in status. Every other kind uses set on the SingleSource in data.
     */
    override fun onSubscribe(d: Disposable) {
        when {
            kind == 2 -> (status as Observer1).onSubscribe(d)

            kind != 1 -> ObservableHelper.set(data as SingleSource<*>, d)

            else -> ObservableHelper.setOnce(status as Observable<*>, d)
        }
    }

    /**
     * Items found in the status set are handed to the handler in data for deselection. The method
     * returns false for every item.
     */
    override fun select(lastParentAdapter: ItemAdapter, item: AdapterItem, position: Int): Boolean {
        if ((status as ArraySet<*>).contains(item)) {
            (data as FastSelectionHandler).deselect(item, position)
        }
        return false
    }

    override fun onStateChange(info: ConnectivityInfo) {
        when (kind) {
            14 -> {
                // The latest info is stored even while forwarding is suppressed. Only forwarding
                // to the listener in status is skipped.
                val forwarding = data as ForwardingState
                forwarding.latestInfo = info
                if (!forwarding.suppressed) {
                    (status as StateListener).onStateChange(info)
                }
            }

            else -> {
                val balancer = data as ConnectionBalancer
                val connections = balancer.subchannels
                val connection = status as Connection
                val group = connection.addressGroup()
                // The lookup key is rebuilt from the addresses with empty attributes. Events are
                // handled only if the registered connection for that key is this exact instance,
                // so events from a replaced connection are ignored.
                if (connections[AddressGroup(group.addresses, Attrs.EMPTY)] === connection) {
                    val previous = info.state
                    // Both previous and current read the same info.state. A refresh therefore runs
                    // whenever the new state is TRANSIENT_FAILURE or IDLE.
                    if (previous == ChannelState.TRANSIENT_FAILURE || previous == ChannelState.IDLE) {
                        balancer.helper.refresh()
                    }
                    val current = info.state
                    if (current == ChannelState.IDLE) {
                        // An idle connection is asked to connect again straight away.
                        connection.requestConnection()
                    }
                    val holder = ConnectionBalancer.stateOf(connection)
                    // A failed connection keeps its failure state until it becomes ready or fails again.
                    if (holder.info.state != ChannelState.TRANSIENT_FAILURE || current != ChannelState.CONNECTING && current != ChannelState.IDLE) {
                        holder.info = info
                        balancer.updateBalancingState()
                    }
                }
            }
        }
    }

    /**
     * Kind 1 forwards to the Observer2 in data, and every other kind forwards to the
     * ObserverHolder in status. onError uses the same split for kind 1.
     */
    override fun onSuccess(value: Any?) {
        when (kind) {
            1 -> (data as Observer2).onSuccess(value)
            else -> (status as ObserverHolder).onSuccess(value)
        }
    }

    /**
     * Kind 2 completes the Observer1 in status, and every other kind completes the ObserverHolder
     * in status.
     */
    override fun onComplete() {
        when (kind) {
            2 -> (status as Observer1).onComplete()
            else -> (status as ObserverHolder).onComplete()
        }
    }

    override fun onError(e: Throwable) {
        when (kind) {
            1 -> (data as Observer2).onError(e)
            2 -> {
                with(status as Observer1) {
                    try {
                        // If the cast to ErrorFilter succeeds, the incoming error is dropped and
                        // the observer gets onComplete instead.
                        data as ErrorFilter
                    } catch (exc: Throwable) {
                        // Fatal throwables are rethrown here. Other throwables are combined with
                        // the original error and delivered as a single error.
                        Logger.throwIfFatal(exc)
                        onError(CompositeException(e, exc))
                        return
                    }
                    onComplete()
                }
            }

            else -> (status as ObserverHolder).onError(e)
        }
    }

    /**
     * No check is made here; a null url is only rejected later by build.
     */
    fun setUrl(url: RequestUrl?) {
        status = url
    }

    /**
     * The flag is set before the future is cancelled. cancel(false) does not interrupt a task that
     * is already running.
     */
    fun cancel() {
        (status as RequestBuilder2Cancel).cancelled = true
        (data as ScheduledFuture<*>).cancel(false)
    }

    /**
     * Returns false once the task has either finished or been cancelled.
     */
    val isActive: Boolean
        get() {
            val cancel = status as RequestBuilder2Cancel
            return !cancel.done && !cancel.cancelled
        }

    /**
     * Returns null if the queue is still empty after the wait.
     */
    @Throws(InterruptedException::class)
    @Synchronized
    fun take(): RequestBuilderCallback? {
        // wait releases the lock so enqueue can add an item. A notify, a timeout after 1000 ms or
        // a spurious wakeup all lead on to dequeue.
        if (status == null) {
            (this as java.lang.Object).wait(1000)
        }
        return dequeue()
    }

    /**
     * Removes the head and moves head to its next callback. When that leaves the head null, the
     * tail is cleared too, so both slots are null whenever the queue is empty. For example, with a
     * queue A then B, the first call returns A, the second returns B and clears both slots, and
     * the third returns null.
     */
    @Synchronized
    fun dequeue(): RequestBuilderCallback? {
        val callback: RequestBuilderCallback? = status as RequestBuilderCallback?
        if (callback != null && (run {
                status = callback.next
                return@run status
            }) == null) {
            data = null
        }
        return callback
    }

    @Synchronized
    fun enqueue(callback: RequestBuilderCallback) {
        // If the queue is not empty, the new callback is linked after the tail and becomes the new
        // tail.
        if (data != null) {
            (data as RequestBuilderCallback).next = callback
            data = callback
        } else if (status != null) {
            // A head without a tail breaks the queue invariant, so this fails fast instead of
            // losing items.
            throw IllegalStateException("Head present, but no tail")
        } else {
            // For an empty queue, one callback is both head and tail. notifyAll below then wakes
            // any thread blocked in take.
            data = callback
            status = callback
        }
        (this as java.lang.Object).notifyAll()
    }

    /** Sets a header, replacing any values already stored under the same name. */
    fun addHeader(name: String, value: String?) {
        // Valid only for builder-role instances whose data holds a HeaderBuilder.
        val builder = data as HeaderBuilder
        require(name.isNotEmpty()) { "name is empty" }
        for (i in name.indices) {
            val ch = name[i]
            // Only printable ASCII from 0x20 to 0x7e is allowed. A tab in a name is therefore
            // rejected, with a message that shows its code as 0x09 and its index.
            if (ch <= '\u001f' || ch >= '\u007f') {
                throw IllegalArgumentException(
                    String.format(Locale.US, "Unexpected char %#04x at %d in header name: %s", ch.code, i, name)
                )
            }
        }
        if (value == null) {
            throw IllegalArgumentException("value == null")
        }
        for (i in value.indices) {
            val ch = value[i]
            if (ch <= '\u001f' || ch >= '\u007f') {
                throw IllegalArgumentException(
                    String.format(Locale.US, "Unexpected char %#04x at %d in header value: %s", ch.code, i, value)
                )
            }
        }
        // The list alternates name and value, so the loop moves in steps of two.
        val namesAndValues = builder.namesAndValues
        var i = 0
        while (i < namesAndValues.size) {
            if (name.equals(namesAndValues[i] as String, ignoreCase = true)) {
                namesAndValues.removeAt(i)
                namesAndValues.removeAt(i)
                // This cancels the step below so the same index is checked again after a removal.
                // For example, adding "ACCEPT" to [Accept, a, accept, b] removes both pairs in
                // turn, and the new pair is then appended.
                i -= 2
            }
            i += 2
        }
        namesAndValues.add(name)
        // The characters are checked on the untrimmed value, but the trimmed value is what gets
        // stored.
        namesAndValues.add(value.trim())
    }

    /**
     * Only kind 11 gets a custom form, which shows its url.
     */
    override fun toString(): String {
        return when (kind) {
            11 -> "Request{url=" + (status as RequestUrl?) + "}"
            else -> super.toString()
        }
    }

    companion object {

        // Encodes each string as a quoted JSON name and keeps the encoded bytes for matching.
        @JvmStatic
        fun quoteStrings(vararg strings: String): RequestBuilder2 {
            // The same buffer is reused for each string, and a separate chunk is taken for each
            // one.
            try {
                val chunks = arrayOfNulls<ByteChunk>(strings.size)
                val buffer = ByteQueue()
                for (index in strings.indices) {
                    val value = strings[index]
                    val replacements = JsonEscapes.REPLACEMENT_CHARS
                    // Byte 34 is a double quote, written before and after each string.
                    buffer.writeByte(34)
                    val length = value.length
                    var last = 0
                    for (i in 0 until length) {
                        val ch = value[i]
                        val replacement: String
                        // ASCII characters with a null table entry are kept in the pending run
                        // without change. Non-ASCII characters are also kept, except the two line
                        // separators.
                        if (ch < '\u0080') {
                            replacement = replacements[ch.code] ?: continue
                        } else if (ch == '\u2028') {
                            replacement = "\\u2028"
                        } else if (ch == '\u2029') {
                            replacement = "\\u2029"
                        } else {
                            continue
                        }
                        if (last < i) {
                            buffer.writeUtf8Range(last, i, value)
                        }
                        buffer.writeUtf8(replacement)
                        last = i + 1
                    }
                    if (last < length) {
                        buffer.writeUtf8Range(last, length, value)
                    }
                    buffer.writeByte(34)
                    buffer.readByte()
                    chunks[index] = buffer.readChunk(buffer.size)
                }
                // The result has kind 12, with the options in status and a copy of the input array
                // in data. The copy keeps later changes by the caller from reaching this object.
                return RequestBuilder2(strings.clone(), 12, ByteOptions.of(chunks), false)
            } catch (e: IOException) {
                // The checked IOException is rethrown as an unchecked AssertionError.
                throw AssertionError(e)
            }
        }
    }
}
