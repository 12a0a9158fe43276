/*
 * Creates one CrmPerson per stored User, copying names, login, address, passport details, phones,
 * gender and birthday. A user whose auth card has a non-blank slip also gets a new CrmCard. That
 * card is put in the shared createdCards map under the slip so later import steps reuse it. Each
 * person is saved first, then filled in and updated, and finally a CrmUserMapping records the
 * person, the card and the source user.
 */
package resto.crm.counteragents.dataimport;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.model.CrmRussianPassportInfo;
import resto.crm.counteragents.processor.user.CrmUserMapping;
import resto.db.EntityManager;
import resto.front.PassportInfo;
import resto.front.User;

class CrmUserImportProcessor {

    @NotNull
    private final EntityManager em;
    @NotNull
    private final Map<String, CrmCard> createdCards;

    CrmUserImportProcessor(@NotNull EntityManager em,
                           @NotNull Map<String, CrmCard> createdCards) {
        this.em = em;
        this.createdCards = createdCards;
    }

    void process() {
        for (User user : em.getAll(User.class)) {
            createPersonBy(user);
        }
    }

    private CrmPerson createPersonBy(@NotNull User user) {
        // Saved right after construction with only the name set; the fields and card assigned
        // below are written by the later em.update.
        CrmPerson result = new CrmPerson(user.getName());
        em.save(result);
        result.setFirstName(user.getFirstName());
        result.setMiddleName(user.getMiddleName());
        result.setLastName(user.getLastName());
        // The login name becomes the nickname.
        result.setNickName(user.getLoginName());

        // Null when the user has no auth card or its slip is blank.
        CrmCard card = createCardIfNecessary(user);
        if (card != null) {
            result.addCard(card);
        }
        result.setAddress(user.getAddress());
        PassportInfo userPassportInfo = user.getPassportInfo();
        if (userPassportInfo != null) {
            // A missing issue date stays null instead of failing on toDate.
            Date issueDate = userPassportInfo.getIssueDate() == null ? null : userPassportInfo.getIssueDate().toDate();
            result.setPassportInfo(new CrmRussianPassportInfo(userPassportInfo.getSeries(), userPassportInfo.getNumber(),
                    userPassportInfo.getIssuer(), issueDate));
        }
        result.setPhone(user.getPhone());
        result.setCellPhone(user.getCellPhone());
        result.setGender(user.getGender());

        // Birthday is left unset when the user has none.
        if (user.getBirthday() != null) {
            result.setBirthday(user.getBirthday().toDate());
        }
        em.update(result);
        //save mapping for user
        CrmUserMapping mapping = new CrmUserMapping(result, card, user);
        // The card stored in the mapping is null for users without a usable auth card.
        em.save(mapping);
        return result;
    }

    @Nullable
    private CrmCard createCardIfNecessary(@NotNull User user) {
        // Both conditions must hold: the auth card must exist and its slip must contain
        // non-whitespace text.
        if (user.getAuthCard() != null && StringUtils.hasText(user.getAuthCard().getSlip())) {
            String track = user.getAuthCard().getSlip();
            CrmCard card = new CrmCard(track);
            card.setNumber(track);
            // If two users share a slip, each gets its own saved CrmCard, but the map keeps only
            // the later one, so discount cards with that slip link to the last user's card.
            createdCards.put(track, card);
            em.save(card);
            return card;
        }
        return null;
    }

    private static String getFullName(String firstName, String middleName, String lastName) {
        StringBuilder name = new StringBuilder();
        if (StringUtils.hasText(lastName)) {
            name.append(lastName);
        }
        if (StringUtils.hasText(firstName)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(firstName);
        }
        if (StringUtils.hasText(middleName)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(middleName);
        }
        return name.toString();
    }
}
