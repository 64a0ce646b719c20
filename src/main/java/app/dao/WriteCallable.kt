/*
 * Runs one write on connection_profiles for Room, chosen by kind: any kind other than 0 is a
 * delete. The value must have the type that kind expects, or the cast throws ClassCastException.
 */
package app.dao

import app.entity.ProfileEntity
import java.util.concurrent.Callable

/** Kind 0 inserts or replaces the ProfileEntity value; kind 1 deletes the row whose id is the String value. */
class WriteCallable(private val database: ConnectionDatabase, private val value: Any, private val kind: Int) : Callable<Unit> {
    override fun call() {
        if (kind == 0) {
            // The insert is wrapped in a transaction, like the delete, which update runs in one.
            database.db.runInTransaction(Runnable { database.insertProfile.insert(value as ProfileEntity) })
        } else {
            database.update(database.deleteProfile, value as String)
        }
    }
}
