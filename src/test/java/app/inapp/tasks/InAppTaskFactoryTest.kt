/*
 * Checks the in-app job factories. Each create function must return a Job with a fixed tag and
 * foreground flag whose runnable, run directly on the test thread, logs one line under the "Core"
 * tag naming the engine call and its arguments. The schedule functions are checked by polling that
 * log until their jobs have run on the default instance's task handler. A third test covers the
 * string form of a custom rating component.
 */
package app.inapp.tasks

import android.app.Activity
import app.rating.CustomRatingComponent
import app.rating.RatingIcon
import app.rating.RatingIconState
import campaign.Campaign
import com.brivato.MainApplication
import jobs.Job
import listeners.InAppListener
import model.CampaignUpdateType
import model.SessionTerminationMeta
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import payload.InAppPayload
import position.InAppPosition
import registry.SdkRegistry
import sdk.TriggeredCampaign
import style.ComponentStyle
import style.IconStyle
import testinapp.TestInAppCampaignData

@RunWith(RobolectricTestRunner::class)
class InAppTaskFactoryTest {
    private val context = MainApplication.getAppContext()
    private val sdk = SdkRegistry.defaultSdkInstance()!!
    /**
     * An empty listener with a fixed toString, so it shows up in the logged argument lists simply
     * as "listener".
     */
    private val listener = object : InAppListener { override fun toString() = "listener" }
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    /**
     * Messages Robolectric has captured for the "Core" log tag, in the order they were logged.
     */
    private fun logged() = ShadowLog.getLogsForTag("Core").map { it.msg }

    /**
     * Checks the tag and foreground flag, then runs the runnable and expects the newest Core
     * message to be "InAppEngine " followed by the given text. A job that logs nothing would leave
     * the previous job's line last, so the check fails.
     */
    private fun assertJob(job: Job, tag: String, foreground: Boolean, log: String) {
        assertEquals(tag, job.jobTag)
        assertEquals(foreground, job.foregroundTask)
        job.runnable.run()
        assertEquals("InAppEngine $log", logged().last())
    }

    @Test
    fun eachJobHasItsTagAndFlagAndReachesTheEngine() {
        val campaign = Campaign("c1")
        val payload = InAppPayload("c1", "html")
        assertJob(createShowTestInAppJob(context, sdk, "t1"), "INAPP_SHOW_TEST_INAPP_TASK", true, "TestInAppShowTask show() : t1")
        assertJob(createFetchInAppMetaJob(context, sdk), "FETCH_IN_APP_META_TASK", true, "InAppMetaFetcher fetch()")
        // Map keys and values, like the other model arguments, appear in the log through their
        // toString, so the expected text spells out the map literal.
        assertJob(createShowTriggerBasedInAppJob(context, sdk, mapOf(campaign to TriggeredCampaign("c1", "viewed")), listener),
            "INAPP_CHECK_AND_SHOW_TRIGGER_BASED_TASK", false,
            "showTriggerBasedInApp() : {Campaign(campaignId=c1)=TriggeredCampaign(campaignId=c1, triggerEvent=viewed)}, listener")
        assertJob(createShowDelayedInAppJob(context, sdk, campaign, payload, null), "SHOW_DELAYED_IN_APP_TASK", false,
            "showDelayedInApp() : Campaign(campaignId=c1), InAppPayload(campaignId=c1, content=html), null")
        assertJob(createReRenderInAppJob(activity, sdk), "RE_RENDER_INAPP_ON_ORIENTATION_CHANGE", false,
            "reRenderOnOrientationChange() : android.app.Activity")
        assertJob(createTestInAppEventSyncJob(context, sdk), "TEST_IN_APP_EVENT_SYNC_TASK", false, "syncEvents()")
        assertJob(createTestInAppSessionStartJob(context, sdk, TestInAppCampaignData("t1"), JSONObject("""{"a":1}""")),
            "TEST_IN_APP_SESSION_START_TASK", true, "onTestInAppSessionStart() : TestInAppCampaignData(campaignId=t1), {\"a\":1}")
        assertJob(createTestInAppSessionTerminationJob(context, sdk, SessionTerminationMeta("timeout")),
            "TEST_IN_APP_SESSION_TERMINATION_TASK", true, "onSessionTerminated() : SessionTerminationMeta(reason=timeout)")
        // The expected tag ends in a lower-case k, and it must match exactly as written.
        assertJob(createSelfHandledInAppJob(context, sdk, listener), "INAPP_SHOW_SELF_HANDLED_TASk", true, "getSelfHandledInApp() : listener")
        assertJob(createShowInAppJob(context, sdk), "INAPP_SHOW_TASK", true, "showInApp()")
        assertJob(createShowNudgeJob(context, sdk, InAppPosition.BOTTOM), "INAPP_SHOW_NUDGE_TASK", false, "showNudge() : BOTTOM")
        // The plain and forced update jobs share one tag; only the force value in the logged line
        // tells them apart.
        assertJob(createUpdateCampaignStateJob(context, sdk, CampaignUpdateType.SHOWN, "c1"), "INAPP_UPDATE_CAMPAIGN_STATE_TASK", false,
            "CampaignStateUpdater update() : SHOWN, c1, force = false")
        assertJob(createForcedUpdateCampaignStateJob(context, sdk, CampaignUpdateType.SHOWN, "c1"), "INAPP_UPDATE_CAMPAIGN_STATE_TASK", false,
            "CampaignStateUpdater update() : SHOWN, c1, force = true")
        assertJob(createUploadStatsJob(context, sdk), "INAPP_UPLOAD_STATS_TASK", true, "uploadStats()")
    }

    @Test
    fun scheduledJobsRunOnTheDefaultInstanceTaskHandler() {
        // These calls return nothing to check, and their jobs run off the test thread, so the test
        // waits for their log lines instead.
        scheduleTestInApp(context, sdk, "t9")
        scheduleReRenderInApp(activity, sdk)
        val expected = listOf("InAppEngine TestInAppShowTask show() : t9", "InAppEngine reRenderOnOrientationChange() : android.app.Activity")
        // Polls up to 100 times with 20 ms sleeps, about two seconds in all, and stops as soon as
        // both lines are present in any order.
        for (i in 0 until 100) {
            if (logged().containsAll(expected)) break
            Thread.sleep(20)
        }
        assertTrue(logged().containsAll(expected))
    }

    @Test
    fun customRatingComponentShowsItsStyleAndIcons() {
        val state = RatingIconState(IconStyle("#FFC107"), "star")
        val rating = CustomRatingComponent(ComponentStyle(40.0, 200.0), mapOf(1 to RatingIcon(1, "poor", state, state)))
        // Only the start of the string is compared, up to the first icon's value, so the
        // formatting of the rest of the icon and its states is not fixed.
        assertTrue(rating.toString().startsWith("CustomRatingComponent{style=BaseRatingComponent{style=ComponentStyle(height=40.0, width=200.0)},ratingIcons={1=RatingIcon(value=1"))
    }
}
