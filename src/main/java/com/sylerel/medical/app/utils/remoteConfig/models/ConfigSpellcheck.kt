package com.sylerel.medical.app.utils.remoteConfig.models

import androidx.annotation.Keep

/**
 * Spellcheck settings by language code; the "all" entry applies to languages without their own.
 */
@Keep
data class ConfigSpellcheck(val langs: Map<String, ConfigSpellcheckForLang>)
