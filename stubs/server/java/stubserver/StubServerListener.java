/*
 * Stand-in server: starts it in a process of its own before the first test of a run (surefire
 * listener), so the app's requests to its remote hosts reach it, and stops it when the run ends.
 * It runs apart from the tests because Robolectric puts its own TLS provider first in the JVM,
 * which the JDK's HTTPS server cannot work with.
 */
package stubserver;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {
    private static final String[] PASSED_ON = {"stub.root", "stub.keystore", "stub.http.port", "stub.https.port"};

    @Override
    public void testRunStarted(Description description) throws Exception {
        int httpsPort = Integer.getInteger("stub.https.port", 443);
        if (listening(httpsPort)) {
            return;
        }
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        for (String name : PASSED_ON) {
            if (System.getProperty(name) != null) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(StubServer.class.getName());
        final Process server = new ProcessBuilder(command).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 200 && !listening(httpsPort); i++) {
            if (!server.isAlive()) {
                throw new IllegalStateException("stub server exited: " + server.exitValue());
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
