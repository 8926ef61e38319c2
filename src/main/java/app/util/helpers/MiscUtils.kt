/*
 * Holds stateless helpers: SVG keyword parsers that turn spread-method and unit names into small
 * integer codes, Int hash and arithmetic combinators, string-builder and Android wrappers, and
 * compare-and-set retry loops over atomic references. The object has no fields. Two builder
 * helpers write into the builder the caller passes, and the parcel reader recycles the parcel it
 * is given.
 */
package app.util.helpers

import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcel
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.atomic.AtomicSlot
import app.handles.Handle
import app.slots.SlotEntry
import app.waiting.Waiter
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzgww
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference
import org.xml.sax.Attributes

object MiscUtils {
        /**
         * Matching is exact and case-sensitive. "pad", "reflect" and "repeat" give 1 to 3, null
         * throws NullPointerException, and any other text, such as "Pad", throws
         * IllegalArgumentException.
         */
        fun parseSpreadMethod(name: String?): Int {
        if (name == null) {
            throw NullPointerException("Name is null")
        } else if (name == "pad") {
            return 1
        } else if (name == "reflect") {
            return 2
        } else if (name == "repeat") {
            return 3
        }
        throw IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.GradientSpread.$name")
    }

        /**
         * Only the spelled-out "percent" is accepted, not "%". "px" gives 1 up through "percent"
         * giving 9, and other names throw IllegalArgumentException.
         */
        fun parseUnit(name: String?): Int {
        if (name == null) {
            throw NullPointerException("Name is null")
        } else if (name == "px") {
            return 1
        } else if (name == "em") {
            return 2
        } else if (name == "ex") {
            return 3
        } else if (name == "in") {
            return 4
        } else if (name == "cm") {
            return 5
        } else if (name == "mm") {
            return 6
        } else if (name == "pt") {
            return 7
        } else if (name == "pc") {
            return 8
        } else if (name == "percent") {
            return 9
        }
        throw IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.Unit.$name")
    }

        /**
         * Scales the difference between the two values by fraction and adds the offset, so (10, 4,
         * 0.5, 1) gives 6 * 0.5 + 1 = 4.
         */
        fun lerp(fromValue: Float, toValue: Float, fraction: Float, paddingOffset: Float): Float = (fromValue - toValue) * fraction + paddingOffset

        /**
         * Sums and products in these hash helpers wrap on Int overflow instead of failing.
         */
        fun combineHash(prevHash: Int, parsedStatus: Int, info: Int): Int = zzgww.zzD(prevHash) + parsedStatus + info

        /**
         * Multiplies before the integer division, so (3, 50, 4, 10) gives 150 / 4 = 37, then plus
         * 10 = 47. An x of 0 throws ArithmeticException.
         */
        fun scaleAndOffset(
        position: Int,
        itemHeight: Int,
        x: Int,
        offset: Int
    ): Int = position * itemHeight / x + offset

        fun combineStringHash(prevHash: Int, info: Int, parsedStatus: String): Int = (parsedStatus.hashCode() + prevHash) * info

        /**
         * An empty list gives just info; size 3, hashCode 31 and info 5 give 98.
         */
        fun listHash(extraCards: List<*>, hashCode: Int, info: Int): Int = extraCards.size * hashCode + info

        fun getAttributeOrdinal(attributes: Attributes, i: Int): Int {
        val localName = attributes.getLocalName(i)
        val noAdsReceipt = N0.a(localName)
        return noAdsReceipt.ordinal
    }

        /**
         * Uses the same constants as java.lang.Boolean.hashCode.
         */
        fun hashBoolean(height: Boolean): Int = if (height) 1231 else 1237

        fun multiplyUnsigned(
        a: Long,
        b: Long
    ): Long = a * b

        /**
         * The parcel is recycled after its binder is read, so the caller must not use it
         * afterwards.
         */
        fun readBinderWrapper(parcel: Parcel): IObjectWrapper? {
        val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
        parcel.recycle()
        return wrapper
    }

