/*
 * Declares a single no-argument notification, onResult, which passes no data.
 */
package service.connection;

public interface Callback {
    void onResult();
}
