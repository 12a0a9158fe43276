/*
 * Wraps a Callable so it can run as a Runnable and keeps its return value. getResult works only
 * after a run that finished without an exception.
 */
package resto.utils;

import java.util.concurrent.Callable;

import resto.RestoException;

public class CallableToRunnableAdapter<T> implements Runnable {

    private final Callable<T> callable;
    private T result;
    private boolean resultRetrieved;

    public CallableToRunnableAdapter(Callable<T> callable) {
        this.callable = callable;
    }

    @Override
    public void run() {
        try {
            result = callable.call();
            // Set after call() returns, so a failed call leaves it false, while a null result
            // still counts.
            resultRetrieved = true;
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }

    public T getResult() {
        if(!resultRetrieved) {
            throw Exceptions.illegalState("Result has not been retrieved yet");
        }
        return result;
    }

    public static <T> CallableToRunnableAdapter<T> wrap(Callable<T> callable) {
        return new CallableToRunnableAdapter<T>(callable);
	}
}
