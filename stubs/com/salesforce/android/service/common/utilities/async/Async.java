// Stand-in for the Salesforce service SDK's asynchronous result (the SDK is not served): handlers
// may be added before or after the result, error or completion arrives.
package com.salesforce.android.service.common.utilities.async;

public interface Async<T> {
    Async<T> onResult(ResultHandler<? super T> handler);

    Async<T> onError(ErrorHandler handler);

    Async<T> onComplete(CompletionHandler handler);

    interface ResultHandler<T> {
        void handleResult(Async<?> operation, T result);
    }

    interface ErrorHandler {
        void handleError(Async<?> operation, Throwable throwable);
    }

    interface CompletionHandler {
        void handleComplete(Async<?> operation);
    }
}
