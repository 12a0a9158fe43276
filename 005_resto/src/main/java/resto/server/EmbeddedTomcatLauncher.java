package resto.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

import resto.RestoException;
import resto.utils.PropertiesLoader.ClassesPropertyReader;

/**
 * Runs the server as the root web application of an embedded Tomcat, from the class path it is
 * started with, and keeps it running until the process is stopped.
 * <p>
 * The HTTP port is the http-port setting (default.resto.properties, overridden by -Dhttp-port=...).
 * Tomcat's base directory, which is also the server home (config/, logs/, data/), is catalina.base
 * when it is set and the working directory otherwise. The web application is WEB-INF/web.xml from
 * the class path, copied to webapp/WEB-INF under the base directory.
 */
public class EmbeddedTomcatLauncher {

    private static final String WEB_XML = "WEB-INF/web.xml";

    public static void main(String[] args) throws LifecycleException, IOException {
        // A value that is not a number stops the launch with NumberFormatException.
        final int port = Integer.parseInt(readSetting("http-port"));
        // Made canonical so that a relative base such as "." is fixed once, for both Tomcat and
        // the printed path.
        final File baseDir = new File(System.getProperty("catalina.base", ".")).getCanonicalFile();
        final File docBase = new File(baseDir, "webapp");
        // Written before Tomcat is set up, replacing any web.xml left by an earlier run.
        copyWebXml(new File(docBase, WEB_XML));

        final Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(baseDir.getPath());
        // The web application loads its classes from the loader of this class (the class path it is
        // started with, also under mvn exec:java), not from the system class loader.
        tomcat.getServer().setParentClassLoader(EmbeddedTomcatLauncher.class.getClassLoader());
        tomcat.setPort(port);
        // Embedded Tomcat creates its default connector only when this is called. Without it,
        // nothing would listen on the port.
        tomcat.getConnector();

        // No default servlets (JSP, static files): only what web.xml maps.
        tomcat.setAddDefaultWebXmlToWebapp(false);
        final ContextConfig contextConfig = new ContextConfig();
        contextConfig.setDefaultWebXml(Constants.NoDefaultWebXml);
        // The context path "" makes this the root application.
        final Context context = tomcat.addWebapp(tomcat.getHost(), "", docBase.getPath(), contextConfig);
        // web.xml is complete, so the class path has nothing to add.
        ((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);

        // A server that exits while Tomcat is still starting (a failed start) is not stopped here:
        // the starting thread holds Tomcat's locks.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // Only a server that finished starting is stopped.
            if (tomcat.getServer().getState() != LifecycleState.STARTED) {
                return;
            }
            try {
                tomcat.stop();
                tomcat.destroy();
            } catch (LifecycleException e) {
                e.printStackTrace();
            }
        }, "tomcat-shutdown"));

        tomcat.start();
        System.out.printf("Server listens on http://localhost:%d/ (base directory %s)%n", port, baseDir);
        // Blocks the main thread until the server shuts down.
        tomcat.getServer().await();
    }

    /**
     * A setting from the bundled defaults, unless a system property of the same name overrides it.
     */
    private static String readSetting(String name) {
        final Properties defaults = new ClassesPropertyReader("default.resto.properties").read();
        // The system property wins over the bundled default.
        final String value = System.getProperty(name, defaults.getProperty(name));
        if (value == null) {
            throw RestoException.format("Setting %s is not set", name);
        }
        return value.trim();
    }

    private static void copyWebXml(File target) throws IOException {
        try (InputStream in = EmbeddedTomcatLauncher.class.getClassLoader().getResourceAsStream(WEB_XML)) {
            // Fails before Tomcat is set up when the resource is missing.
            if (in == null) {
                throw RestoException.format("%s is not on the class path", WEB_XML);
            }
            // Creates webapp/WEB-INF on the first run.
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
