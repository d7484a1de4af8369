/*
 * Keeps trigger campaign paths per SDK instance in two layers. CampaignRepository is an in-memory
 * store keyed by module; CampaignStorage persists paths as rows of the campaign paths table and
 * keeps a job id in preferences. CampaignRepositoryProvider lazily gives each instance one of
 * each, under a lock. The in-memory store also tracks, per module, whether path creation finished,
 * the pending campaigns and events, the triggered events and a log of campaign changes. Paths go
 * to JSON and back: nodes nest their children, and the event is stored as a name plus attributes.
 */
package trigger.evaluation

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.database.DatabaseHelper.Companion.COLUMN_CAMPAIGN_ID
import app.database.DatabaseHelper.Companion.COLUMN_EVENT
import app.database.DatabaseHelper.Companion.COLUMN_EXPIRY_TIME
import app.database.DatabaseHelper.Companion.COLUMN_JOB_ID
import app.database.DatabaseHelper.Companion.COLUMN_MODULE
import app.database.DatabaseHelper.Companion.COLUMN_NODES
import app.database.DatabaseHelper.Companion.COLUMN_START_TIME
import app.database.DatabaseHelper.Companion.TABLE_CAMPAIGN_PATHS
import app.database.DatabaseManager
import core.Event
import mapper.toSdkAttributes
import model.AttributeBuilder
import model.CampaignChangeType
import model.CampaignPath
import model.EventNode
import model.ModuleType
import model.NodeType
import model.TriggerPoint
import org.json.JSONArray
import org.json.JSONObject
import query.QueryParams
import query.WhereClause
import sdk.SdkInstance
import java.util.WeakHashMap

internal object CampaignRepositoryProvider {
    /**
     * Weak keys drop an instance's repository and storage once nothing else holds the instance.
     * Both getters are synchronized because WeakHashMap is not.
     */
    private val repositories = WeakHashMap<SdkInstance, CampaignRepository>()
    private val storages = WeakHashMap<SdkInstance, CampaignStorage>()

    /** The instance's in-memory repository, one per instance. */
    @Synchronized
    fun repository(sdkInstance: SdkInstance): CampaignRepository =
        repositories.getOrPut(sdkInstance) { CampaignRepository() }

    /** The instance's storage, one per instance, so its database is opened once. */
    @Synchronized
    fun storage(context: Context, sdkInstance: SdkInstance): CampaignStorage =
        storages.getOrPut(sdkInstance) { CampaignStorage(context.applicationContext, sdkInstance) }
}

/**
 * The paths of each module in memory, with the events and evaluations that wait for them, and
 * what the evaluation found: the triggered events and the campaign changes, for the module's user.
 */
internal class CampaignRepository {
    /**
     * Every map is keyed by module, so modules never share paths, pending work or results. All
     * access goes through synchronized methods on this object.
     */
    private val paths = mutableMapOf<ModuleType, MutableMap<String, CampaignPath>>()
    private val pathCreationCompleted = mutableSetOf<ModuleType>()
    private val pendingCampaigns = mutableMapOf<ModuleType, MutableMap<String, TriggerPoint>>()
    private val pendingEvents = mutableMapOf<ModuleType, MutableList<Event>>()
    private val triggeredEvents = mutableMapOf<ModuleType, MutableMap<String, Event>>()
    private val campaignChanges = mutableMapOf<ModuleType, MutableList<Pair<CampaignChangeType, Set<String>>>>()

    /**
     * Creates the module's empty map on first touch, so an unknown module reads as empty rather
     * than null. Only synchronized callers use it.
     */
    private fun paths(module: ModuleType) = paths.getOrPut(module) { mutableMapOf() }

    @Synchronized fun getCampaignPath(module: ModuleType, campaignId: String) = paths(module)[campaignId]
    /**
     * Returns a copy of the map, so callers can iterate while paths are added or removed. The path
     * objects themselves are shared.
     */
    @Synchronized fun getAllCampaignPaths(module: ModuleType): Map<String, CampaignPath> = paths(module).toMap()
    /**
     * A second path with the same campaign id in the same module replaces the first.
     */
    @Synchronized fun addCampaignPath(campaignPath: CampaignPath) { paths(campaignPath.module)[campaignPath.campaignId] = campaignPath }
    @Synchronized fun removeCampaignPath(module: ModuleType, campaignId: String) { paths(module).remove(campaignId) }
    /**
     * Empties only the in-memory paths; rows in the table stay until deleteCampaignPaths.
     */
    @Synchronized fun deleteCampaigns(module: ModuleType) { paths(module).clear() }

