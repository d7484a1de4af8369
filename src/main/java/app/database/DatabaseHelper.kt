package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import sdk.SdkInstance
import storage.DbConfig

/**
 * The SQLite database of one SDK instance, with the tables that the SDK's jobs use.
 */
class DatabaseHelper(context: Context, config: DbConfig, private val sdkInstance: SdkInstance) :
    SQLiteOpenHelper(context, config.databaseName, null, config.version) {

    override fun onCreate(db: SQLiteDatabase) {
        sdkInstance.logger.print { "Core_DatabaseHelper onCreate() : creating tables" }
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE_MESSAGES ($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COLUMN_CAMPAIGN_ID TEXT, $COLUMN_MESSAGE TEXT, $COLUMN_CLICKED INTEGER DEFAULT 0, " +
                "$COLUMN_RECEIVED_TIME INTEGER, $COLUMN_EXPIRY INTEGER, $COLUMN_TAG TEXT)"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE_CAMPAIGN_PATHS ($COLUMN_CAMPAIGN_ID TEXT PRIMARY KEY, $COLUMN_MODULE TEXT, " +
                "$COLUMN_EXPIRY_TIME INTEGER, $COLUMN_NODES TEXT, $COLUMN_START_TIME INTEGER, $COLUMN_EVENT TEXT, " +
                "$COLUMN_JOB_ID INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    companion object {
        /** The inbox messages that push notifications bring. */
        const val TABLE_MESSAGES = "MESSAGES"
        const val COLUMN_ID = "_id"
        const val COLUMN_CAMPAIGN_ID = "campaign_id"
        /** The notification payload as JSON text. */
        const val COLUMN_MESSAGE = "msg"
        const val COLUMN_CLICKED = "msgclicked"
        const val COLUMN_RECEIVED_TIME = "gtime"
        const val COLUMN_EXPIRY = "msgttl"
        const val COLUMN_TAG = "msg_tag"

        /** The trigger evaluator's campaign paths, by campaign id; nodes and event as JSON text. */
        const val TABLE_CAMPAIGN_PATHS = "CAMPAIGN_PATHS"
        const val COLUMN_MODULE = "module"
        const val COLUMN_EXPIRY_TIME = "expiry_time"
        const val COLUMN_NODES = "nodes"
        const val COLUMN_START_TIME = "start_time"
        const val COLUMN_EVENT = "event"
        const val COLUMN_JOB_ID = "job_id"
    }
}
