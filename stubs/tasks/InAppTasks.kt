/*
 * Stand-in for the in-app engine's tasks (not served): the test in-app show, the meta fetch from
 * the campaign server and the campaign state update. Each only logs what it was asked.
 */
package tasks

import android.content.Context
import model.CampaignUpdateType
import sdk.SdkInstance

class TestInAppShowTask(private val context: Context, private val sdkInstance: SdkInstance, private val campaignId: String) {
    fun show() = sdkInstance.logger.log { "InAppEngine TestInAppShowTask show() : $campaignId" }
}

class InAppMetaFetcher(private val context: Context, private val sdkInstance: SdkInstance) {
    fun fetch() = sdkInstance.logger.log { "InAppEngine InAppMetaFetcher fetch()" }
}

class CampaignStateUpdater(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val updateType: CampaignUpdateType,
    private val campaignId: String,
    private val force: Boolean,
) {
    fun update() = sdkInstance.logger.log { "InAppEngine CampaignStateUpdater update() : $updateType, $campaignId, force = $force" }
}
