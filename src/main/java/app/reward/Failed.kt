/*
 * A RewardOutcome case that carries only a text message.
 */
package app.reward

data class Failed(val message: String) : RewardOutcome()
