/*
 * Before entities load, rewrites the raw XML of each StoreSummaryReportSettings entity as text.
 * Old column keys written as <k>Name</k> become the new uppercase names from the corrector map.
 * Each row is then written back with an UPDATE built as a string literal, with single quotes
 * doubled.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class CustomStoreReportCaptionsUpgradeScript extends OldUpgradeScript {
	@NotNull
	@Override
	public String getId() {
		return "CustomStoreReportCaptionsUpgradeScript";
	}

	@Override
	public void beforeLoadEntites() throws Exception {
		// Maps old key to new key. SecondaryAverageCost is put twice with the same value, so the
		// map ends with 23 entries.
		HashMap<String,String> corrector = new HashMap<>();
		corrector.put("Date","OPERATIONAL_DAY");
		corrector.put("DateAndTme","DATE_AND_TIME");
		corrector.put("DocumentType","DOCUMENT_TYPE");
		corrector.put("DocumentNum","DOCUMENT_NUMBER");
		corrector.put("Store","STORE");
		corrector.put("Account","ACCOUNT");
		corrector.put("CounterAgent","COUNTERAGENT");
		corrector.put("Ingridient","FIRST_PRODUCT");
		corrector.put("ProductGroup","FIRST_PRODUCT_GROUP");
		corrector.put("ProductCategory","FIRST_PRODUCT_CATEGORY");
		corrector.put("Unit","FIRST_PRODUCT_MEASURE_UNIT");
		corrector.put("Amount","FIRST_PRODUCT_AMOUNT");
		corrector.put("AverageCost","FIRST_PRODUCT_AVERAGE_COST");
		corrector.put("Dish","SECONDARY_PRODUCT");
		corrector.put("SecondaryMeasureUnit","SECONDARY_PRODUCT_MEASURE_UNIT");
		corrector.put("SecondaryAmount","SECONDATY_PRODUCT_AMOUNT");
		corrector.put("SecondaryAverageCost","SECONDARY_PRODUCT_AVERAGE_COST");
		corrector.put("SecondaryProductGroup","SECONDARY_PRODUCT_GROUP");
		corrector.put("SecondaryProductCategory","SECONDARY_PRODUCT_CATEGORY");
		corrector.put("SecondaryAverageCost","SECONDARY_PRODUCT_AVERAGE_COST");
		corrector.put("Summ","SUM");
		corrector.put("NdsPercent","NDS_PERCENT");
		corrector.put("SumNDS","SUM_NDS");
		corrector.put("SumWithoutNDS","SUM_WITHOUT_NDS");

		QueryBuilder queryBuilder = new QueryBuilder("select id,xml from entity where type='StoreSummaryReportSettings'");
		queryBuilder.executeQuery(HibernateSession.getJDBCConnection(),
								resultSet -> {
									while(resultSet.next()){
										StringBuilder xmlField = new StringBuilder(resultSet.getString("xml"));
										// Every occurrence of each key in a row is
										// replaced. Map order is unspecified, but no new value
										// equals an old key, so the order does not change the
										// result.
										for(Map.Entry<String,String> correct : corrector.entrySet()) {
											// replacedString is the old text being searched for,
											// and stringToReplace is the new text. Because the
											// tags are included, <k>Summ</k> becomes <k>SUM</k>,
											// but a key such as <k>Summary</k> is not touched.
											String replacedString = "<k>" + correct.getKey() + "</k>";
											String stringToReplace = "<k>"+ correct.getValue() +"</k>";
											// The loop ends because indexOf is case-sensitive and
											// no replacement gives back the searched text. For
											// example, <k>STORE</k> does not contain <k>Store</k>.
											while(xmlField.indexOf(replacedString)>-1){
												xmlField.replace(xmlField.indexOf(replacedString), xmlField.indexOf(replacedString)+replacedString.length(), stringToReplace);
											}
										}
										// getString("Id") finds the selected id column because
										// JDBC matches column labels without regard to case. The
										// id is parsed from text here, not read as bytes.
										String updateString = "update entity set xml='"+xmlField.toString().replace("'", "''")+"' where id='"+Guid.parseUUID(resultSet.getString("Id"))+"'";
										log().info(updateString);
										// Each row is updated on the same JDBC connection while
										// the select's result set is still being read.
										new QueryBuilder(updateString).execute(HibernateSession.getJDBCConnection());
									}
								});
	}
}
