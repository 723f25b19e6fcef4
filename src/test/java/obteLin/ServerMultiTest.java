/*
 * Runs ServerMulti once for the whole class against a seeded DATABASE.DAT and a freshly dropped
 * REGISTRATION table. It then drives it with several clients at once on port 12345, checking that
 * data saved through one connection can be read through another and that a bad request ends only
 * its own connection.
 */
package obteLin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Needs MariaDB at localhost, database db, user root with an empty password (.ci/run sets it up).
class ServerMultiTest {

    @BeforeAll
    static void startTwice() throws Exception {
        try (FileWriter w = new FileWriter("DATABASE.DAT")) {
            // Seeds key 5 with the values 10.0 and 2.0, which both tests expect back from a login
            // of 5.
            w.write("5 10.0_2.0\r\n");
        }
        try (Connection c = ServerMulti.createConnection(); Statement s = c.createStatement()) {
            s.execute("DROP TABLE REGISTRATION");
        }
        // first start creates REGISTRATION, the second finds it
        ServerMulti.createConnection().close();
        Clients.start(() -> ServerMulti.main(new String[0]));
    }

    @Test
    void twoClientsAtOnceSaveThenLogin() throws Exception {
        Clients a = new Clients(12345);
        Clients b = new Clients(12345);

        // Two open connections that are both answered show that the server serves several clients
        // at once.
        assertEquals(5, a.ask(5, "reels").length);
        assertArrayEquals(new String[] {"10.0", "2.0"}, b.ask(2, "login", "5"));

        // Reading zero lines only sends the save, so the logins that follow check that it took
        // effect.
        a.ask(0, "save", "42", "100", "5");
        assertArrayEquals(new String[] {"100.0", "5.0"}, a.ask(2, "login", "42"));
        // Client b sees what a saved, so saved data is shared across connections.
        assertArrayEquals(new String[] {"100.0", "5.0"}, b.ask(2, "login", "42"));
        assertTrue(ServerMulti.runSqlStatement().contains("already exists"));
    }

    @Test
    void badKeyEndsOnlyThatClient() throws Exception {
        Clients bad = new Clients(12345);
        Clients good = new Clients(12345);

        // Null means the server closed this connection instead of answering the non-numeric key,
        // while the other client is still served.
        assertNull(bad.ask(1, "save", "not-a-number")[0]);
        assertArrayEquals(new String[] {"10.0", "2.0"}, good.ask(2, "login", "5"));
    }
}
