// Stand-in for Realm's io.realm.Realm (Realm's native core can't load on this JVM). Each Realm file
// (configuration name) is kept in memory for the life of the process: objects, transactions and
// queries work on that in-memory store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<String, ReentrantLock> WRITE_LOCKS = new HashMap<>();
    private static volatile Context applicationContext;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private final ReentrantLock writeLock;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            this.store = STORES.computeIfAbsent(configuration.getRealmFileName(), name -> new RealmStore());
            this.writeLock = WRITE_LOCKS.computeIfAbsent(configuration.getRealmFileName(), name -> new ReentrantLock());
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
    }

    static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            throw new IllegalStateException("Set default configuration by using `RealmConfiguration.setDefaultConfiguration(RealmConfiguration)`.");
        }
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    /** Deletes the Realm of this configuration: all its objects. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // No check is made for open instances, which keep the removed store. Realm throws
        // IllegalStateException while the Realm is still open.
        synchronized (STORES) {
            RealmStore store = STORES.remove(configuration.getRealmFileName());
            if (store != null) {
                store.clear();
            }
            return true;
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only marks this instance closed. Each getInstance or getDefaultInstance call here builds
        // a new instance, whereas Realm hands out one reference-counted instance per thread and
        // configuration.
        closed = true;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        checkIfValid();
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    /**
     * Only releases the lock, so objects written since beginTransaction stay in the store; Realm
     * would discard them.
     */
    public void cancelTransaction() {
        writeLock.unlock();
    }

    public boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        // No write transaction is required here, unlike Realm, which throws IllegalStateException
        // outside one.
        checkIfValid();
        @SuppressWarnings("unchecked")
        E managed = (E) store.copyToRealm((RealmObject) object, false);
        return managed;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        @SuppressWarnings("unchecked")
        E managed = (E) store.copyToRealmOrUpdate((RealmObject) object);
        return managed;
    }

    /** Like copyToRealmOrUpdate, but an object without a primary key is simply inserted. */
    public void insertOrUpdate(RealmModel object) {
        checkIfValid();
        store.copyToRealm((RealmObject) object, true);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        if (!((RealmObject) realmObject).isManaged()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return store.copyFromRealm(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        List<E> copies = new ArrayList<>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : realmObjects) {
            copies.add(store.copyFromRealm(object, done));
        }
        return copies;
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
