/*
 * Base class for the JAX-RS delivery API resources: it turns a supplier's result into a JSON 200
 * response and maps failures to the API's own exception types. Subclasses call createResponse,
 * which rejects the request when the local delivery API property is off, runs the supplier inside
 * a database session and serializes the result with Gson. Order writes that need a timeout and
 * retries go through callRetry, whose body in turn calls createResponse. The country phone code is
 * looked up lazily once and cached under a lock.
 */
package resto.api.v1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.function.Supplier;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.api.v1.exception.IikoBizRestNotEnabledException;
import resto.api.v1.exception.IikoBizWrappingException;
import resto.api.v1.iikoBizFacade.UnknownApiErrorInfo;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.CafeSetup;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.utils.entitylock.EntityLockManager;
import resto.utils.log4j.RestoLogger;

public abstract class IikoBizApiService {
  private static final RestoLogger LOG = RestoLogger.getLogger();

  public static final String CULTURE_NAME = "ru"; // TODO как брать действующий?
  public static final String INTERNAL_RMS_API_SOURCE_KEY = "internal rms api";
  public static final String API_NOT_ENABLED_MESSAGE = "Delivery local api not enabled";
  /**
   * Error info built by passing the not-enabled message twice.
   */
  public static final UnknownApiErrorInfo NOT_ENABLED = new UnknownApiErrorInfo(API_NOT_ENABLED_MESSAGE, API_NOT_ENABLED_MESSAGE);

  /**
   * Guards only the lazy initialization of countryPhoneCode.
   */
  private final Object lock = new Object();


  private String jsonDateTimeFormat;
  private Gson gson;
  @GuardedBy("lock")
  private String countryPhoneCode;
  /**
   * Read once at construction; createResponse checks it before running any supplier.
   */
  private boolean isDeliveryLocalApiEnabled;

  /**
   * Injected by JAX-RS for the current request and used only to log the request URI on failure.
   */
  @Context
  private UriInfo uriInfo;

  protected IikoBizApiService(GsonBuilder gsonBuilder, String jsonDateTimeFormat) {
    this.gson = gsonBuilder.create();
    this.jsonDateTimeFormat = jsonDateTimeFormat;
  }

  @SuppressWarnings("Convert2MethodRef")
  protected IikoBizApiService() {
    RestoProperties properties = RestoServiceLocator.get(RestoProperties.class);
    this.isDeliveryLocalApiEnabled = properties.isDeliveryLocalApiEnabled();
    this.jsonDateTimeFormat = properties.getJmsGsonDateTimeFormat();
    // serializeNulls makes null fields appear as JSON null, and the date format applies both when
    // writing responses and when fromJson parses Date fields.
    this.gson = new GsonBuilder().serializeNulls().setDateFormat(this.jsonDateTimeFormat).create();
  }

  protected String getJsonDateTimeFormat() {
    return jsonDateTimeFormat;
  }

  protected String getCountryPhoneCode() {
    // Holding the lock across the check and the lookup means concurrent first requests do the
    // CafeSetup lookup only once.
    synchronized (lock) {
      if (countryPhoneCode == null) {
        countryPhoneCode = RestoServiceLocator.get(CafeSetup.class).getCountryPhoneCode();
      }
      return countryPhoneCode;
    }
  }

  protected <T> T fromJson(String content, Class<T> clazz) {
    return gson.fromJson(content, clazz);
  }

  @SuppressWarnings("Convert2MethodRef")
  protected <T> Response createResponse(ResponseSupplier<T> responseSupplier) {
    // Checked before the supplier runs, so a disabled API reads nothing from the database.
    if (!isDeliveryLocalApiEnabled) {
      throw new IikoBizRestNotEnabledException();
    }

    try {
      // Checked exceptions from the supplier are caught below, which is why ResponseSupplier may
      // throw Exception.
      // in db-mode the services read the entities in a database session, as a service call does
      return Response.ok(EntityManager.callInDbSession(() -> gson.toJson(responseSupplier.get()))).build();
    } catch (IikoBizRequestProcessException e) {
      //Ошибки обработки запроса передаются дальше без обёртки
      throw e;
    } catch (Exception e) {

      // Any other failure, checked or unchecked, is logged with the request URI and rethrown
      // wrapped.
      LOG.error.format(e, "Exception occurred while handling iikoBiz api request %s", uriInfo.getRequestUri());

      throw new IikoBizWrappingException(e);
    }
  }

  /**
   * Выставляет таймаут транзакции и вызывает переданную функцию через EntityLockManager.callRetry.
   *
   * @param iikoBizApiRequestTimeoutMs таймаут на исполение тела lambda-выражения, если 0 - то таймаут для IikoBiz методов
   */
  protected Response callRetry(int iikoBizApiRequestTimeoutMs, @NotNull Supplier<Response> body) {
    try {
      int transactionTimeout;
      // Zero means use the configured default; for example 0 gives the property value, while 5000
      // gives 5000 ms.
      if (iikoBizApiRequestTimeoutMs == 0) {
        transactionTimeout = RestoServiceLocator.get(RestoProperties.class).getDefaultIikoBizApiRequestTimeout();
      } else {
        transactionTimeout = iikoBizApiRequestTimeoutMs;
      }
      final TerminalSessionImpl terminalSession = TerminalSessionImpl.get();
      // The timeout is set on the current terminal session before the body runs, so work started
      // inside callRetry sees it.
      terminalSession.setTransactionTimeoutMs(transactionTimeout);
      return RestoServiceLocator.get(EntityLockManager.class).callRetry(transactionTimeout, body);
    } catch (IikoBizRequestProcessException | IikoBizWrappingException | IikoBizRestNotEnabledException e) {
      //Уже обработанные ошибки передаются дальше без обёртки
      throw e;
    } catch (Exception e) {
      LOG.error.format(e, "Exception occurred while handling iikoBiz api request %s", uriInfo.getRequestUri());
      throw new IikoBizWrappingException(e);
    }
  }
}