    /** The campaigns whose primary event has that name. */
    @Synchronized
    fun getPrimaryCampaignIds(module: ModuleType, eventName: String): Set<String> =
        paths(module).filterValues { path -> path.nodes.any { it.eventName == eventName } }.keys.toSet()

    /** The campaigns whose secondary condition names that event. */
    @Synchronized
    fun getSecondaryCampaignIds(module: ModuleType, eventName: String): Set<String> =
        paths(module).filterValues { path -> path.nodes.any { node -> node.children.any { it.eventName == eventName } } }.keys.toSet()

    @Synchronized fun setPathCreationCompleted(module: ModuleType, completed: Boolean) {
        if (completed) pathCreationCompleted.add(module) else pathCreationCompleted.remove(module)
    }
    @Synchronized fun isPathCreationCompleted(module: ModuleType) = module in pathCreationCompleted

    @Synchronized fun addPendingCampaign(module: ModuleType, campaignId: String, triggerPoint: TriggerPoint) {
        pendingCampaigns.getOrPut(module) { mutableMapOf() }[campaignId] = triggerPoint
    }
    /**
     * Returns the live map, not a copy, so campaigns added later show through a reference taken
     * earlier.
     */
    @Synchronized fun getPendingCampaigns(module: ModuleType): Map<String, TriggerPoint> = pendingCampaigns[module].orEmpty()
    @Synchronized fun addPendingEvent(module: ModuleType, event: Event) { pendingEvents.getOrPut(module) { mutableListOf() }.add(event) }
    @Synchronized fun getPendingEvents(module: ModuleType): List<Event> = pendingEvents[module].orEmpty()
    /**
     * Drops the module's list from the map rather than emptying it, so a list returned earlier
     * keeps its events.
     */
    @Synchronized fun clearPendingEvents(module: ModuleType) { pendingEvents.remove(module) }

    @Synchronized fun updateTriggeredEvents(module: ModuleType, events: Map<String, Event>) {
        // putAll merges by key: an event for a campaign id already present replaces the earlier
        // one.
        triggeredEvents.getOrPut(module) { mutableMapOf() }.putAll(events)
    }
    @Synchronized fun getTriggeredEvents(module: ModuleType): Map<String, Event> = triggeredEvents[module].orEmpty().toMap()

    @Synchronized fun notifyCampaignChange(module: ModuleType, changeType: CampaignChangeType, campaignIds: Set<String>) {
        // Changes are appended in call order, and repeats are kept.
        campaignChanges.getOrPut(module) { mutableListOf() }.add(changeType to campaignIds)
    }
    /**
     * Returns a copy of the list; the id sets inside it are the ones passed in.
     */
    @Synchronized fun getCampaignChanges(module: ModuleType): List<Pair<CampaignChangeType, Set<String>>> =
        campaignChanges[module].orEmpty().toList()
}

/**
 * The paths kept in the campaign paths table of the instance's database, and the id of the last
 * has-not job in the instance's preferences.
 */
internal class CampaignStorage(private val context: Context, sdkInstance: SdkInstance) {
    private val databaseManager = DatabaseManager(context, sdkInstance)
    /**
     * The file name includes the app id, so each instance keeps its own job id.
     */
    private val preferences = context.getSharedPreferences("trigger_evaluator_${sdkInstance.appId}", Context.MODE_PRIVATE)

    fun saveCampaignPath(campaignPath: CampaignPath) {
        val values = ContentValues().apply {
            put(COLUMN_CAMPAIGN_ID, campaignPath.campaignId)
            put(COLUMN_MODULE, campaignPath.module.name)
            put(COLUMN_EXPIRY_TIME, campaignPath.expiryTime)
            // Nodes are stored as the text of a JSON array, each node nesting its children through
            // nodeToJson.
            put(COLUMN_NODES, JSONArray(campaignPath.nodes.map { nodeToJson(it) }).toString())
            put(COLUMN_START_TIME, campaignPath.startTime)
            // A path without an event stores null.
            put(COLUMN_EVENT, campaignPath.event?.let { JSONObject().put("name", it.name).put("attributes", it.attributes.toSdkAttributes()).toString() })
            put(COLUMN_JOB_ID, campaignPath.jobId)
        }
        // Works as an upsert: it updates the row with this campaign id first and inserts only when
        // no row matched. Rows are matched by campaign id alone, so the same id under another
        // module overwrites that row, module column included.
        if (databaseManager.update(TABLE_CAMPAIGN_PATHS, values, byCampaign(campaignPath.campaignId)) == 0) {
            databaseManager.insert(TABLE_CAMPAIGN_PATHS, values)
        }
    }

