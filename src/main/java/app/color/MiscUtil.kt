/*
 * Small independent helpers. Some check two parameters for null with Kotlin's intrinsics and then
 * use only the first; others do one arithmetic step, fetch one element for a mapper, join strings
 * through StringBuilder, or put a fresh value into a map. No state is shared, and each result
 * comes from the arguments alone, except that nullableReturn also draws on the given canvas and
 * castError advances the iterator.
 */
package app.color

import android.graphics.Canvas
import android.graphics.Paint
import io.reactivex.Observable
import kotlin.jvm.internal.Intrinsics

fun checkedIterator(
    iterable: Iterable<*>?,
    iterableName: String,
    function: Function1<*, *>?,
    functionName: String
): Iterator<*> {
    // Both arguments must be non-null. A null value throws NullPointerException naming that
    // parameter, even though only iterable is used afterwards.
    Intrinsics.checkNotNullParameter(iterable, iterableName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return iterable!!.iterator()
}

fun checkedSequenceIterator(
    sequence: Sequence<*>?,
    sequenceName: String,
    function: Function1<*, *>?,
    functionName: String
): Iterator<*> {
    // Same checks as checkedIterator; the function argument is never invoked.
    Intrinsics.checkNotNullParameter(sequence, sequenceName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return sequence!!.iterator()
}

/**
 * The range is inclusive: 3..5 yields 3, 4, 5, and a start above the end yields nothing.
 */
fun rangeIterator(start: Int, endInclusive: Int): IntIterator {
    return IntRange(start, endInclusive).iterator()
}

/**
 * Null passes; any other value throws.
 */
fun ensureNull(value: Any?) {
    if (value != null) {
        throw ClassCastException()
    }
}

/**
 * A linear map, for example (3 - 1) * 2 + 10 = 14.
 */
fun speedMul(value: Float, origin: Float, scale: Float, target: Float): Float {
    return (value - origin) * scale + target
}

fun shiftPlus(value: Int, increment: Int, cap: Int, config: Int): Int {
    // (2 * 3 + 4) * 5 = 50. Int overflow wraps silently.
    return (value * increment + cap) * config
}

fun checkedLength(
    sequence: CharSequence?,
    sequenceName: String,
    function: Function1<*, *>?,
    functionName: String
): Int {
    // Either null throws before length is read; an empty sequence gives 0.
    Intrinsics.checkNotNullParameter(sequence, sequenceName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return sequence!!.length
}

fun multiplyAndUint(text: String, offset: Int, factor: Int): Int {
    // Int arithmetic wraps silently; with a hash of 10, offset 2 and factor 3 the result is 36,
    // while large products can change sign.
    return (text.hashCode() + offset) * factor
}

fun plusUInt(value: UInt?, amount: Int): UInt {
    // A negative amount wraps: -1 becomes 4294967295, so adding it subtracts 1 modulo 2^32. A null
    // value throws.
    return value!! + amount.toUInt()
}

fun endPlus(range: IntRange, amount: Int): Int {
    // Empty ranges still report their end, so 5..3 gives 3 + amount.
    return range.endInclusive + amount
}

fun nullableReturn(x: Float, y: Float, radius: Float, canvas: Canvas, paint: Paint): Paint {
    // The circle uses the caller's paint; the returned Paint is a new default one, unrelated to
    // it.
    canvas.drawCircle(x, y, radius, paint)
    return Paint()
}

fun <T> toConsumer(message: String?): Observable<T> {
    // The exception is delivered to subscribers, not thrown here.
    return Observable.error(IllegalArgumentException(message))
}

fun castError(iterator: Iterator<*>): ClassCastException {
    // This consumes one element. A null element throws NullPointerException.
    iterator.next()!!.javaClass
    return ClassCastException()
}

fun <R> mapChar(sequence: CharSequence, index: Int, mapper: (Char) -> R): R {
    // An index outside 0 until length throws an out-of-bounds exception before the mapper runs.
    return mapper(sequence[index])
}

fun <R> mapUByte(bytes: UByteArray, index: Int, mapper: (UByte) -> R): R {
    // The mapper receives the unsigned value, so a stored byte of -1 arrives as 255.
    return mapper(bytes[index])
}

fun <R> mapUInt(ints: UIntArray, index: Int, mapper: (UInt) -> R): R {
    // A stored int of -1 arrives as 4294967295.
    return mapper(ints[index])
}

fun <R> mapULong(longs: ULongArray, index: Int, mapper: (ULong) -> R): R {
    return mapper(longs[index])
}

fun <R> mapUShort(shorts: UShortArray, index: Int, mapper: (UShort) -> R): R {
    return mapper(shorts[index])
}

fun appendInt(value: Int, prefix: String): String {
    return StringBuilder(prefix).append(value).toString()
}

fun wrapInt(value: Int, prefix: String, suffix: String?): String {
    // A null suffix is appended as the text "null".
    return StringBuilder(prefix).append(value).append(suffix).toString()
}

fun appendLong(prefix: String, value: Long): String {
    return StringBuilder(prefix).append(value).toString()
}

fun shouldBlockFiber(scrollFalling: String, layerFactor: String?, ofValueType: String?): String {
    // Null parts are appended as the text null: "a", null, "b" gives "anullb".
    return StringBuilder(scrollFalling).append(layerFactor).append(ofValueType).toString()
}

fun appendBoth(builder: StringBuilder, first: String?, second: String?): String {
    // The result includes whatever the builder already held, and the builder keeps the appended
    // text.
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun builderOf(first: String, second: String?, third: String?): StringBuilder {
    // Returns the builder itself, so callers can keep appending.
    return StringBuilder(first).append(second).append(third)
}

fun <K, V> putNewListInLinkedMap(map: LinkedHashMap<K, in ArrayList<V>>, key: K): ArrayList<V> {
    val list = ArrayList<V>()
    // This replaces any list already under the key.
    map.put(key, list)
    return list
}

fun <K, V> putNewList(map: MutableMap<K, in ArrayList<V>>, key: K): ArrayList<V> {
    val list = ArrayList<V>()
    // Any list already under the key is replaced; in a LinkedHashMap that key keeps its original
    // position.
    map.put(key, list)
    return list
}

fun <K, V> hashMapOfOne(key: K, value: V): HashMap<K, V> {
    val map = HashMap<K, V>()
    map.put(key, value)
    return map
}
