package resto.back.reports.olap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import resto.TestBeans;
import resto.TestServer;
import resto.licensing.LicenseConnectionResultType;
import resto.web.ServiceUnavailableException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A spreadsheet loads a report page through a web query file that the server writes for the page
 * that asked (the Referer); like the other report requests it needs a licence.
 */
public class WebQueryServletTest {

    /**
     * A bare test server, which holds no licence.
     */
    private final TestServer server = new TestServer();
    private final WebQueryServlet servlet = new WebQueryServlet();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    private void get(String referer, Map<String, String[]> parameters) {
        Map<String, Object> request = new HashMap<>();
        request.put("getMethod", "GET");
        // Header names match case-insensitively, as in HTTP. Any header but the Referer is null.
        request.put("getHeader", (TestBeans.Answer) args -> "referer".equalsIgnoreCase((String) args[0]) ? referer : null);
        request.put("getParameterMap", parameters);
        Map<String, Object> response = new HashMap<>();
        // Everything the servlet writes lands in body, so the test can check that nothing was
        // written.
        response.put("getOutputStream", new ServletOutputStream() {
            @Override
            public void write(int b) {
                body.write(b);
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {
                throw new UnsupportedOperationException();
            }
        });
        server.run(() -> {
            try {
                servlet.service(TestBeans.answering(HttpServletRequest.class, request),
                        TestBeans.answering(HttpServletResponse.class, response));
            } catch (ServletException | IOException e) {
                // Checked exceptions are wrapped, so the test finds the servlet's exception as the
                // cause of this error.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void webQueryIsRefusedWhileTheServerHoldsNoLicence() {
        Map<String, String[]> parameters = new LinkedHashMap<>();
        parameters.put("from", new String[]{"2024-01-01"});
        try {
            get("http://127.0.0.1/report?x=1&from=2023-12-01&y=2", parameters);
            fail("a web query was answered without a licence");
        } catch (AssertionError e) {
            // The first cause is the exception from service, and its cause is the refusal.
            ServiceUnavailableException refusal = (ServiceUnavailableException) e.getCause().getCause();
            assertEquals(LicenseConnectionResultType.NO_LICENSE, refusal.getConnectionResult());
            // The refusal comes before any byte of the web query file is written.
            assertEquals(0, body.size());
        }
    }
}
