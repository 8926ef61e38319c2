/*
 * Three kinds a cross-promo banner can take: text, single image or Lottie animation.
 */
package ads

/** Kind of a cross-promo banner. */
enum class BannerType {
    TEXT,
    SINGLE_IMAGE,
    LOTTIE,
}
