// Part of the stand-in for Realm (Realm's native core can't load on this JVM): the in-memory
// contents of one Realm file, a table of managed objects per model class.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class RealmStore {

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

    synchronized List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> rows = tables.get(clazz);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    synchronized void clear() {
        tables.clear();
    }

    /** Copies an unmanaged object (and the objects it links) into this Realm; managed ones are returned as they are. */
    synchronized RealmObject copyToRealm(RealmObject object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.realmStore == this) {
            return object;
        }
        Field primaryKey = primaryKeyField(object.getClass());
        RealmObject target = null;
        if (primaryKey != null) {
            Object key = read(primaryKey, object);
            for (RealmObject row : tables.getOrDefault(object.getClass(), new ArrayList<>())) {
                if (Objects.equals(read(primaryKey, row), key)) {
                    if (!update) {
                        // Realm throws RealmPrimaryKeyConstraintException here rather than a plain
                        // IllegalArgumentException.
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    target = row;
                    break;
                }
            }
        }
        if (target == null) {
            target = newInstance(object.getClass());
            target.realmStore = this;
            tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(target);
        }
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> managed = new RealmList<>();
                managed.realmStore = this;
                managed.addAll((RealmList<?>) value);
                write(field, target, managed);
            } else if (value instanceof RealmObject) {
                write(field, target, copyToRealm((RealmObject) value, true));
            } else {
                // Values that are not Realm objects or lists are shared by reference, so a byte[]
                // changed later on the unmanaged object also changes the managed copy; Realm
                // copies the value into its storage.
                write(field, target, value);
            }
        }
        return target;
    }

    /** Realm.insertOrUpdate/copyToRealmOrUpdate: only objects with a primary key can be updated. */
    synchronized RealmObject copyToRealmOrUpdate(RealmObject object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.realmStore != this && primaryKeyField(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copyToRealm(object, true);
    }

    /** Removes a managed object from its table and from every list or link that points at it. */
    synchronized void delete(RealmObject object) {
        List<RealmObject> rows = tables.get(object.getClass());
        if (rows != null) {
            rows.removeIf(row -> row == object);
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject row : table) {
                for (Field field : fields(row.getClass())) {
                    Object value = read(field, row);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).unlink(object);
                    } else if (value == object) {
                        write(field, row, null);
                    }
                }
            }
        }
        // Afterwards the object is simply unmanaged, and its fields stay readable and writable. In
        // Realm, a deleted object stays managed but is invalid, and reading its fields throws
        // IllegalStateException.
        object.realmStore = null;
    }

    /** A detached deep copy of a managed object, as Realm.copyFromRealm gives. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyFromRealm(E object, IdentityHashMap<Object, Object> copies) {
        if (!(object instanceof RealmObject)) {
            return object;
        }
        Object done = copies.get(object);
        if (done != null) {
            return (E) done;
        }
        RealmObject copy = newInstance(object.getClass());
        copies.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(copyFromRealm(item, copies));
                }
                write(field, copy, list);
            } else {
                write(field, copy, copyFromRealm(value, copies));
            }
        }
        return (E) copy;
    }

    /** Value of a field path such as "id" or "screens.id"; a path through a list gives every value. */
    static List<Object> values(Object object, String path) {
        List<Object> found = new ArrayList<>();
        collect(object, path.split("\\."), 0, found);
        return found;
    }

    private static void collect(Object object, String[] names, int index, List<Object> found) {
        if (index == names.length) {
            found.add(object);
            return;
        }
        if (object instanceof Collection) {
            for (Object item : (Collection<?>) object) {
                collect(item, names, index, found);
            }
            return;
        }
        if (object == null) {
            return;
        }
        Field field = field(object.getClass(), names[index]);
        collect(read(field, object), names, index + 1, found);
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKeyField(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + clazz.getName(), e);
        }
    }
}