        fun getBundleValue(
        bundle: Bundle,
        key: String,
        bString: String,
        paramName: String,
        bundleKey: String
    ): Any? = bundle.get(bundleKey)

        /**
         * Appends to the caller's builder and returns all of its contents, so repeated calls
         * accumulate text.
         */
        fun appendCharAndGet(sb: Char, startsWithZero: String, builder: StringBuilder): String {
        builder.append(sb)
        return builder.toString()
    }

        fun appendExceptionLabel(holder: RecyclerView, isSelected: StringBuilder): String {
        isSelected.append(holder.exceptionLabel())
        return isSelected.toString()
    }

        fun concatWithFragment(firstName: String, secondName: Fragment, fonts: String): String = StringBuilder(firstName).append(secondName).append(fonts)
        .toString()

        fun appendSequence(
        key: CharSequence,
        paramName: String,
        elementIndex: CharSequence,
        charSequence: String,
        s: CharSequence
    ): StringBuilder = StringBuilder().append(s)

        fun appendMappedSequence(
        key: CharSequence,
        argumentsHash: String,
        mapping: Function1<*, *>,
        bString: String,
        s: CharSequence
    ): StringBuilder =
        StringBuilder().append(s)

        fun appendReducedSequence(
        key: CharSequence,
        paramName: String,
        reducer: Function2<*, *, *>,
        bString: String,
        s: CharSequence
    ): StringBuilder =
        StringBuilder().append(s)

        fun invokeWithSum(a: Int, b: Int, block: Function1<Int, *>) {
        block.invoke(a + b)
    }

        fun restoreCanvasCount(
        canvas: Int,
        i: Canvas,
        savedState: Int,
        i2: Int
    ) {
        // savedState should come from an earlier save on the same canvas; restoreToCount pops
        // every later save.
        i.restoreToCount(savedState)
    }

        /**
         * Key is written first, so when secondKey equals key the second value replaces the first.
         */
        fun putTwoEntries(firstValue: Int, map: HashMap<String, Int>, key: String, bString: Int, secondKey: String) {
        map[key] = firstValue
        map[secondKey] = bString
    }

        fun logEmptyEvent(firebaseAnalytics: FirebaseAnalytics, eventName: String) {
        firebaseAnalytics.logEvent(eventName, Bundle())
    }

        /**
         * Retries only while the reference still holds this exact waiter by identity. Once another
         * thread has stored something else, the loop gives up and leaves that value in place.
         */
        inline fun AtomicReference<Any?>.compareAndClearRef(startsWithZero: Waiter) {
        do if (compareAndSet(startsWithZero, null)) return
        while (get() === startsWithZero)
    }

        /**
         * Returns true after its own swap, and false once the slot no longer holds the expected
         * entry by identity.
         */
        inline fun AtomicSlot.compareAndSwapLoop(expectedResumedActivities: SlotEntry, newResumedActivities: SlotEntry): Boolean {
        do if (compareAndSet(expectedResumedActivities, newResumedActivities)) return true
        while (get() === expectedResumedActivities)
        return false
    }

        /**
         * Installs the handle only while the reference is still null, and returns false if another
         * thread installed something first.
         */
        inline fun AtomicReference<Any?>.casInitialize(startsWithZero: Handle): Boolean {
        do if (compareAndSet(null, startsWithZero)) return true
        while (get() === null)
        return false
    }

        /**
         * A false result means the reference no longer held the expected object when the swap was
         * tried.
         */
        inline fun AtomicReference<Any?>.casReplace(startsWithZero: Any?, update: Any?): Boolean {
        do if (compareAndSet(startsWithZero, update)) return true
        while (get() === startsWithZero)
        return false
    }

        inline fun AtomicReference<Any?>.casInitializeError(startsWithZero: Throwable): Boolean {
        do if (compareAndSet(null, startsWithZero)) return true
        while (get() === null)
        return false
    }

        inline fun AtomicReference<Any?>.casReplaceError(startsWithZero: Throwable, update: Throwable): Boolean {
        do if (compareAndSet(startsWithZero, update)) return true
        while (get() === startsWithZero)
        return false
    }
}
