/*
 * Runs a slot-reel and balance server for one client over a socket. main binds port 65341, waits
 * for a single connection, wraps its output in the shared print stream and loads DATABASE.DAT into
 * the funds and credits maps before starting thread. The thread reads commands line by line:
 * "reels" answers with five numbers from generate, "save" appends a record and reloads the maps,
 * and "login" answers with the stored funds and credits for a key. All state is held in static
 * fields shared by main and the thread.
 */
package obteLin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Server {

    static HashMap<String, Integer> funds = new HashMap<>();
    static HashMap<String, Integer> credits = new HashMap<>();
    static ServerSocket server;
    static Socket client;
    static OutputStream out;
    static boolean running = true;
    static PrintStream print;
    static int reel1, reel2, reel3, reel4, reel5;
    /**
     * Fills the five reel fields with nextInt(11), so each gets a value from 0 through 10
     * inclusive, from a fresh Random on every call.
     */
    static void generate() {
        Random r = new Random();
        reel1 = r.nextInt(11);
        reel2 = r.nextInt(11);
        reel3 = r.nextInt(11);
        reel4 = r.nextInt(11);
        reel5 = r.nextInt(11);
    }
    static Thread thread = new Thread() {
        @Override
        public void run() {
            System.out.println("Thread Running");
            BufferedReader r = null;
            try {
                // client is read here, so main must accept it before calling thread.start().
                r = new BufferedReader(new InputStreamReader(client.getInputStream()));
            } catch (IOException ex) {
                Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex);
            }
            while (running) {
                try {
                    // At end of stream readLine returns null, and the equals call below then
                    // throws a NullPointerException, which the IOException catch does not cover,
                    // so the thread ends.
                    String answ = r.readLine();
                    if (answ.equals("reels")) {
                        generate();
                        print.println(reel1);
                        print.println(reel2);
                        print.println(reel3);
                        print.println(reel4);
                        print.println(reel5);
                        System.out.println("sended g");
                    }
                    if (answ.equals("save")) {
                        // A save request is "save", the id as an integer, then funds and credit on
                        // separate lines. Integer.parseInt needs whole-number text such as "150",
                        // and a NumberFormatException is not caught here, so it ends the thread.
                        BigInteger key = new BigInteger(r.readLine());

                        double funds = Integer.parseInt(r.readLine());

                        double credit = Integer.parseInt(r.readLine());
                        writeUser(key, funds, credit);
                        // Reloads the whole file. The new record comes after any older line for
                        // the same id, so put leaves that id with the newest amounts.
                        readDB();

                    }
                    if (answ.equals("login")) {
                        String key = (r.readLine());
                        System.out.println(key);
                        Integer fu = funds.get(key);
                        System.out.println("fu" + fu);
                        Integer cr = credits.get(key);
                        System.out.println("cr" + cr);
                        // For an unknown key both lookups return null, and the client receives the
                        // text "null" twice.
                        print.println(fu);
                        print.println(cr);
                    }
                    System.out.println("answ" + answ);
                } catch (IOException ex) {
                    Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex);
                    running = false;
                }
            }

        }
    };

    public static void main(String[] args) throws IOException {

        server = new ServerSocket(65341);
        client = server.accept();
        out = client.getOutputStream();
        print = new PrintStream(out);
        readDB();
        thread.start();
    }

    static int generateID() {
        Random ran = new Random();
        return ran.nextInt(Integer.MAX_VALUE);
    }

    static void checkIDs(BigInteger id, int balance) {
        for (int i = 0; i < funds.size(); i++) {
            if (funds.containsKey(id)) {
                System.out.println("i" + i);
                System.out.println("id" + id);
            }
        }
    }

    static void checkIDs(int id) {
        for (int i = 0; i < funds.size(); i++) {
            if (funds.containsKey(id)) {
                System.out.println("i" + i);
                System.out.println("id" + id);
            }
        }
    }

    static void readDB() {
        try (FileReader reader = new FileReader("DATABASE.DAT")) {
            BufferedReader bufferedReader = new BufferedReader(reader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println(line);
                // A line such as "42 150.0_3.0" gives key "42", funds 150 and credits 3. A line
                // with no space or no underscore makes substring throw
                // StringIndexOutOfBoundsException, which the IOException catch does not handle.
                String key = line.substring(0, line.indexOf(" "));

                // values are written as doubles by writeUser
                funds.put(key, (int) Double.parseDouble(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                System.out.println("funds" + (int) Double.parseDouble(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                credits.put(key, (int) Double.parseDouble(line.substring(line.indexOf("_") + 1, line.length())));

                System.out.println("credits" + (int) Double.parseDouble(line.substring(line.indexOf("_") + 1, line.length())));

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same five values as the reels reply, but first writes a "reels" line, and uses the
     * shared print stream.
     */
    static void writeReels() throws IOException {
        generate();
        print.println("reels");
        print.println(reel1);
        print.println(reel2);
        print.println(reel3);
        print.println(reel4);
        print.println(reel5);
    }

    static void writeUser(BigInteger userID, double balance, double credit) throws IOException {
        try {
            FileWriter writer = new FileWriter("DATABASE.DAT", true);

            // Appends one record per call in the form readDB parses. Concatenating the doubles
            // gives text like "42 150.0_3.0", and a CRLF ends the record.
            writer.write(userID + " " + balance + "_" + credit);
            System.out.println("Writed to db:" + userID + " " + balance + "_" + credit);
            writer.write("\r\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
