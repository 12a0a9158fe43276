/*
 * A persisted line of a mark balance query: the id, number, bRegId and marks are kept by the
 * inherited item state, and this class adds an optional volume that it exposes through the
 * EgaisVolumeItem contract.
 */
package resto.external.egais.model.markinfo;

import java.util.List;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DefaultNull;
import resto.db.Guid;
import resto.external.egais.model.EgaisVolumeItem;

@Entity
@AccessType("field")
public class EgaisMarkBalanceQueryItem extends EgaisAbstractMarkDocumentItem implements EgaisVolumeItem
{
    /**
     * Null when no volume was given, and the column defaults to null as well.
     */
    @DefaultNull
    @Nullable
    private Integer volume;

    /**
     * Конструктор для hibernate.
     */
    protected EgaisMarkBalanceQueryItem()
    {
    }

    public EgaisMarkBalanceQueryItem(Guid id, int num, @NotNull String bRegId, @Nullable Integer volume, @NotNull List<EgaisMark> marks)
    {
        super(id, num, bRegId, marks);
        this.volume = volume;
    }

    @Nullable
    @Override
    public Integer getVolume()
    {
        return volume;
    }

    public void setVolume(@Nullable Integer volume)
    {
        this.volume = volume;
    }
}
