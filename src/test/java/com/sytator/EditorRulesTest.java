/*
 * Checks the rules underneath the editor and git UI without driving those screens: GitService run
 * over a real SSH session against a repository built by a shell script, FileOpenSpec's mapping of
 * file names to languages and images, and EditorViewModel.openFile's size limits and error
 * reporting. The view model is built by hand and given an SftpService for the connected session,
 * so openFile works without an activity. Results that arrive later are polled for with
 * Workspaces.await.
 */
package com.sytator;

import static org.junit.Assert.*;

import app.editor2.EditorViewModel;
import app.editor2.FileOpenSpec;
import app.git.CommitInfo;
import app.git.GitService;
import app.git.LineChangeStatus;
import app.model.FileEntry;
import app.sftp.SftpService;
import app.ssh.SshSessionManager;
import com.sytator.testing.AppRule;
import com.sytator.testing.Workspaces;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import textmate.TextMateHelper;

/** The rules the editor and git jobs rest on: GitService's parsing of git's output, FileOpenSpec's languages and the size limits. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
  @Rule public final AppRule app = AppRule.withSshServer();

  @Test
  public void gitService_turnsGitOutputIntoLineChangesLogAndRoots() throws Exception {
    // The repository directory has a space and the file name a single quote; the commit subjects
    // hold '|', a dash and non-ASCII letters. After two commits HEAD has a..j plus "more", and the
    // working copy is then rewritten without being committed.
    GitJobTest.sh(app.server.home, "git init -q 'my repo' && cd 'my repo' && git config user.name 'Tess T' && git config user.email t@example.com"
        + " && mkdir sub && printf 'a\\nb\\nc\\nd\\ne\\nf\\ng\\nh\\ni\\nj\\n' > \"sub/it's.txt\""
        + " && git add . && git commit -qm 'first | one' && echo more >> \"sub/it's.txt\" && git commit -qam 'zweite — änderung'"
        + " && printf 'b\\nc\\nD\\ne\\nf\\nX\\nY\\ng\\nj\\nmore\\n' > \"sub/it's.txt\"");
    GitService git = new GitService(Workspaces.connectManager(app.server).currentSession());
    String root = app.server.home.resolve("my repo").toString();
    String file = root + "/sub/it's.txt";

    // the root is found from a file deep in the repository (paths with a space and a quote)
    assertEquals(root, Workspaces.run((s, c) -> git.resolveRoot(file, c)));

    // -U0 hunks become 1-based marks: a removed first line, a changed line, two added lines, two removed lines
    Map<?, ?> changes = Workspaces.<Map<?, ?>>run((s, c) -> git.getLineChanges(root, file, c));
    assertEquals(Map.of(1, LineChangeStatus.DELETED, 3, LineChangeStatus.MODIFIED, 6, LineChangeStatus.ADDED,
        7, LineChangeStatus.ADDED, 8, LineChangeStatus.DELETED), changes);

    // the log splits each commit into its fields whatever the subject holds; the limit is kept
    List<CommitInfo> log = Workspaces.run((s, c) -> git.getHistory(root, 50, c));
    // Newest first, with the subjects intact, so neither '|' nor the non-ASCII text breaks the
    // splitting into fields.
    assertEquals(List.of("zweite — änderung", "first | one"), log.stream().map(e -> e.message).collect(Collectors.toList()));
    CommitInfo newest = log.get(0);
    assertEquals(40, newest.id.length());
    // id is the full 40-character hash and hash is a prefix of it.
    assertTrue(newest.id.startsWith(newest.hash));
    assertEquals("Tess T", newest.author);
    assertTrue(newest.date.matches("\\d{4}-\\d\\d-\\d\\d"));
    // A limit of 1 returns exactly one commit out of the two.
    assertEquals(1, ((List<?>) Workspaces.run((s, c) -> git.getHistory(root, 1, c))).size());
  }

  @Test
  public void fileOpenSpec_languagesImagesAndSizeLimits() throws Exception {
    // the language comes from the extension, in any case; each has a grammar scope; the rest is plain text
    Map<String, String> names = Map.of("Main.KT", "kotlin", "build.gradle.kts", "kotlin", "App.java", "java", "x.py", "python",
        "m.mjs", "javascript", "package.json", "json", "run.sh", "shell", "README", "text", ".bashrc", "text", "notes.txt", "text");
    names.forEach((name, language) -> {
      FileOpenSpec spec = FileOpenSpec.Companion.forName(name);
      assertEquals(name, language, spec.getLanguageId());
      assertFalse(name, spec.isImage());
      // Every language other than plain text must have a TextMate scope registered under its id.
      if (!language.equals("text")) assertTrue(language, TextMateHelper.INSTANCE.getScopeNames().containsKey(language));
    });
    for (String name : List.of("a.png", "b.JPG", "c.jpeg", "d.gif", "e.bmp", "f.webp")) {
      assertTrue(name, FileOpenSpec.Companion.forName(name).isImage());
      // Image names also report "image" as their language id.
      assertEquals("image", FileOpenSpec.Companion.forName(name).getLanguageId());
    }

    // text may be 1 MiB (one byte more: EditorJobTest) and images 10 MiB; a larger image is refused with its size, a missing file with the error
    Path home = app.server.home;
    // Exactly 1 MiB, the largest accepted text file.
    Files.write(home.resolve("limit.txt"), new byte[1024 * 1024]);
    Files.write(home.resolve("big.png"), new byte[2 * 1024 * 1024]);
    // 10,485,761 bytes, one over the image limit; 10,485,761 / 1024 rounds down to the 10240KB
    // shown in the message.
    Files.write(home.resolve("over.png"), new byte[10 * 1024 * 1024 + 1]);
    EditorViewModel vm = new EditorViewModel(new SshSessionManager());
    vm.sftp = new SftpService(Workspaces.connectManager(app.server).currentSession());
    vm.openFile(home + "/over.png");
    // The refusal is reported through errorMessage and adds no file; the list is still at two
    // after the next opens.
    Workspaces.await("image refused", () -> "File too large (10240KB). Max: 10240KB".equals(vm.errorMessage.getValue()));
    vm.openFile(home + "/limit.txt");
    vm.openFile(home + "/big.png");
    // Waiting for isBusy to be false as well makes sure both loads have finished.
    Workspaces.await("both opened", () -> vm.files.getValue().size() == 2 && !vm.isBusy.getValue());
    // Files are listed in the order in which openFile was called.
    FileEntry text = vm.files.getValue().get(0), image = vm.files.getValue().get(1);
    assertEquals(1024 * 1024, text.content.length());
    assertEquals(2 * 1024 * 1024, image.imageBytes.length);
    // errorMessage was set by the refused image, so a successful open clears it.
    assertNull(vm.errorMessage.getValue());
    vm.openFile(home + "/gone.txt");
    Workspaces.await("missing file", () -> vm.errorMessage.getValue() != null && vm.errorMessage.getValue().startsWith("Failed to open file: "));
    // A failed open leaves the list of open files unchanged.
    assertEquals(2, vm.files.getValue().size());
  }
}
