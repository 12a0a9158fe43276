/*
 * Converts franchise replication messages to and from XML through one JAXB context built at
 * startup. initialize builds that context from dictionary entity classes, sales event classes,
 * transfer DTOs and shared base classes, then creates one marshaller and one unmarshaller that
 * later calls reuse. Both serialize overloads go through serializeObject, and deserialize returns
 * whatever root the XML names, cast to the caller's type. When franchise replication is disabled,
 * initialize returns early and both stay null, so serialize and deserialize may only be used with
 * replication enabled.
 */
package resto.franchise;

import com.google.common.collect.Sets;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import resto.RestoProperties;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.AccountingCategory;
import resto.back.store.AllergenGroup;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductItemCategory;
import resto.back.store.ProductTreeEntity;
import resto.back.store.TaxCategory;
import resto.chain.corporation.CentralOffice;
import resto.chain.corporation.CentralStore;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.Department;
import resto.chain.corporation.JurPerson;
import resto.chain.corporation.Manufacture;
import resto.chain.corporation.OrgDevelopment;
import resto.chain.menu.MenuTemplate;
import resto.chain.production.ProductionOrderBlank;
import resto.config.CookingPlaceType;
import resto.config.ServerComponent;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.Entity;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.PersistedEntity;
import resto.devices.CashRegister;
import resto.event.RestoEvent;
import resto.franchise.dto.AccountingCategoryDto;
import resto.franchise.dto.AlcoholClassDto;
import resto.franchise.dto.AlcoholClassGroupDto;
import resto.franchise.dto.AllergenGroupDto;
import resto.franchise.dto.AssemblyChartDto;
import resto.franchise.dto.AssemblyChartItemDto;
import resto.franchise.dto.ChoiceBindingDto;
import resto.franchise.dto.ChoiceBindingRedefinitionDto;
import resto.franchise.dto.ContainerDto;
import resto.franchise.dto.CookingPlaceTypeDto;
import resto.franchise.dto.CounteragentConnectionGroupDto;
import resto.franchise.dto.DocFlowMessageDto;
import resto.franchise.dto.ErrorMessageDto;
import resto.franchise.dto.FranchiseMessageDto;
import resto.franchise.dto.FranchiseRequestDataDto;
import resto.franchise.dto.MeasureUnitDto;
import resto.franchise.dto.MenuTemplateDto;
import resto.franchise.dto.MenuTemplateItemDto;
import resto.franchise.dto.ModifierSchemaDto;
import resto.franchise.dto.OuterEconomicActivityNomenclatureCodeDto;
import resto.franchise.dto.PeriodScheduleDto;
import resto.franchise.dto.PeriodScheduleItemDto;
import resto.franchise.dto.PingMessageDto;
import resto.franchise.dto.PriceCategoryDto;
import resto.franchise.dto.ProductCategoryDto;
import resto.franchise.dto.ProductDto;
import resto.franchise.dto.ProductGroupDto;
import resto.franchise.dto.ProductItemCategoryDto;
import resto.franchise.dto.ProductScaleDto;
import resto.franchise.dto.ProductSizeDto;
import resto.franchise.dto.ProductSizeFactorElementDto;
import resto.franchise.dto.ProductSizeFactorsDto;
import resto.franchise.dto.ProductTreeEntityDto;
import resto.franchise.dto.ProductionOrderBlankDto;
import resto.franchise.dto.ProductionOrderBlankItemDto;
import resto.franchise.dto.ProductionOrderBlankTabDto;
import resto.franchise.dto.ProductionOrderDocumentDto;
import resto.franchise.dto.ProductionOrderItemDto;
import resto.franchise.dto.ReplicationEntityDto;
import resto.franchise.dto.ReplicationWrapperDto;
import resto.franchise.dto.TaxCategoryDto;
import resto.franchise.dto.UpdateWrapperDto;
import resto.front.business.OuterEconomicActivityNomenclatureCode;
import resto.xml.XmlInputStreamFactory;

/**
 * Сериализация/десериализация сущностей при репликации данных в iikoFranchise
 */
public class FranchiseSerializer implements ServerComponent {
    // Справочники
    public static final Set<Class<? extends PersistedEntity>> DICTIONARY_CLASSES = Sets.newLinkedHashSet(Arrays.asList(
            Corporation.class,
            OrgDevelopment.class,
            JurPerson.class,
            Department.class,
            Manufacture.class,
            CentralOffice.class,
            CentralStore.class,
            Product.class,
            ProductGroup.class,
            CashRegister.class,
            TaxCategory.class,
            AccountingCategory.class,
            MeasureUnit.class,
            OuterEconomicActivityNomenclatureCode.class,
            AllergenGroup.class,
            CookingPlaceType.class,
            ProductCategory.class,
            ProductItemCategory.class,
            ProductionOrderBlank.class,
            MenuTemplate.class
    ));

