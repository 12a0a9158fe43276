/*
 * Serves CSV exports over GET. It first checks that the server runtime has started and, if not,
 * answers 503 with the chain of cause messages as text. Otherwise it takes the exporter name from
 * the last URI segment and finds the matching exporter. It passes that exporter the request
 * parameters and streams its rows through a CsvPresenter into the response writer. An unknown name
 * gives 404, and a failure during export gives 500 with the stack trace written to the body.
 */
package resto.transfer.csv.export;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;
import resto.web.HttpServletRequestProcessingInfo;
import resto.web.ServiceUnavailableException;

public class ExportCsvServlet extends HttpServlet {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static void doExport(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // Throws ServiceUnavailableException while the runtime is not started; the catch below
            // turns that into a 503.
            RestoServiceLocator.get(RuntimeManager.class).assertStarted(new HttpServletRequestProcessingInfo(request));
        } catch (ServiceUnavailableException e) {
            // В таком случае выдаём 503 со стандартной информацией
            response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            response.setContentType("text/csv;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            PrintWriter writer = response.getWriter();
            writer.write(RestoException.getAllCausesMessage("\n", e)+"\n");
            writer.flush();
            return;
        }
        String name = getExporterName(request);
        AbstractExporter<?, ?, ?> exporter = findExporter(name);
        if (exporter != null) {
            // Semicolon is the default column separator when no "separator" parameter is given.
            String separator = Util.guardNull(request.getParameter("separator"), ";");
            try {
                response.setContentType("text/csv;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                Map<String, String[]> parameterMap = request.getParameterMap();
                Map<String, String> result = new HashMap<>();
                for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
                    // Only the first value of each parameter is kept: "?a=1&a=2" gives a=1.
                    result.put(entry.getKey(), entry.getValue()[0]);
                }
                exporter.putRequestParams(result);
                exporter.exportAll(new CsvPresenter(response.getWriter(), separator));
            } catch (Exception e) {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                LOG.error.stacktrace(e);
                // Writing the trace is best effort; an IOException from getWriter is swallowed so
                // the logged error stands.
                try { e.printStackTrace(response.getWriter()); } catch (IOException ignored) { }
            }
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    // название - последняя часть url без .csv (если она пуста - весь url)
    private static String getExporterName(HttpServletRequest req) {
        String uri = req.getRequestURI();
        // For "/export/streets.csv" the last slash is at index 7, so nameIndex is 8 and the name
        // is "streets".
        int nameIndex = uri.lastIndexOf('/') + 1;
        // If the URI ends with a slash, nameIndex equals its length and the whole URI is returned.
        // replace strips every ".csv" occurrence, not just a trailing one.
        return nameIndex < uri.length() ? uri.substring(nameIndex).replace(".csv", "") : uri;
    }

    @Nullable
    private static AbstractExporter<?, ?, ?> findExporter(String name) {
        // getExporters rescans the classpath and builds fresh instances on each request.
        for (AbstractExporter<?, ?, ?> e : Exporters.getExporters()) {
            // Matches case-insensitively on either the class simple name or the default file name;
            // the first match in scan order wins.
            if (e.getClass().getSimpleName().equalsIgnoreCase(name) || e.getDefaultFileName().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doExport(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

    }

}
