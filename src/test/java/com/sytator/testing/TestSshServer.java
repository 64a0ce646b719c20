/*
 * Builds and starts an in-process SSH server on a free loopback port in the constructor, with a
 * temporary folder holding the user's home and the generated host key. Logins succeed only for the
 * fixed user with the fixed password or the key from the test resources. Interactive shells are
 * wrapped in RecordingShell, which copies shell input into shellInput and window sizes into
 * windowChanges for tests to read, and translates line endings as a terminal would. Exec commands
 * run in the home folder and SFTP starts there; close stops the server.
 */
package com.sytator.testing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An Apache MINA SSH server on 127.0.0.1 for the tests: password and public-key auth, a /bin/sh shell, exec commands
 * through /bin/sh -c (git runs on this side), and the SFTP subsystem on the real file system with the user's home in a
 * temporary folder.
 */
public final class TestSshServer implements AutoCloseable {
  public static final String USER = "tester";
  public static final String PASSWORD = "secret";
  public static final String KEY_PASSPHRASE = "key-pass";

  static {
    // Each Robolectric sandbox loads its own EdDSA classes: use the provider instance, not one registered by name
    // (JVM-wide) by the first sandbox, or ed25519 keys fail in every later one.
    System.setProperty("org.apache.sshd.security.provider.EdDSA.useNamed", "false");
  }

  public final Path home;
  public final SshServer server;
  /** "COLUMNS x LINES" of every window-change the shell received. */
  public final List<String> windowChanges = new CopyOnWriteArrayList<>();
  /** Every byte string the shells received, in order. */
  public final StringBuffer shellInput = new StringBuffer();

  public TestSshServer() throws Exception {
    Path base = Files.createTempDirectory("sshd");
    // The home is a folder named after USER under the base, the same folder the file system
    // factory, given the base below, maps the user to.
    home = base.resolve(USER);
    Files.createDirectories(home);
    server = SshServer.setUpDefaultServer();
    server.setHost("127.0.0.1");
    // Port 0 binds a free port; port() reads the bound one once started.
    server.setPort(0);
    // The host key is generated on first use and kept in the temporary base.
    server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(base.resolve("hostkey.ser")));
    server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
    // The allowed key comes from the classpath resource; with the failing resolver an entry that
    // needs further lookup throws instead of resolving.
    PublicKey allowed = AuthorizedKeyEntry.parseAuthorizedKeyEntry(resource("keys/id_ed25519.pub").trim())
        .resolvePublicKey(null, PublicKeyEntryResolver.FAILING);
    server.setPublickeyAuthenticator((user, key, session) -> USER.equals(user) && KeyUtils.compareKeys(allowed, key));
    NativeFileSystemFactory fs = new NativeFileSystemFactory();
    fs.setUsersHomeDir(base.toString());
    server.setFileSystemFactory(fs);
    // The -i flag runs sh interactively, so it prints prompts even though its input is a pipe.
    server.setShellFactory(channel -> new RecordingShell(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i").createShell(channel)));
    server.setCommandFactory((channel, command) ->
        new ProcessShellFactory(command, "/bin/sh", "-c", "cd '" + home + "' && " + command).createShell(channel));
    server.setSubsystemFactories(List.of(new SftpSubsystemFactory() {
      @Override public Command createSubsystem(ChannelSession channel) throws IOException {
        return new SftpSubsystem(channel, this) {
          @Override public void setFileSystem(java.nio.file.FileSystem fileSystem) {
            super.setFileSystem(fileSystem);
            defaultDir = home; // "." is the user's home, as on a real server (the native file system would give the JVM's cwd)
          }
        };
      }
    }));
    server.start();
  }

  public int port() {
    return server.getPort();
  }

  /** Writes a text file under the home folder, making its folders; returns its path. */
  public Path file(String relative, String text) throws IOException {
    // The relative path may contain folders; missing ones are made, and an existing file is
    // overwritten.
    Path file = home.resolve(relative);
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text);
  }

  public static String resource(String name) throws IOException {
    // getResourceAsStream returns null for a missing resource, so a wrong name fails with a
    // NullPointerException at readAllBytes.
    try (InputStream in = TestSshServer.class.getClassLoader().getResourceAsStream(name)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Override
  public void close() throws IOException {
    // stop(true) stops at once rather than waiting for open sessions to close.
    server.stop(true);
  }

  /** Passes everything on to the real shell, noting its input and window changes. */
  private final class RecordingShell implements Command {
    private final Command shell;

    RecordingShell(Command shell) {
      this.shell = shell;
    }

    @Override public void setInputStream(InputStream in) {
      shell.setInputStream(new java.io.FilterInputStream(in) {
        @Override public int read(byte[] b, int off, int len) throws IOException {
          // shellInput is appended before the CR is rewritten, so it keeps the bytes exactly as
          // sent: "ls\r" is logged as such while the shell reads "ls\n".
          int n = super.read(b, off, len);
          if (n > 0) shellInput.append(new String(b, off, n, StandardCharsets.UTF_8));
          // as a real PTY's line discipline does by default (ICRNL): Enter's CR reaches the shell as LF
          for (int i = off; i < off + Math.max(n, 0); i++) if (b[i] == '\r') b[i] = '\n';
          return n;
        }
      });
    }
    private OutputStream out;
    @Override public void setOutputStream(OutputStream out) {
      // and its output post-processing (ONLCR): a line feed also returns the carriage
      this.out = new java.io.FilterOutputStream(out) {
        // The last byte written, so a LF already preceded by CR is not doubled: "a\n" goes out as
        // "a\r\n" and "a\r\n" stays as it is.
        private int last;
        @Override public void write(int b) throws IOException {
          if (b == '\n' && last != '\r') super.write('\r');
          super.write(b);
          last = b;
        }
      };
      // The wrapped stream is kept in out so that setErrorStream, when called after this, routes
      // stderr through the same line ending handling; called before, stderr goes out raw.
      shell.setOutputStream(this.out);
    }
    // a PTY shows the shell's stderr (its prompt, its errors) in the terminal too
    @Override public void setErrorStream(OutputStream err) { shell.setErrorStream(out != null ? out : err); }
    @Override public void setExitCallback(ExitCallback callback) { shell.setExitCallback(callback); }
    @Override public void start(ChannelSession channel, Environment env) throws IOException {
      // The listener records the COLUMNS and LINES values current when any signal arrives, e.g.
      // "80x24"; it is registered before the shell starts so no early change is missed.
      env.addSignalListener((ch, signal) ->
          windowChanges.add(env.getEnv().get(Environment.ENV_COLUMNS) + "x" + env.getEnv().get(Environment.ENV_LINES)));
      shell.start(channel, env);
    }
    @Override public void destroy(ChannelSession channel) throws Exception { shell.destroy(channel); }
  }
}
