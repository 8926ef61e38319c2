package com.sylerel.medical.app.utils.remoteConfig.models

import androidx.annotation.Keep

/**
 * Настройки проверки опечаток для языка
 */
@Keep
data class ConfigSpellcheckForLang(
    //Включить/выключить опечатки
    val isEnabled: Boolean = false,

    //Максимальное слово-надежность
    val maxScore: Int = 300,

    //Количество вариантов
    val top: Int = 3,

    //Минимальная длина слова, при которой отрабатывается опечатка
    val minLengthWordForSpellcheck: Int = 4,

    //Разбирать слова запроса как отдельные запросы
    val isSeparateQuery: Boolean = false,

    //Чем обозначить начало найденной опечатки
    val symbolStartSelected: String = "<font color=\"#ec407a\">",

    //Чем обозначить конец найденной опечатки
    val symbolEndSelected: String = "</font>",

    //Чем обозначить удалённый текст
    val symbolRemovedText: String = "…",
) {
    /**
     * Every constructor property is folded in with multiplier 31. For example, isEnabled=false
     * with maxScore=300 gives 31 * 1237 + 300 = 38647 after the second step. Adding a property
     * here without adding it to equals, or the reverse, breaks hash-based lookups.
     */
    override fun hashCode(): Int {
        var result = isEnabled.hashCode()
        result = 31 * result + maxScore
        result = 31 * result + top
        result = 31 * result + minLengthWordForSpellcheck
        result = 31 * result + isSeparateQuery.hashCode()
        result = 31 * result + symbolStartSelected.hashCode()
        result = 31 * result + symbolEndSelected.hashCode()
        result = 31 * result + symbolRemovedText.hashCode()
        return result
    }

    /**
     * All eight properties are compared, in the same order as in hashCode. Two configs built from
     * identical remote values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigSpellcheckForLang) return false
        if (isEnabled != other.isEnabled) return false
        if (maxScore != other.maxScore) return false
        if (top != other.top) return false
        if (minLengthWordForSpellcheck != other.minLengthWordForSpellcheck) return false
        if (isSeparateQuery != other.isSeparateQuery) return false
        if (symbolStartSelected != other.symbolStartSelected) return false
        if (symbolEndSelected != other.symbolEndSelected) return false
        if (symbolRemovedText != other.symbolRemovedText) return false

        return true
    }

}
