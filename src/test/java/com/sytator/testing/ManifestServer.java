/*
 * Serves an update manifest over HTTP on a free local port, and on construction stores its URL in
 * the app's "update" preferences, so the app fetches whatever text and status the test sets. Both
 * fields are volatile because the handler reads them on the server's threads while the test thread
 * changes them. The handler reads the body anew on every request.
 */
package com.sytator.testing;

import android.content.Context;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.robolectric.RuntimeEnvironment;

/** The update manifest served by the JDK's HttpServer on 127.0.0.1; the app's "manifest_url" setting points at it. */
public final class ManifestServer implements AutoCloseable {
  public final HttpServer http;
  public volatile String manifest;
  public volatile int status = 200;

  public ManifestServer(String manifest) throws IOException {
    this.manifest = manifest;
    // Port 0 lets the system choose a free port; url() reads the bound one back.
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/manifest.txt", exchange -> {
      byte[] body = this.manifest.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    http.start();
    // commit() writes synchronously, so the URL is stored before the constructor returns.
    RuntimeEnvironment.getApplication().getSharedPreferences("update", Context.MODE_PRIVATE).edit()
        .putString("manifest_url", url()).commit();
  }

  /** A server offering the given versionCode (the installed app is 1). */
  public static ManifestServer offering(int versionCode) throws IOException {
    // For example offering(2) serves "version=2", "versionName=2.0.0" and a url line, one per
    // line.
    return new ManifestServer("version=" + versionCode + "\nversionName=" + versionCode + ".0.0\nurl=http://127.0.0.1/app.apk\n");
  }

  public String url() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/manifest.txt";
  }

  @Override
  public void close() {
    http.stop(0);
  }
}
