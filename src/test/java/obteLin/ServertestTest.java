package obteLin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.FileWriter;

import org.junit.jupiter.api.Test;

class ServertestTest {

    @Test
    void loginOfStoredKey() throws Exception {
        try (FileWriter w = new FileWriter("DATABASE.DAT")) {
            w.write("5 10.0_2.0\r\n");
        }
        // Key 5 comes only from the file written just above, since no save is sent first.
        Clients.start(() -> Servertest.main(new String[0]));

        // Port 12345 is the one Servertest listens on.
        assertArrayEquals(new String[] {"10.0", "2.0"}, new Clients(12345).ask(2, "login", "5"));
    }
}
