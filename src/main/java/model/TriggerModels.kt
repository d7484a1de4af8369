package model

import core.Event
import org.json.JSONObject

/** The modules whose campaigns have trigger paths. */
enum class ModuleType { IN_APP }

/** What made a campaign be evaluated: an event, or its has-not job firing. */
enum class TriggerPoint { EVENT_PERFORMED, HAS_NOT_SCHEDULED_JOB }

enum class EvaluationStatus { SUCCESS, CAMPAIGN_EXPIRED, SECONDARY_PATH_EXPIRED, PATH_NOT_COMPLETED }

enum class CampaignChangeType { CAMPAIGN_EXPIRED, SECONDARY_PATH_TIME_EXPIRED }

/**
 * A campaign to evaluate. Its trigger data names a primary event and, optionally, a secondary
 * condition: {"primary": {"event": "A", "filters": {..}}, "secondary": {"event": "B",
 * "filters": {..}, "hasExecuted": true, "allowedTime": millis}}; filters are attribute values that
 * the event must have.
 */
data class CampaignData(val campaignId: String, val triggerData: JSONObject, val expiryTime: Long)

/** An event with its attributes, the device and app details among them, as the nodes match it. */
data class EventInfo(val name: String, val attributes: JSONObject)

enum class NodeType { PRIMARY, SECONDARY }

/**
 * One condition of a path: an event with its filters. A secondary node is met when its event has
 * (hasExecuted) or has not happened within allowedTime of the primary event.
 */
data class EventNode(
    val nodeType: NodeType,
    val eventName: String,
    val filters: JSONObject,
    val hasExecuted: Boolean,
    val allowedTime: Long,
    val children: List<EventNode>,
    var isMatched: Boolean = false,
)

/**
 * A campaign's path: its nodes and how far the user has come along them. startTime is when the
 * primary event happened and event is that event; -1 means not yet, and jobId -1 no has-not job.
 */
data class CampaignPath(
    val module: ModuleType,
    val campaignId: String,
    var expiryTime: Long,
    val nodes: List<EventNode>,
    var startTime: Long,
    var event: Event?,
    var jobId: Int,
) {
    /** How long after the primary event the secondary condition may take. */
    val allowedDuration: Long
        get() = nodes.firstOrNull()?.children?.firstOrNull()?.allowedTime ?: 0
}
