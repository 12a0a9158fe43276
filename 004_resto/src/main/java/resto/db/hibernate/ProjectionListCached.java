/*
 * Extends Hibernate's ProjectionList to memoize types, column aliases and aliases, so repeated
 * calls reuse the first result. Results are keyed by Criteria and CriteriaQuery object identity
 * and by column location, and every add() clears all caches because each result depends on the
 * member projections. A cache hit returns the same array instance each time, so callers must not
 * modify it. Several overrides only delegate to the superclass.
 */
package resto.db.hibernate;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;

public class ProjectionListCached extends ProjectionList {
	/**
	 * Two-level map keyed by identity rather than equals: first by the Criteria, then by the
	 * CriteriaQuery.
	 */
	private static class IdentityCache<TValue> extends IdentityHashMap<Criteria, IdentityHashMap<CriteriaQuery, TValue>> {

	}

	private IdentityCache<Type[]> typesByCriteria = new IdentityCache<>();
	private Map<Integer, String[]> columnAliasesByLoc = new HashMap<Integer, String[]>();
	private Map<Integer, IdentityCache<String[]>> columnAliasesByLocCriteria = new HashMap<Integer, IdentityCache<String[]>>();
	/**
	 * Holds at most one entry, under key 0, since getAliases() takes no arguments.
	 */
	private Map<Integer, String[]> aliases = new HashMap<Integer, String[]>();

	/**
	 * Protected so instances come from build() or create().
	 */
	protected ProjectionListCached() {}

	public static @NotNull ProjectionListCached build() {
		@NotNull ProjectionListCached cached = new ProjectionListCached();
		return cached;
	}

	@Override
	public ProjectionListCached create() {
		// Overridden so lists made through create() cache as well.
		return new ProjectionListCached();
	}

	@NotNull
	@Override
	public ProjectionList add(Projection projection) {
		super.add(projection);
		// Clears the caches after the superclass has added the projection, so the next lookup sees
		// the new member.
		invalidateCaches();
		return this;
	}

	@NotNull
	@Override
	public ProjectionList add(Projection projection, String alias) {
		super.add(projection, alias);
		invalidateCaches();
		return this;
	}

	private void invalidateCaches() {
		typesByCriteria.clear();
		columnAliasesByLoc.clear();
		columnAliasesByLocCriteria.clear();
		aliases.clear();
	}

	@Override
	public Type[] getTypes(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
		// A miss computes the superclass types once for this exact pair of objects; an equal but
		// distinct Criteria gets its own entry.
		return typesByCriteria
				.computeIfAbsent(criteria, k -> new IdentityHashMap<>())
				.computeIfAbsent(criteriaQuery, k -> super.getTypes(criteria, criteriaQuery));
	}

	@Override
	public String toSqlString(Criteria criteria, int loc, CriteriaQuery criteriaQuery) throws HibernateException {
		return super.toSqlString(criteria, loc, criteriaQuery);
	}

	@Override
	public String toGroupSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
		return super.toGroupSqlString(criteria, criteriaQuery);
	}

	@Override
	public String[] getColumnAliases(int loc) {
		// Keyed only by loc, unlike the three-argument form, which also keys by Criteria and
		// CriteriaQuery.
		return columnAliasesByLoc.computeIfAbsent(loc, k -> super.getColumnAliases(loc));
	}

	@Override
	public String[] getColumnAliases(int loc, Criteria criteria, CriteriaQuery criteriaQuery) {
		return columnAliasesByLocCriteria
				.computeIfAbsent(loc, k -> new IdentityCache<>())
				.computeIfAbsent(criteria, k -> new IdentityHashMap<>())
				.computeIfAbsent(criteriaQuery, k -> super.getColumnAliases(loc, criteria, criteriaQuery));
	}

	@Override
	public String[] getColumnAliases(String alias, int loc) {
		return super.getColumnAliases(alias, loc);
	}

	@Override
	public String[] getColumnAliases(String alias, int loc, Criteria criteria, CriteriaQuery criteriaQuery) {
		return super.getColumnAliases(alias, loc, criteria, criteriaQuery);
	}

	@Override
	public Type[] getTypes(String alias, Criteria criteria, CriteriaQuery criteriaQuery) {
		return super.getTypes(alias, criteria, criteriaQuery);
	}

	@Override
	public String[] getAliases() {
		return aliases.computeIfAbsent(0, k -> super.getAliases());
	}

	@Override
	public Projection getProjection(int i) {
		return super.getProjection(i);
	}

	@Override
	public int getLength() {
		return super.getLength();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public boolean isGrouped() {
		return super.isGrouped();
	}
}
