/*
 * A RewardOutcome case that wraps one RewardItem, compared by value.
 */
package app.reward

data class Success(val rewardItem: RewardItem) : RewardOutcome()
