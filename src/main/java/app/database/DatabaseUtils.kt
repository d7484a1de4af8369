package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import sdk.SdkInstance

/**
 * Checks if the specified column exists in the given table.
 *
 * This function queries the table schema using `PRAGMA table_info` and checks if the
 * provided column name exists.
 *
 * @param sdkInstance The SDK instance for logging.
 * @param database The `SQLiteDatabase` instance where the table resides.
 * @param tableName The name of the table to check.
 * @param columnName The name of the column to check for.
 * @return `true` if the column exists in the table, `false` otherwise.
 */
fun isFieldExists(sdkInstance: SdkInstance, database: SQLiteDatabase, tableName: String, columnName: String): Boolean {
    sdkInstance.logger.log { "Core_DatabaseUtils isFieldExists() : TableName: ${tableName}, Field Name: ${columnName}" }
    val query = "PRAGMA table_info($tableName)"
    val cursor: Cursor? = database.rawQuery(query, null)
    val columns = mutableListOf<String>()
    try {
        // No rows means the table does not exist or has no columns, so the answer is false.
        if (cursor != null && cursor.moveToFirst()) {
            var columnIndex: Int
            while (true) {
                columnIndex = cursor.getColumnIndex("name")
                if (columnIndex != -1) {
                    columns.add(cursor.getString(columnIndex))
                }
                if (!cursor.moveToNext()) break
            }
        } else {
            sdkInstance.logger.log {"Core_DatabaseUtils isFieldExists() : No info found for table."}
            // The finally block still closes the cursor on this early return.
            return false
        }
    }catch (throwable: Throwable) {
        // Level 1: error
        sdkInstance.logger.log(1, throwable) { "Core_DatabaseUtils isFieldExists() : " }
    } finally {
        cursor?.close()
    }
    // After an error, only the names read so far are checked. The match is exact and
    // case-sensitive.
    return columns.contains(columnName)
}

/**
 * Checks if a table exists in the database.
 *
 * @param database The `SQLiteDatabase` instance.
 * @param tableName The name of the table to check.
 * @return `true` if the table exists, `false` otherwise.
 */
fun isTableExists(database: SQLiteDatabase, tableName: String): Boolean {
    // Unlike isFieldExists, errors from the query reach the caller; only the cursor is closed
    // here.
    var cursor: Cursor? = null
    try {
        val query =
            "select DISTINCT tbl_name from sqlite_master where tbl_name = ?"
        cursor = database.rawQuery(query, arrayOf(tableName))
        if (cursor != null) {
            if (cursor.count > 0) {
                return true
            }
            return false
        }
        return false
    } finally {
        cursor?.close()
    }
}
