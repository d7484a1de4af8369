/*
 * Exercises the database layer under Robolectric against the default SDK instance. The first test
 * runs inserts, bulk inserts, counts, filtered and ordered queries, updates, deletes and a
 * clear-all through DatabaseManager, checking the row counts at each step. The second test opens a
 * readable database through DatabaseHelper with the instance's config and checks the table and
 * column existence helpers.
 */
package app.database

import android.content.ContentValues
import app.database.DatabaseHelper.Companion.COLUMN_CAMPAIGN_ID
import app.database.DatabaseHelper.Companion.COLUMN_CLICKED
import app.database.DatabaseHelper.Companion.TABLE_MESSAGES
import com.brivato.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import query.QueryParams
import query.WhereClause
import registry.SdkRegistry
import storage.DbConfigs

@RunWith(RobolectricTestRunner::class)
class DatabaseManagerTest {
    private val context = MainApplication.getAppContext()
    private val sdkInstance = SdkRegistry.defaultSdkInstance()!!
    private val manager = DatabaseManager(context, sdkInstance)

    private fun row(campaignId: String, clicked: Int) = ContentValues().apply {
        put(COLUMN_CAMPAIGN_ID, campaignId)
        put(COLUMN_CLICKED, clicked)
    }

    /**
     * Reads only the campaign id column, sorted descending, and walks the cursor until moveToNext
     * returns false, ending the sequence with null; use closes the cursor afterwards. A null where
     * clause selects every row.
     */
    private fun campaigns(where: WhereClause?): List<String> =
        manager.query(TABLE_MESSAGES, QueryParams(arrayOf(COLUMN_CAMPAIGN_ID), where, "$COLUMN_CAMPAIGN_ID DESC"))!!.use {
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
        }

    @Test
    fun crudThroughTheDefaultInstance() {
        assertTrue(manager.insert(TABLE_MESSAGES, row("c1", 0)) > 0)
        manager.insertAll(TABLE_MESSAGES, mutableListOf(row("c2", 1), row("c3", 0)))
        assertEquals(3L, manager.count(TABLE_MESSAGES))
        // Of c1 (clicked 0), c2 (1) and c3 (0), the clicked = 0 filter keeps c1 and c3, and the
        // descending order puts c3 first.
        assertEquals(listOf("c3", "c1"), campaigns(WhereClause("$COLUMN_CLICKED = ?", arrayOf("0"))))

        // Both unclicked rows are rewritten to c9 with clicked 1, so the call returns the affected
        // count 2, and the full listing becomes c9, c9, c2.
        assertEquals(2, manager.update(TABLE_MESSAGES, row("c9", 1), WhereClause("$COLUMN_CLICKED = ?", arrayOf("0"))))
        assertEquals(listOf("c9", "c9", "c2"), campaigns(null))
        assertEquals(2, manager.delete(TABLE_MESSAGES, WhereClause("$COLUMN_CAMPAIGN_ID = ?", arrayOf("c9"))))
        assertEquals(1L, manager.count(TABLE_MESSAGES))

        manager.clearAll()
        assertEquals(0L, manager.count(TABLE_MESSAGES))
    }

    @Test
    fun tableAndFieldChecks() {
        val database = DatabaseHelper(context, DbConfigs.getConfig(sdkInstance), sdkInstance).readableDatabase
        assertTrue(isTableExists(database, TABLE_MESSAGES))
        assertFalse(isTableExists(database, "NO_SUCH_TABLE"))
        assertTrue(isFieldExists(sdkInstance, database, TABLE_MESSAGES, COLUMN_CLICKED))
        assertFalse(isFieldExists(sdkInstance, database, TABLE_MESSAGES, "no_such_column"))
        // An unknown table must come back false from the field check, not raise.
        assertFalse(isFieldExists(sdkInstance, database, "NO_SUCH_TABLE", COLUMN_CLICKED))
    }
}
