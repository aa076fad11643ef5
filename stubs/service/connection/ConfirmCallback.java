// Stand-in for the service connection callback of Google Play Core's bound-service connection
// manager (obfuscated and not served); ServiceConnectedTask reads its manager.
package service.connection;

class ConfirmCallback {
    final ConnectionManager manager;

    ConfirmCallback(ConnectionManager manager) {
        this.manager = manager;
    }
}
