package resto.customization;

/**
 * Провайдер информации о редакции системы общественного питания
 */
public interface EditionInfoProvider {

    /**
     * Является ли текущая редакция сетевой
     */
    boolean isCurrentEditionChain();

    /**
     * Is true when this instance replicates RMS data; the code shown does not use it.
     */
    boolean isReplicatingRms();

}
