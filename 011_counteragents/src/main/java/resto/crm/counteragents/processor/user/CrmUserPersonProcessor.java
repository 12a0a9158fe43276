/*
 * Keeps a front User in step with a saved CRM person. The factory builds each processor and loads
 * the person's existing CrmUserMapping, which all later steps share. An update first creates the
 * mapping if it is missing, optionally binding an auth card the person must hold. It then copies
 * the person's name, card, contacts, passport, login and birthday onto the user and saves it. Card
 * deletion clears the card on both the user and the mapping, and person deletion marks the user
 * deleted and fires an event. The PersistedEntity overrides cast their arguments to User or
 * CrmUserWrapper and route to the typed methods.
 */
package resto.crm.counteragents.processor.user;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.dao.CrmMappingsDao;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.model.CrmRussianPassportInfo;
import resto.crm.counteragents.processor.AbstractEnityWrapper;
import resto.crm.counteragents.processor.CrmPersonProcessor;
import resto.crm.counteragents.processor.CrmPersonToEntityProcessor;
import resto.crm.counteragents.processor.CrmPersonWrapper;
import resto.crm.counteragents.processor.ProcessorFactory;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.event.BackEvents;
import resto.front.PassportInfo;
import resto.front.User;
import resto.front.card.Card;
import resto.utils.DateInfo;
import resto.utils.Exceptions;

class CrmUserPersonProcessor extends CrmPersonToEntityProcessor {
    /**
     * The constructor is private, so every processor comes from here, and initMappings runs before
     * any other method reads mapping.
     */
    private static final ProcessorFactory<CrmPersonProcessor, CrmPersonWrapper> FACTORY =
        new ProcessorFactory<CrmPersonProcessor, CrmPersonWrapper>() {
            @Override
            public CrmPersonProcessor createProcessor(
                @NotNull CrmPersonWrapper crmPerson,
                @NotNull CrmMappingsDao dao,
                @NotNull EntityManager em) {
                CrmUserPersonProcessor processor = new CrmUserPersonProcessor(crmPerson, dao, em);
                processor.initMappings();
                return processor;
            }
        };

    public static ProcessorFactory<CrmPersonProcessor, CrmPersonWrapper> getFactory() {
        return FACTORY;
    }

    @NotNull
    private final CrmMappingsDao dao;

    /** Во время {@link #initMappings()} */
    private CrmUserMapping mapping;

    private CrmUserPersonProcessor(
        @NotNull CrmPersonWrapper crmPerson,
        @NotNull CrmMappingsDao dao,
        @NotNull EntityManager em) {
        super(crmPerson, em);
        this.dao = dao;
    }

    private void initMappings() {
        this.mapping = dao.tryGetMappingByPerson(CrmUserMapping.class, getCrmPersonSaved());
    }

    @NotNull
    @Override
    protected Collection<CrmUserWrapper> getRelatedWrappers() {
        // Prefers the user wrapper carried by the incoming person, then falls back to one built
        // from the stored mapping. It returns an empty list when neither exists, for example a new
        // person with no user.
        CrmUserWrapper user = getPersonWrapper().getUser();
        if (user != null) {
            return Collections.singleton(user);
        } else if (mapping != null) {
            return Collections.singleton(new CrmUserWrapper(mapping));
        }

        return Collections.emptyList();
    }

    @Override
    public void processCardsDeleted(@NotNull Collection deletedCards) {
        // With no mapping there is no card to match, so the loop finds nothing and changes
        // nothing.
        CrmCard crmCard = mapping == null
            ? null
            : mapping.getCrmCard();

        for (Object ocard : deletedCards) {
            CrmCard changedCard = (CrmCard)ocard;

            // Если удаляется карта сотрудника, обнуляем её у сотрудника
            if (crmCard != null && crmCard.getId().equals(changedCard.getId())) {

                // The user keeps its auth card only through this mapping, so both are cleared and
                // saved at once; a later update then finds no card to give back.
                final User user = mapping.getUser();
                user.setAuthCard(null);
                user.mergeSaveOrUpdate();
                // Marks the mapping as being updated before the change, the same way
                // updateUserProperties calls user.updating() before its setters.
                mapping.updating();
                mapping.setCrmCard(null);
                mapping.mergeSaveOrUpdate();

                // Обрабатываемый объект содержит не более одной единственной карты,
                // поэтому, если уже было произведено удаление, второй цикл не имеет смысла
                return;
            }
        }
    }

    protected void updateByCrmPerson(
        @NotNull User user,
        @NotNull CrmUserWrapper wrapper) {

        // The mapping must exist first, because updateCard reads mapping.getCrmCard(). Reversing
        // these calls would fail on a person that has no mapping yet.
        createMappingIfNotExists(user, wrapper);
        updateUserProperties(user);
    }

    private void updateUserProperties(@NotNull User user) {
        // All setters run between updating() and the single mergeSaveOrUpdate at the end of this
        // method.
        user.updating();

        final CrmPerson crmPerson = getCrmPersonSaved();

        updateName(user);
        updateCard(user);

        user.setAddress(crmPerson.getAddress());
        updatePassportInfo(user);
        user.setPhone(crmPerson.getPhone());
        user.setCellPhone(crmPerson.getCellPhone());
        user.setGender(crmPerson.getGender());
        // A null nickname becomes an empty login name, because defaultString maps null to "".
        user.setLoginName(StringUtils.defaultString(crmPerson.getNickName()));
        updateUserBirthday(user);

        user.mergeSaveOrUpdate();
    }

