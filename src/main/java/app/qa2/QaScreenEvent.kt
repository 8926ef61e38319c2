package app.qa2

/**
 * Events that move the add-question screen from one state to the next.
 */
sealed class QaScreenEvent

/** An example question was sent. */
object QAEventExample : QaScreenEvent()

/** A typed question was stored; check whether an ad comes first. */
object QAEventAdsCheck : QaScreenEvent()

/** The rewarded ad was watched. */
object QAEventAdWatched : QaScreenEvent()

/** Retry was tapped. */
object QAEventRetry : QaScreenEvent()
