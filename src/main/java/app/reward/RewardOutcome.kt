package app.reward

sealed class RewardOutcome
