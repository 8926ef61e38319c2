/*
 * Lets the di package use app.container's AppContainer under its own name.
 */
package app.di

typealias AppContainer = app.container.AppContainer
