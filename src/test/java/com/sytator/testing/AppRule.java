/*
 * A JUnit rule that prepares each test: the fake key store always, plus either the SSH server or a
 * manifest server offering version 1, depending on the factory used. It records every workspace
 * controller it opens so that after() can pause, stop and destroy them before stopping the
 * servers. destroy lets a test tear one workspace down early and drops it from that list.
 */
package com.sytator.testing;

import com.sytator.ui.workspace.WorkspaceActivity;
import java.util.ArrayList;
import java.util.List;
import keystore.FakeAndroidKeyStore;
import org.junit.rules.ExternalResource;
import org.robolectric.android.controller.ActivityController;

/**
 * A test's surroundings: the fake key store, then the SSH server and/or an update manifest offering the installed
 * version; afterwards the workspaces opened through it are destroyed and the servers stopped.
 */
public final class AppRule extends ExternalResource {
  private final boolean ssh, manifest;
  /**
   * Controllers of the workspaces opened through open(), in opening order; after() walks them.
   */
  private final List<ActivityController<WorkspaceActivity>> opened = new ArrayList<>();
  public TestSshServer server;
  public ManifestServer updates;

  private AppRule(boolean ssh, boolean manifest) {
    this.ssh = ssh;
    this.manifest = manifest;
  }

  public static AppRule withSshServer() {
    return new AppRule(true, false);
  }

  public static AppRule withManifest() {
    return new AppRule(false, true);
  }

  @Override
  protected void before() throws Throwable {
    FakeAndroidKeyStore.install();
    // Version 1 is the installed version code, so this manifest offers nothing newer.
    if (manifest) updates = ManifestServer.offering(1);
    if (ssh) server = new TestSshServer();
  }

  @Override
  protected void after() {
    // Workspaces are destroyed first, so their sessions end while the servers are still up.
    for (ActivityController<WorkspaceActivity> c : opened) c.pause().stop().destroy();
    if (updates != null) updates.close();
    try {
      if (server != null) server.close();
    } catch (java.io.IOException e) {
      // close() declares IOException but after() cannot throw checked exceptions, so it is
      // rethrown unchecked.
      throw new java.io.UncheckedIOException(e);
    }
  }

  /** Opens the workspace (on the profile, if any) as the profile list does; it is destroyed after the test. */
  public WorkspaceActivity open(String profileId) {
    ActivityController<WorkspaceActivity> c = Workspaces.open(profileId);
    opened.add(c);
    Screens.idle();
    return c.get();
  }

  /** Saves a password profile of the server, opens the workspace on it and waits until its shell is up. */
  public WorkspaceActivity connect(String name) throws Exception {
    return Workspaces.awaitConnected(open(Workspaces.savePasswordProfile(server, name)));
  }

  /** Destroys an opened workspace now, as Android does after it finishes. */
  public void destroy(WorkspaceActivity a) {
    // Matched by identity; removing the controller keeps after() from destroying it a second time.
    opened.removeIf(c -> {
      if (c.get() != a) return false;
      c.pause().stop().destroy();
      return true;
    });
  }
}
