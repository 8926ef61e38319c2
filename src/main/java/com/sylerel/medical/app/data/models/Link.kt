/*
 * Every field has a default, so the class can be built with no arguments; url and definition are
 * read only through their getters.
 */
package com.sylerel.medical.app.data.models

/**
 * A sponsored link as the promo-links JSON gives it.
 */
class Link(
    val id: Int = 0,
    val language: String = "",
    val priority: PRIORITY = PRIORITY.LOW,
    val applicationId: String = "",
    private val url: String = "",
    private val definition: String = ""
) {
    fun getUrl() = url

    fun getDefinition() = definition

    enum class PRIORITY {
        LOW, MEDIUM, HIGH;

        /**
         * The level follows declaration order: LOW 0, MEDIUM 1, HIGH 2.
         */
        fun level() = ordinal
    }
}
