/*
 * Forwards each theme update to its registry's collectNames. Any checked IO or XML failure is
 * rethrown as RuntimeException, because update declares no exceptions.
 */
package registry;

import model.ThemeModel;

public final class RegistryUpdater implements RegistryListener {
    public final GrammarRegistry registry;

    public RegistryUpdater(GrammarRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final void update(ThemeModel model) {
        try {
            this.registry.collectNames(model);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
