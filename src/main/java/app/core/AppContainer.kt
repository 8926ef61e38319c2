/*
 * An alias, so code in app.core can name AppContainer without importing app.container.
 */
package app.core

typealias AppContainer = app.container.AppContainer
