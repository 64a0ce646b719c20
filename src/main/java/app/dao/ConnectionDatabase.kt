/*
 * Holds the prepared SQL for the connection_profiles table and a reactive query over it. Inserts
 * go through an insertion adapter whose binding order must match its column list. Deletes and the
 * last-connected update share one helper that binds string parameters, runs them in a transaction
 * and hands the pooled statement back. QueryCallable and WriteCallable use the db handle and these
 * statements from outside, so these fields must stay visible to them.
 */
package app.dao

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.entity.ProfileEntity
import com.sytator.data.db.AppDatabase
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/** The statements on connection_profiles; QueryCallable and WriteCallable run them. */
class ConnectionDatabase(@JvmField val db: AppDatabase) {

    @JvmField
    val insertProfile = object : EntityInsertionAdapter<ProfileEntity>(db) {
        // With OR REPLACE, SQLite replaces a row that conflicts on a unique constraint instead of
        // rejecting the insert.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `connection_profiles` (`id`,`name`,`host`,`port`,`username`,`authType`,`remotePath`,`startupCommand`,`group`,`colorTag`,`createdAt`,`lastConnectedAt`,`jumpHost`,`jumpUser`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Parameter numbers are 1-based and follow the column list above. Nullable columns go
        // through bindOrNull, the rest bind directly, and port and sortOrder are widened to long.
        override fun bind(statement: SupportSQLiteStatement, entity: ProfileEntity) {
            statement.bindString(1, entity.id)
            statement.bindString(2, entity.name)
            statement.bindString(3, entity.host)
            statement.bindLong(4, entity.port.toLong())
            statement.bindString(5, entity.username)
            statement.bindString(6, entity.authType)
            bindOrNull(statement, 7, entity.remotePath)
            bindOrNull(statement, 8, entity.startupCommand)
            bindOrNull(statement, 9, entity.group)
            bindOrNull(statement, 10, entity.colorTag)
            statement.bindString(11, entity.createdAt)
            bindOrNull(statement, 12, entity.lastConnectedAt)
            bindOrNull(statement, 13, entity.jumpHost)
            bindOrNull(statement, 14, entity.jumpUser)
            statement.bindLong(15, entity.sortOrder.toLong())
        }
    }

    @JvmField
    val deleteProfile = object : SharedSQLiteStatement(db) {
        override fun createQuery(): String = "DELETE FROM `connection_profiles` WHERE `id` = ?"
    }

    private val updateLastConnectedStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery(): String = "UPDATE `connection_profiles` SET `lastConnectedAt` = ? WHERE `id` = ?"
    }

    /**
     * Runs on Room's transaction path (the true flag) and suspends until it finishes. time is
     * bound to ?1 and id to ?2, which is why time comes first.
     */
    suspend fun updateLastConnected(time: String, id: String) {
        CoroutinesRoom.execute(db, true, Callable { update(updateLastConnectedStatement, time, id) })
    }

    /** Binds values to the statement's parameters in order, runs it in a transaction and releases it. */
    fun update(shared: SharedSQLiteStatement, vararg values: String) {
        val statement = shared.acquire()
        // Value i goes to placeholder i + 1; for example, update(stmt, "t", "42") binds t to ?1
        // and 42 to ?2.
        values.forEachIndexed { i, value -> statement.bindString(i + 1, value) }
        // The release in finally hands the statement back to the shared pool even when execution
        // throws.
        try {
            db.runInTransaction(Runnable { statement.executeUpdateDelete() })
        } finally {
            shared.release(statement)
        }
    }

    /** Every profile, re-queried whenever the table changes. */
    @Suppress("UNCHECKED_CAST")
    fun observeAll(): Flow<List<ProfileEntity>> {
        // The query takes no arguments, hence the 0 count; rows are ordered by sortOrder, with
        // name breaking ties.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM `connection_profiles` ORDER BY `sortOrder`, `name`", 0)
        // Naming the table makes Room rerun the callable whenever connection_profiles changes, and
        // kind 0 keeps the acquired query usable across those reruns. The cast is needed because
        // QueryCallable returns Any?.
        return CoroutinesRoom.createFlow(db, false, arrayOf("connection_profiles"), QueryCallable(this, query, 0)) as Flow<List<ProfileEntity>>
    }

    private fun bindOrNull(statement: SupportSQLiteStatement, index: Int, value: String?) {
        // Binds SQL NULL for a missing value; a plain bindString would not accept null.
        if (value == null) statement.bindNull(index) else statement.bindString(index, value)
    }
}
