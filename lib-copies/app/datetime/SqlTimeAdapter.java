/*
 * Reads text in the 12-hour "hh:mm:ss a" pattern as a java.sql.Time, and FACTORY gives a new
 * adapter only for exactly java.sql.Time and null otherwise. The date part of the result is
 * whatever default SimpleDateFormat fills in for fields the pattern lacks.
 */
package app.datetime;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import v1.B_2;
import v1.C_2;
import v1.n_2;
import v1.r_2;

public final class SqlTimeAdapter extends B_2 {
    public static final C_2 FACTORY = new C_2() {
        @Override
        public final B_2 a(n_2 gson, C1.a_2 type) {
            return type.a == Time.class ? new SqlTimeAdapter(0) : null;
        }
    };

    public final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");

    public SqlTimeAdapter(int ignored) {
        this();
    }

    private SqlTimeAdapter() {}

    @Override
    public final Object b(D1.a_2 reader) {
        Time time;
        if (reader.A() == 9) {
            reader.v();
            return null;
        }
        String text = reader.y();
        // The shared formatter is not thread-safe, so parsing is locked on this instance, and the
        // zone is restored in finally whether parse succeeds or throws.
        synchronized (this) {
            TimeZone timeZone = format.getTimeZone();
            try {
                Date parsed = format.parse(text);
                time = new Time(parsed.getTime());
            } catch (ParseException e) {
                // A parse failure is rethrown with the offending text and the reader path from
                // i(true), keeping the ParseException as the cause.
                throw new r_2("Failed parsing '" + text + "' as SQL Time; at path " + reader.i(true), e);
            } finally {
                format.setTimeZone(timeZone);
            }
        }
        return time;
    }

}
