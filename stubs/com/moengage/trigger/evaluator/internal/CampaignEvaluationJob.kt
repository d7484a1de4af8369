/*
 * Stand-in for the push SDK's has-not evaluation job service (outside code, not served): a
 * scheduled has-not job evaluates its campaign (the campaign_id and campaign_module extras) through
 * a CampaignPathEvaluator for the default SDK instance.
 */
package com.moengage.trigger.evaluator.internal

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.PersistableBundle
import model.ModuleType
import model.TriggerPoint
import registry.SdkRegistry
import trigger.evaluation.CampaignPathEvaluator

class CampaignEvaluationJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        evaluate(params.extras)
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false

    /** Evaluates the campaign that the job's extras name. */
    fun evaluate(extras: PersistableBundle) {
        val sdkInstance = SdkRegistry.defaultSdkInstance() ?: return
        val campaignId = extras.getString("campaign_id") ?: return
        val module = ModuleType.valueOf(extras.getString("campaign_module") ?: return)
        CampaignPathEvaluator(applicationContext, sdkInstance, module)
            .evaluateCampaign(campaignId, TriggerPoint.HAS_NOT_SCHEDULED_JOB)
    }
}