    /**
     * Changes only the expiry time. An unknown campaign id updates nothing and inserts nothing.
     */
    fun updateExpiryTime(campaignId: String, expiryTime: Long) {
        databaseManager.update(TABLE_CAMPAIGN_PATHS, ContentValues().apply { put(COLUMN_EXPIRY_TIME, expiryTime) }, byCampaign(campaignId))
    }

    /**
     * Reads every row of the module. Malformed nodes or event text throws and ends the read.
     */
    fun getCampaignPaths(module: ModuleType): List<CampaignPath> = query(module) { cursor ->
        CampaignPath(
            module,
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CAMPAIGN_ID)),
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_EXPIRY_TIME)),
            JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NODES))).let { nodes -> (0 until nodes.length()).map { nodeFromJson(nodes.getJSONObject(it)) } },
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_START_TIME)),
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT))?.let { eventFromJson(JSONObject(it)) },
            cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_JOB_ID))
        )
    }

    /**
     * Reads each row's job id and drops -1, which cancelJob also treats as no job.
     */
    fun getJobIds(module: ModuleType): List<Int> =
        query(module) { it.getInt(it.getColumnIndexOrThrow(COLUMN_JOB_ID)) }.filter { it != -1 }

    fun deleteCampaignPaths(module: ModuleType) {
        databaseManager.delete(TABLE_CAMPAIGN_PATHS, WhereClause("$COLUMN_MODULE = ?", arrayOf(module.name)))
    }

    fun deleteCampaignPath(campaignId: String) {
        databaseManager.delete(TABLE_CAMPAIGN_PATHS, byCampaign(campaignId))
    }

    /** The id of the last has-not job scheduled, -1 before the first. */
    fun getNextJobId(): Int = preferences.getInt(KEY_NEXT_JOB_ID, -1)

    fun updateNextJobId(jobId: Int) {
        preferences.edit().putInt(KEY_NEXT_JOB_ID, jobId).apply()
    }

    /**
     * The id goes in as a bound parameter, so it is never spliced into the SQL text.
     */
    private fun byCampaign(campaignId: String) = WhereClause("$COLUMN_CAMPAIGN_ID = ?", arrayOf(campaignId))

    /**
     * Filters by module name, maps each row with read in cursor order, and returns an empty list
     * when the query gives no cursor.
     */
    private fun <T> query(module: ModuleType, read: (Cursor) -> T): List<T> {
        val rows = mutableListOf<T>()
        databaseManager.query(TABLE_CAMPAIGN_PATHS, QueryParams(whereClause = WhereClause("$COLUMN_MODULE = ?", arrayOf(module.name))))?.use {
            while (it.moveToNext()) rows.add(read(it))
        }
        return rows
    }

    /**
     * Writes a node and, recursively, its children. These keys must match those nodeFromJson
     * reads, and the matched flag is saved so a restored path keeps which nodes were met.
     */
    private fun nodeToJson(node: EventNode): JSONObject = JSONObject()
        .put("type", node.nodeType.name)
        .put("event", node.eventName)
        .put("filters", node.filters)
        .put("hasExecuted", node.hasExecuted)
        .put("allowedTime", node.allowedTime)
        .put("matched", node.isMatched)
        .put("children", JSONArray(node.children.map { nodeToJson(it) }))

    /**
     * Every key is required. getString, getBoolean, getLong and getJSONArray throw on a missing
     * key, and an unknown type name makes valueOf throw.
     */
    private fun nodeFromJson(json: JSONObject): EventNode = EventNode(
        NodeType.valueOf(json.getString("type")),
        json.getString("event"),
        json.getJSONObject("filters"),
        json.getBoolean("hasExecuted"),
        json.getLong("allowedTime"),
        json.getJSONArray("children").let { children -> (0 until children.length()).map { nodeFromJson(children.getJSONObject(it)) } },
        json.getBoolean("matched")
    )

    /**
     * Rebuilds the attributes key by key from their JSON values; a nested object or array is
     * passed on as it is.
     */
    private fun eventFromJson(json: JSONObject): Event {
        val attributes = AttributeBuilder()
        val values = json.getJSONObject("attributes")
        values.keys().forEach { attributes.addAttribute(it, values.get(it)) }
        return Event(json.getString("name"), attributes)
    }

    companion object {
        /**
         * Shared with getNextJobId, which returns -1 before any write.
         */
        private const val KEY_NEXT_JOB_ID = "next_has_not_job_id"
    }
}
