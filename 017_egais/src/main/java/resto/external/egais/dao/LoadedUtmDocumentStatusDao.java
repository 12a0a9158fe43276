/*
 * Indexes UTM document statuses that are present, keyed by the pair of source RAR id and document
 * type and ordered by query string. It offers two reads for a pair: the raw statuses, or the same
 * statuses grouped by query. Both reads build the lookup key with Pair.with, in the same order as
 * the key function.
 */
package resto.external.egais.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;

import java.util.Collection;

import org.javatuples.Pair;
import org.jetbrains.annotations.NotNull;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.external.egais.transfer.UtmDocumentStatus;
import resto.external.egais.transfer.UtmDocumentStatus.UtmDocumentType;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;

public class LoadedUtmDocumentStatusDao {
	private DefaultIndexedView<UtmDocumentStatus, Pair<String,UtmDocumentType>,String, Guid> indexUtmDocumentStatusBySourceRarIdTypeQuery;
	public LoadedUtmDocumentStatusDao(@NotNull AbstractMemoryEntityManager em) {

		// Statuses whose presence is not present never enter the view, so neither read returns
		// them.
		indexUtmDocumentStatusBySourceRarIdTypeQuery = new DefaultIndexedView<UtmDocumentStatus, Pair<String, UtmDocumentType>, String, Guid>(
			"UtmDocumentStatus_sourceRarId_type_query",
			utmDocument -> Pair.with(utmDocument.getSourceRarId(), utmDocument.getType()),
			IndexHashingStrategy.EQUALITY,
			utmDocument -> utmDocument.getPresence().isPresent(),
			Entity::getId,
			Ordering.natural().nullsFirst(),
			UtmDocumentStatus::getQuery, Ordering.natural().nullsFirst(),
			false);

		em.addIndexedView(UtmDocumentStatus.class, indexUtmDocumentStatusBySourceRarIdTypeQuery);
	}

	@NotNull
	public Collection<UtmDocumentStatus> getUtmDocumentStatuses(@NotNull String sourceRarId, @NotNull UtmDocumentType documentType) {
		return indexUtmDocumentStatusBySourceRarIdTypeQuery.getAll(Pair.with(sourceRarId, documentType));
	}

	@NotNull
	public Multimap<String, UtmDocumentStatus> getDocumentStatusesMapByQuery(@NotNull String sourceRarId, @NotNull UtmDocumentType documentType) {
		final Collection<UtmDocumentStatus> ds = indexUtmDocumentStatusBySourceRarIdTypeQuery.getAll(Pair.with(sourceRarId, documentType));

		// The TreeMap-backed list multimap keeps queries in natural string order, and keeps each
		// query's statuses in the order they came from the index. The result is a fresh multimap
		// the caller may change. Multimaps.index and TreeMap both reject null keys, so every
		// status here needs a non-null query; a single status with a null query throws
		// NullPointerException.
		final Multimap<String, UtmDocumentStatus> res = Multimaps.newListMultimap(Maps.newTreeMap(), Lists::newArrayList);
		res.putAll(Multimaps.index(ds, UtmDocumentStatus::getQuery));
		
		return res;
	}


}
