package resto.server;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.BaseRestoEnvironment;
import resto.RestoProperties;
import resto.utils.log4j.RestoLogger;

/**
 * Runtime context of the server deployed as a web application in Tomcat. The server home is
 * Tomcat's base directory (catalina.base), the context parameters of the application are its
 * context properties, and a failed start ends the process.
 */
public class TomcatContext extends RuntimeContext {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final ServletContext servletContext;

    @Nullable
    private RestoProperties preloadedProperties;

    public TomcatContext(@NotNull ServletConfig config) {
        this.servletContext = config.getServletContext();
    }

    @Override
    public String getVirtualServerName() {
        return servletContext.getVirtualServerName();
    }

    /**
     * The host part of the virtual server name, e.g. "localhost" for "Catalina/localhost".
     */
    @Override
    public String getVirtualHostname() {
        final String serverName = getVirtualServerName();
        // A name without '/' gives lastIndexOf -1, so the whole name is returned.
        return serverName.substring(serverName.lastIndexOf('/') + 1);
    }

    @Override
    public String getRestoServerHome() {
        // When catalina.base is not set, the base class's home is used.
        return System.getProperty("catalina.base", super.getRestoServerHome());
    }

    @Nullable
    @Override
    public File getExplodedPath() {
        // getRealPath gives null when the application is not unpacked on disk.
        final String realPath = servletContext.getRealPath("/");
        return realPath == null ? null : new File(realPath);
    }

    @NotNull
    @Override
    public Map<String, String> getContextProperties() {
        final Map<String, String> result = new HashMap<>();
        // Copied into a new map, so changes to it do not reach the servlet context.
        for (String name : Collections.list(servletContext.getInitParameterNames())) {
            result.put(name, servletContext.getInitParameter(name));
        }
        return result;
    }

    @Override
    public void onStartupFailed() {
        LOG.fatal.format("Server startup failed, exiting");
        // Exit code 1. System.exit runs the shutdown hooks, and a hook that needs a started Tomcat
        // finds it not started.
        System.exit(1);
    }

    /**
     * Settings read before the service locator exists, since they decide how it is built (the
     * database shrink mode). They are read once, from the same sources as the server's own.
     */
    @NotNull
    public synchronized RestoProperties getPreloadedProperties() {
        // Synchronized so that concurrent first calls build only one instance.
        if (preloadedProperties == null) {
            preloadedProperties = new RestoProperties(new BaseRestoEnvironment(this));
        }
        return preloadedProperties;
    }

    @Override
    public String toString() {
        return "TomcatContext{" + servletContext.getContextPath() + '}';
    }
}
