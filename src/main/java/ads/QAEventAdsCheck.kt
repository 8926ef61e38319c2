package ads

/** Kind of a cross-promo banner. */
enum class QAEventAdsCheck {
    TEXT,
    SINGLE_IMAGE,
    LOTTIE,
}
