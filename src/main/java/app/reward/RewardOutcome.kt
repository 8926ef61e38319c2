package app.reward

/** Result of showing a rewarded ad. */
sealed class RewardOutcome
