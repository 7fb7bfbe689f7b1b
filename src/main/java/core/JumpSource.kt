package core

/** Where the current start of the home screen came from; -1 while no source was set. */
object JumpSource {
    private var jumpSource = -1

    @JvmStatic
    fun getJumpSource(): Int = jumpSource
}
