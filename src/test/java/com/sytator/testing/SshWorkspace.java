package com.sytator.testing;

/** The same helper as {@link Workspaces} under the name some tests use. */
public final class SshWorkspace extends Workspaces {
  private SshWorkspace() {}
}
