/*
 * Turns a cursor over connection_profiles into ProfileEntity objects. Every row the query returns
 * is read into a list sized from the cursor count before the kind picks the result, so a one-row
 * lookup still reads all rows. Any kind other than 1 behaves as kind 0.
 */
package app.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as runQuery
import app.entity.ProfileEntity
import java.util.concurrent.Callable

/**
 * Runs a SELECT on connection_profiles. Kind 1 yields the first row (or null) and releases the
 * query; kind 0 yields every row and keeps the query for the next run of an observed flow.
 */
class QueryCallable(private val database: ConnectionDatabase, private val query: RoomSQLiteQuery, private val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        val cursor = runQuery(database.db, query, false, null)
        try {
            val rows = ArrayList<ProfileEntity>(cursor.count)
            while (cursor.moveToNext()) rows.add(read(cursor))
            return if (kind == 1) rows.firstOrNull() else rows
        } finally {
            // The cursor is closed on every path, including a row that fails to read.
            cursor.close()
            if (kind == 1) query.release()
        }
    }

    private fun read(cursor: Cursor): ProfileEntity {
        fun text(column: String): String? {
            // Columns are found by name, so their order in the table does not matter; a missing
            // column throws.
            val index = getColumnIndexOrThrow(cursor, column)
            return if (cursor.isNull(index)) null else cursor.getString(index)
        }
        // The !! marks columns the entity requires, so a NULL in one of them throws
        // NullPointerException instead of building a partial profile.
        return ProfileEntity(
            text("id")!!,
            text("name")!!,
            text("host")!!,
            cursor.getInt(getColumnIndexOrThrow(cursor, "port")),
            text("username")!!,
            text("authType")!!,
            text("remotePath"),
            text("startupCommand"),
            text("group"),
            text("colorTag"),
            text("createdAt")!!,
            text("lastConnectedAt"),
            text("jumpHost"),
            text("jumpUser"),
            cursor.getInt(getColumnIndexOrThrow(cursor, "sortOrder"))
        )
    }
}
