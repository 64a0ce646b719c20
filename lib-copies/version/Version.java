/*
 * An immutable, serializable pair of major and minor numbers. For Version(1, 2), toString prints
 * Version{major=1, minor=2}.
 */
package version;

import java.io.Serializable;

public final class Version implements Serializable {
    public final int major;
    public final int minor;

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Version{");
        builder.append("major=");
        builder.append(this.major);
        builder.append(", ");
        builder.append("minor=");
        builder.append(this.minor);
        builder.append('}');
        return builder.toString();
    }
}
