/*
 * Runs the patch-server stand-in: python3's http.server over stubs/patch-server, on the port that
 * download_update_url names.
 */
package com.meltetro.host;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

public final class PatchServer {
    public static final int PORT = 8765;

    public static Process start() throws IOException, InterruptedException {
        Process server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(PORT),
                "--bind", "127.0.0.1", "--directory", new File("stubs/patch-server").getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return server;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        server.destroy();
        throw new IOException("patch server did not start on port " + PORT);
    }
}
