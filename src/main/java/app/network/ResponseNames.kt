/*
 * These are property aliases over Retrofit's raw() and body(); raw and rawResponse return the same
 * OkHttp object.
 */
package app.network

import retrofit2.Response

// The names callers use for the parts of a Retrofit response.
val Response<*>.raw: okhttp3.Response get() = raw()
val Response<*>.rawResponse: okhttp3.Response get() = raw()
val <T> Response<T>.body: T? get() = body()
