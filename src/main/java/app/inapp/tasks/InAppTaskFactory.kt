package app.inapp.tasks

import android.app.Activity
import android.content.Context
import campaign.Campaign
import jobs.Job
import listeners.InAppListener
import model.CampaignUpdateType
import model.SessionTerminationMeta
import org.json.JSONObject
import payload.InAppPayload
import position.InAppPosition
import sdk.SdkInstance
import sdk.TriggeredCampaign
import tasks.CampaignStateUpdater
import tasks.InAppMetaFetcher
import tasks.TestInAppShowTask
import testinapp.TestInAppCampaignData

/**
 * Creates a job that shows the test in-app campaign.
 */
fun createShowTestInAppJob(context: Context, sdkInstance: SdkInstance, campaignId: String): Job =
    Job(
        "INAPP_SHOW_TEST_INAPP_TASK",
        foregroundTask = true,
        runnable = {
            showTestInApp(context, sdkInstance, campaignId)
        }
    )

/**
 * Creates and schedules the job that shows the test in-app campaign.
 */
fun scheduleTestInApp(context: Context, sdkInstance: SdkInstance, campaignId: String) {
    // A new Job is built on every call, so each submission carries its own campaignId. The
    // test-show job is flagged as a foreground task.
    sdkInstance.taskHandler.submit(createShowTestInAppJob(context, sdkInstance, campaignId))
}

/**
 * Job to fetch the in-app meta.
 */
fun createFetchInAppMetaJob(context: Context, sdkInstance: SdkInstance): Job =
    Job(
        "FETCH_IN_APP_META_TASK",
        foregroundTask = true,
        runnable = {
            fetchInAppMeta(context, sdkInstance)
        }
    )

/**
 * Creates a job that checks the eligible trigger based campaigns and shows the in-app.
 */
fun createShowTriggerBasedInAppJob(
    context: Context, sdkInstance: SdkInstance,
    eligibleTriggeredCampaigns: Map<Campaign, TriggeredCampaign>, listener: InAppListener?,
): Job =
    Job(
        "INAPP_CHECK_AND_SHOW_TRIGGER_BASED_TASK",
        foregroundTask = false,
        runnable = {
            eligibleTriggerBasedInApp(context, sdkInstance, eligibleTriggeredCampaigns, listener)
        }
    )

/**
 * Creates a job that shows a delayed in-app.
 */
fun createShowDelayedInAppJob(
    context: Context, sdkInstance: SdkInstance, campaign: Campaign, payload: InAppPayload,
    listener: InAppListener?,
): Job =
    Job(
        "SHOW_DELAYED_IN_APP_TASK",
        foregroundTask = false,
        runnable = {
            showDelayedInApp(context, sdkInstance, campaign, payload, listener)
        }
    )

/**
 * Re-render a in-app on orientation change.
 */
fun createReRenderInAppJob(activity: Activity, sdkInstance: SdkInstance): Job =
    Job(
        "RE_RENDER_INAPP_ON_ORIENTATION_CHANGE",
        foregroundTask = false,
        runnable = {
            reRenderInApp(activity, sdkInstance)
        }
    )

/**
 * Creates and schedules the job that re-renders the in-app on orientation change.
 */
fun scheduleReRenderInApp(activity: Activity, sdkInstance: SdkInstance) {
    // The activity is captured when the job is built, so the re-render targets that activity even
    // if another is on screen by the time the job runs.
    sdkInstance.taskHandler.submit(createReRenderInAppJob(activity, sdkInstance))
}

/**
 * Creates a job that syncs the test in-app events.
 */
fun createTestInAppEventSyncJob(context: Context, sdkInstance: SdkInstance): Job =
    Job(
        "TEST_IN_APP_EVENT_SYNC_TASK",
        foregroundTask = false,
        runnable = {
            syncTestInAppEvents(sdkInstance, context)
        }
    )

/**
 * Creates a job that starts the test in-app session.
 */
fun createTestInAppSessionStartJob(
    context: Context, sdkInstance: SdkInstance, testInAppCampaignData: TestInAppCampaignData,
    campaignAttributes: JSONObject,
): Job =
    Job(
        "TEST_IN_APP_SESSION_START_TASK",
        foregroundTask = true,
        runnable = {
            startTestInAppSession(
                sdkInstance,
                context,
                testInAppCampaignData,
                campaignAttributes
            )
        }
    )

/**
 * Creates a job that terminates the test in-app session.
 */
