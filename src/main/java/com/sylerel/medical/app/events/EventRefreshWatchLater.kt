/*
 * Carries no data; posting the event is the whole signal.
 */
package com.sylerel.medical.app.events

class EventRefreshWatchLater
