/*
 * Loads syntax grammars through a single shared GrammarLoader and keeps per-scope bookkeeping for
 * them. getInstance creates the registry lazily and registers a RegistryUpdater with RegistryHub,
 * so theme updates reach collectNames. loadGrammar reads the language configuration through
 * ResourceSourceRegistry and loads the grammar. Embedded languages are turned into numeric scope
 * ids through remapScopes and getScopeId, and the loaded scope name is checked against the
 * declared one. With the other constructors, the same fields hold producers for a ViewModel that
 * getValue builds once and caches.
 */
package registry;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import callback.Callback;
import app.dispatch.DispatchFunction;
import extras.Extras;
import app.function.Listener;
import grammar.Grammar;
import input.GrammarSource;
import loader.GrammarLoader;
import model.GrammarDefinition;
import model.ThemeModel;
import parser.ConfigParser;
import reflect.ReflectionAccessor;
import runtime.ClassReference;
import runtime.FunctionBase;
import runtime.NullChecks;
import style.LayoutState;
import style.StyleMap;
import target.Target;
import tokenizer.ScopedGrammar;
import value.ValueSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class GrammarRegistry implements ValueSource {
    /**
     * Set only by getInstance while it holds the class lock; nothing here clears it.
     */
    public static GrammarRegistry instance;
    /**
     * With the no-argument constructor, these fields hold the GrammarLoader and LinkedHashMaps
     * keyed by scope name: configurations, numeric ids, aliases and known scopes. The other
     * constructors reuse the fields for the class and producers that getValue reads.
     */
    public final Object reader;
    public final Object viewModelStore;
    public final Object ruleIds;
    public Object aliases;
    public Object scopes;

    public GrammarRegistry(Target target, Callback first, Callback second) {
        this.reader = target;
        this.viewModelStore = first;
        this.ruleIds = second;
    }

    /**
     * scopes stays null here, so the first getValue call builds the model. aliases holds the
     * extras producer.
     */
    public GrammarRegistry(ClassReference modelClass, Listener storeProducer, Listener factoryProducer, Listener extrasProducer) {
        this.reader = modelClass;
        this.viewModelStore = (FunctionBase)storeProducer;
        this.ruleIds = factoryProducer;
        this.aliases = (FunctionBase)extrasProducer;
    }

    public GrammarRegistry() {
        this.reader = new GrammarLoader();
        this.viewModelStore = new LinkedHashMap();
        this.ruleIds = new LinkedHashMap();
        this.aliases = new LinkedHashMap();
        this.scopes = new LinkedHashMap();
    }

    public static synchronized GrammarRegistry getInstance() {
        GrammarRegistry current = instance;
        if(current == null) {
            GrammarRegistry registry = new GrammarRegistry();
            instance = registry;
            RegistryHub hub = RegistryHub.getInstance();
            RegistryListener listener = new RegistryUpdater(registry);
            // The listener routes theme changes into collectNames on this registry.
            if(!((ArrayList)hub.listeners).contains(listener)) {
                hub.addListener(listener);
            }
        }

        return instance;
    }

    public final synchronized Grammar loadGrammar(GrammarDefinition definition) {
        String path = definition.path;
        if(path != null) {
            InputStream stream = ResourceSourceRegistry.getInstance().openStream(path);
            if(stream != null) {
                // The language configuration is kept by scope name, and the stream is closed after reading.
                try(InputStreamReader streamReader = new InputStreamReader(stream)) {
                    ((LinkedHashMap)this.viewModelStore).put(definition.scopeName, ConfigParser.parse(streamReader));
                } catch(IOException e) {
                    // Read failures surface unchecked, so callers of loadGrammar need no checked
                    // handling.
                    throw new java.io.UncheckedIOException(e);
                }
            }
        }

        Map languages = definition.embeddedLanguages;
        if(languages == null) {
            languages = Collections.emptyMap();
        }

        Grammar grammar;
        // Without embedded languages the loader gets no scope id and no map. Otherwise it gets
        // this grammar's scope id and a map from embedded name to id.
        if(languages.isEmpty()) {
            grammar = ((GrammarLoader)this.reader).loadGrammar(definition.source, null, null);
        } else {
            GrammarLoader loader = (GrammarLoader)this.reader;
            GrammarSource source = definition.source;
            int scopeId = this.getScopeId(definition.scopeName);
            Map embedded = definition.embeddedLanguages;
            languages = embedded;
            if(embedded == null) {
                languages = Collections.emptyMap();
            }

            HashMap remapped = this.remapScopes(languages);
            grammar = loader.loadGrammar(source, Integer.valueOf(scopeId), remapped);
        }

        String declaredScope = definition.scopeName;
        if(declaredScope != null) {
            ScopedGrammar scoped = (ScopedGrammar)grammar;
            // A grammar whose loaded scope differs from the declared one is rejected. A null
            // declared scope skips the check.
            if(!scoped.scopeName.equals(declaredScope)) {
                StringBuilder message = new StringBuilder();
                message.append("The scope name loaded by the grammar file does not match the declared scope name, it should be ");
                message.append(scoped.scopeName);
                message.append(" instead of ");
                message.append(definition.scopeName);
                throw new IllegalStateException(message.toString());
            }
        }

        return grammar;
    }

    /**
     * Turns a map of embedded name to scope into a map of name to numeric id. A scope missing from
     * scopes is swapped for its alias when one exists. For example, if aliases maps x to y and
     * scopes lacks x, the entry css to x becomes css to the id of y, and that id is created if
     * new.
     */
    public final synchronized HashMap remapScopes(Map map) {
        HashMap result = new HashMap();
        Iterator iterator = map.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if(!((LinkedHashMap)this.scopes).containsKey(value)) {
                String alias = (String)((LinkedHashMap)this.aliases).get(value);
                if(alias != null) {
                    value = alias;
                }
            }

            result.put(key, Integer.valueOf(this.getScopeId(value)));
        }

        return result;
    }

    /**
     * Returns the stored id, or assigns size plus 2. Because entries are never removed here, that
     * value stays unique: on an empty map the first name gets 2, the second gets 3, and a repeated
     * name keeps its id.
     */
    public final synchronized int getScopeId(String scopeName) {
        Integer id = (Integer)((LinkedHashMap)this.ruleIds).get(scopeName);
        int value;
        if(id == null) {
            // new ids start after the reserved values 0 and 1
            value = ((LinkedHashMap)this.ruleIds).size() + 2;
            id = Integer.valueOf(value);
        } else {
            value = id.intValue();
        }

        ((LinkedHashMap)this.ruleIds).put(scopeName, id);
        return value;
    }

    /**
     * Registers every definition's scope name before any mapping, so ids follow list order.
     */
    public final void preloadScopes() {
        List definitions = io.github.rosemoe.sora.langs.textmate.registry.reader.b_2.a();
        for(GrammarDefinition definition : (List<GrammarDefinition>)definitions) {
            this.getScopeId(definition.scopeName);
        }

        Stream stream = definitions.stream();
        DispatchFunction mapper = new DispatchFunction(8, this);
        // Collecting is what makes the lazy stream run the mapper. The collected list is
        // discarded.
        stream.map(mapper).collect(Collectors.toList());
    }

    /**
     * A theme without a raw theme is first loaded with the style names from the loader's current
     * style map. Either way, the raw theme is then applied to the loader.
     */
    public final synchronized void collectNames(ThemeModel model) throws IOException, ParserConfigurationException, SAXException {
        boolean loaded;
        if(model.rawTheme != null) {
            loaded = true;
        } else {
            loaded = false;
        }

        if(!loaded) {
            StyleMap styles = ((LayoutState)((GrammarLoader)this.reader).core.layoutState).styleMap;
            ArrayList names = new ArrayList(styles.entries.keySet());
            model.load(names);
        }

        ((GrammarLoader)this.reader).applyTheme(model.rawTheme);
    }

    @Override
    public final Object getValue() {
        // Once a model is cached in scopes, later calls return it without invoking the producers
        // again.
        ViewModel cached = (ViewModel)this.scopes;
        Object result = cached;
        if(cached == null) {
            ViewModelStore store = (ViewModelStore)((Listener)(FunctionBase)this.viewModelStore)
                    .invoke();
            ViewModelProvider.Factory factory = (ViewModelProvider.Factory)((Listener)this.ruleIds).invoke();
            Extras extras = (Extras)((Listener)(FunctionBase)this.aliases)
                    .invoke();
            // Each producer result must be non-null before the provider is built.
            NullChecks.checkNotNull(store, "store");
            NullChecks.checkNotNull(factory, "factory");
            NullChecks.checkNotNull(extras, "extras");
            RegistryHub provider = new RegistryHub(store, factory, extras);
            ClassReference modelClass = (ClassReference)this.reader;
            String name = ReflectionAccessor.getQualifiedName(modelClass);
            if(name == null) {
                throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
            }

            StringBuilder key = new StringBuilder();
            // The lookup key is this fixed prefix followed by the model class's qualified name.
            key.append("androidx.lifecycle.ViewModelProvider.DefaultKey:");
            key.append(name);
            name = key.toString();
            cached = provider.get(modelClass, name);
            this.scopes = cached;
            result = cached;
        }

        return result;
    }
}
