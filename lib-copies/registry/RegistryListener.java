/*
 * A one-method callback that takes a ThemeModel. getInstance registers a RegistryUpdater
 * implementation of it with RegistryHub.
 */
package registry;

import model.ThemeModel;

public interface RegistryListener {
    void update(ThemeModel model);
}
