package threads

/**
 * 快速创建一个新的线程
 * @param [start] 要不要启动线程
 * @param [name] 线程名称
 * @param + [isDaemon] 是否是守护线程
 * @param + [priority] 线程的优先级
 */
fun newThread(
    start: Boolean = true,
    isDaemon: Boolean = false,
    contextClassLoader: ClassLoader? = null,
    name: String? = null,
    priority: Int = -1,
    block: () -> Unit
): Thread {
    val t = object : Thread() {
        override fun run() {
            block.invoke()
        }
    }
    // Settings are applied before start, because setting isDaemon on a started thread throws
    // IllegalThreadStateException.
    if (isDaemon) t.isDaemon = true
    // The default of -1 keeps the inherited priority. Values above Thread.MAX_PRIORITY (10) throw
    // IllegalArgumentException.
    if (priority > 0) t.priority = priority
    if (name != null) t.name = name
    if (contextClassLoader != null) {
        t.contextClassLoader = contextClassLoader
    }
    // With start = false the caller must start the returned thread.
    if (start) t.start()
    return t
}
