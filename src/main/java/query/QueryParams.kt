package query

/**
 * What a query needs: the columns, the rows (a where clause), their order and how many.
 */
data class QueryParams(
    val projection: Array<String>? = null,
    val whereClause: WhereClause? = null,
    val orderBy: String? = null,
    val limit: Int = -1,
)

/**
 * A selection with its arguments, which go to SQLite as parameters.
 */
class WhereClause(val selection: String, val selectionArgs: Array<String>?)
