/*
 * Connects to a locally running game server and exchanges text lines with it. The constructor
 * retries until the server accepts, ask writes command lines and then blocks for a fixed count of
 * reply lines, and start runs a server's main method in the background so tests can connect to it.
 */
package obteLin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;

// A game client for the tests: sends command lines and reads answer lines.
class Clients {

    final Socket socket;
    final PrintStream out;
    final BufferedReader in;

    Clients(int port) throws Exception {
        Socket s = null;
        // Retries every 100 ms and rethrows the 101st refusal, which gives a server starting on
        // another thread about ten seconds to open its port.
        for (int i = 0; s == null; i++) {
            try {
                s = new Socket("localhost", port);
            } catch (ConnectException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        socket = s;
        // A read that waits ten seconds throws a timeout instead of hanging the test.
        socket.setSoTimeout(10000);
        out = new PrintStream(socket.getOutputStream(), true);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    // sends the lines, then reads the given number of answer lines
    String[] ask(int answers, String... lines) throws IOException {
        for (String line : lines) {
            out.println(line);
        }
        String[] got = new String[answers];
        for (int i = 0; i < answers; i++) {
            // Null here means the server closed the stream before sending this many lines.
            got[i] = in.readLine();
        }
        return got;
    }

    static void start(ThrowingMain main) {
        Thread t = new Thread(() -> {
            try {
                main.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread lets the test JVM exit while the server still loops.
        t.setDaemon(true);
        t.start();
    }

    interface ThrowingMain {
        void run() throws Exception;
    }
}
