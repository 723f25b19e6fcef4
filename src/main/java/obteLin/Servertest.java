/*
 * Starts the multi-client server by loading DATABASE.DAT into ServerMulti's maps and running a
 * ServerMulti on port 12345. The class also holds its own copy of the handler logic, with its own
 * static reels and its own funds and credits maps. Its run accepts sockets, wraps each one in a
 * User, keeps it in clients and starts a UserHandler that answers reels, save and login commands.
 * Its port and clients are set by the method named ServerMulti, which must be called before run or
 * removeUser.
 */
package obteLin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

class Servertest {

    private int port;
    private List<User> clients;
    private ServerSocket server;
    static int reel1, reel2, reel3, reel4, reel5;
    static HashMap<String, Double> funds = new HashMap<>();
    static HashMap<String, Double> credits = new HashMap<>();
    static PrintStream print;

    static void generate() {
        Random r = new Random();
        reel1 = r.nextInt(11);
        reel2 = r.nextInt(11);
        reel3 = r.nextInt(11);
        reel4 = r.nextInt(11);
        reel5 = r.nextInt(11);
    }

    public static void main(String[] args) throws IOException {

        // This fills ServerMulti's static maps, which ServerMulti's handlers serve. Servertest's
        // own maps are not filled by this call.
        ServerMulti.readDB();

        new ServerMulti(12345).run();
    }

    /**
     * Parses each line such as "42 150.5_3.0" into key "42", funds 150.5 and credits 3.0 in this
     * class's maps. A later line for the same id replaces the earlier one.
     */
    static void readDB() {
        try {
            FileReader reader = new FileReader("DATABASE.DAT");
            BufferedReader bufferedReader = new BufferedReader(reader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println(line);
                String key = line.substring(0, line.indexOf(" "));

                funds.put(key, Double.parseDouble(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                System.out.println("funds" + Double.parseDouble(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                credits.put(key, Double.parseDouble(line.substring(line.indexOf("_") + 1, line.length())));

                System.out.println("credits" + Double.parseDouble(line.substring(line.indexOf("_") + 1, line.length())));

            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets port and clients. Because it is an ordinary method, it must be called on an instance
     * before run binds the port or any handler removes a user.
     */
    public void ServerMulti(int port) {
        this.port = port;
        this.clients = new ArrayList<User>();
    }

    public void run() throws IOException {
        server = new ServerSocket(this.port) {
            @Override
            protected void finalize() throws IOException {
                this.close();
            }
        };
        System.out.println("Port " + 12345 + " is now open.");

        while (true) {
            Socket client = server.accept();
            User newUser = new User(client, "user");
            clients.add(newUser);
            // The handler receives the listening socket, not this object. It reaches removeUser
            // through its implicit reference to the enclosing Servertest.
            new Thread(new UserHandler(server, newUser)).start();
        }
    }

    public void removeUser(User user) {
        clients.remove(user);
    }

    class UserHandler implements Runnable {

        private ServerSocket server;
        private User user;

        public UserHandler(ServerSocket server, User user) {
            this.server = server;
            this.user = user;
        }

        @Override
        public void run() {
            // nextLine throws NoSuchElementException once the client disconnects, and the catch
            // turns that into removal and the end of the thread.
            Scanner sc = new Scanner(user.getInputStream());
            // Wraps the User's PrintStream in a second PrintStream, so replies pass through both
            // on their way to the socket.
            PrintStream out = new PrintStream(user.getOutStream());
            while (true) {
                try {
                    String answ = sc.nextLine();
                    // Replies with five lines, each holding a value from 0 to 10.
                    if (answ.equals("reels")) {
                        generate();
                        out.println(reel1);
                        out.println(reel2);
                        out.println(reel3);
                        out.println(reel4);
                        out.println(reel5);
                        System.out.println("sended g");
                    }
                    if (answ.equals("save")) {
                        BigInteger key = new BigInteger(sc.nextLine());

                        double funds = Double.parseDouble(sc.nextLine());

                        double credit = Double.parseDouble(sc.nextLine());
                        // This branch only appends to the file and does not reload the maps. A
                        // later login keeps returning whatever was loaded before.
                        writeUser(key, funds, credit);

                    }
                    if (answ.equals("login")) {
                        String key = (sc.nextLine());
                        System.out.println(key);
                        // An id missing from the maps yields null, which the client receives as
                        // the text "null".
                        Double fu = funds.get(key);
                        System.out.println("fu" + fu);
                        Double cr = credits.get(key);
                        System.out.println("cr" + cr);
                        out.println(fu);
                        out.println(cr);
                    }
                    System.out.println("answ" + answ);
                } catch (Exception e) {
                    e.printStackTrace();
                    removeUser(user);

                    break;
                }
            }
            sc.close();

        }

        int generateID() {
            Random ran = new Random();
            return ran.nextInt(Integer.MAX_VALUE);
        }

        void checkIDs(BigInteger id, int balance) {
            for (int i = 0; i < funds.size(); i++) {
                if (funds.containsKey(id)) {
                    System.out.println("i" + i);
                    System.out.println("id" + id);
                }
            }
        }

        void checkIDs(int id) {
            for (int i = 0; i < funds.size(); i++) {
                if (funds.containsKey(id)) {
                    System.out.println("i" + i);
                    System.out.println("id" + id);
                }
            }
        }

        void readDB() {
            try {
                FileReader reader = new FileReader("DATABASE.DAT");
                BufferedReader bufferedReader = new BufferedReader(reader);

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    System.out.println(line);
                    // Parses lines the same way as the outer readDB and fills the same static
                    // maps.
                    String key = line.substring(0, line.indexOf(" "));

                    funds.put(key, Double.parseDouble(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                    System.out.println("funds" + Integer.parseInt(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                    credits.put(key, Double.parseDouble(line.substring(line.indexOf("_") + 1, line.length())));

                    System.out.println("credits" + Integer.parseInt(line.substring(line.indexOf("_") + 1, line.length())));

                }

                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends a "reels" line and then the five values through the class-wide print stream.
         */
        void writeReels() throws IOException {
            generate();
            print.println("reels");
            print.println(reel1);
            print.println(reel2);
            print.println(reel3);
            print.println(reel4);
            print.println(reel5);
        }

        void writeUser(BigInteger userID, double balance, double credit) throws IOException {
            try {
                // Appends one CRLF-terminated record per call. The double values give text such as
                // "42 150.5_3.0".
                FileWriter writer = new FileWriter("DATABASE.DAT", true);

                writer.write(userID + " " + balance + "_" + credit);
                System.out.println("Writed to db:" + userID + " " + balance + "_" + credit);
                writer.write("\r\n");
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
