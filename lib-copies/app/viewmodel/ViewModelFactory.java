/*
 * Creates view models for a requested class. kind picks one of three strategies, and argument
 * holds the input for that strategy. Kind 0 matches the class against ViewModelInitializer keys.
 * Kind 1 builds a ViewModelComponent over a LayoutState, looks up a provider by class name,
 * creates the instance and ties a RetainedLifecycle to the model's clearing. Any other kind
 * resolves a RetainedEntryPoint from a ComponentProvider and returns a RetainedComponentViewModel
 * that holds the extras.
 */
package app.viewmodel;

import androidx.lifecycle.T_2;
import androidx.lifecycle.Z_2;
import androidx.lifecycle.b0_2;

import app.function.StringCallback;

import closing.CloseableRegistry;

import common.Lookups;

import components.IndexedProvider;
import components.LayoutState;
import components.RetainedComponent;
import components.ViewModelComponent;

import factory.CallbackKeys;
import factory.FactoriesEntryPoint;
import factory.RetainedLifecycle;

import host.ComponentProvider;

import initializers.DefaultInitializer;

import inject.InstanceProvider;
import inject.MapBuilder;

import java.io.Closeable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import retained.RetainedComponentViewModel;
import retained.RetainedEntryPoint;

import runtime.ClassKey;
import runtime.NullChecks;
import runtime.ReflectionFactory;

import support.ActivityHolder;

import tools.ReflectionAccessor;

public final class ViewModelFactory implements b0_2 {
    /**
     * Selects the branch in c, which also fixes the cast of argument: a ViewModelInitializer array
     * for 0, an ActivityHolder for 1, and a ComponentProvider otherwise.
     */
    public final int kind;
    public final Object argument;

    public ViewModelFactory(int i, Object obj) {
        this.kind = i;
        this.argument = obj;
    }

    /**
     * Kind 0 factory; the array is checked for null and kept by reference.
     */
    public ViewModelFactory(ViewModelInitializer[] initializers) {
        this.kind = 0;
        NullChecks.checkNotNull(initializers, "initializers");
        this.argument = initializers;
    }

