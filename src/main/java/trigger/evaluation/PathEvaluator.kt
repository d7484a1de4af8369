package trigger.evaluation

import core.Event
import model.AttributeBuilder
import model.CampaignPath
import model.EvaluationStatus
import model.EventInfo
import model.EventNode
import model.NodeType
import model.TriggerPoint
import org.json.JSONObject
import sdk.SdkInstance
import utils.TimeUtils

/**
 * Builds a campaign's path nodes from its trigger data and marks them as events arrive.
 */
internal class PathEvaluator(private val sdkInstance: SdkInstance) {

    fun createPathNodes(triggerData: JSONObject): List<EventNode> {
        val primary = triggerData.getJSONObject("primary")
        val children = triggerData.optJSONObject("secondary")?.let {
            listOf(node(NodeType.SECONDARY, it, emptyList()))
        } ?: emptyList()
        return listOf(node(NodeType.PRIMARY, primary, children))
    }

    private fun node(type: NodeType, condition: JSONObject, children: List<EventNode>) = EventNode(
        type,
        condition.getString("event"),
        condition.optJSONObject("filters") ?: JSONObject(),
        condition.optBoolean("hasExecuted", true),
        condition.optLong("allowedTime", 0),
        children
    )

    /** Marks the primary nodes that the event meets; whether any was. */
    fun markPrimaryNodes(nodes: List<EventNode>, eventInfo: EventInfo): Boolean {
        var marked = false
        nodes.filter { matches(it, eventInfo) }.forEach {
            it.isMatched = true
            marked = true
        }
        return marked
    }

    /** Marks the secondary nodes, below a met primary node, that the event meets; whether any was. */
    fun markSecondaryNodes(nodes: List<EventNode>, eventInfo: EventInfo): Boolean {
        var marked = false
        nodes.filter { it.isMatched }.flatMap { it.children }.filter { matches(it, eventInfo) }.forEach {
            it.isMatched = true
            marked = true
        }
        return marked
    }

    /** Applies the event to the whole path: every node that it meets is marked. */
    fun applyEvent(nodes: List<EventNode>, eventInfo: EventInfo) {
        markPrimaryNodes(nodes, eventInfo)
        markSecondaryNodes(nodes, eventInfo)
    }

    fun resetNodes(nodes: List<EventNode>) {
        nodes.forEach {
            it.isMatched = false
            resetNodes(it.children)
        }
    }

    /** Whether the path has a has-not condition. */
    fun hasNotExecutedEvent(nodes: List<EventNode>): Boolean =
        nodes.any { node -> node.children.any { !it.hasExecuted } || hasNotExecutedEvent(node.children) }

    /** The event's name is the node's and it has every attribute value that the node names. */
    private fun matches(node: EventNode, eventInfo: EventInfo): Boolean {
        if (node.eventName != eventInfo.name) return false
        return node.filters.keys().asSequence().all {
            eventInfo.attributes.has(it) && eventInfo.attributes.get(it).toString() == node.filters.get(it).toString()
        }
    }
}

/**
 * Tells how far a campaign's path has come.
 */
internal class PathStatusEvaluator(private val sdkInstance: SdkInstance) {

    fun evaluate(triggerPoint: TriggerPoint, campaignPath: CampaignPath): EvaluationStatus {
        val now = TimeUtils.currentMillis()
        if (campaignPath.expiryTime < now) return EvaluationStatus.CAMPAIGN_EXPIRED
        val primary = campaignPath.nodes.firstOrNull { it.isMatched } ?: return EvaluationStatus.PATH_NOT_COMPLETED
        val secondary = primary.children.firstOrNull() ?: return EvaluationStatus.SUCCESS
        val started = campaignPath.startTime != -1L
        val elapsed = now - campaignPath.startTime
        sdkInstance.logger.print { "TriggerEvaluator PathStatusEvaluator evaluate() : $triggerPoint, elapsed = $elapsed" }
        return when {
            secondary.hasExecuted && secondary.isMatched && (!started || elapsed <= secondary.allowedTime) -> EvaluationStatus.SUCCESS
            !secondary.hasExecuted && !secondary.isMatched && started && elapsed >= secondary.allowedTime -> EvaluationStatus.SUCCESS
            isSecondaryPathExpired(campaignPath) -> EvaluationStatus.SECONDARY_PATH_EXPIRED
            else -> EvaluationStatus.PATH_NOT_COMPLETED
        }
    }

    /**
     * Whether the primary event happened and the time for the secondary condition has passed,
     * unless that condition is a has-not one whose event did not happen: such a path has succeeded.
     */
    fun isSecondaryPathExpired(campaignPath: CampaignPath): Boolean =
        campaignPath.startTime != -1L && campaignPath.nodes.any { node -> node.children.any { it.hasExecuted || it.isMatched } } &&
            TimeUtils.currentMillis() - campaignPath.startTime > campaignPath.allowedDuration
}

internal object TriggerUtils {
    /** The primary event that the trigger data names, with the attribute values it filters on. */
    fun toEvent(triggerData: JSONObject): Event {
        val primary = triggerData.getJSONObject("primary")
        val attributes = AttributeBuilder()
        primary.optJSONObject("filters")?.let { filters ->
            filters.keys().forEach { attributes.addAttribute(it, filters.get(it)) }
        }
        return Event(primary.getString("event"), attributes)
    }

    /** The event's attributes together with the device and app details. */
    fun createEventAttributes(attributes: JSONObject, deviceDetails: JSONObject, appDetails: JSONObject): JSONObject {
        val all = JSONObject()
        listOf(deviceDetails, appDetails, attributes).forEach { json ->
            json.keys().forEach { all.put(it, json.get(it)) }
        }
        return all
    }
}
