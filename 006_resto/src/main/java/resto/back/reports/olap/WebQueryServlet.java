/*
 * Answers GET and POST alike with a plain-text web query description that points back at the
 * referring page. Each request parameter found in that page's URL is rewritten into a bracketed
 * pair of name and value.
 */
package resto.back.reports.olap;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.web.HttpServletRequestProcessingInfo;
import resto.web.ServiceUnavailableException;

public class WebQueryServlet extends HttpServlet {
    private static void buildQuery(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException {

        // Requests arriving before the runtime has started fail here, with the unavailability
        // wrapped in a ServletException.
        try {
            RestoServiceLocator.get(RuntimeManager.class)
                    .assertStarted(new HttpServletRequestProcessingInfo(req));
        } catch (ServiceUnavailableException e) {
            throw new ServletException(e);
        }

        String referer = req.getHeader("referer");

        if (referer != null) {
            Map<String, String[]> parameterMap = req.getParameterMap();
            for (Map.Entry<String, String[]> parameterEntry : parameterMap.entrySet()) {
                String parameter = parameterEntry.getKey();
                // A parameter sent with no values is written with an empty value.
                String value = parameterEntry.getValue().length > 0 ? parameterEntry.getValue()[0] : "";
                // Only the first occurrence of a parameter framed by & on both sides is rewritten,
                // up to the next &; a first parameter after ? or a trailing one stays unchanged.
                // For a referer ending &from=1&to=2 and parameter from=5, &from=1& becomes
                // &from=["from", "5"]&. Quoting keeps regex characters in names and $ or \ in
                // values literal.
                referer = referer.replaceFirst(String.format("&%s=.*?&", Pattern.quote(parameter)),
                        Matcher.quoteReplacement(String.format("&%s=[\"%<s\", \"%s\"]&", parameter, value)));
            }

            // The output holds a WEB header and version 1, then the rewritten URL encoded in
            // windows-1251 to match the declared charset, then an empty line, then the import
            // options.
            ServletOutputStream export = resp.getOutputStream();
            resp.setContentType("text/plain;charset=windows-1251");
            export.println("WEB");
            export.println("1");
            export.write(referer.getBytes("windows-1251"));
            export.println();
            export.println();
            export.println("Selection=AllTables");
            export.println("Formatting=None");
            export.println("PreFormattedTextToColumns=True");
            export.println("ConsecutiveDelimitersAsOne=True");
            export.println("SingleBlockTextImport=False");
            export.println("DisableDateRecognition=False");
            export.println("DisableRedirections=False");
        } else {
            // A request without a referer has no page to point back at and is rejected.
            throw new IllegalStateException("Referer info is not found request.");
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        buildQuery(req, resp);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        buildQuery(req, resp);
    }
}
