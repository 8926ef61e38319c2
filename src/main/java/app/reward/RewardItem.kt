/*
 * Pairs an amount with a type label, with value-based equality.
 */
package app.reward

data class RewardItem(val amount: Int, val type: String)
