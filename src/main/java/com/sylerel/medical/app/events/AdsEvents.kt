package com.sylerel.medical.app.events

/** A citation was tapped: show an interstitial, then open the term. */
class EventLaunchAds(val entityId: Int)

/** Open the dictionary entry of this id. */
class EventLaunchDetailByEntityId(val entityId: Int)
