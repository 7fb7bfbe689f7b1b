package utils.util

import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.ThreadPoolManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The app's background pools: work handed to them runs, however much arrives at once. */
@RunWith(RobolectricTestRunner::class)
class AsyncExecutorTest {
    @Test
    fun moreTasksThanThePoolHasThreadsAllRun() {
        val submitters = listOf<(Runnable) -> Unit>(AsyncExecutor::execute, AsyncExecutor::executeIo,
            ThreadPoolManager::executeApp, ThreadPoolManager::executeIo)
        val n = Runtime.getRuntime().availableProcessors() * 4 + 4
        val release = CountDownLatch(1)
        val done = CountDownLatch(n * submitters.size)
        submitters.forEach { submit -> repeat(n) { submit(Runnable { release.await(); done.countDown() }) } }
        release.countDown()
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }
}
