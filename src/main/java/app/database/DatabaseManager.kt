package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import query.QueryParams
import query.WhereClause
import sdk.SdkInstance
import storage.DbConfigs

/**
 * Manages database operations for the SDK.
 *
 * This class provides a high-level API for interacting with the database, abstracting away the
 * underlying SQLite implementation. It handles the initialization of the database and provides
 * methods for CRUD operations.
 *
 * @param context The application context.
 * @param sdkInstance The SDK instance, used for configuration.
 */
class DatabaseManager(private val context: Context, private val sdkInstance: SdkInstance) {
    
    /**
     * The helper is built once, at construction, from the config for this SDK instance. Every
     * operation below goes through it via dataAccess.
     */
    private  val databaseHelper = DatabaseHelper(context, DbConfigs.getConfig(sdkInstance), sdkInstance)
    
    // The DAO (Data Access Object) provides a clean API for database operations.
    private val dataAccess = DataAccess(databaseHelper)

    /**
     * Inserts a list of content values into the specified table.
     *
     * @param tableName The name of the table to insert into.
     * @param contentValues The list of `ContentValues` to insert.
     */
    fun insertAll(tableName: String, contentValues: MutableList<ContentValues>) {
        dataAccess.insertAll(tableName, contentValues)
    }

    /**
     * Clears all data from the database.
     */
    fun clearAll() {
        // No table name is given, so which tables are cleared is decided by dataAccess.
        dataAccess.clearAll()
    }

    /**
     * Deletes rows from a table that match the specified `WhereClause`.
     *
     * @param tableName The table to delete from.
     * @param aWhereClause The clause to identify the rows to delete.
     * @return The number of rows affected.
     */
    fun delete(tableName: String, aWhereClause: WhereClause?): Int {
        // A null clause is passed on unchanged; any row filter comes only from the clause.
        return dataAccess.delete(tableName, aWhereClause)
    }

    /**
     * Inserts a single set of content values into a table.
     *
     * @param tableName The table to insert into.
     * @param contentValue The `ContentValues` to insert.
     * @return The row ID of the newly inserted row.
     */
    fun insert(tableName: String, contentValue: ContentValues): Long {
        return dataAccess.insert(tableName, contentValue)
    }

    /**
     * Queries a table based on the provided parameters.
     *
     * @param tableName The table to query.
     * @param queryParams A [QueryParams] object containing the query details.
     * @return A [Cursor] containing the result set.
     */
    fun query(tableName: String, queryParams: QueryParams): Cursor? {
        // A non-null cursor is not closed here, so the caller owns it and must close it. The
        // result may also be null.
        return dataAccess.query(tableName, queryParams)
    }

    /**
     * Gets the number of rows in a specified table.
     *
     * @param tableName The table to count rows from.
     * @return The total number of rows.
     */
    fun count(tableName: String): Long {
        return dataAccess.count(tableName)
    }

    /**
     * Updates rows in a table that match the specified `WhereClause`.
     *
     * @param tableName The table to update.
     * @param contentValue The new values to set.
     * @param aWhereClause The clause to identify the rows to update.
     * @return The number of rows affected.
     */
    fun update(tableName: String, contentValue: ContentValues, aWhereClause: WhereClause?): Int {
        // The new values apply only to the rows the clause selects; a null clause is passed on as
        // is.
        return dataAccess.update(tableName, contentValue, aWhereClause)
    }

}
