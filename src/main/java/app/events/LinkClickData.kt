/*
 * Carries an action url, such as a decoded read_later link.
 */
package app.events

class LinkClickData(val actionUrl: String)
