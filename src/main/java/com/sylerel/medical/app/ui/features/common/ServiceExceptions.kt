/*
 * Four exception types that carry only a message, so callers can tell failures apart by class.
 */
package com.sylerel.medical.app.ui.features.common

class AuthenticationException(message: String) : Exception(message)

class PaidRateLimiterException(message: String) : Exception(message)

class ResultTaskException(message: String) : Exception(message)

class TaskIdRetrievalException(message: String) : Exception(message)
