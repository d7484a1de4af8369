/*
 * Stand-in for the in-app engine (a renderer and a client of the campaign server, not served): the
 * controller, the per-instance managers and the view manager that the in-app jobs call. Each call
 * only logs what it was asked, with its arguments, through the SDK instance's logger.
 */
package app.inapp.tasks

import android.app.Activity
import android.content.Context
import campaign.Campaign
import listeners.InAppListener
import model.SessionTerminationMeta
import org.json.JSONObject
import payload.InAppPayload
import position.InAppPosition
import sdk.SdkInstance
import sdk.TriggeredCampaign
import testinapp.TestInAppCampaignData

private const val TAG = "InAppEngine"

class InAppController(private val context: Context, private val sdkInstance: SdkInstance) {
    fun showInApp() = sdkInstance.logger.log { "$TAG showInApp()" }

    fun showNudge(position: InAppPosition) = sdkInstance.logger.log { "$TAG showNudge() : $position" }

    fun getSelfHandledInApp(listener: InAppListener) =
        sdkInstance.logger.log { "$TAG getSelfHandledInApp() : $listener" }

    fun showDelayedInApp(campaign: Campaign, payload: InAppPayload, listener: InAppListener?) =
        sdkInstance.logger.log { "$TAG showDelayedInApp() : $campaign, $payload, $listener" }

    fun showTriggerBasedInApp(campaigns: Map<Campaign, TriggeredCampaign>, listener: InAppListener?) =
        sdkInstance.logger.log { "$TAG showTriggerBasedInApp() : $campaigns, $listener" }
}

class TestInAppEventManager(private val sdkInstance: SdkInstance) {
    fun syncEvents(context: Context) = sdkInstance.logger.log { "$TAG syncEvents()" }

    fun onSessionTerminated(context: Context, meta: SessionTerminationMeta) =
        sdkInstance.logger.log { "$TAG onSessionTerminated() : $meta" }
}

class SessionHandler(private val sdkInstance: SdkInstance) {
    fun onTestInAppSessionStart(context: Context, data: TestInAppCampaignData, attributes: JSONObject) =
        sdkInstance.logger.log { "$TAG onTestInAppSessionStart() : $data, $attributes" }
}

class StatsManager(private val sdkInstance: SdkInstance) {
    fun uploadStats(context: Context) = sdkInstance.logger.log { "$TAG uploadStats()" }
}

object InAppInstanceProvider {
    fun getTestInAppEventManager(sdkInstance: SdkInstance) = TestInAppEventManager(sdkInstance)

    fun getSessionHandler(sdkInstance: SdkInstance) = SessionHandler(sdkInstance)

    fun getStatsManager(sdkInstance: SdkInstance) = StatsManager(sdkInstance)
}

class InAppViewManager private constructor() {
    fun reRenderOnOrientationChange(activity: Activity, sdkInstance: SdkInstance) =
        sdkInstance.logger.log { "$TAG reRenderOnOrientationChange() : ${activity.javaClass.name}" }

    companion object {
        private val instance = InAppViewManager()

        fun getInstance() = instance
    }
}
