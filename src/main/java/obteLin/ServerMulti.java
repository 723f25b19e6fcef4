/*
 * Serves many clients at once with the same reels, save and login commands, using one handler
 * thread per connection. main first loads DATABASE.DAT into the static funds and credits maps. It
 * then opens a database connection that makes sure the REGISTRATION table exists, and listens on
 * port 12345. run accepts sockets in a loop, wraps each one in a User, records it in the client
 * list and passes it to a UserHandler thread. The handler removes the user from the list when its
 * session ends. The reel values and both maps are static, so every handler reads and writes the
 * same copies.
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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

public class ServerMulti {

    private int port;
    private List<User> clients;
    private ServerSocket server;
    static int reel1, reel2, reel3, reel4, reel5;
    private static String createTable;
    /**
     * Keyed by the id text from each file line. The values keep their fractional part, so "42
     * 150.5_3.0" stores 150.5 and 3.0.
     */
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

    // JDBC driver name and database URL
    static final String JDBC_DRIVER = "org.mariadb.jdbc.Driver";
    static final String DB_URL = "jdbc:mariadb://localhost/test";
    //  Database credentials
    static final String USER = "root";
    static final String PASS = "";

    /**
     * Loads the driver class and opens a connection. It creates the REGISTRATION table only when
     * the catalog metadata lists no table of that name. It also stores the CREATE statement in
     * createTable, which runSqlStatement needs to be set first.
     */
    public static Connection createConnection() throws IOException, ClassNotFoundException, SQLException {
        Connection conn = null;
        Statement stmt = null;

        // Register JDBC driver
        Class.forName("org.mariadb.jdbc.Driver");

        // Open a connection
        System.out.println("Connecting to a selected database...");
        conn = DriverManager.getConnection("jdbc:mariadb://localhost/db", "root", "");
        System.out.println("Connected database successfully...");

        createTable = "CREATE TABLE REGISTRATION " +
                "(id INTEGER not NULL, " +
                " first VARCHAR(255), " +
                " last VARCHAR(255), " +
                " age INTEGER, " +
                " PRIMARY KEY ( id ))";

        // Execute a query, unless the table is there from an earlier start
        ResultSet tables = conn.getMetaData().getTables(conn.getCatalog(), null, "REGISTRATION", null);
        if (!tables.next()) {
            System.out.println("Creating table in given database...");
            stmt = conn.createStatement();
            stmt.executeUpdate(createTable);
            System.out.println("Created table in given database...");
        }
        tables.close();
        return conn;
    }

    /**
     * Opens a new connection through createConnection, which assigns createTable, and then
     * executes that statement. Returns an empty string on success or the exception message on
     * failure.
     */
    public static String runSqlStatement() {

        String result = "";
        try {
            Statement statement = createConnection().createStatement();
            System.out.println("SQL query: " + createTable);
            statement.execute(createTable);
        } catch (IOException | ClassNotFoundException ex) {
            System.out.println("Exception occurred: " + ex);
            result = ex.getMessage();
        } catch (SQLException ex) {
            ex.printStackTrace();
            result = ex.getMessage();
        }

        return result;
    }

    public static void main(String[] args) throws IOException, SQLException, ClassNotFoundException {

        // Loading the file first means the maps are filled before any client can send login.
        readDB();
        createConnection();
        new ServerMulti(12345).run();
    }

    static void readDB() {
        try (FileReader reader = new FileReader("DATABASE.DAT")) {
            BufferedReader bufferedReader = new BufferedReader(reader);

            String line;
            // each line: "<id> <funds>_<credits>"
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println(line);
                String key = line.substring(0, line.indexOf(" "));

                funds.put(key, Double.parseDouble(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                System.out.println("funds" + Double.parseDouble(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                credits.put(key, Double.parseDouble(line.substring(line.indexOf("_") + 1, line.length())));

                System.out.println("credits" + Double.parseDouble(line.substring(line.indexOf("_") + 1, line.length())));

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ServerMulti(int port) {
        this.port = port;
        // Synchronized because the accept loop adds to this list while handler threads remove from
        // it.
        this.clients = Collections.synchronizedList(new ArrayList<User>());
    }

    public void run() throws IOException {
        // The anonymous subclass closes the listening socket if the object is finalized.
        server = new ServerSocket(this.port) {
            @Override
            protected void finalize() throws IOException {
                this.close();
            }
        };
        System.out.println("Port " + this.port + " is now open.");

        // Only an IOException from accept leaves this loop, and it propagates out of run.
        while (true) {
            // accepts a new client
            Socket client = server.accept();

            User newUser = new User(client, "user");
            System.out.println("New client connected...");
            clients.add(newUser);

            // create a new thread for handling the user's incoming messages
            new Thread(new UserHandler(this, newUser)).start();
        }
    }

    public void removeUser(User user) {
        clients.remove(user);
    }

    /**
     * User handler
     */
    class UserHandler implements Runnable {

        private ServerMulti server;
        private User user;

        public UserHandler(ServerMulti server, User user) {
            this.server = server;
            this.user = user;
        }

        @Override
        public void run() {
            // Reads the client's commands line by line. When the client disconnects, nextLine
            // throws NoSuchElementException, and the catch below turns that into removal of the
            // user and the end of this thread.
            Scanner sc = new Scanner(user.getInputStream());
            PrintStream out = user.getOutStream();
            while (true) {
                try {
                    // reads input
                    String answ = sc.nextLine();
                    if (answ.equals("reels")) {
                        // The reel fields are static and shared by all handlers. Generating and
                        // sending them under one class-wide lock stops another handler's generate
                        // from changing the values between these lines.
                        synchronized (ServerMulti.class) {
                            generate();
                            out.println(reel1);
                            out.println(reel2);
                            out.println(reel3);
                            out.println(reel4);
                            out.println(reel5);
                        }
                        System.out.println("sended g");
                    }
                    if (answ.equals("save")) {
                        // A save request is "save", the id as an integer, then funds and credit,
                        // each on its own line. The amounts accept decimal text such as "150.5".
                        BigInteger key = new BigInteger(sc.nextLine());

                        // This local funds hides the static map only inside this block, so login
                        // below still reads the map.
                        double funds = Double.parseDouble(sc.nextLine());

                        double credit = Double.parseDouble(sc.nextLine());
                        // Inside UserHandler these calls resolve to its own writeUser and readDB,
                        // which use the same file and the same static maps.
                        writeUser(key, funds, credit);
                        readDB();

                    }
                    if (answ.equals("login")) {
                        String key = (sc.nextLine());
                        System.out.println(key);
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
                    this.server.removeUser(user);

                    break; // ends thread for this user
                }
            }
            sc.close();

        }

        /**
         * Returns a random value from 0 to Integer.MAX_VALUE - 1.
         */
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
            try (FileReader reader = new FileReader("DATABASE.DAT")) {
                BufferedReader bufferedReader = new BufferedReader(reader);

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    System.out.println(line);
                    // For "42 150.5_3.0" the key is "42", funds 150.5 and credits 3.0. When an id
                    // repeats, the last line read wins.
                    String key = line.substring(0, line.indexOf(" "));

                    funds.put(key, Double.parseDouble(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                    System.out.println("funds" + Double.parseDouble(line.substring(line.indexOf(" ") + 1, line.indexOf("_"))));

                    credits.put(key, Double.parseDouble(line.substring(line.indexOf("_") + 1, line.length())));

                    System.out.println("credits" + Double.parseDouble(line.substring(line.indexOf("_") + 1, line.length())));

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes to the class-wide print stream rather than this handler's User stream, and puts a
         * "reels" line before the five values.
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
                // Opens and closes the file once per record, so each save adds one CRLF-terminated
                // line that readDB can parse back.
                FileWriter writer = new FileWriter("DATABASE.DAT", true); //for append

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
