/*
 * A stateless singleton FeedbackState; every use refers to the same instance.
 */
package feedback

import app.auth.FeedbackState

object FeedbackLoading : FeedbackState()
