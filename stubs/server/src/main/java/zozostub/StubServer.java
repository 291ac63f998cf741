package zozostub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Test stand-in for the app's servers, on 127.0.0.1: an HTTP port that the app uses as its HTTP
 * proxy (every host it names lands here; routing is on the path) and the TCP chat port.
 *
 * Command line:
 *   java -jar target/zozo-stub-server.jar [--http PORT] [--chat PORT] [--data DIR]
 *        [--host CHATHOST] [--user PHONE:PASSWORD:NAME]... [--service GK:PHONE:PASSWORD:NAME]...
 *        [--release DV:SV:APKFILE]
 * Defaults: HTTP 8080, chat 5555, a fresh temporary data directory, chat host 127.0.0.1.
 * --user registers an account with a plain password (stored as the client will send it:
 * crypt(crypt(password) + "YOUR_PASSWORD_SALT")); --service one of the service's own accounts,
 * with globalkey GK below 10000 (the app's admin rows). --release makes version.php offer APKFILE
 * (copied to DATA/download/) with version code DV and name SV.
 *
 * In a test: StubServer s = new StubServer(0, 0); s.start(); ... s.getHttpPort(),
 * s.getChatPort() ... s.stop(). Port 0 takes a free port.
 */
public class StubServer {

    private final Store store = new Store();
    private final int httpPortWanted;
    private final int chatPortWanted;
    private Path dataDir;
    private String chatHost = "127.0.0.1";
    private HttpServer http;
    private ExecutorService httpPool;
    private ChatServer chat;

    public StubServer(int httpPort, int chatPort) {
        this.httpPortWanted = httpPort;
        this.chatPortWanted = chatPort;
    }

    /** Files under DIR/resource/ and DIR/download/ are served by GET. Call before start(). */
    public void setDataDir(Path dir) {
        this.dataDir = dir;
    }

    /** The "host" login.php and register.php hand out for the chat channel. Call before start(). */
    public void setChatHost(String host) {
        this.chatHost = host;
    }

    public synchronized void start() throws IOException {
        if (dataDir == null) {
            dataDir = Files.createTempDirectory("zozostub");
        }
        dataDir = dataDir.toAbsolutePath().normalize();
        Files.createDirectories(dataDir.resolve("resource"));
        Files.createDirectories(dataDir.resolve("download"));
        chat = new ChatServer(store, chatPortWanted);
        chat.start();
        store.chat = chat;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPortWanted), 50);
        http.createContext("/", new HttpApi(store, dataDir, chatHost));
        httpPool = Executors.newCachedThreadPool();
        http.setExecutor(httpPool);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            httpPool.shutdownNow();
            http = null;
        }
        if (chat != null) {
            chat.stop();
            chat = null;
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getChatPort() {
        return chat.port();
    }

    public Path getDataDir() {
        return dataDir;
    }

    /** The server's state, for the areas' seed methods (e.g. PayApi.deposit) that tests call. */
    Store store() {
        return store;
    }

    /** True while the user has a logged-in chat connection. */
    public boolean isOnline(long globalkey) {
        return chat != null && chat.isOnline(globalkey);
    }

    /**
     * Registers an account as register.php would, with a plain password. Returns its globalkey,
     * or 0 when the phone is taken.
     */
    public long addUser(String phone, String password, String name) {
        Store.User u = store.register(phone, Crypt.loginPassword(password), name, 0, 0, "");
        return u == null ? 0 : u.gk;
    }

    /**
     * Registers one of the service's own accounts, with this globalkey (below 10000: the app
     * shows such a user the admin rows, e.g. a person's status and a community's dismissal).
     * Returns the globalkey, or 0 when the phone or the key is taken.
     */
    public long addServiceUser(long globalkey, String phone, String password, String name) {
        Store.User u = store.register(globalkey, phone, Crypt.loginPassword(password), name);
        return u == null ? 0 : u.gk;
    }

    /** Gives an account a role (login's roleex); 2 is a moderator of the square. */
    public void setRole(long globalkey, int roleex) {
        synchronized (store) {
            store.user(globalkey).roleex = roleex;
        }
    }

    /** Makes version.php offer this apk (copied into DATA/download/). Call after start(). */
    public void setRelease(int dv, String sv, Path apk) throws IOException {
        String name = apk.getFileName().toString();
        Files.copy(apk, dataDir.resolve("download").resolve(name), StandardCopyOption.REPLACE_EXISTING);
        store.setRelease(dv, sv, name);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 8080;
        int chatPort = 5555;
        Path data = null;
        String host = null;
        String release = null;
        List<String[]> users = new ArrayList<>();
        List<String[]> services = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[i + 1] : "";
            switch (a) {
                case "--http":
                    httpPort = Integer.parseInt(v);
                    i++;
                    break;
                case "--chat":
                    chatPort = Integer.parseInt(v);
                    i++;
                    break;
                case "--data":
                    data = Paths.get(v);
                    i++;
                    break;
                case "--host":
                    host = v;
                    i++;
                    break;
                case "--user":
                    users.add(v.split(":", 3));
                    i++;
                    break;
                case "--service":
                    services.add(v.split(":", 4));
                    i++;
                    break;
                case "--release":
                    release = v;
                    i++;
                    break;
                default:
                    System.err.println("unknown argument: " + a);
                    System.exit(2);
            }
        }
        StubServer s = new StubServer(httpPort, chatPort);
        if (data != null) {
            s.setDataDir(data);
        }
        if (host != null) {
            s.setChatHost(host);
        }
        s.start();
        for (String[] u : users) {
            long gk = s.addUser(u[0], u.length > 1 ? u[1] : "", u.length > 2 ? u[2] : u[0]);
            System.out.println("user " + u[0] + " globalkey=" + gk);
        }
        for (String[] u : services) {
            long gk = s.addServiceUser(Long.parseLong(u[0]), u[1], u[2], u[3]);
            System.out.println("service user " + u[1] + " globalkey=" + gk);
        }
        if (release != null) {
            String[] r = release.split(":", 3);
            s.setRelease(Integer.parseInt(r[0]), r[1], Paths.get(r[2]));
        }
        System.out.println("zozostub http=127.0.0.1:" + s.getHttpPort() + " chat=127.0.0.1:" + s.getChatPort()
                + " data=" + s.getDataDir());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }
}
