/*
 * Supplies the chain-server form of the UOC export. The empty export object carries the
 * installation-id map of the current server instance, and entity collection adds only users.
 */
package resto.evoservices.uoc;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.evoservices.uoc.dto.ChainUocDto;
import resto.evoservices.uoc.dto.UserUocDto;
import resto.front.User;
import resto.replication.ServerInstance;

public class ChainBuilder extends BuilderUoc<ChainUocDto> {

    @Override
    @NotNull
    protected ChainUocDto create() {
        return new ChainUocDto(ServerInstance.getCurrent().buildInstallationIdRmsMap());
    }

    @Override
    protected void collectEntities(@NotNull ChainUocDto dto, int mainRevision) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.runTransacted(() -> {
            // list returns null when no user has a revision above mainRevision, so an unchanged
            // user set leaves the users field null.
            dto.setUsers(list(em, User.class, UserUocDto::convert, mainRevision));
        });
    }
}
