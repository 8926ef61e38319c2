package app.reward

/** Why a network gave no banner. */
sealed class AdsNetworkError

/** A passing failure (no fill, network): the rule is retried later. */
data object CrossPromoNoneEvent : AdsNetworkError()

/** A lasting failure (bad request, unknown): the rule is disabled. */
data object CrossPromoDismissEvent : AdsNetworkError()