fun createTestInAppSessionTerminationJob(
    context: Context, sdkInstance: SdkInstance,
    sessionTerminationMeta: SessionTerminationMeta,
): Job =
    Job(
        "TEST_IN_APP_SESSION_TERMINATION_TASK",
        foregroundTask = true,
        runnable = {
            terminateTestInAppSession(sdkInstance, context, sessionTerminationMeta)
        }
    )

/**
 * Creates a self-handled in-app collection job.
 */
fun createSelfHandledInAppJob(
    context: Context, sdkInstance: SdkInstance, listener: InAppListener,
): Job =
    Job(
        "INAPP_SHOW_SELF_HANDLED_TASk",
        foregroundTask = true,
        runnable = {
            showSelfHandledInApp(context, sdkInstance, listener)
        }
    )

/**
 * Creates a in-app show job.
 */
fun createShowInAppJob(context: Context, sdkInstance: SdkInstance): Job =
    Job(
        "INAPP_SHOW_TASK",
        foregroundTask = true,
        runnable = {
            showInApp(context, sdkInstance)
        }
    )

/**
 * Creates a nudge show job.
 */
fun createShowNudgeJob(
    context: Context, sdkInstance: SdkInstance,
    position: InAppPosition,
): Job =
    Job(
        "INAPP_SHOW_NUDGE_TASK",
        foregroundTask = false,
        runnable = {
            showNudge(context, sdkInstance, position)
        }
    )

/**
 * Creates a job that updates the state of the given campaign.
 */
fun createUpdateCampaignStateJob(
    context: Context, sdkInstance: SdkInstance, updateType: CampaignUpdateType,
    campaignId: String,
): Job =
    Job(
        jobTag = "INAPP_UPDATE_CAMPAIGN_STATE_TASK",
        foregroundTask = false,
        runnable = {
            updateCampaignState(context, sdkInstance, updateType, campaignId)
        }
    )

/**
 * Creates a job that updates the state of the given campaign with the force flag set.
 */
fun createForcedUpdateCampaignStateJob(
    context: Context, sdkInstance: SdkInstance, updateType: CampaignUpdateType,
    campaignId: String,
): Job =
    Job(
        jobTag = "INAPP_UPDATE_CAMPAIGN_STATE_TASK",
        foregroundTask = false,
        runnable = {
            forceUpdateCampaignState(context, sdkInstance, updateType, campaignId)
        }
    )

/**
 * Creates a job that uploads the in-app stats.
 */
fun createUploadStatsJob(context: Context, sdkInstance: SdkInstance): Job =
    Job(
        "INAPP_UPLOAD_STATS_TASK",
        foregroundTask = true,
        runnable = {
            uploadStats(sdkInstance, context)
        }
    )

/**
 * Shows a test in-app campaign.
 *
 * @param context The context
 * @param sdkInstance The SDK instance
 * @param campaignId The campaign id to be displayed
 */
private fun showTestInApp(context: Context, sdkInstance: SdkInstance, campaignId: String) {
    // The task object is created and used within this one call, so no show state is kept between
    // runs.
    TestInAppShowTask(context, sdkInstance, campaignId).show()
}

/**
 * Checks for eligible triggered campaigns and displays the in-app.
 *
 * @param context The context
 * @param sdkInstance The SDK instance
 * @param eligibleCampaigns The eligible campaigns
 */
private fun eligibleTriggerBasedInApp(
    context: Context, sdkInstance: SdkInstance,
    eligibleCampaigns: Map<Campaign, TriggeredCampaign>,
    listener: InAppListener?,
) {
    // A new InAppController is created on every run. The trigger-to-campaign map and the possibly
    // null listener are passed to it unchanged.
    InAppController(context, sdkInstance).showTriggerBasedInApp(eligibleCampaigns, listener)
}

/**
 * Syncs the test in-app events.
 *
 * @param sdkInstance The SDK instance
 * @param context The context
 */
private fun syncTestInAppEvents(sdkInstance: SdkInstance, context: Context) {
    // Sync and session termination both go through the test in-app event manager that
    // InAppInstanceProvider returns for this SDK instance.
    InAppInstanceProvider.getTestInAppEventManager(sdkInstance).syncEvents(context)
}

/**
 * Triggers the test in-app session start.
 */
