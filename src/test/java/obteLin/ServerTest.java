/*
 * Starts Server on port 65341 and checks, over one client, that reels returns five numbers from 0
 * to 10. It also checks that a saved key logs in with integer-formatted values while an unknown
 * key answers "null" twice, and that the service thread ends after the client drops.
 */
package obteLin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ServerTest {

    @Test
    void reelsSaveAndLogin() throws Exception {
        Clients.start(() -> Server.main(new String[0]));
        Clients c = new Clients(65341);

        for (String reel : c.ask(5, "reels")) {
            int n = Integer.parseInt(reel);
            assertTrue(n >= 0 && n <= 10, reel);
        }
        c.ask(0, "save", "77", "100", "5");
        assertArrayEquals(new String[] {"100", "5"}, c.ask(2, "login", "77"));
        assertArrayEquals(new String[] {"null", "null"}, c.ask(2, "login", "404"));

        // a reset connection ends the service thread instead of failing on it forever
        c.socket.setSoLinger(true, 0);
        c.socket.close();
        Server.thread.join(10000);
        assertFalse(Server.thread.isAlive());
    }
}
