import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * Runs stubs/SudokuServer.java on a free port of this machine and points the JVM's HTTP proxy at
 * it, so the game's own URLs reach it. Keeps each line that it prints. A test class holds it as a
 * class rule.
 */
final class StandIn extends ExternalResource {
    static final List<String> lines = new ArrayList<String>();
    static Process process;

    protected void before() throws Exception {
        int port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/SudokuServer.java", Integer.toString(port))
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Thread reader = new Thread() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null;) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        await("listening on 127.0.0.1:" + port);
        proxy(port);
    }

    protected void after() {
        process.destroy();
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    /**
     * Points the proxy at a server of this machine that takes one connection, answers nothing and
     * drops it after three seconds. Returns the port that the proxy had.
     */
    static String silent() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        String port = System.getProperty("http.proxyPort");
        proxy(server.getLocalPort());
        Thread holder = new Thread() {
            public void run() {
                try {
                    Socket held = server.accept();
                    Thread.sleep(3000);
                    held.close();
                    server.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        holder.setDaemon(true);
        holder.start();
        return port;
    }

    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** The last line printed that contains this text, waiting up to twenty seconds for one. */
    static String await(String text) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            synchronized (lines) {
                for (int j = lines.size() - 1; j >= 0; j--) {
                    if (lines.get(j).contains(text)) {
                        return lines.get(j);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the stand-in printed no \"" + text + "\": " + lines);
    }
}
