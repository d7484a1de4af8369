package query

/**
 * What a query needs: the columns, the rows (a where clause) and their order.
 */
data class QueryParams(
    val projection: Array<String>? = null,
    val whereClause: WhereClause? = null,
    val orderBy: String? = null,
)

/**
 * A selection with its arguments, which go to SQLite as parameters.
 */
class WhereClause(val selection: String, val selectionArgs: Array<String>?)
