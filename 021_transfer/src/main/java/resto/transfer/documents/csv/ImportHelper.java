/*
 * Static helpers for importing documents: they turn text cells into rounded BigDecimal values and
 * Dates, look up a non-deleted Product by its number, re-decode request parameters, and collect
 * request parameters into one map. Each number parser follows the same path: blank input gives
 * null, whitespace is stripped, a comma becomes the decimal point, and a DecimalUtils rounding
 * strategy rounds the result. The methods keep no state, so they need no call order.
 */
package resto.transfer.documents.csv;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.back.store.Product;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

public final class ImportHelper {

    public static BigDecimal getAmount(String amount) {
        if (!StringUtils.hasText(amount)) {
            return null;
        }
        amount = amount.replace('\u00a0', ' ');
        //убираем whitespace-символы и заменяем запятую на точку
        final String amountFixed = StringUtils.trimAllWhitespace(amount).replaceAll(",", ".");
        // Amounts are rounded with the amount strategy, while getSum rounds the same kind of text
        // with the money strategy.
        return DecimalUtils.MATH_AMOUNT_STRATEGY.round(DecimalUtils.newBigDecimal(amountFixed));
    }

    public static BigDecimal getSum(String sum) {
        if (!StringUtils.hasText(sum)) {
            return null;
        }
        sum = sum.replace('\u00a0', ' ');
        //убираем whitespace-символы и заменяем запятую на точку
        final String sumFixed = StringUtils.trimAllWhitespace(sum).replaceAll(",", ".");
        return DecimalUtils.MATH_MONEY_STRATEGY.round(DecimalUtils.newBigDecimal(sumFixed));
    }

    public static BigDecimal getNds(String nds) {
        if (!StringUtils.hasText(nds)) {
            return null;
        }
        //убираем whitespace-символы и заменяем запятую на точку
        nds = StringUtils.trimAllWhitespace(nds).replaceAll(",", ".");

        // A trailing percent sign is dropped after whitespace removal, so "18 %" becomes "18%" and
        // then "18" before it is rounded with the dynamic money strategy.
        if (nds.endsWith("%")) {
            nds = nds.substring(0, nds.length() - 1);
        }

        return DecimalUtils.getDynamicMathMoneyStrategy().round(DecimalUtils.newBigDecimal(nds));
    }

    @SuppressWarnings("unused")
    public static String safeTrim(String str) {
        return org.apache.commons.lang3.StringUtils.trimToNull(str);
    }

    public static Date parseDate(String str) {
        // str must not be null, because trim is called before the blank check.
        str = str.trim();
        if(!StringUtils.hasText(str)) {
            return null;
        }

        // Three formats are tried in turn: date-time, date only, then date-time with seconds, and
        // the first one that parses wins. When all three fail, only the exception from the last
        // attempt is passed to RestoException.rethrow.
        try {
            return DateUtils.DATETIME_FORMAT.parse(str);
        }
        catch(Exception e) {
            try {
                return DateUtils.DATE_FORMAT.parse(str);
            }
            catch (Exception e1) {
                try {
                    return DateUtils.DATETIME_FORMAT_WITH_SECONDS.parse(str);
                }
                catch (Exception e2) {
                    throw RestoException.rethrow(e2);
                }
            }
        }
    }

    public static Product findProduct(String num) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Every non-deleted product is loaded and scanned linearly, and the first one whose number
        // equals num is returned. If none matches, the result is null.
        List<Product> products = em.getAllNotDeletedCopy(Product.class);

        for (Product product : products) {
            if (product.getNum().equals(num)) {
                return product;
            }
        }
        return null;
    }

    @Nullable
    public static String getEncodedParamFromRequest(HttpServletRequest request, String name) throws UnsupportedEncodingException {
        String value = request.getParameter(name);
        if (value == null) {
            return null;
        }

        // With no request encoding set, the servlet container decodes parameters as ISO-8859-1, so
        // re-reading those bytes as UTF-8 recovers the text that was sent.
        if (request.getCharacterEncoding() == null) {
            return new String(value.getBytes("ISO-8859-1"), "UTF-8");
        }

        return value;
    }

    @Nullable
    public static String getEncodedParam(HttpServletRequest request, String value) throws UnsupportedEncodingException {
        if (value == null) {
            return null;
        }

        if (request.getCharacterEncoding() == null) {
            return new String(value.getBytes("ISO-8859-1"), "UTF-8");
        }

        return value;
    }

    public static Map<String, Object> parseRequestParameters(HttpServletRequest request) throws FileUploadException {

        Map<String, Object> params = new HashMap<String, Object>();

        if (ServletFileUpload.isMultipartContent(request)) {

            ServletFileUpload servletFileUpload = new ServletFileUpload(new DiskFileItemFactory());
            List fileItemsList = servletFileUpload.parseRequest(request);

            Iterator iterator = fileItemsList.iterator();

            while (iterator.hasNext()) {
                FileItem fileItem = (FileItem) iterator.next();
                String nameAttr = fileItem.getFieldName();
                // Form fields are stored as strings and uploaded files as FileItem objects. If a
                // name repeats, the later item overwrites the earlier one.
                if (fileItem.isFormField()) {
                    String parameter = fileItem.getString();
                    params.put(nameAttr, parameter);
                } else {
                    params.put(nameAttr, fileItem);
                }
            }
        } else {
            Map<String, String[]> parameterMap = request.getParameterMap();
            for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
                // Only the first value of a multi-valued parameter is kept.
                params.put(entry.getKey(), entry.getValue()[0]);
            }
        }

        return params;
    }

}
