package app.applist

import android.icu.text.Transliterator

/**
 * Spells Chinese characters in Latin letters (pinyin), so that text such as a device's user agent
 * can go into an ASCII-only place.
 */
class PinyinConverter private constructor() {
    private val transliterator: Transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII")

    fun getSelling(text: String): String = transliterator.transliterate(text)

    companion object {
        private val converter by lazy { PinyinConverter() }

        @JvmStatic
        fun getInstance(): PinyinConverter = converter
    }
}
