package app.premium

object LanguageIds {

    private val ids = mapOf("en" to 1, "ru" to 2)

    fun idFor(lang: String): Int = ids[lang] ?: ids.getValue("en")

    fun codeFor(lang: String): Int = idFor(lang)
}
