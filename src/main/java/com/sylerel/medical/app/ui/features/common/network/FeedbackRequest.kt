/*
 * An alias, not a new type, for the qa_service FeedbackRequest.
 */
package com.sylerel.medical.app.ui.features.common.network

typealias FeedbackRequest = com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
