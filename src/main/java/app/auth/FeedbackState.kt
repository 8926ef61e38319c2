/*
 * Empty abstract base type that declares no members for subclasses.
 */
package app.auth

abstract class FeedbackState
