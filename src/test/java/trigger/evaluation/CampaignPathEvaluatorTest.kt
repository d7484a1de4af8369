/*
 * Tests CampaignPathEvaluator for in-app campaigns. Each campaign has a primary event A filtered
 * on color red and may have a secondary step. That step is either an event B that must follow
 * within allowedTime or, with hasExecuted false, a B that must not happen, which a JobScheduler
 * job checks once the time has passed. Events go through onEventPerformed and the work runs on the
 * SDK instance's taskHandler. Results are read from the repository's triggered events, its
 * in-memory paths and the stored paths. A second SdkInstance with the same app id that calls
 * initialise acts as an app restart.
 */
package trigger.evaluation

import android.app.job.JobScheduler
import android.content.Context
import com.brivato.MainApplication
import com.moengage.trigger.evaluator.internal.CampaignEvaluationJob
import core.Event
import jobs.Job
import model.AttributeBuilder
import model.CampaignChangeType
import model.CampaignData
import model.ModuleType.IN_APP
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import registry.SdkRegistry
import sdk.SdkInstance
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CampaignPathEvaluatorTest {
    private val context = MainApplication.getAppContext()
    private val sdk = SdkRegistry.defaultSdkInstance()!!
    private val evaluator = CampaignPathEvaluator(context, sdk, IN_APP)
    private val repository = CampaignRepositoryProvider.repository(sdk)
    private val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    /**
     * One hour ahead, so campaigns built with the default expiry stay live. The expiry of 1 used
     * elsewhere is long past.
     */
    private val future = System.currentTimeMillis() + 3_600_000

    /** Waits until the jobs submitted so far, and the jobs they submit, have run. */
    private fun settle(instance: SdkInstance = sdk) = repeat(3) {
        val done = CountDownLatch(1)
        instance.taskHandler.submit(Job("settle", false) { done.countDown() })
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    /**
     * Appends the secondary step under the secondary key only when one is given. For example,
     * campaign("c1", "{\"event\":\"B\"}") gives primary A with color red followed by secondary B.
     */
    private fun campaign(id: String, secondary: String? = null, expiry: Long = future) = CampaignData(
        id, JSONObject("""{"primary":{"event":"A","filters":{"color":"red"}}${secondary?.let { ""","secondary":$it""" } ?: ""}}"""), expiry
    )

    private fun event(name: String, color: String = "red") = Event(name, AttributeBuilder().addAttribute("color", color))

    private fun perform(vararg events: Event) {
        // Settling after each event makes the evaluator finish one event's work before it sees the
        // next.
        events.forEach { evaluator.onEventPerformed(it); settle() }
    }

    @Test
    fun primaryThenSecondaryTriggersWithThePrimaryEvent() {
        evaluator.createCampaignPaths(listOf(campaign("c1", """{"event":"B","allowedTime":60000}""")))
        settle()
        // B before any A, and an A with color blue that fails the filter, must trigger nothing.
        perform(event("B"), event("A", "blue"))
        assertTrue(repository.getTriggeredEvents(IN_APP).isEmpty())

        val a = event("A")
        perform(a, event("B"))
        // The triggered value is the primary A instance, not the B that completed the path.
        assertEquals(mapOf("c1" to a), repository.getTriggeredEvents(IN_APP))
    }

    @Test
    fun aHasNotCampaignTriggersWhenItsJobRunsAfterTheTime() {
        // With the stored next job id set to 115000, the first scheduled job is expected to get id
        // 95000 and the next one 95001.
        CampaignRepositoryProvider.storage(context, sdk).updateNextJobId(115000)
        evaluator.createCampaignPaths(listOf(campaign("c1", """{"event":"B","hasExecuted":false,"allowedTime":1000}""")))
        settle()
        // A then B inside the 1000 ms window breaks the has-not condition, so running the job
        // after the time must trigger nothing.
        perform(event("A"), event("B"))
        val job = scheduler.allPendingJobs.single()
        assertEquals(95000, job.id)
        assertEquals("c1", job.extras.getString("campaign_id"))
        assertEquals("IN_APP", job.extras.getString("campaign_module"))
        val service = Robolectric.buildService(CampaignEvaluationJob::class.java).create().get()
        // Sleeping 1100 ms passes the 1000 ms allowedTime before the job's extras are handed
        // straight to the service.
        Thread.sleep(1100)
        service.evaluate(job.extras)
        settle()
        assertTrue(repository.getTriggeredEvents(IN_APP).isEmpty())

        val a = event("A")
        // A alone schedules a new job with the next id, 95001. With no B inside the window, the
        // evaluation triggers c1 with that A.
        perform(a)
        assertEquals(95001, scheduler.allPendingJobs.single().id)
        Thread.sleep(1100)
        service.evaluate(scheduler.allPendingJobs.single().extras)
        settle()
        assertEquals(mapOf("c1" to a), repository.getTriggeredEvents(IN_APP))
    }

    @Test
    fun expiredCampaignsPendingEventsStoredPathsAndRemoval() {
        // A is performed before any campaign exists, and c1 still triggers once it is created, so
        // the event must be kept and replayed to new paths.
        perform(event("A"))
        evaluator.createCampaignPaths(listOf(campaign("c1"), campaign("c2", expiry = 1)))
        settle()
        assertEquals(setOf("c1"), repository.getTriggeredEvents(IN_APP).keys)
        assertNull(repository.getCampaignPath(IN_APP, "c2"))
        // c2's expiry of 1 is already past, so it gets no path and is reported once as
        // CAMPAIGN_EXPIRED.
        assertEquals(listOf(CampaignChangeType.CAMPAIGN_EXPIRED to setOf("c2")), repository.getCampaignChanges(IN_APP))

        evaluator.createCampaignPaths(listOf(campaign("c1"), campaign("c3")))
        settle()
        // The fresh instance must load c1 and c3 from storage through initialise, not from the
        // first instance's memory.
        val restarted = SdkInstance(sdk.appId)
        CampaignPathEvaluator(context, restarted, IN_APP).initialise()
        settle(restarted)
        assertTrue(CampaignRepositoryProvider.repository(restarted).getAllCampaignPaths(IN_APP).keys.containsAll(setOf("c1", "c3")))

        // Passing only c3 must drop c1 from memory and from storage.
        evaluator.createCampaignPaths(listOf(campaign("c3")))
        settle()
        assertEquals(setOf("c3"), repository.getAllCampaignPaths(IN_APP).keys)
        assertTrue(CampaignRepositoryProvider.storage(context, sdk).getCampaignPaths(IN_APP).none { it.campaignId == "c1" })
    }

    @Test
    fun anExpiredCampaignIsNeitherStartedAgainNorSaved() {
        // c1 is expired when created, and c2 is replaced by an expired copy after A. The later B
        // must leave no path, no stored path and no scheduled job.
        val hasNot = campaign("c1", """{"event":"B","hasExecuted":false,"allowedTime":60000}""", expiry = 1)
        val secondary = """{"event":"B","allowedTime":60000}"""
        evaluator.createCampaignPaths(listOf(hasNot, campaign("c2", secondary)))
        settle()
        perform(event("A"))
        evaluator.createCampaignPaths(listOf(campaign("c2", secondary, expiry = 1)))
        settle()
        perform(event("B"))
        assertTrue(repository.getAllCampaignPaths(IN_APP).isEmpty())
        assertTrue(CampaignRepositoryProvider.storage(context, sdk).getCampaignPaths(IN_APP).isEmpty())
        assertTrue(scheduler.allPendingJobs.isEmpty())
    }

    @Test
    fun storedHasNotPathsWhoseTimePassedTriggerWhenTheirJobsRunAfterARestart() {
        val earlier = SdkInstance(sdk.appId)
        CampaignPathEvaluator(context, earlier, IN_APP).apply {
            // Both has-not paths start on the earlier instance, so A schedules one job each, 95000
            // and 95001.
            createCampaignPaths(listOf("c1", "c2").map { campaign(it, """{"event":"B","hasExecuted":false,"allowedTime":800}""") })
            settle(earlier)
            onEventPerformed(event("A"))
            settle(earlier)
        }
        val jobs = scheduler.allPendingJobs.sortedBy { it.id }
        assertEquals(listOf(95000, 95001), jobs.map { it.id })
        Thread.sleep(1100)
        val service = Robolectric.buildService(CampaignEvaluationJob::class.java).create().get()
        // The first job runs before the live evaluator has called initialise, and the second runs
        // after it. Both must trigger with the stored A and its red color.
        service.evaluate(jobs[0].extras)
        evaluator.initialise()
        settle()
        service.evaluate(jobs[1].extras)
        settle()
        val triggered = repository.getTriggeredEvents(IN_APP).mapValues { it.value.name to it.value.attributes.attributes }
        assertEquals(mapOf("c1" to ("A" to mapOf("color" to "red")), "c2" to ("A" to mapOf("color" to "red"))), triggered)
    }

    @Test
    fun clearingCancelsTheJobsAndDeletesThePaths() {
        evaluator.createCampaignPaths(listOf(campaign("c1", """{"event":"B","hasExecuted":false,"allowedTime":60000}""")))
        settle()
        perform(event("A"))
        assertEquals(95000, scheduler.allPendingJobs.single().id)

        evaluator.clearCampaignPaths()
        // Clearing finishes asynchronously, so the loop polls for up to about 2 seconds (100 x 20
        // ms) until the in-memory paths are gone, then checks the jobs and the stored paths.
        for (i in 0 until 100) {
            if (repository.getAllCampaignPaths(IN_APP).isEmpty()) break
            Thread.sleep(20)
        }
        assertTrue(scheduler.allPendingJobs.isEmpty())
        assertTrue(repository.getAllCampaignPaths(IN_APP).isEmpty())
        assertTrue(CampaignRepositoryProvider.storage(context, sdk).getCampaignPaths(IN_APP).isEmpty())
    }
}