    // Вспомогательные классы для сериаклизации
    private static final Set<Class<?>> DTO_CLASSES = Sets.newLinkedHashSet(Arrays.asList(
            FranchiseMessageDto.class,
            ReplicationWrapperDto.class,
            ReplicationEntityDto.class,
            FranchiseReplicationTaskObject.class,
            CounteragentConnectionGroupDto.class,
            AccountingCategoryDto.class,
            AlcoholClassDto.class,
            AlcoholClassGroupDto.class,
            AllergenGroupDto.class,
            AssemblyChartDto.class,
            AssemblyChartItemDto.class,
            ChoiceBindingDto.class,
            ChoiceBindingRedefinitionDto.class,
            ContainerDto.class,
            CookingPlaceTypeDto.class,
            MeasureUnitDto.class,
            MenuTemplateDto.class,
            MenuTemplateItemDto.class,
            ModifierSchemaDto.class,
            OuterEconomicActivityNomenclatureCodeDto.class,
            PeriodScheduleDto.class,
            PeriodScheduleItemDto.class,
            PriceCategoryDto.class,
            ProductCategoryDto.class,
            ProductItemCategoryDto.class,
            ProductDto.class,
            ProductGroupDto.class,
            ProductScaleDto.class,
            ProductSizeDto.class,
            ProductSizeFactorsDto.class,
            ProductSizeFactorElementDto.class,
            ProductTreeEntityDto.class,
            TaxCategoryDto.class,
            ProductionOrderBlankDto.class,
            ProductionOrderBlankTabDto.class,
            ProductionOrderBlankItemDto.class,
            DocFlowMessageDto.class,
            ProductionOrderDocumentDto.class,
            ProductionOrderItemDto.class,
            PingMessageDto.class,
            FranchiseRequestDataDto.class,
            ErrorMessageDto.class
    ));
    // Продажи
    private static final Set<Class<?>> SALES_CLASSES = Sets.newLinkedHashSet(Arrays.asList(
            ItemSaleEvent.class,
            OrderPaymentEvent.class
    ));

    /**
     * Sets.union returns a live view, and newLinkedHashSet copies it into a fixed set that lists
     * the dictionary classes first, in declaration order, then the sales classes.
     */
    public static final Set<Class<?>> UPDATE_CLASSES = Sets.newLinkedHashSet(Sets.union(
            DICTIONARY_CLASSES,
            SALES_CLASSES
    ));

    /**
     * Everything that can travel in a replication message: the update classes plus the DTOs.
     * Static fields initialize in textual order, so this must stay below UPDATE_CLASSES and the
     * sets it is built from; moved above them, it would pass null to Sets.union during class
     * loading.
     */
    public static final Set<Class<?>> REPLICATION_CLASSES = Sets.newLinkedHashSet(Sets.union(
            UPDATE_CLASSES,
            DTO_CLASSES
    ));

    /**
     * Base classes and the update wrapper, added to the JAXB context in initialize but kept out of
     * the public class sets above.
     */
    private static final Set<Class<?>> SERIALIZATION_CONTEXT_CLASSES = Sets.newLinkedHashSet(Arrays.asList(
            PersistedEntity.class,
            LocalizableNamePersistedEntity.class,
            Entity.class,
            UpdateWrapperDto.class,
            ProductTreeEntity.class,
            RestoEvent.class,
            CachedEntity.class
    ));

    /**
     * Created once in initialize and shared by all callers; JAXB marshallers and unmarshallers are
     * not thread-safe, which is why every method using them is synchronized on this instance.
     */
    private Marshaller marshaller;
    private Unmarshaller unmarshaller;

    /**
     * Instances are created elsewhere and stay unusable until initialize has run.
     */
    protected FranchiseSerializer() {
    }

    /**
     * Takes the same path as the generic overload below, through serializeObject.
     */
    public String serialize(PingMessageDto pingMessageDto) {
        return serializeObject(pingMessageDto);
    }

    public <T extends FranchiseMessageDto>  String serialize(T franchiseMessageDto) {
        return serializeObject(franchiseMessageDto);
    }

    /**
     * Marshals into an in-memory StringWriter, so the UTF-8 setting only names the encoding in the
     * XML declaration. JAXBException is rethrown as an unchecked RuntimeException, so callers
     * handle no checked exception.
     */
    private synchronized String serializeObject(Object obj) {
        try {
            final StringWriter writer = new StringWriter();
            marshaller.marshal(obj, writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new RuntimeException("Error while serializing entity", e);
        }
    }

    /**
     * T is erased, so the cast makes no runtime check here; a mismatched T fails with
     * ClassCastException where the caller assigns the result. JAXB errors and casts failing inside
     * the unmarshal call are rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T deserialize(StringReader reader) {
        try {
            return (T) unmarshaller.unmarshal(XmlInputStreamFactory.createReader(reader));
        } catch (JAXBException | ClassCastException e) {
            throw new RuntimeException("Error while deserializing message", e);
        }
    }

    /**
     * Must run before any serialize or deserialize call; it is where the marshaller and
     * unmarshaller get their values.
     */
    @Override
    public void initialize() {
        try {
            // пропускаем, если репликация не включена
            if (!RestoServiceLocator.get(RestoProperties.class).isFranchiseReplicationEnabled()) {
                // The context is never built, and marshaller and unmarshaller remain null.
                return;
            }

            // The union view lists the replication classes first, then any base class not already
            // among them, and toArray copies it into an array sized from the view.
            final Sets.SetView<Class<?>> classes = Sets.union(REPLICATION_CLASSES, SERIALIZATION_CONTEXT_CLASSES);
            final Class<?>[] clsArray = new Class[classes.size()];
            classes.toArray(clsArray);
            // JAXB also takes in classes reachable from these through fields and annotations; a
            // mapping error in any of them makes this throw, and the throw is rethrown below.
            final JAXBContext jaxbContext = JAXBContext.newInstance(clsArray);

            marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // Built from the same context as the marshaller, so it accepts the same root classes
            // the marshaller can write.
            unmarshaller = jaxbContext.createUnmarshaller();
        } catch (JAXBException e) {
            // A failure here surfaces from initialize itself instead of leaving null marshallers
            // behind for the first message to hit.
            throw new RuntimeException("Error while initializing JAXB marshaller/unmarshaller", e);
        }
    }
}
