/*
 * Turns whatever java.util.Date the wrapped adapter produces into a java.sql.Timestamp with the
 * same millisecond value, and passes null through unchanged.
 */
package app.datetime;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;

import v1.B_2;

public final class SqlTimestampAdapter extends B_2 {
    public static final SqlTimestampFactory FACTORY = new SqlTimestampFactory();

    public final B_2 delegate;

    public SqlTimestampAdapter(B_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object b(D1.a_2 reader) throws D1.c_2, MalformedURLException, UnknownHostException {
        Date date = (Date) delegate.b(reader);
        if (date != null) {
            return new Timestamp(date.getTime());
        }
        return null;
    }
}
