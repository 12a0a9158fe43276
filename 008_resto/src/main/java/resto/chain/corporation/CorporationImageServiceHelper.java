package resto.chain.corporation;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.images.ImageService;
import resto.back.images.SavedImageRequest;
import resto.chain.corporation.dto.CorporationSettingsRequest;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;

/**
 * The images of the settings of the corporation: its icon and background, the signatures of the
 * officials of its legal persons. The images are saved in the session of the caller (they are rows
 * of their own); the entities that show them are changed in a transaction of the entity manager.
 */
final class CorporationImageServiceHelper {

    /**
     * Static methods only; no instances.
     */
    private CorporationImageServiceHelper() {
    }

    /**
     * Saves the images of the new signatures.
     *
     * @return the officials (as the legal persons of the database hold them) to the ids of their new
     * signatures
     */
    @NotNull
    static Map<OfficialEmployee, Guid> saveOfficialEmployeesSignatures(@NotNull CorporationSettingsRequest settingsDto) {
        // Keyed by the officials found among the legal persons, not by the ids of the request.
        Map<OfficialEmployee, Guid> result = new HashMap<>();
        if (settingsDto.getOfficialEmployeesSignatures() != null) {
            for (Map.Entry<Guid, SavedImageRequest> entry : settingsDto.getOfficialEmployeesSignatures().entrySet()) {
                // The official is looked up before the image is saved, so an unknown id saves no
                // image of its own; the images of entries handled before it stay saved.
                OfficialEmployee employee = findOfficialEmployee(entry.getKey());
                if (employee == null) {
                    throw RestoException.format("Official employee not found: %s", entry.getKey());
                }
                ImageService.saveOrUpdateImage(entry.getValue());
                result.put(employee, entry.getValue().getImageId());
            }
        }
        return result;
    }

    /**
     * Saves the new icon and background image of the corporation; the corporation shows them under
     * their ids (given by the corporation the request holds).
     */
    static void updateCorporationImages(@NotNull CorporationSettingsRequest settingsDto) {
        // A part left null keeps the current image.
        if (settingsDto.getCorporationIcon() != null) {
            ImageService.saveOrUpdateImage(settingsDto.getCorporationIcon());
        }
        if (settingsDto.getCorporationBackgroundImage() != null) {
            ImageService.saveOrUpdateImage(settingsDto.getCorporationBackgroundImage());
        }
    }

    /**
     * Takes the signatures of the officials away (in the transaction of the caller).
     */
    static void deleteOfficialEmployeesSignatures(@NotNull CorporationSettingsRequest settingsDto) {
        // No list means nothing to delete.
        if (settingsDto.getOfficialEmployeesSignaturesToDelete() == null) {
            return;
        }
        // Every legal person is searched for each id; an id found in none is passed over, unlike
        // in saving.
        for (Guid employeeId : settingsDto.getOfficialEmployeesSignaturesToDelete()) {
            for (JurPerson jurPerson : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(JurPerson.class)) {
                for (OfficialEmployee employee : jurPerson.getOfficialEmployees()) {
                    if (employee.getId().equals(employeeId)) {
                        // The signature is cleared between updating() and update() of the legal
                        // person that holds the official.
                        jurPerson.updating();
                        employee.setSignatureImage(null);
                        jurPerson.update();
                    }
                }
            }
        }
    }

    @Nullable
    private static OfficialEmployee findOfficialEmployee(@NotNull Guid employeeId) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        return em.callTransacted(() -> {
            // Deleted legal persons are not searched; the first official with the id is returned,
            // or null.
            for (JurPerson jurPerson : em.getAllNotDeletedCopy(JurPerson.class)) {
                for (OfficialEmployee employee : jurPerson.getOfficialEmployees()) {
                    if (employee.getId().equals(employeeId)) {
                        return employee;
                    }
                }
            }
            return null;
        }, true);
    }
}
