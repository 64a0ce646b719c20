/*
 * Builds timestamp adapters only for exactly java.sql.Timestamp, wrapping the adapter gson.b
 * returns for java.util.Date.
 */
package app.datetime;

import java.sql.Timestamp;
import java.util.Date;

import v1.B_2;
import v1.C_2;
import v1.n_2;

public class SqlTimestampFactory implements C_2 {
    @Override
    public final B_2 a(n_2 gson, C1.a_2 type) {
        if (type.a != Timestamp.class) {
            return null;
        }
        // Calling getClass makes a null gson fail right here with a NullPointerException.
        gson.getClass();
        B_2 dateAdapter = gson.b(new C1.a_2<>(Date.class));
        return new SqlTimestampAdapter(dateAdapter);
    }
}
