/*
 * Lets one Function0 class supply any of three ViewModelLazy inputs, reading each from the
 * activity on every invoke.
 */
package app.ui;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

/**
 * Supplies an activity's view-model store (kind 1), default factory (kind 0) or default creation
 * extras (kind 2) to a ViewModelLazy.
 */
public final class ViewModelProducer implements Function0 {
    public final ComponentActivity activity;
    public final int kind;

    public ViewModelProducer(ComponentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kinds other than 0 and 1 return the creation extras. Nothing is cached; each call reads
        // the activity again.
        switch (this.kind) {
            case 0:
                return this.activity.getDefaultViewModelProviderFactory();
            case 1:
                return this.activity.getViewModelStore();
            default:
                return this.activity.getDefaultViewModelCreationExtras();
        }
    }
}
