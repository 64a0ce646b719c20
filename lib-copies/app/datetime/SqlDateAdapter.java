/*
 * Reads text in the "MMM d, yyyy" pattern as a java.sql.Date, and FACTORY hands out a new adapter
 * only when the requested type is exactly java.sql.Date, returning null for any other type.
 */
package app.datetime;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import v1.B_2;
import v1.C_2;
import v1.n_2;
import v1.r_2;

public final class SqlDateAdapter extends B_2 {

    public static final C_2 FACTORY = new C_2() {
        @Override
        public final B_2 a(n_2 gson, C1.a_2 type) {
            return type.a == Date.class ? new SqlDateAdapter(0) : null;
        }
    };
    public final SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");

    public SqlDateAdapter(int ignored) {
        this();
    }

    private SqlDateAdapter() {}

    @Override
    public final Object b(D1.a_2 reader) {
        String text;
        Date date;
        // When A() reports 9, the value is consumed with v() and null is returned without touching
        // the formatter.
        if (reader.A() == 9) {
            reader.v();
            return null;
        }
        text = reader.y();
        // SimpleDateFormat is not thread-safe, so parsing holds this adapter's monitor, and the
        // time zone captured beforehand is put back in finally because parse can change the
        // formatter's zone.
        synchronized (this) {
            TimeZone timeZone = format.getTimeZone();
            try {
                date = new Date(format.parse(text).getTime());
            } catch (ParseException e) {
                throw new r_2("Failed parsing '" + text + "' as SQL Date; at path " + reader.i(true), e);
            } finally {
                format.setTimeZone(timeZone);
            }
        }
        return date;
    }
}
