/*
 * Turns internal EGAIS query documents into the generated request objects sent to EGAIS. Each
 * QueryParameters builder creates one Parameters block and fills it through addParameter. The
 * block is filled either from a query's whole parameter map or from a single field under a fixed
 * parameter code. The last two methods fill other request types from one or two query fields, and
 * no state is kept between calls.
 */
package resto.external.egais.transfer.handlers;

import org.jetbrains.annotations.NotNull;

import resto.external.egais.dto.generated.FormatType;
import resto.external.egais.dto.generated.InfoVersionTTN;
import resto.external.egais.dto.generated.Parameter;
import resto.external.egais.dto.generated.QueryFormF1F2;
import resto.external.egais.dto.generated.QueryParameters;
import resto.external.egais.model.entities.EgaisAbstractQuery;
import resto.external.egais.model.entities.EgaisQueryFormA;
import resto.external.egais.model.entities.EgaisQueryNotAnsweredInvoices;
import resto.external.egais.model.entities.EgaisQueryOrganization;
import resto.external.egais.model.entities.EgaisQueryParameter;
import resto.external.egais.model.entities.EgaisQueryResendInvoice;
import resto.external.egais.model.markinfo.EgaisMarkBalanceQuery;

public class EgaisQueryAssemblers {

    /**
     * Copies each name/value entry of the query's parameter map into one Parameters block, in the
     * map's iteration order. An empty map yields a block with no parameters.
     */
    public static QueryParameters assembleQuery(EgaisAbstractQuery<?> query) {
        QueryParameters.Parameters parameters = new QueryParameters.Parameters();
        QueryParameters qp = new QueryParameters();
        qp.getParameters().add(parameters);

        query.getParameters().entrySet().stream().forEach(entry -> addParameter(parameters, entry.getKey(), entry.getValue()));

        return qp;
    }

    /**
     * Performs the same copy as assembleQuery, typed for EgaisMarkBalanceQuery.
     */
    public static QueryParameters assembleMarkQuery(EgaisMarkBalanceQuery query) {
        QueryParameters.Parameters parameters = new QueryParameters.Parameters();
        QueryParameters qp = new QueryParameters();
        qp.getParameters().add(parameters);

        query.getParameters().entrySet().stream().forEach(entry -> addParameter(parameters, entry.getKey(), entry.getValue()));

        return qp;
    }

    /**
     * Sends exactly one parameter: the getWbRegId value under the BY_WB_REG_ID code.
     */
    public static QueryParameters assembleResendInvoiceQuery(EgaisQueryResendInvoice query) {
        QueryParameters.Parameters parameters = new QueryParameters.Parameters();
        QueryParameters qp = new QueryParameters();
        qp.getParameters().add(parameters);

        addParameter(parameters, EgaisQueryParameter.BY_WB_REG_ID.getCode(), query.getWbRegId());

        return qp;
    }

    /**
     * Sends exactly one parameter: the consignee under the BY_CODE code.
     */
    public static QueryParameters assembleNotAnsweredInvoicesQuery(EgaisQueryNotAnsweredInvoices query) {
        QueryParameters.Parameters parameters = new QueryParameters.Parameters();
        QueryParameters qp = new QueryParameters();
        qp.getParameters().add(parameters);

        addParameter(parameters, EgaisQueryParameter.BY_CODE.getCode(), query.getConsignee());

        return qp;
    }

    /**
     * Appends and never replaces, so calling it twice with the same name adds two parameters with
     * that name.
     */
    private static void addParameter(@NotNull QueryParameters.Parameters parameters,
                                     @NotNull String name, @NotNull String value) {
        Parameter parameter = new Parameter();

        parameter.setName(name);
        parameter.setValue(value);
        parameters.getParameter().add(parameter);
    }

    public static InfoVersionTTN assembleInfoVersionTtn(EgaisQueryOrganization query) {
        InfoVersionTTN infoVersionTtn = new InfoVersionTTN();
        infoVersionTtn.setClientId(query.getSourceRarId());
        // The query's version is turned into its EGAIS code, and that code is then mapped onto the
        // generated FormatType through fromValue.
        infoVersionTtn.setWBTypeUsed(FormatType.fromValue(query.getVersionQuery().getEgaisCode()));
        return infoVersionTtn;
    }

    public static QueryFormF1F2 assembleQueryForm1(EgaisQueryFormA query) {
        QueryFormF1F2 queryFormF1F2 = new QueryFormF1F2();
        // The getaRegId value becomes the form registration id of the request.
        queryFormF1F2.setFormRegId(query.getaRegId());
        return queryFormF1F2;
    }
}