    private void createMappingIfNotExists(
        @NotNull User user,
        @NotNull CrmUserWrapper wrapper) {

        // An existing mapping is kept as it is; its card is not replaced here even if the wrapper
        // names a different card id.
        if (this.mapping == null) {

            CrmCard crmCard = null;
            if (wrapper.getCrmAuthCardId() != null) {
                // если клиент указал id карты, то указываемая карта должна быть выпущена на контракт
                // в противном случае произойдет ошибка
                crmCard = em.getStrict(CrmCard.class, wrapper.getCrmAuthCardId());
                // This runs only when a card id is given; without one the mapping is created with
                // no card.
                getCrmPersonSaved().assertContainsCard(crmCard);
            }

            this.mapping = new CrmUserMapping(getCrmPersonSaved(), crmCard, user);
            this.mapping.save();
        }
    }

    private void updateUserBirthday(@NotNull User user) {
        Date birthday = getCrmPersonSaved().getBirthday();
        // A null birthday clears the user's stored birthday instead of leaving the old value in
        // place.
        if (birthday == null) {
            user.setBirthday(null);
        } else {
            user.setBirthday(new DateInfo(birthday));
        }
    }

    private void updateCard(@NotNull User user) {
        CrmCard crmCard = mapping.getCrmCard();
        // The user's auth card is rebuilt from the track of the mapped card each time; with no
        // mapped card it is cleared.
        if (crmCard == null) {
            user.setAuthCard(null);
        } else {
            user.setAuthCard(new Card(crmCard.getTrack()));
        }
    }

    private void updatePassportInfo(User user) {
        CrmRussianPassportInfo passportInfo = getCrmPersonSaved().getPassportInfo();
        if (passportInfo != null) {
            // Only the issue date is optional here; series, number and issuer are passed through
            // as they are, and no passport clears the user's.
            DateInfo issueDate = passportInfo.getIssueDate() == null ? null : new DateInfo(passportInfo.getIssueDate());
            user.setPassportInfo(new PassportInfo(
                    passportInfo.getSeries(),
                    passportInfo.getNumber(),
                    passportInfo.getIssuer(),
                    issueDate));
        } else {
            user.setPassportInfo(null);
        }
    }

    private void updateName(@NotNull User user) {
        CrmPerson crmPerson = getCrmPersonSaved();
        user.setFirstName(crmPerson.getFirstName());
        user.setMiddleName(crmPerson.getMiddleName());
        user.setLastName(crmPerson.getLastName());
        // nameLocal takes the person's getName value, separately from the three name parts above.
        user.setNameLocal(crmPerson.getName());
    }

    public void processPersonDeleted() {
        // Nothing happens when there is no mapping or the user is already deleted, so the deleted
        // event fires at most once. A system user gets the exception from
        // Exceptions.illegalArgument before any field changes.
        if (mapping != null) {
            final User user = mapping.getUser();
            if (!user.isDeleted()) {

                if (user.isSystem()) {
                    throw Exceptions.illegalArgument(
                            "Cannot delete 'system' user %s",
                            user);
                }

                user.setDeleted(true);
                fireDeleted(user);
            }
        }
    }

    @Override
    public void fillPersonInfo() {
        if (mapping != null) {
            // Puts a wrapper built from the stored mapping onto the person wrapper, so it carries
            // the user id and auth card id.
            getPersonWrapper().setUser(new CrmUserWrapper(mapping));
        }
    }


    /*
     * PersistedEntity/User "override"
     */

    protected void fireUpdated(User entity) {
        BackEvents.fireUserUpdated(entity);
    }

    protected void fireCreated(User entity) {
        BackEvents.fireUserCreated(entity);
    }

    protected void fireDeleted(User entity) {
        BackEvents.fireUserDeleted(entity, true);
    }
    protected void undoDelete(@NotNull User savedEntity) {
        super.undoDelete(savedEntity);
        // Fires the user-deleted event with false after the base undo, as the counterpart of the
        // true flag sent by fireDeleted.
        BackEvents.fireUserDeleted(savedEntity, false);
    }

    @Override
    protected void updateByCrmPerson(@NotNull PersistedEntity entity, @NotNull AbstractEnityWrapper wrapper) {
        // A wrapper that is not a CrmUserWrapper fails here with ClassCastException.
        updateByCrmPerson((User) entity, (CrmUserWrapper)wrapper);
    }

    @Override
    protected void fireDeleted(PersistedEntity entity) {
        fireDeleted((User)entity);
    }

    @Override
    protected void fireCreated(PersistedEntity entity) {
        fireCreated((User)entity);
    }

    @Override
    protected void fireUpdated(PersistedEntity entity) {
        fireUpdated((User)entity);
    }

    @Override
    protected void undoDelete(@NotNull PersistedEntity entity) {
        undoDelete((User)entity);
    }
}
