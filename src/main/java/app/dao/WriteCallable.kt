package app.dao

import app.entity.ProfileEntity
import java.util.concurrent.Callable

/** Kind 0 inserts or replaces the ProfileEntity value; kind 1 deletes the row whose id is the String value. */
class WriteCallable(private val database: ConnectionDatabase, private val value: Any, private val kind: Int) : Callable<Unit> {
    override fun call() {
        val db = database.db
        if (kind == 0) {
            db.beginTransaction()
            try {
                database.insertProfile.insert(value as ProfileEntity)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            return
        }
        val statement = database.deleteProfile.acquire()
        statement.bindString(1, value as String)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            database.deleteProfile.release(statement)
        }
    }
}
