/*
 * Singleton dispatcher reported as "Dispatchers.IO". Each block goes to c_2.h.x with true, and
 * yield is set only by dispatchYield. limitedParallelism calls l_2.a first, then uses l_2.b when
 * the parallelism is at least j_2.d.
 */
package lh

import eh.l0_2
import jh.l_2

/**
 * Io任务调度实现类，是单例。
 */
internal object k_2: l0_2() {
    override fun dispatch(context: zd.i_2, block: Runnable) {
        c_2.h.x(block, true, false)
    }

    override fun dispatchYield(context: zd.i_2, block: Runnable) {
        c_2.h.x(block, true, true)
    }

    override fun limitedParallelism(parallelism: Int, name: String?): l0_2 {
        l_2.a(parallelism)
        return if (parallelism >= j_2.d) l_2.b(this, name) else super.limitedParallelism(parallelism, name)
    }

    override fun toString(): String {
        return "Dispatchers.IO"
    }
}
