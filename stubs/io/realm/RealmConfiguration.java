// Stand-in for Realm's io.realm.RealmConfiguration (Realm's native core can't load on this JVM).
// The name picks the in-memory Realm; the other settings are kept as given.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RealmConfiguration {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final String realmFileName;
    private final List<Object> modules;
    private final long schemaVersion;
    /**
     * schemaVersion and deleteRealmIfMigrationNeeded have no effect here, since no schema is
     * checked or migrated.
     */
    private final boolean deleteRealmIfMigrationNeeded;
    private final byte[] key;
    private final boolean compactOnLaunch;

    private RealmConfiguration(Builder builder) {
        // Only the file name picks the shared store, so two configurations with the same name but
        // different keys or schema versions open the same data; Realm throws
        // IllegalArgumentException for that.
        this.realmFileName = builder.fileName;
        this.modules = Collections.unmodifiableList(new ArrayList<>(builder.modules));
        this.schemaVersion = builder.schemaVersion;
        this.deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        this.key = builder.key;
        this.compactOnLaunch = builder.compactOnLaunch;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public byte[] getEncryptionKey() {
        return key == null ? null : Arrays.copyOf(key, key.length);
    }

    public boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    public static class Builder {
        private String fileName = DEFAULT_REALM_NAME;
        private final List<Object> modules = new ArrayList<>();
        private long schemaVersion;
        private boolean deleteRealmIfMigrationNeeded;
        private byte[] key;
        private boolean compactOnLaunch;

        public Builder() {
            if (!Realm.isInitialized()) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            modules.clear();
            modules.add(baseModule);
            if (additionalModules != null) {
                modules.addAll(Arrays.asList(additionalModules));
            }
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            if (key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes. Yours was: " + key.length);
            }
            this.key = Arrays.copyOf(key, key.length);
            return this;
        }

        public Builder compactOnLaunch() {
            this.compactOnLaunch = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
