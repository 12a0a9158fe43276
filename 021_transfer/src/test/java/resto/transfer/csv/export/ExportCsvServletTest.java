/*
 * Tests the CSV export on two paths. One starts an embedded Tomcat with the servlet under /export/
 * and a filter that runs each request inside the test server, then requests goods.csv over HTTP.
 * The other saves a product and drives every exporter directly with a semicolon separator, keeping
 * the text of the one whose default file name is goods.
 */
package resto.transfer.csv.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.Test;

import resto.TestServer;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.db.Guid;

/**
 * The CSV export: over HTTP the servlet needs a licence like the other requests of a server that
 * holds none; behind that check each exporter that a name finds writes its CSV.
 */
public class ExportCsvServletTest {

    private final TestServer server = new TestServer(Product.class).createSchema().loaded(0);

    @Test
    public void overHttpTheNomenclatureCsvNeedsALicence() throws Exception {
        File base = Files.createTempDirectory("export-csv").toFile();
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(base.getPath());
        // Port 0 lets the system pick a free port; the port actually bound is read back through
        // getLocalPort when the URL is built.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", base.getPath());
        Tomcat.addServlet(context, "exportCsv", new ExportCsvServlet());
        context.addServletMappingDecoded("/export/*", "exportCsv");
        // the requests are served by the test server, as the start's locator serves them
        FilterDef locator = new FilterDef();
        locator.setFilterName("locator");
        // Checked exceptions from doFilter are rethrown unchecked, so the lambda handed to
        // server.run throws none.
        locator.setFilter((request, response, chain) -> server.run(() -> {
            try {
                chain.doFilter(request, response);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        context.addFilterDef(locator);
        FilterMap map = new FilterMap();
        map.setFilterName("locator");
        map.addURLPattern("/*");
        context.addFilterMap(map);
        tomcat.start();
        try {
            URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/export/goods.csv");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            assertEquals(503, connection.getResponseCode());
            // For an error status such as 503, HttpURLConnection gives the response body through
            // getErrorStream.
            try (InputStream in = connection.getErrorStream()) {
                String body = IOUtils.toString(in, StandardCharsets.UTF_8);
                assertTrue(body, body.contains("NO_LICENSE"));
            }
        } finally {
            // Stopping and destroying in finally frees the port and threads even when an assertion
            // fails.
            tomcat.stop();
            tomcat.destroy();
        }
    }

    @Test
    public void behindTheCheckEachExporterWritesItsCsv() {
        // The product is saved in a transaction run by the server, so the exporters called
        // afterwards can read it.
        server.run(() -> server.entityManager.runTransacted(() ->
                server.entityManager.save(new Product(Guid.next(), ProductType.GOODS, "Tea", null, "301"))));
        String goods = null;
        for (AbstractExporter<?, ?, ?> exporter : server.call(Exporters::getExporters)) {
            // as the servlet hands the request to the exporter that the name finds
            StringWriter body = new StringWriter();
            PrintWriter writer = new PrintWriter(body);
            server.run(() -> {
                // The parameters are copied into a HashMap, so the exporter gets a mutable map
                // rather than the immutable singleton.
                exporter.putRequestParams(new HashMap<>(Collections.singletonMap("separator", ";")));
                exporter.exportAll(new CsvPresenter(writer, ";"));
            });
            writer.flush();
            if (exporter.getDefaultFileName().equals("goods")) {
                goods = body.toString();
            }
        }
        // If no exporter has the default name goods, goods stays null and this line throws
        // NullPointerException instead of failing the assertion.
        assertTrue(goods, goods.contains("Tea"));
        assertTrue(goods, goods.contains("301"));
    }
}
