/*
 * A named string with optional per-language values, each pairing a lang with its value.
 */
package com.sylerel.medical.app.data.models

data class RemoteString(val name: String, val localizeStrings: List<LocalizedString>?)

data class LocalizedString(val lang: String, val value: String)
