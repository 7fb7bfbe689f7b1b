package app.applist

import java.util.Locale

/** Gives the index letter that sorts an app name in the add-app list: A to Z, else "#". */
class LetterSorter private constructor() {

    fun getSortLetters(name: String?): String {
        val first = name?.trim()?.firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: return "#"
        return if (first[0] in 'A'..'Z') first else "#"
    }

    companion object {
        private val instance = LetterSorter()

        @JvmStatic
        fun getInstance(): LetterSorter = instance
    }
}
