/*
 * Adapts a Runnable for h_2 by passing the submission time and task context to its constructor.
 * run calls the wrapped Runnable directly.
 */
package lh

import eh.t0_2

/**
 * 把Runnable包装成可调度的任务。
 */
internal class i_2(
    @JvmField val d: Runnable,
    submissionTime: Long,
    taskContext: Boolean
) : h_2(submissionTime, taskContext) {

    override fun run() {
        d.run()
    }

    /**
     * 返回任务描述信息，包含任务类名、hash地址、提交时间及上下文。
     */
    override fun toString(): String {
        return "Task[" + t0_2.a(d) + "@" + t0_2.b(d) + ", " + b + ", " + j_2.a(c) + "]"
    }
}
