/*
 * Keeps an ordered list of stream sources behind a lazily created singleton. It resolves a
 * resource name by asking each source in turn and returns the first stream found, or null when no
 * source matches. GrammarRegistry uses it to open language configuration files.
 */
package registry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import source.StreamSource;

public final class ResourceSourceRegistry {
    public static ResourceSourceRegistry instance;
    public final ArrayList sources;

    /**
     * Starts empty, without the default source, so openStream returns null until sources are
     * added.
     */
    public ResourceSourceRegistry(int capacity) {
        ArrayList list = new ArrayList(capacity);
        this.sources = list;
    }

    /**
     * The default source is asked first, and sources passed to add are asked after it.
     */
    public ResourceSourceRegistry() {
        ArrayList list = new ArrayList();
        this.sources = list;
        list.add(StreamSource.DEFAULT);
    }

    public static synchronized ResourceSourceRegistry getInstance() {
        ResourceSourceRegistry current = instance;
        if(current == null) {
            instance = new ResourceSourceRegistry();
        }

        return instance;
    }

    /**
     * On an empty list the index is -1, and ArrayList throws IndexOutOfBoundsException.
     */
    public final Object removeLast() {
        return this.sources.remove(this.sources.size() - 1);
    }

    public final void add(Object source) {
        this.sources.add(source);
    }

    public final InputStream openStream(String name) {
        Iterator iterator = this.sources.iterator();

        InputStream stream;
        do {
            if(!iterator.hasNext()) {
                return null;
            }

            StreamSource source = (StreamSource)iterator.next();
            stream = source.resolveStream(name);
        } while(stream == null);

        return stream;
    }
}