private fun startTestInAppSession(
    sdkInstance: SdkInstance,
    context: Context,
    testInAppCampaignData: TestInAppCampaignData,
    campaignAttributes: JSONObject,
) {
    // Session start goes to the session handler, while termination is sent to the test in-app
    // event manager instead.
    InAppInstanceProvider.getSessionHandler(sdkInstance).onTestInAppSessionStart(
        context,
        testInAppCampaignData,
        campaignAttributes
    )
}

/**
 * Triggers the test in-app session termination.
 */
private fun terminateTestInAppSession(
    sdkInstance: SdkInstance,
    context: Context,
    sessionTerminationMeta: SessionTerminationMeta,
) {
    // Termination goes to the same event manager that syncTestInAppEvents uses, so both act on the
    // same per-instance event state.
    InAppInstanceProvider.getTestInAppEventManager(sdkInstance)
        .onSessionTerminated(context, sessionTerminationMeta)
}

/**
 * Updates the state of the given campaign.
 */
private fun updateCampaignState(
    context: Context, sdkInstance: SdkInstance, updateType: CampaignUpdateType,
    campaignId: String,
) {
    // The plain and forced update jobs share the tag "INAPP_UPDATE_CAMPAIGN_STATE_TASK", so the
    // tag cannot tell them apart. Only this false flag differs from forceUpdateCampaignState.
    CampaignStateUpdater(context, sdkInstance, updateType, campaignId, false).update()
}

/**
 * Updates the state of the given campaign with the force flag set.
 */
private fun forceUpdateCampaignState(
    context: Context, sdkInstance: SdkInstance, updateType: CampaignUpdateType,
    campaignId: String,
) {
    // Same as updateCampaignState except that the force flag is true; the job tag is the same.
    CampaignStateUpdater(context, sdkInstance, updateType, campaignId, true).update()
}

/**
 * Fetches the in-app meta.
 *
 * @param context The context
 * @param sdkInstance The SDK instance
 */
private fun fetchInAppMeta(context: Context, sdkInstance: SdkInstance) {
    // The meta fetch runs as a foreground task; see createFetchInAppMetaJob.
    InAppMetaFetcher(context, sdkInstance).fetch()
}

/**
 * Shows a delayed in-app campaign.
 *
 * @param context The context
 * @param sdkInstance The SDK instance
 * @param campaign The campaign to be displayed
 * @param payload The payload of the in-app
 */
private fun showDelayedInApp(
    context: Context,
    sdkInstance: SdkInstance,
    campaign: Campaign,
    payload: InAppPayload,
    listener: InAppListener?,
) {
    // The listener may be null and is passed through as given, as in the trigger-based path.
    InAppController(context, sdkInstance).showDelayedInApp(campaign, payload, listener)
}

/**
 * Re-renders the in-app campaign.
 *
 * @param activity The current activity
 * @param sdkInstance The SDK instance
 */
private fun reRenderInApp(activity: Activity, sdkInstance: SdkInstance) {
    // Unlike the other show paths, this uses the shared InAppViewManager instance rather than a
    // new InAppController.
    InAppViewManager.getInstance().reRenderOnOrientationChange(activity, sdkInstance)
}

/**
 * Handles the self-handled in-app campaign for the given listener.
 *
 * @param context The context
 * @param sdkInstance The SDK instance
 * @param inAppListener The listener
 */
private fun showSelfHandledInApp(
    context: Context, sdkInstance: SdkInstance,
    inAppListener: InAppListener,
) {
    // Here the listener is never null, unlike the delayed and trigger-based paths.
    InAppController(context, sdkInstance).getSelfHandledInApp(inAppListener)
}

/**
 * Uploads the in-app stats.
 *
 * @param sdkInstance The SDK instance
 * @param context The context
 */
private fun uploadStats(sdkInstance: SdkInstance, context: Context) {
    InAppInstanceProvider.getStatsManager(sdkInstance).uploadStats(context)
}

/**
 * Show a in-app campaign to the user.
 *
 * @param context The context
 * @param sdkInstance The SDK instance
 */
private fun showInApp(context: Context, sdkInstance: SdkInstance) {
    // A new controller is built for each show request, just as in the nudge and self-handled
    // paths.
    InAppController(context, sdkInstance).showInApp()
}

/**
 * Show a in-app nudge campaign.
 *
 * @param context The context
 * @param sdkInstance The SDK instance
 * @param position The position of the nudge
 */
private fun showNudge(context: Context, sdkInstance: SdkInstance, position: InAppPosition) {
    // The position is taken from the job's arguments, fixed when createShowNudgeJob was called.
    InAppController(context, sdkInstance).showNudge(position)
}
