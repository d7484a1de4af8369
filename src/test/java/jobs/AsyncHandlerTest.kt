/*
 * Tests the job runners. AsyncHandler.executeJob runs a job and then its completion callback,
 * which receives the job. submitJob runs jobs one after another in submission order and skips the
 * callback of a job that throws. The SDK instance's taskHandler keeps submitted jobs in order and
 * also runs execute blocks. Lists are synchronized because jobs append from worker threads, and
 * each test waits on a latch limited to five seconds.
 */
package jobs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AsyncHandlerTest {
    private val handler = AsyncHandler()

    @Test
    fun executeJobRunsTheJobThenOnComplete() {
        val seen = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(1)
        handler.executeJob(Job("A", false) { seen.add("run") }) { seen.add("complete ${it.jobTag}"); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("run", "complete A"), seen)
    }

    @Test
    fun submittedJobsRunInOrderAndAThrowingJobSkipsOnComplete() {
        val seen = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(1)
        // Job 1 sleeps 50 ms, so job 3 can only come after it if submissions run one at a time.
        // Job 2's exception must not stop job 3, and "done 2" must never appear.
        handler.submitJob(Job("1", true) { Thread.sleep(50); seen.add("1") }) { seen.add("done 1") }
        handler.submitJob(Job("2", true) { throw IllegalStateException("boom") }) { seen.add("done 2") }
        handler.submitJob(Job("3", true) { seen.add("3") }) { seen.add("done 3"); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("1", "done 1", "3", "done 3"), seen)
    }

    @Test
    fun theSdkTaskHandlerRunsSubmittedJobsInOrderAndExecutesBlocks() {
        val taskHandler = registry.SdkRegistry.defaultSdkInstance()!!.taskHandler
        val seen = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(2)
        taskHandler.submit(Job("1", false) { Thread.sleep(50); seen.add("1") })
        taskHandler.submit(Job("2", false) { seen.add("2"); done.countDown() })
        taskHandler.execute { seen.add("block"); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // The block is checked only for presence, since its place relative to the submitted jobs
        // is not fixed. With it removed, the submitted order must remain.
        assertEquals(listOf("1", "2"), seen - "block")
        assertTrue("block" in seen)
    }
}
