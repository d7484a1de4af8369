/*
 * Runs inserts, queries, updates, deletes and counts on the tables of the DatabaseHelper it is
 * given. Changes go through the writable database and reads through the readable one. insertAll
 * wraps its rows in one transaction. clearAll first lists the user tables from sqlite_master, then
 * deletes their rows. A null WhereClause means no filter, so update and delete then touch every
 * row.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import query.QueryParams
import query.WhereClause

/**
 * The SQL operations of the SDK's database, on the helper's tables.
 */
class DataAccess(private val databaseHelper: DatabaseHelper) {

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    fun insert(tableName: String, contentValue: ContentValues): Long =
        databaseHelper.writableDatabase.insert(tableName, null, contentValue)

    fun insertAll(tableName: String, contentValues: List<ContentValues>) {
        val database = databaseHelper.writableDatabase
        // setTransactionSuccessful is reached only if no insert throws. endTransaction in finally
        // then commits every row, or rolls all of them back.
        database.beginTransaction()
        try {
            contentValues.forEach { database.insert(tableName, null, it) }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * With no WhereClause, selection and arguments are null and every row comes back; no grouping
     * or having is applied.
     */
    fun query(tableName: String, queryParams: QueryParams): Cursor? =
        databaseHelper.readableDatabase.query(
            tableName,
            queryParams.projection,
            queryParams.whereClause?.selection,
            queryParams.whereClause?.selectionArgs,
            null,
            null,
            queryParams.orderBy
        )

    fun update(tableName: String, contentValue: ContentValues, whereClause: WhereClause?): Int =
        databaseHelper.writableDatabase.update(
            tableName, contentValue, whereClause?.selection, whereClause?.selectionArgs
        )

    fun delete(tableName: String, whereClause: WhereClause?): Int =
        databaseHelper.writableDatabase.delete(tableName, whereClause?.selection, whereClause?.selectionArgs)

    fun count(tableName: String): Long =
        android.database.DatabaseUtils.queryNumEntries(databaseHelper.readableDatabase, tableName)

    /** Empties every table of the helper's database, SQLite's own tables aside. */
    fun clearAll() {
        val database = databaseHelper.writableDatabase
        val tables = mutableListOf<String>()
        database.rawQuery(
            "SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name != ?",
            arrayOf("table", "sqlite_%", "android_metadata")
        ).use { cursor ->
            while (cursor.moveToNext()) tables.add(cursor.getString(0))
        }
        // Each table keeps its schema; a null where clause removes all of its rows.
        tables.forEach { database.delete(it, null, null) }
    }
}
