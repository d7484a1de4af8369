/*
 * Turns campaign trigger definitions into per-campaign paths of nodes for one module, keeps them
 * in the shared repository and in storage, and advances them as events and scheduled checks
 * arrive. createCampaignPaths or initialise fill the repository and then set the path-creation
 * flag; before that, onEventPerformed and evaluateCampaign only queue their input, and both
 * filling routines hand the queues back to them afterwards. An event first marks primary nodes,
 * which can start a secondary window and schedule a platform job for has-not conditions, and then
 * marks secondary nodes. Each marked path goes through PathStatusEvaluator, whose status decides
 * whether the path is reset, deleted or kept. Public entry points run their work on taskHandler,
 * and changed paths are written back to storage.
 */
package trigger.evaluation

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import com.moengage.trigger.evaluator.internal.CampaignEvaluationJob
import core.Event
import device.DeviceInfo
import jobs.Job
import mapper.toSdkAttributes
import model.CampaignChangeType
import model.CampaignData
import model.CampaignPath
import model.EvaluationStatus
import model.EventInfo
import model.ModuleType
import model.TriggerPoint
import sdk.SdkInstance
import utils.JobUtils
import utils.TimeUtils

/**
 * Keeps the campaign paths of one module. It builds them from campaign data, loads them from
 * storage, and advances them on events and scheduled jobs. Work runs as taskHandler jobs. Until
 * path creation is marked complete, events and campaign evaluations are queued rather than
 * evaluated.
 */
