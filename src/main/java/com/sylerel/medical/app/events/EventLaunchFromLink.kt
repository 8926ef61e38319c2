/*
 * A link's type and url, which DetailActivity.launchFromLink routes by the type's ordinal.
 */
package com.sylerel.medical.app.events

import app.detail.LinkType

class EventLaunchFromLink(val type: LinkType, val url: String)
