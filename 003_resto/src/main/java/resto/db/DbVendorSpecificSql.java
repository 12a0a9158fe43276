/*
 * Spring factory bean that yields the SQL string configured for the current database vendor, taken
 * from a map keyed by vendor. Spring sets restoProperties and sql, then afterPropertiesSet checks
 * them. get looks up the vendor on every call, but as a singleton FactoryBean the container keeps
 * the first result.
 */
package resto.db;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

import resto.core.RestoCoreProperties;

public class DbVendorSpecificSql implements Supplier<String>, FactoryBean<String>, InitializingBean {
	private RestoCoreProperties restoProperties;
	private Map<DbVendor, String> sql;

	@Override
	public String get() {
		return sql.get(restoProperties.getDbVendor());
	}
	
	@Override
	public String getObject() throws Exception {
		return get();
	}

	@Override
	public Class<?> getObjectType() {
		return String.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Objects.requireNonNull(restoProperties, "restoProperties not set");
		// The map must hold exactly as many entries as DbVendor has constants. For example, with
		// two vendors, a map holding only a POSTGRES entry fails here at startup instead of
		// yielding null later.
		if (sql == null || sql.size() != DbVendor.values().length) {
			throw new IllegalArgumentException(String.format("Missing sql for some supported DB vendor: %s, %s", 
					Arrays.deepToString(DbVendor.values()), sql));
		}		
	}

	public RestoCoreProperties getRestoProperties() {
		return restoProperties;
	}

	public void setRestoProperties(RestoCoreProperties restoProperties) {
		this.restoProperties = restoProperties;
	}

	public @NotNull Map<DbVendor, String> getSql() {
		return sql;
	}

	public void setSql(@NotNull Map<DbVendor, String> sql) {
		this.sql = sql;
	}	
}