internal class CampaignPathEvaluator(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val module: ModuleType,
) {

    /**
     * Prefix for every log line this class prints.
     */
    private val tag = "TriggerEvaluator_1.0.0_CampaignHandler"

    /**
     * Monitor taken only by the event-evaluation job, so two submitted events never interleave
     * their marking, evaluation and saving of paths; the creation, initialisation,
     * campaign-evaluation and removal jobs do not take it.
     */
    private val lock = Any()

    /**
     * Per-instance holder of the working paths, the primary and secondary campaign-id lookups by
     * event name, the pending lists and the path-creation flag; storage holds the persisted copy
     * that initialise reads back.
     */
    private val repository = CampaignRepositoryProvider.repository(sdkInstance)

    /**
     * Schedules a platform JobScheduler job for CampaignEvaluationJob whose extras carry the
     * campaign id and module name, so the job can find the path again. Scheduling with an id
     * already in use replaces the earlier job, which is how a restarted window moves its deadline.
     * Any failure is logged and swallowed, leaving the caller unaware.
     */
    private fun scheduleHasNotJob(jobId: Int, campaignId: String, duration: Long) {
        sdkInstance.logger.print { "$tag scheduleHasNotJob() : jobId = $jobId, campaignId = $campaignId, duration = $duration" }

        // -1 is the value a path holds when it has no job, so it is never handed to the scheduler.
        if (jobId == -1) {
            sdkInstance.logger.print { "$tag scheduleHasNotJob() : can't schedule job with id as -1" }
            return
        }
        try {
            val component = ComponentName(context, CampaignEvaluationJob::class.java)
            val builder = JobInfo.Builder(jobId, component)
            JobUtils.applyJobConstraints(context, builder)
            // Minimum latency and override deadline are both set to duration milliseconds, pinning
            // the run to one point; for example, 3600000 asks for the job exactly one hour after
            // scheduling.
            builder.setOverrideDeadline(duration).setMinimumLatency(duration)
            val bundle = PersistableBundle()
            bundle.putString("campaign_id", campaignId)
            bundle.putString("campaign_module", module.toString())
            builder.setExtras(bundle)

            val scheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.schedule(builder.build())
            sdkInstance.logger.print { "$tag scheduleHasNotJob() : job scheduled for $campaignId" }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag scheduleHasNotJob() : " }
        }
    }

    /**
     * Creates [CampaignPath] for the given [CampaignData].
     * If a path already exists for a campaign, only its expiry time is updated when it changed.
     */
    fun createCampaignPaths(campaignsData: List<CampaignData>) {
        // The order inside the job matters: build or refresh every path, queue removal of paths no
        // longer listed, set the creation flag, then replay pending input. The flag must be set
        // before the replay, because the replayed evaluations check it and would otherwise queue
        // themselves again.
        sdkInstance.taskHandler.submit(
            Job("TAG_TRG_EVL_CAMPAIGN_PATH_CREATION", false) {
                try {
                    val storage = CampaignRepositoryProvider.storage(context, sdkInstance)
                    // Every listed id, new or existing, goes here so that the removal job keeps
                    // its path.
                    val activeCampaigns = ArrayList<String>()

                    campaignsData.forEach {
                        val campaignId = it.campaignId
                        val triggerData = it.triggerData
                        val expiryTime = it.expiryTime

                        sdkInstance.logger.print {
                            "$tag updateCampaignsForEvaluation() : campaignId = $campaignId, trigger = $triggerData, expiryTime = $expiryTime"
                        }

                        activeCampaigns.add(campaignId)

                        // Only the repository is consulted here, not storage.
                        val path = repository.getCampaignPath(module, campaignId)
                        if (path == null) {
                            sdkInstance.logger.print {
                                "$tag updateCampaignsForEvaluation() : campaign not available, will add to evaluation list"
                            }
                            // PathEvaluator builds the node tree from the trigger data; elsewhere
                            // the first node acts as the primary node and its children as the
                            // secondary nodes.
                            val builtPath = PathEvaluator(sdkInstance).createPathNodes(triggerData)

                            sdkInstance.logger.print {
                                "$tag updateCampaignsForEvaluation() : path built $builtPath"
                            }
                            // Both -1 values are the unset markers that resetCampaignPath also
                            // writes for start time and job id. The event slot holds the trigger
                            // converted by TriggerUtils until a primary match replaces it with the
                            // real event.
                            val campaignPath =
                                CampaignPath(
                                    module,
                                    campaignId,
                                    expiryTime,
                                    builtPath,
                                    -1, // will be set after processing primary event
                                    TriggerUtils.toEvent(triggerData),
                                    -1
                                )
                            // Written to both the repository and storage, so the path is available
                            // to this run and to initialise after a restart.
                            repository.addCampaignPath(campaignPath)
                            storage.saveCampaignPath(campaignPath)

                            sdkInstance.logger.print {
                                "$tag updateCampaignsForEvaluation() : campaign added in evaluation list"
                            }
                        } else if (path.expiryTime == expiryTime) {
                            // Same expiry means the cached path is left exactly as it is,
                            // including any progress.
                            sdkInstance.logger.print {
                                "$tag updateCampaignsForEvaluation(): $campaignId already available in cache, ignoring campaign"
                            }
                        } else {
                            sdkInstance.logger.print {
                                "$tag updateCampaignsForEvaluation(): $campaignId already available in cache, will update the expiry time"
                            }
                            // Only the expiry changes; nodes, start time and job keep their
                            // progress, so a path midway through its secondary window keeps its
                            // marks when the campaign's expiry is extended.
                            path.expiryTime = expiryTime
                            storage.updateExpiryTime(path.campaignId, path.expiryTime)
                        }
                    }
                    sdkInstance.logger.print { "$tag updateCampaignsForEvaluation() : all campaign added to list" }

                    // Queued as its own taskHandler job rather than run inline.
                    scheduleNonActiveCampaignRemoval(activeCampaigns)

                    repository.setPathCreationCompleted(module, true)

                    // Each pending item is handed to evaluateCampaign or onEventPerformed, which
                    // submit new jobs rather than evaluating inside this one.
                    evaluatePendingEventsAndCampaigns()
                } catch (t: Throwable) {
                    sdkInstance.logger.log(1, t) { "$tag updateCampaignsForEvaluation() : " }
                }
            }
        )
    }

    /**
     * Cancels every job id that storage lists for this module before deleting the stored and
     * cached paths, because those ids are read from the stored rows that are about to be removed.
     * It uses taskHandler.execute instead of a named Job, and it leaves the path-creation flag
     * unchanged.
     */
    fun clearCampaignPaths() {
        sdkInstance.logger.print { "$tag deleteAllCampaignPaths() : " }

        sdkInstance.taskHandler.execute {
            try {
                sdkInstance.logger.print { "$tag deleteAllCampaignPaths() : deleting campaigns & cancelling th scheduled job" }

                val storage = CampaignRepositoryProvider.storage(context, sdkInstance)
                val jobIds = storage.getJobIds(module)
                jobIds.forEach {
                    JobUtils.cancelJob(context, sdkInstance, it)
                }

                // delete all paths & data
                storage.deleteCampaignPaths(module)
                repository.deleteCampaigns(module)
                sdkInstance.logger.print { "$tag deleteAllCampaignPaths() : campaigns deleted" }
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag deleteAllCampaignPaths() : " }
            }
        }
    }

    /**
     * Removes a path from everywhere it lives: its scheduled job, the repository entry and the
     * stored row. Afterwards repository.getCampaignPath returns null for the id, which the event
     * processors check to tell a deleted path from a kept one.
     */
    private fun deleteCampaignPath(campaignPath: CampaignPath) {
        sdkInstance.logger.print { "$tag deleteCampaignPath() : ${campaignPath.campaignId} deleting data's" }
        JobUtils.cancelJob(context, sdkInstance, campaignPath.jobId)
        repository.removeCampaignPath(module, campaignPath.campaignId)
        CampaignRepositoryProvider.storage(context, sdkInstance)
            .deleteCampaignPath(campaignPath.campaignId)
    }

    /**
     * Maps the status from PathStatusEvaluator to side effects and returns true only for SUCCESS.
     * SUCCESS resets the path so it can trigger again, CAMPAIGN_EXPIRED deletes it and notifies,
     * SECONDARY_PATH_EXPIRED resets it and notifies, and PATH_NOT_COMPLETED leaves it unchanged
     * and unsaved, so callers must persist node marks themselves. Callers learn which non-success
     * case happened only by checking whether the path is still in the repository.
     */
    private fun evaluateCampaignAndResetPathIfRequired(
        campaignPath: CampaignPath,
        triggerPoint: TriggerPoint
    ): Boolean {
        sdkInstance.logger.print { "$tag evaluateCampaignAndResetPathIfRequired() : $campaignPath, $triggerPoint" }

        when (PathStatusEvaluator(sdkInstance).evaluate(triggerPoint, campaignPath)) {
            EvaluationStatus.SUCCESS -> {
                sdkInstance.logger.print { "$tag evaluateCampaignAndResetPathIfRequired() : success" }
                // The reset leaves campaignPath.event untouched, so callers can still read the
                // triggering event after this returns true.
                resetCampaignPath(campaignPath)
                return true
            }

            EvaluationStatus.CAMPAIGN_EXPIRED -> {
                sdkInstance.logger.print { "$tag evaluateCampaignAndResetPathIfRequired() : campaign expired" }

                // delete the campaignPath for inactive campaigns
                deleteCampaignPath(campaignPath)
                // Notified after deletion, so listeners see the id already gone from the
                // repository and storage.
                repository.notifyCampaignChange(
                    module,
                    CampaignChangeType.CAMPAIGN_EXPIRED,
                    setOf(campaignPath.campaignId)
                )
            }

            EvaluationStatus.SECONDARY_PATH_EXPIRED -> {
                sdkInstance.logger.print { "$tag evaluateCampaignAndResetPathIfRequired() : path expired" }

                // clear all the nodes
                resetCampaignPath(campaignPath)
                // Unlike campaign expiry, the path stays in place and can match its primary event
                // again.
                repository.notifyCampaignChange(
                    module,
                    CampaignChangeType.SECONDARY_PATH_TIME_EXPIRED,
                    setOf(campaignPath.campaignId)
                )
            }

            EvaluationStatus.PATH_NOT_COMPLETED -> {
                sdkInstance.logger.print { "$tag evaluateCampaignAndResetPathIfRequired() : path not completed" }
            }
        }
        return false
    }

    /**
     * Evaluates the given campaign for the trigger point.
     *
     * If path creation is not completed yet the campaign is added to the pending list,
     * otherwise on a successful evaluation the triggered event is recorded.
     * @param campaignId The [campaignId] to be evaluated
     */
    fun evaluateCampaign(campaignId: String, triggerPoint: TriggerPoint) {
        // Serves the scheduled has-not check and the replay of pending campaigns. Only a true
        // evaluation leads to recording a triggered event.
        sdkInstance.taskHandler.submit(
            Job("TAG_TRG_EVL_CAMPAIGN_EVALUATION", false) {
                try {
                    sdkInstance.logger.print { "$tag evaluateHasNotExecutedCampaign() : campaignId = $campaignId" }

                    // A campaign queued here is replayed by the next drain that runs after
                    // createCampaignPaths or initialise sets the flag.
                    val isCompleted = repository.isPathCreationCompleted(module)
                    when {
                        isCompleted -> {
                            sdkInstance.logger.print { "$tag evaluateHasNotExecutedCampaign() : processing campaign" }
                            val campaignPath = repository.getCampaignPath(module, campaignId)
                            // A null path short-circuits to false; for example, an id already
                            // removed by scheduleNonActiveCampaignRemoval is skipped without
                            // queuing or logging an error.
                            val success =
                                campaignPath != null && evaluateCampaignAndResetPathIfRequired(
                                    campaignPath,
                                    triggerPoint
                                )

                            if (success) {
                                sdkInstance.logger.print { "$tag evaluateHasNotExecutedCampaign() : evaluation success" }

                                // Records the event stored on the path at its primary match;
                                // nothing is recorded if the path has no event.
                                campaignPath?.event?.let {
                                    repository.updateTriggeredEvents(module, mapOf(campaignId to it))
                                }
                            }

                            sdkInstance.logger.print { "$tag evaluateHasNotExecutedCampaign() : evaluation completed" }
                        }

                        !isCompleted -> {
                            sdkInstance.logger.print { "$tag evaluateHasNotExecutedCampaign() : campaign path not available, adding to pending list" }
                            // The trigger point is kept with the id, so the replay evaluates with
                            // the same point.
                            repository.addPendingCampaign(module, campaignId, triggerPoint)
                        }
                    }

                } catch (t: Throwable) {
                    sdkInstance.logger.log(1, t) { "$tag evaluateHasNotExecutedCampaign() : " }
                }
            }
        )
    }

    /**
     * Evaluates all the campaigns that are added in the list of pending campaign and event
     */
    private fun evaluatePendingEventsAndCampaigns() {
        sdkInstance.logger.print {
            "$tag evaluatePendingEventsAndCampaigns() : $module"
        }
        try {
            // toMap and toList take copies, so the loops run over snapshots while the submitted
            // jobs may add to or change the live lists.
            val campaigns = repository.getPendingCampaigns(module).toMap()
            campaigns.forEach {
                sdkInstance.logger.print {
                    "$tag evaluatePendingEventsAndCampaigns() : processing ${it.key}, ${it.value}"
                }
                evaluateCampaign(it.key, it.value)
            }

            // Campaigns are handed over before events, and each onEventPerformed call submits a
            // job that will see the flag already set.
            val events = repository.getPendingEvents(module).toList()
            events.forEach {
                sdkInstance.logger.print {
                    "$tag evaluatePendingEventsAndCampaigns() : processing $it"
                }
                onEventPerformed(it)
            }
            // The live list is cleared right after its entries are handed over, without waiting
            // for the submitted jobs.
            repository.clearPendingEvents(module)
            sdkInstance.logger.print {
                "$tag evaluatePendingEventsAndCampaigns() : pending events and campaign evaluation completed"
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(
                1,
                t
            ) { "$tag evaluatePendingEventsAndCampaigns() : " }
        }
    }

    /**
     * Hands out has-not job ids from a rolling range and stores the one handed out, so the next
     * call steps from it. -1 (never set) and 115000 both restart at 95000, and any other value
     * steps by one; for example, 95007 gives 95008, and 115000 gives 95000.
     */
    private fun getAndUpdateNextHasNotJobId(currentJobId: Int): Int {
        sdkInstance.logger.print { "$tag getAndUpdateNextHasNotJobId() : " }
        val nextJobId =
            if (currentJobId == -1 || currentJobId == 115000) 95000
            else currentJobId + 1

        sdkInstance.logger.print { "$tag getAndUpdateNextHasNotJobId() : nextJobId = $nextJobId" }
        CampaignRepositoryProvider.storage(context, sdkInstance).updateNextJobId(nextJobId)
        return nextJobId
    }

    /**
     * Method to check and process given event
     * @param event [Event] performed by the user
     */
    fun onEventPerformed(event: Event) {
        // Converts the event once into EventInfo, with device and app details added as attributes,
        // then runs primary matching before secondary matching. Primary results are put first, so
        // if a campaign id appears in both maps the secondary value wins.
        sdkInstance.taskHandler.submit(Job("TAG_TRG_EVL_EVENT_EVALUATION", false) {
            synchronized(lock) {
                try {
                    sdkInstance.logger.print { "$tag onEventPerformed() : event = $event" }

                    when (repository.isPathCreationCompleted(module)) {
                        true -> {
                            val eventInfo = EventInfo(
                                event.name,
                                TriggerUtils.createEventAttributes(
                                    attributes = event.attributes.toSdkAttributes(),
                                    DeviceInfo.deviceDetails(context),
                                    DeviceInfo.appDetails(context)
                                )
                            )
                            sdkInstance.logger.print { "$tag onEventPerformed() : processing event $eventInfo" }

                            val campaigns = mutableMapOf<String, Event>()

                            // check for primary condition
                            campaigns.putAll(processEventForPrimaryCondition(event, eventInfo))

                            // check for secondary condition
                            campaigns.putAll(processEventForSecondaryCondition(eventInfo))

                            // store the triggered campaigns
                            if (campaigns.isNotEmpty()) {
                                sdkInstance.logger.print { "$tag onEventPerformed() : successfully evaluated campaign - $campaigns" }
                                // Each id that reached SUCCESS on this event is mapped to the
                                // current event on a primary success, or to the path's stored
                                // primary event on a secondary success.
                                repository.updateTriggeredEvents(module, campaigns)
                            }
                        }

                        false -> {
                            sdkInstance.logger.print { "$tag onEventPerformed() : path not ready for evaluation, adding event to pending list" }
                            // The raw Event is queued, not EventInfo, so device and app details
                            // are read when it is replayed.
                            repository.addPendingEvent(module, event)
                        }
                    }
                    sdkInstance.logger.print { "$tag onEventPerformed() : $event evaluation completed" }
                } catch (t: Throwable) {
                    sdkInstance.logger.log(1, t) { "$tag onEventPerformed() : " }
                }
            }
        })
    }

    /**
     * Starts or restarts a path's secondary window after a primary match that did not complete the
     * path. It stamps the start time and event, applies the event to the nodes and clears the
     * first node's children. For paths with a has-not condition it also schedules the deadline
     * job. An existing job id is reused, so a repeated primary event reschedules the same job with
     * a fresh deadline instead of taking a new id.
     */
    private fun onPrimaryNodeMatched(
        campaignPath: CampaignPath,
        event: Event,
        eventInfo: EventInfo
    ) {
        sdkInstance.logger.print { "$tag onPrimaryNodeMatched() : " }
        val storage = CampaignRepositoryProvider.storage(context, sdkInstance)
        val evaluator = PathEvaluator(sdkInstance)

        campaignPath.startTime = TimeUtils.currentMillis()
        campaignPath.event = event

        // reset the state of all the secondary nodes
        evaluator.applyEvent(campaignPath.nodes, eventInfo)
        // Guarded because first() throws on an empty node list.
        if (campaignPath.nodes.isNotEmpty()) {
            evaluator.resetNodes(campaignPath.nodes.first().children)
        }

        if (evaluator.hasNotExecutedEvent(campaignPath.nodes)) {
            sdkInstance.logger.print { "$tag onPrimaryNodeMatched() : path contain hasNot executed event" }

            // -1 means the path has no job yet, so a new id is drawn from storage; for example, a
            // stored 95003 gives 95004 for this path.
            val jobId: Int =
                if (campaignPath.jobId == -1) getAndUpdateNextHasNotJobId(storage.getNextJobId()) else campaignPath.jobId

            sdkInstance.logger.print { "$tag onPrimaryNodeMatched() : job to be schedule or update $jobId" }
            scheduleHasNotJob(
                jobId,
                campaignPath.campaignId,
                campaignPath.allowedDuration
            )
            // Assigned after scheduling and saved with the path below, so a later reset or
            // deletion can cancel this job.
            campaignPath.jobId = jobId
        }

        // Save the path after the reset operation.
        storage.saveCampaignPath(campaignPath)
        sdkInstance.logger.print { "$tag onPrimaryNodeMatched() : primary node reset completed" }
    }

    /**
     * Loads this module's stored paths into the repository and resets any path whose secondary
     * window has expired. It then sets the creation flag and replays the pending lists. Expired
     * ids are collected and announced in a single notification after all paths are loaded.
     */
    fun initialise() {
        sdkInstance.taskHandler.submit(
            Job("TAG_TRG_EVL_MODULE_INITIALISATION", false) {
                try {
                    sdkInstance.logger.print { "$tag onSdkInitialised() : $module" }

                    val campaignPaths =
                        CampaignRepositoryProvider.storage(context, sdkInstance)
                            .getCampaignPaths(module)
                    val processor = PathStatusEvaluator(sdkInstance)
                    val secondaryExpired = mutableSetOf<String>()

                    campaignPaths.forEach {
                        sdkInstance.logger.print { "$tag onSdkInitialised() : processing $it" }
                        // resetCampaignPath also rewrites storage, so the reset state is what goes
                        // into the repository below.
                        if (processor.isSecondaryPathExpired(it)) {
                            sdkInstance.logger.print { "$tag onSdkInitialised() : secondary path expired" }
                            secondaryExpired.add(it.campaignId)
                            resetCampaignPath(it)
                        }
                        repository.addCampaignPath(it)
                    }
                    // Set even when storage returned no paths, so an empty module still stops
                    // queuing.
                    repository.setPathCreationCompleted(module, true)

                    if (secondaryExpired.isNotEmpty()) {
                        repository.notifyCampaignChange(
                            module,
                            CampaignChangeType.SECONDARY_PATH_TIME_EXPIRED,
                            secondaryExpired
                        )
                    }
                    evaluatePendingEventsAndCampaigns()
                    sdkInstance.logger.print { "$tag onSdkInitialised() : initialisation setup for $module completed" }
                } catch (t: Throwable) {
                    sdkInstance.logger.log(1, t) { "$tag onSdkInitialised() : " }
                }
            }
        )
    }

    private fun processEventForPrimaryCondition(
        event: Event,
        eventInfo: EventInfo
    ): Map<String, Event> {
        sdkInstance.logger.print { "$tag processEventForPrimaryCondition() : " }
        val result = mutableMapOf<String, Event>()
        val evaluator = PathEvaluator(sdkInstance)

        // Candidates are the ids the repository lists under this event name as primary.
        val campaignIds =
            repository.getPrimaryCampaignIds(module, eventInfo.name)

        sdkInstance.logger.print {
            "$tag processEventForPrimaryCondition() : processing primary campaigns "
        }

        campaignIds.forEach {
            sdkInstance.logger.print { "$tag processEventForPrimaryCondition() : campaignId = $it" }

            val campaignPath = repository.getCampaignPath(module, it)
            // Only paths whose primary nodes this event actually marked are evaluated. If the path
            // does not complete and was not deleted as expired, onPrimaryNodeMatched starts or
            // restarts its secondary window.
            if (campaignPath != null && evaluator.markPrimaryNodes(campaignPath.nodes, eventInfo)) {
                sdkInstance.logger.print { "$tag processEventForPrimaryCondition() : node marked" }

                if (evaluateCampaignAndResetPathIfRequired(
                        campaignPath,
                        TriggerPoint.EVENT_PERFORMED
                    )
                ) {
                    sdkInstance.logger.print { "$tag processEventForPrimaryCondition() : campaign evaluation success" }
                    // On a primary success, the current event is what gets recorded.
                    result[it] = event
                } else if (repository.getCampaignPath(module, it) != null) {
                    sdkInstance.logger.print { "$tag processEventForPrimaryCondition() : campaign evaluation failed" }
                    onPrimaryNodeMatched(campaignPath, event, eventInfo)
                }
            }
        }

        return result
    }

    /**
     * Mirrors the primary pass for ids listed under this event name as secondary, but it never
     * starts a window. On success it returns the path's stored primary event rather than the
     * current one. A success whose path holds no event is left out of the result, although the
     * path has still been reset.
     */
    private fun processEventForSecondaryCondition(eventInfo: EventInfo): Map<String, Event> {
        sdkInstance.logger.print { "$tag processEventForSecondaryCondition() : " }
        val result = mutableMapOf<String, Event>()
        val evaluator = PathEvaluator(sdkInstance)

        val secondaryCampaignIds = repository.getSecondaryCampaignIds(module, eventInfo.name)
        secondaryCampaignIds.forEach {
            sdkInstance.logger.print { "$tag processEventForSecondaryCondition() : campaignId = $it" }

            val campaignPath = repository.getCampaignPath(module, it)
            if (campaignPath != null && evaluator.markSecondaryNodes(
                    campaignPath.nodes,
                    eventInfo
                )
            ) {
                sdkInstance.logger.print { "$tag processEventForSecondaryCondition() : secondary nodes marked" }

                if (evaluateCampaignAndResetPathIfRequired(
                        campaignPath,
                        TriggerPoint.EVENT_PERFORMED
                    )
                ) {
                    sdkInstance.logger.print { "$tag processEventForSecondaryCondition() : campaign evaluation success" }

                    campaignPath.event?.let { event ->
                        result[it] = event
                    }
                } else if (repository.getCampaignPath(module, it) != null) {
                    sdkInstance.logger.print { "$tag processEventForSecondaryCondition() : will save the path" }

                    // Persists the node marks left by this event when evaluation returned false and
                    // did not delete the path as expired.
                    CampaignRepositoryProvider.storage(context, sdkInstance)
                        .saveCampaignPath(campaignPath)
                }
            }
        }

        return result
    }

    /**
     * In its own job, deletes each cached path whose id is not in the given list, which also
     * cancels its scheduled job. The check uses the repository as it stands when the job runs; for
     * example, cached ids a, b and c with a list of a and c delete only b. An empty list deletes
     * every cached path of the module.
     */
    private fun scheduleNonActiveCampaignRemoval(activeCampaignIds: List<String>) {
        sdkInstance.logger.print { "$tag removeNonActiveCampaign() : $activeCampaignIds" }

        sdkInstance.taskHandler.submit(
            Job("TAG_TRG_EVL_DELETE_EXPIRED_CAMPAIGN_PATH", false) {
                try {
                    val currentCampaigns = repository.getAllCampaignPaths(module)
                    val nonActiveCampaigns = mutableListOf<CampaignPath>()

                    currentCampaigns.forEach {
                        val campaignId = it.key
                        val campaignPath = it.value

                        if (!activeCampaignIds.contains(campaignId)) {
                            nonActiveCampaigns.add(campaignPath)
                        }
                    }

                    sdkInstance.logger.print {
                        "$tag removeNonActiveCampaign() : non-active campaigns $nonActiveCampaigns"
                    }

                    // delete non-active campaigns
                    nonActiveCampaigns.forEach { deleteCampaignPath(it) }

                } catch (t: Throwable) {
                    sdkInstance.logger.log(1, t) { "$tag removeNonActiveCampaign() : " }
                }
            }
        )
    }

    /**
     * Puts a path back into its waiting state: cancels its job, sets start time and job id to the
     * unset marker -1, clears every node and saves the result. Event and expiry are kept, so
     * callers can still read the triggering event after a successful reset.
     */
    private fun resetCampaignPath(campaignPath: CampaignPath) {
        sdkInstance.logger.print { "$tag resetCampaignPath() : " }

        JobUtils.cancelJob(context, sdkInstance, campaignPath.jobId)

        // prepare the campaign path again
        campaignPath.startTime = -1
        campaignPath.jobId = -1

        // reset all the nodes
        val evaluator = PathEvaluator(sdkInstance)
        evaluator.resetNodes(campaignPath.nodes)

        CampaignRepositoryProvider.storage(context,sdkInstance).saveCampaignPath(campaignPath)

        sdkInstance.logger.print { "$tag resetCampaignPath() : path reset completed" }
    }
}
