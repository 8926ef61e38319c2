/*
 * The type and url of a tapped link, which DetailActivity.onClickUrl receives while the activity
 * is started.
 */
package com.sylerel.medical.app.events

import app.detail.LinkType

class EventClickUrl(val type: LinkType, val url: String)
