package abtest

/**
 * One file the server asks the client to upload (a log or an app's data), as listed in the
 * device-info answer. It can be acted on only when it names an action, a file and where to send
 * it.
 */
data class UploadInfo(
    val action: String,
    val fileName: String,
    val pkg: String,
    val token: String,
    val host: String
) {
    fun isUsable(): Boolean = action.isNotEmpty() && fileName.isNotEmpty() && host.isNotEmpty()
}
