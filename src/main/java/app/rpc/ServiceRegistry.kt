/*
 * Gives one object three untyped slots that each method reads as a different type. The logging
 * methods enqueue a LoggedEvent, addMethod and build check and assemble RPC method bindings, the
 * observer methods forward completion or recover from errors, and onFailure reports a
 * feature-install error and resumes a suspended caller. Every method casts first, second and third
 * on use. An instance therefore only works for the methods whose slot types were supplied, and any
 * other call fails with ClassCastException. For binding, addMethod must fill the map in third
 * before build is called.
 */
package app.rpc

import app.disposables.Handle
import app.eventlog.EventLogger
import app.events.LoggedEvent
import app.feature.ErrorMessageState
import app.feature.FeatureManager
import app.handles.HandleSlot
import app.dalridex.TaggedHolder
import app.reactive.Completion
import app.reactive.CompletionObserver
import app.rpcmodel.MethodBinding
import app.rpcmodel.RpcMethod
import app.rpcmodel.ServiceBinding
import app.rpcmodel.ServiceSpec
import app.strings.StringUtils
import app.support.FragmentUtils
import app.support.QueuedLogger
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.common.base.Preconditions
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import io.grpc.stub.p_2
import io.reactivex.exceptions.CompositeException
import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.Continuation

class ServiceRegistry(
    var first: Any? = null,
    var second: Any? = null,
    var third: Any? = null,
) : CompletionObserver, OnFailureListener, EventLogger {

    /**
     * Creates a new event, attaches the QueuedLogger from second, and adds the event to the queue
     * held in third; the message and error arguments are not placed on the event.
     */
    override fun recordFailure(message: String, error: ReflectiveOperationException) {
        val event = LoggedEvent()
        System.currentTimeMillis()
        event.logger = second as QueuedLogger?
        Thread.currentThread().name
        (third as LinkedBlockingQueue<LoggedEvent>).add(event)
    }

    /**
     * Stores the subscription handle in the HandleSlot in second.
     */
    override fun onSubscribe(handle: Handle) {
        (second as HandleSlot).set(handle)
    }

    /**
     * Does the same enqueue as recordFailure, taking no arguments.
     */
    override fun record() {
        val event = LoggedEvent()
        System.currentTimeMillis()
        event.logger = second as QueuedLogger?
        Thread.currentThread().name
        (third as LinkedBlockingQueue<LoggedEvent>).add(event)
    }

    /**
     * The method and handler must be non-null, and the method's serviceName must equal first,
     * otherwise checkArgument throws IllegalArgumentException; a second method with the same
     * fullName makes checkState throw IllegalStateException.
     */
    fun addMethod(method: RpcMethod, handler: p_2) {
        val checkedMethod = Preconditions.checkNotNull(method, "method must not be null")
        Preconditions.checkNotNull(handler, "handler must not be null")
        val binding = MethodBinding(checkedMethod)
        val methodServiceName = checkedMethod.serviceName
        val name = first as String
        val matches: Boolean = name == methodServiceName
        val fullName = checkedMethod.fullName
        Preconditions.checkArgument(matches, "Method name should be prefixed with service name and separated with '/'. Expected service name: '%s'. Actual fully qualifed method name: '%s'.", name, fullName)
        val bindings = third as HashMap<String, MethodBinding>
        // The check runs before the insert, so a rejected duplicate never replaces the binding
        // already stored.
        Preconditions.checkState(!bindings.containsKey(fullName), "Method by same name already registered: %s", fullName)
        bindings[fullName] = binding
    }

    /**
     * When second is null, the spec is built from the registered methods in map order. Every spec
     * method then needs a binding holding that same instance, and no binding may be left unused.
     * Example: bindings {A, B} with spec [A] removes A, leaves B, and throws naming B.
     */
    fun build(): ServiceBinding {
        val bindings = third as HashMap<String, MethodBinding>
        var spec = second as ServiceSpec?
        if (spec == null) {
            val methods = ArrayList<RpcMethod>(bindings.size)
            val bindingIterator = bindings.values.iterator()
            while (bindingIterator.hasNext()) {
                methods.add(bindingIterator.next().method)
            }
            val builder = ServiceSpec.builder(first as String?)
            val checkedMethods = Preconditions.checkNotNull(methods, "methods")
            builder.methods.addAll(checkedMethods)
            spec = ServiceSpec(builder)
        }
        // Matched entries are removed from a copy, so the full map in third still goes into the
        // returned ServiceBinding.
        val remaining = HashMap<String, MethodBinding>(bindings)
        val methodIterator = (spec.methods as List<RpcMethod>).iterator()
        while (methodIterator.hasNext()) {
            val method = methodIterator.next()
            val binding = remaining.remove(method.fullName)
            val fullName = method.fullName
            if (binding == null) {
                val message = StringUtils.concat("No method bound for descriptor entry ", fullName)
                throw IllegalStateException(message)
            }
            // Uses identity (===), so an equal but separate RpcMethod object still fails.
            if (binding.method === method) {
                continue
            }
            val message = StringUtils.wrap("Bound method for ", fullName, " not same instance as method in service descriptor")
            throw IllegalStateException(message)
        }
        if (remaining.size <= 0) {
            return ServiceBinding(spec, bindings)
        }
        val message = "No entry in descriptor matching bound method " + remaining.values.iterator().next().method.fullName
        throw IllegalStateException(message)
    }

    override fun getName(): String? {
        return this.first as String?
    }

    /**
     * Passes completion on to the observer held in first.
     */
    override fun onComplete() {
        (first as CompletionObserver).onComplete()
    }

    /**
     * source takes the result of InAppMessageStreamManager.z(error), after third is cast to
     * LinkItem. A throw in either step reaches the observer in first as a CompositeException that
     * pairs the new failure with the original error. A null result reaches it as a
     * NullPointerException caused by the original error. Otherwise the returned Completion is
     * subscribed with a TaggedHolder wrapping this with tag 2.
     */
    override fun onError(error: Throwable) {
        val observer = first as CompletionObserver?
        val source = try {
            (this.third as LinkItem).source
            InAppMessageStreamManager.z(error)
        } catch (failure: Throwable) {
            FragmentUtils.handleThrowable(failure)
            observer!!.onError(CompositeException(failure, error))
            return
        }
        if (source == null) {
            val nullPointerException = NullPointerException("The CompletableConsumable returned is null")
            nullPointerException.initCause(error)
            observer!!.onError(nullPointerException)
            return
        }
        (source as Completion).subscribe(TaggedHolder(this, 2))
    }

    /**
     * For a SplitInstallException, the message comes from FeatureManager.errorMessage(errorCode);
     * for any other exception it is the localized message, or "" when that is null. setError runs
     * before resumeWith, so the resumed coroutine already sees the error state.
     */
    override fun onFailure(exception: Exception) {
        val error = if (exception is SplitInstallException) {
            val errorCode = exception.errorCode
            val errorMessage = FeatureManager.errorMessage(errorCode)
            ErrorMessageState(errorMessage)
        } else {
            ErrorMessageState(exception.localizedMessage ?: "")
        }
        (first as FeatureManager).setError(second as List<*>?, error)
        (third as Continuation<Unit>).resumeWith(Result.success(Unit))
    }
}
