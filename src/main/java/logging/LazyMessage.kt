package logging

/** A log message that is built only when it is read. */
class LazyMessage(private val build: () -> String) {
    override fun toString(): String = build()
}
