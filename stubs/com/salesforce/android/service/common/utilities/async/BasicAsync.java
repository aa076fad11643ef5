// Stand-in for the Salesforce service SDK's settable asynchronous result (the SDK is not served).
// Results may come several times; an error or completion ends it. Handlers added late get what
// already came.
package com.salesforce.android.service.common.utilities.async;

import java.util.ArrayList;
import java.util.List;

public class BasicAsync<T> implements Async<T> {
    private final List<ResultHandler<? super T>> resultHandlers = new ArrayList<>();
    private final List<ErrorHandler> errorHandlers = new ArrayList<>();
    private final List<CompletionHandler> completionHandlers = new ArrayList<>();
    private final List<T> results = new ArrayList<>();
    private Throwable error;
    private boolean complete;

    public static <T> BasicAsync<T> create() {
        return new BasicAsync<>();
    }

    @Override
    public synchronized Async<T> onResult(ResultHandler<? super T> handler) {
        resultHandlers.add(handler);
        for (T result : results) {
            handler.handleResult(this, result);
        }
        return this;
    }

    @Override
    public synchronized Async<T> onError(ErrorHandler handler) {
        errorHandlers.add(handler);
        if (error != null) {
            handler.handleError(this, error);
        }
        return this;
    }

    @Override
    public synchronized Async<T> onComplete(CompletionHandler handler) {
        completionHandlers.add(handler);
        if (complete) {
            handler.handleComplete(this);
        }
        return this;
    }

    public synchronized BasicAsync<T> setResult(T result) {
        if (isDone()) {
            return this;
        }
        results.add(result);
        for (ResultHandler<? super T> handler : new ArrayList<>(resultHandlers)) {
            handler.handleResult(this, result);
        }
        return this;
    }

    public synchronized BasicAsync<T> setError(Throwable throwable) {
        if (isDone()) {
            return this;
        }
        error = throwable;
        for (ErrorHandler handler : new ArrayList<>(errorHandlers)) {
            handler.handleError(this, throwable);
        }
        return this;
    }

    public synchronized BasicAsync<T> complete() {
        if (isDone()) {
            return this;
        }
        complete = true;
        for (CompletionHandler handler : new ArrayList<>(completionHandlers)) {
            handler.handleComplete(this);
        }
        return this;
    }

    private boolean isDone() {
        return complete || error != null;
    }
}
