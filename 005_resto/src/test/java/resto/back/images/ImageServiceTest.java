/*
 * Drives the images RPC service of a TestServer through RpcClient: saving, loading, the
 * conditional load that answers null when the client's copy is current, deletion, and the size
 * limit. The server starts on a freshly created schema at a fixed database revision. The flush
 * timer is called where a change must be in the database before it is read back.
 */
package resto.back.images;

import java.util.Base64;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import resto.DisplayableException;
import resto.RestoException;
import resto.TestProperties;
import resto.TestServer;
import resto.config.tableseditor.SavedImage;
import resto.db.EntitiesFlushTimer;
import resto.db.Guid;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Images kept in the database and sent to clients as Base64 through the {@code images} service.
 */
public class ImageServiceTest {

    /** Revision of the database when the server started. */
    private static final int DB_REVISION = 100;

    /**
     * Only ImageService and SavedImage are registered, with unsaved-data loading and dumping
     * turned off, so a test sees only what it writes itself.
     */
    private final TestServer server = new TestServer(TestProperties.of(
            "load-unsaved-data", "false", "dump-unsaved-data", "false"),
            ImageService.class, SavedImage.class).createSchema().loaded(DB_REVISION);
    /** Writes the changes of the entity manager to the database, as the server does every few seconds. */
    private final EntitiesFlushTimer flushTimer = server.get(EntitiesFlushTimer.class);

    /**
     * Builds the XML argument of saveOrUpdateImage as a client sends it: the id, and the image
     * bytes encoded as Base64.
     */
    private static Object request(Guid id, byte[] data) {
        return RpcClient.xml("<imageId>" + id + "</imageId>"
                + "<encodedImage>" + Base64.getEncoder().encodeToString(data) + "</encodedImage>");
    }

    @Test
    public void imageIsSavedSentOnlyWhenNewerAndDeleted() {
        RpcClient.inside(server, rpc -> {
            Guid id = Guid.next();
            byte[] data = {1, 2, 3, 4};
            String base64 = Base64.getEncoder().encodeToString(data);
            rpc.call("images", "saveOrUpdateImage", request(id, data));
            assertEquals(base64, rpc.call("images", "loadImageAsBase64", id));

            // a client that has the image sends its check sum or the revision it got
            String checkSum = DigestUtils.md5Hex(data);
            // With revision -1, these two calls depend on the check sum alone: the MD5 of the
            // saved bytes gives null, and the MD5 of other bytes sends the image again.
            assertNull(rpc.call("images", "tryLoadImageByIdRevisionCheckSum", id, -1, checkSum));
            assertEquals(base64, rpc.call("images", "tryLoadImageByIdRevisionCheckSum", id, -1, DigestUtils.md5Hex("old")));
            // With no check sum, the revision decides: the latest committed revision after the
            // save gives null, and one less sends the image.
            int savedRevision = server.revisionManager.getMaxCommittedRevision();
            assertNull(rpc.call("images", "tryLoadImageByIdRevisionCheckSum", id, savedRevision, null));
            assertEquals(base64, rpc.call("images", "tryLoadImageByIdRevisionCheckSum", id, savedRevision - 1, null));

            // The flush writes the deletion to the database before the load checks for it.
            rpc.call("images", "deleteImage", id);
            flushTimer.flushOnStartup();
            assertNull(rpc.call("images", "loadImageAsBase64", id));
        });
    }

    @Test
    public void unknownImageIsNotSentAndOversizedImageNotSaved() {
        RpcClient.inside(server, rpc -> {
            Guid unknown = Guid.next();
            assertNull(rpc.call("images", "loadImageAsBase64", unknown));
            // An id that was never saved gives null from both loads rather than an error.
            assertNull(rpc.call("images", "tryLoadImageByIdRevisionCheckSum", unknown, -1, null));

            try {
                // One byte over MAX_IMAGE_SIZE must be refused. Any failure counts only if a
                // DisplayableException is among its causes, and the load after it shows that
                // nothing was stored.
                rpc.call("images", "saveOrUpdateImage", request(unknown, new byte[SavedImageUtil.MAX_IMAGE_SIZE + 1]));
                fail("an image over the size limit was saved");
            } catch (Exception expected) {
                assertNotNull(RestoException.getCauseOfType(expected, DisplayableException.class));
            }
            assertNull(rpc.call("images", "loadImageAsBase64", unknown));
        });
    }
}
