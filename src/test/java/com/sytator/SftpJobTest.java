/*
 * Runs SftpService against real files in the test server's home through a session from the app's
 * SSH manager. It covers listing order, reading, writing, stat, mkdir, rename and delete. It also
 * checks FileTreeViewModel.withSftpRetry: the retry swaps a dead SFTP client for a new one, and
 * the first error stands when no session is left. names adds a slash to directories so one list
 * checks both names and kinds.
 */
package com.sytator;

import static org.junit.Assert.*;

import app.editor2.FileTreeViewModel;
import app.connection.PreferencesHolder;
import app.model.FileTreeNode;
import app.sftp.SftpService;
import app.ssh.SshSessionManager;
import com.sytator.testing.AppRule;
import com.sytator.testing.Workspaces;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.apache.sshd.sftp.client.SftpClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SFTP service of a session opened by the app's SSH manager; and the SFTP retry rule. */
@RunWith(RobolectricTestRunner.class)
public class SftpJobTest {
  @Rule public final AppRule app = AppRule.withSshServer();

  static List<String> names(List<FileTreeNode> nodes) {
    List<String> out = new ArrayList<>();
    for (FileTreeNode node : nodes) out.add(node.name + (node.isDirectory ? "/" : ""));
    return out;
  }

  @Test
  public void sftpService_onRealFiles() throws Exception {
    SftpService sftp = new SftpService(Workspaces.connectManager(app.server).currentSession());
    Path home = app.server.home;
    app.server.file("b-dir/inner/deep.txt", "x");
    app.server.file("Zeta.txt", "z");
    app.server.file("alpha.txt", "a");
    app.server.file(".hidden", "h");
    String h = Workspaces.run((s, c) -> sftp.homeDir(c));
    // The home directory is compared after toRealPath resolves links, as the service reports it.
    assertEquals(home.toRealPath().toString(), h);

    List<FileTreeNode> listed = Workspaces.run((s, c) -> sftp.listDir(h, c));
    // Directories come first, then names in case-insensitive order. The dot file sorts before
    // letters, and Zeta comes after alpha despite its capital.
    assertEquals(List.of("b-dir/", ".hidden", "alpha.txt", "Zeta.txt"), names(listed));
    // Index 2 is alpha.txt, and its path is the listed directory joined with a slash.
    assertEquals(h + "/alpha.txt", listed.get(2).path);

    byte[] big = new byte[70_000];
    // The fixed seed 7 keeps the data the same on every run.
    new Random(7).nextBytes(big);
    Files.write(home.resolve("big.bin"), big);
    assertArrayEquals(big, Workspaces.<byte[]>run((s, c) -> sftp.readFile(h + "/big.bin", c)));

    Workspaces.run((s, c) -> sftp.writeFile(h + "/new.txt", "first version".getBytes(), c));
    assertEquals("first version", Files.readString(home.resolve("new.txt")));
    // The shorter second write must leave exactly "short", so nothing of the longer first version
    // may remain.
    Workspaces.run((s, c) -> sftp.writeFile(h + "/new.txt", "short".getBytes(), c));
    assertEquals("short", Files.readString(home.resolve("new.txt")));

    SftpClient.Attributes attrs = Workspaces.run((s, c) -> sftp.stat(h + "/big.bin", c));
    assertEquals(70_000, attrs.getSize());
    assertFalse(attrs.isDirectory());

    Workspaces.run((s, c) -> sftp.mkdir(h + "/made", c));
    assertTrue(Files.isDirectory(home.resolve("made")));
    Workspaces.run((s, c) -> sftp.rename(h + "/new.txt", h + "/made/renamed.txt", c));
    assertEquals("short", Files.readString(home.resolve("made/renamed.txt")));
    assertFalse(Files.exists(home.resolve("new.txt")));

    // With false the plain file is removed. With true the directory goes together with its nested
    // inner/deep.txt.
    Workspaces.run((s, c) -> sftp.delete(h + "/alpha.txt", false, c));
    assertFalse(Files.exists(home.resolve("alpha.txt")));
    Workspaces.run((s, c) -> sftp.delete(h + "/b-dir", true, c));
    assertFalse(Files.exists(home.resolve("b-dir")));
    sftp.close();
  }

  @Test
  public void rules_sftpRetry_reopensOnAFreshSftpSession() throws Exception {
    SshSessionManager manager = Workspaces.connectManager(app.server);
    FileTreeViewModel vm = new FileTreeViewModel(manager,
        new PreferencesHolder(RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)));
    SftpService stale = new SftpService(manager.currentSession());
    // The stale service keeps its closed client, so its first call in withSftpRetry fails.
    SftpService.client(stale).close(); // a dead SFTP channel, as after a network hiccup
    vm.setSftpSession(stale);
    app.server.file("f.txt", "f");
    String home = app.server.home.toRealPath().toString();
    List<Object> used = new ArrayList<>();
    // Each call records the service it was given, showing whether the stale one was replaced.
    List<FileTreeNode> listed = Workspaces.run((s, c) -> vm.withSftpRetry((sftp, c2) -> {
      used.add(sftp);
      return sftp.listDir(home, c2);
    }, c));
    assertEquals(List.of("f.txt"), names(listed));
    // Two calls mean the stale attempt failed and the retry used a second service.
    assertEquals(2, used.size());
    assertNotSame(stale, used.get(1));
    // The new service is kept by the view model for later calls.
    assertSame(used.get(1), vm.getSftpSession());

    // with no session to reopen, the first error stands
    manager.disconnect(manager.activeSessionId.getValue());
    // The stale service is set again, so the only way out would be reopening on a session that is
    // now gone.
    vm.setSftpSession(stale);
    try {
      Workspaces.run((s, c) -> vm.withSftpRetry((sftp, c2) -> sftp.listDir(home, c2), c));
      fail("expected the original error");
    } catch (Exception expected) {
    }
  }
}
