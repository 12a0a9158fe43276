package resto.edi.transfer;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The EDI provider's FTP server for the tests and tries: Apache FtpServer on loopback, with one
 * user whose home holds the folders Inbox (files for the server) and Outbox (files from it).
 * <p>
 * As a command it runs until stopped: {@code KonturFtpHost HOME [PORT]} (a free port when none is
 * given) prints the settings that point the server at it.
 */
public class KonturFtpHost implements AutoCloseable {

    public static final String USER = "edi";
    public static final String PASSWORD = "secret";

    public final File inbox;
    public final File outbox;
    public final int port;

    private final FtpServer server;

    /**
     * Port 0 asks for a free port; the port actually bound is read back after start.
     */
    public KonturFtpHost(File home, int port) throws FtpException {
        inbox = new File(home, "Inbox");
        outbox = new File(home, "Outbox");
        inbox.mkdirs();
        outbox.mkdirs();

        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        // Without WritePermission the user could only read, so uploads to Outbox and removals from
        // Inbox would be refused.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);

        ListenerFactory listenerFactory = new ListenerFactory();
        // Listens on loopback only.
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        Listener listener = listenerFactory.createListener();
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        // Read after start, so it holds the real port when 0 was asked.
        this.port = listener.getPort();
    }

    /** The settings of the server that point it at this host. */
    public String[] settings() {
        return new String[]{"kontur-ftp-address", "127.0.0.1", "kontur-ftp-port", String.valueOf(port),
                "kontur-ftp-login", USER, "kontur-ftp-password", PASSWORD};
    }

    @Override
    public void close() {
        server.stop();
    }

    public static void main(String[] args) throws FtpException {
        // HOME is required. main returns while the server's threads keep the process running.
        KonturFtpHost host = new KonturFtpHost(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        StringBuilder line = new StringBuilder("FTP host ready:");
        String[] settings = host.settings();
        for (int i = 0; i < settings.length; i += 2) {
            // settings() holds key and value pairs at even and odd indexes.
            line.append(" -D").append(settings[i]).append('=').append(settings[i + 1]);
        }
        System.out.println(line);
    }
}