    @Override
    public final Z_2 c(Class modelClass, MutableCreationExtras mutableCreationExtras) {
        Z_2 viewModel;
        switch (this.kind) {
            case 0:
                ClassKey key = ReflectionFactory.keyOf(modelClass);
                ViewModelInitializer[] initializers = (ViewModelInitializer[])argument;
                // The search runs over a copy, so the stored array is not touched. The first
                // initializer whose key equals the class key wins, and a null element or null key
                // throws NullPointerException.
                ViewModelInitializer[] copyArray = Arrays.copyOf(initializers, initializers.length);
                NullChecks.checkNotNull(copyArray, "initializers");
                ViewModelInitializer initializer = null;
                for (ViewModelInitializer myInitializer : copyArray) {
                    if (myInitializer.key.equals(key)) {
                        initializer = myInitializer;
                        break;
                    }
                }
                // When a match exists, the view model comes from DefaultInitializer.INSTANCE
                // invoked with the extras. A null result or no match ends in an
                // IllegalArgumentException that names the key.
                if (initializer != null) {
                    Object ref = DefaultInitializer.INSTANCE.invoke(mutableCreationExtras);
                    if (ref != null) {
                        viewModel = (Z_2) ref;
                    } else {
                        viewModel = null;
                    }
                } else {
                    viewModel = null;
                }
                if (viewModel != null) {
                    return viewModel;
                }
                throw new IllegalArgumentException("No initializer set for given " +
                        "class " + ReflectionAccessor.describe(key));
            case 1:
                RetainedLifecycle lifecycle = new RetainedLifecycle();
                ActivityHolder activityHolder = (ActivityHolder)argument;
                T_2.d(mutableCreationExtras);
                // argument must be an ActivityHolder whose extras field holds a LayoutState, or
                // these casts throw ClassCastException.
                LayoutState root = (LayoutState)activityHolder.extras;
                ViewModelComponent component = new ViewModelComponent();
                component.firstProvider = new IndexedProvider(root, 0, 1);
                component.secondProvider = new IndexedProvider(root, 1, 1);
                component.thirdProvider = new IndexedProvider(root, 2, 1);
                component.fourthProvider = new IndexedProvider(root, 3, 1);
                component.fifthProvider = new IndexedProvider(root, 4, 1);
                ViewModelComponent factories = (ViewModelComponent)((FactoriesEntryPoint) Lookups.entryPoint(FactoriesEntryPoint.class, component));
                // Keys are strings compared with modelClass.getName(), so only a class whose name
                // equals one of the five keys finds a provider.
                MapBuilder builder = new MapBuilder(0);
                builder.map.put("b2.d", factories.firstProvider);
                builder.map.put("b2.p", factories.secondProvider);
                builder.map.put("b2.U", factories.thirdProvider);
                builder.map.put("b2.V", factories.fourthProvider);
                builder.map.put("b2.a0", factories.fifthProvider);
                Map map = builder.map;
                // provider is null when the class name matches no key.
                InstanceProvider provider = (InstanceProvider)((map.isEmpty() ? (Map) Collections.emptyMap() : Collections.unmodifiableMap(map)).get(modelClass.getName()));
                // The creation callback is optional in the extras; whether it is present decides
                // which error, if any, is thrown below.
                StringCallback creationCallback = (StringCallback) mutableCreationExtras.map.get(CallbackKeys.CREATION_CALLBACK);
                Lookups.entryPoint(FactoriesEntryPoint.class, component);
                Object fromCallback = Collections.emptyMap().get(modelClass);
                // In this branch a callback in the extras is an error, and so is a missing
                // provider; otherwise the instance comes from provider.get().
                if (fromCallback == null) {
                    if (creationCallback != null) {
                        throw new IllegalStateException("Found creation callback " +
                                "but class " + modelClass.getName() + " does not have an " +
                                "assisted factory specified in @HiltViewModel.");
                    }
                    if (provider == null) {
                        throw new IllegalStateException("Expected the @HiltViewModel-annotated class " +
                                modelClass.getName() + " to be available in the multi-binding of " +
                                "@HiltViewModelMap but none was found.");
                    }
                    viewModel = (Z_2)provider.get();
                } else {
                    if (provider != null) {
                        throw new AssertionError("Found the @HiltViewModel-annotated class " + modelClass.getName() + " " +
                                "in both the multi-bindings of @HiltViewModelMap and @HiltViewModelAssistedMap.");
                    }
                    if (creationCallback == null) {
                        throw new IllegalStateException("Found @HiltViewModel-annotated class " +
                                modelClass.getName() + " using @AssistedInject but no " +
                                "creation callback was provided in CreationExtras.");
                    }
                    viewModel = (Z_2)creationCallback.invoke(fromCallback);
                }
                // Closing this closeable calls onCleared on the lifecycle created at the start of
                // this branch.
                Closeable closeable = lifecycle::onCleared;
                // Closed right away when the view model is already cleared, otherwise kept until it is.
                CloseableRegistry registry = viewModel.a_3;
                // When the view model has no registry, the lifecycle is not registered at all.
                if (registry != null) {
                    if (registry.cleared) {
                        CloseableRegistry.closeImmediately(closeable);
                    } else {
                        synchronized (registry.lock) {
                            registry.closeables.add(closeable);
                        }
                    }
                }
                return viewModel;
            default:
                // The new holder carries this call's extras into the returned
                // RetainedComponentViewModel; here argument must be a ComponentProvider.
                ActivityHolder holder = new ActivityHolder(21, false);
                holder.extras = mutableCreationExtras;
                RetainedEntryPoint entryPoint = (RetainedEntryPoint) org.slf4j.helpers.f_2.X((ComponentProvider)argument,
                        RetainedEntryPoint.class);
                // The entry point is cast to LayoutState, and its root becomes the parent of the
                // new RetainedComponent.
                LayoutState parentComponent = ((LayoutState)entryPoint).root;
                return new RetainedComponentViewModel(new RetainedComponent(parentComponent), holder);
        }
    }
}
