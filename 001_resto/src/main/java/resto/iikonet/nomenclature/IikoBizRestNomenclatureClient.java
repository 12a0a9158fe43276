/*
 * Uploads nomenclature data and product images to remote service addresses built from the main
 * upload address inherited from IikoBizRestAuthorizationClient. sendImage serializes one image to
 * JSON once, then posts it through sendInternal, retrying on failure with a pause between
 * attempts. sendNomenclature sends a request gzipped and wraps the reply as a
 * NomenclatureReplicationResult. Retry count and delay are read from RestoProperties in the
 * constructor.
 */
package resto.iikonet.nomenclature;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.iikonet.authorization.IikoBizRestAuthorizationClient;
import resto.iikonet.nomenclature.upload.NomenclatureUploadRequest;
import resto.iikonet.nomenclature.upload.SingleImageUpload;
import resto.rpc.ServiceMethodCallStatistic;

public class IikoBizRestNomenclatureClient extends IikoBizRestAuthorizationClient {

    @NotNull
    private final String imagesUploadAddress =
            createUploadAddress("images/internalUploadImage", mainUploadAddress);

    @NotNull
    private final String nomenclatureUploadAddress =
            createUploadAddress("rmsExchange/uploadNomenclature", mainUploadAddress);

    /**
     * Number of attempts after which sendImage gives up and rethrows.
     */
    private final int attemptsNumber;
    /**
     * Pause between image upload attempts, passed to Thread.sleep, so in milliseconds.
     */
    private final int delayBetweenAttempts;

    protected IikoBizRestNomenclatureClient(RestoProperties restoProperties) {
        super(restoProperties);
        attemptsNumber = restoProperties.getNomenclatureImagesExportAttemptsNumber();
        delayBetweenAttempts = restoProperties.getNomenclatureImagesExportAttemptsDelay();
    }

    public void sendImage(SingleImageUpload imageUpload) {
        long writeStart = System.nanoTime();
        // Serialized once outside the loop, so every retry sends the same JSON and write time is
        // logged only once.
        String result = gson.toJson(imageUpload);
        ServiceMethodCallStatistic.logWriteTime(System.nanoTime() - writeStart);

        List<Throwable> exceptions = new ArrayList<>();
        int currentAttempt = 0;
        //noinspection InfiniteLoopStatement
        do {
            currentAttempt++;
            try {
                sendInternal(imagesUploadAddress, result, restoProperties.getNomenclatureImagesExportSoTimeout());
                //если дошли до сюда без исключения значит все ок
                return;
            } catch (Exception e) {
                LOG.warn(String.format("%d of %d image upload attempt failed: %s", currentAttempt, attemptsNumber, e), e);
                // With attemptsNumber 3, attempts 1 and 2 fail, are stored and are followed by a
                // sleep; the third failure is thrown with the two earlier ones attached as
                // suppressed.
                if (currentAttempt == attemptsNumber) {
                    //превысили количество попыток, выкидываем исключение из последней
                    //остальные добавляем в suppressed (их тоже заинтересует научная общественность)
                    exceptions.forEach(e::addSuppressed);
                    throw e;
                }
                exceptions.add(e);
                try {
                    //засыпаем на некоторое время перед повторной отправкой
                    Thread.sleep(delayBetweenAttempts);
                } catch (InterruptedException ie) {
                    LOG.info("images upload wait interrupted", e);
                    // An interrupt during the pause ends the retries at once, with no further
                    // attempts.
                    throw RestoException.rethrow(ie);
                }
            }
        } while (true);
    }


    @NotNull
    public NomenclatureReplicationResult sendNomenclature(@NotNull NomenclatureUploadRequest request) {
        NomenclatureReplicationResult result =
                sentGzippedDataWithStatistics(request, nomenclatureUploadAddress,
                        RestoServiceLocator.get(RestoProperties.class).getNomenclatureTimeToLive(),
                        NomenclatureReplicationResult.class);
        // A missing reply is turned into a RestoException, so callers never receive null.
        if (result == null) {
            throw RestoException.format("Nomenclature replication result is null");
        }
        return result;
    }
}
