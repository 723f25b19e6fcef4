/*
 * Wraps one accepted socket: a PrintStream over its output, its raw input stream, a nickname, and
 * a number taken from a class-wide counter.
 */
package obteLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;

class User {

    /**
     * Starts at 0 and rises by one for each User constructed, so the first three users get ids 0,
     * 1 and 2.
     */
    private static int nbUser = 0;
    private int userId;
    private PrintStream streamOut;
    private InputStream streamIn;
    private String nickname;
    private Socket client;

    public User(Socket client, String name) throws IOException {
        this.streamOut = new PrintStream(client.getOutputStream());
        this.streamIn = client.getInputStream();
        this.client = client;
        this.nickname = name;
        this.userId = nbUser;
        nbUser++;
    }

    public PrintStream getOutStream() {
        return this.streamOut;
    }

    public InputStream getInputStream() {
        return this.streamIn;
    }

    public String getNickname() {
        return this.nickname;
    }
}
