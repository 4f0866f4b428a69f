// Stand-in for the Firebase Realtime Database class FirebaseDatabase, written for this app.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    /**
     * The whole tree lives in the static data field of this process. Unlike the library, nothing
     * is synced to a server or kept across restarts.
     */
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final Object lock = new Object();
    private static final List<Registration> registrations = new ArrayList<>();
    private static Object data;

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        volatile boolean removed;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(path));
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object navigate(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    private static Object read(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            // In this stub, .info/connected always reads true, whereas the library reports false
            // until the client reaches the server.
            return navigate(Collections.singletonMap("connected", true), path.subList(1, path.size()));
        }
        return navigate(data, path);
    }

    @SuppressWarnings("unchecked")
    private static Object write(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        Object child = write(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                // ServerValue.TIMESTAMP is filled from this device's clock at write time; the
                // library has the server fill it in.
                return System.currentTimeMillis();
            }
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    result.put(entry.getKey().toString(), child);
                }
            }
            return result.isEmpty() ? null : result;
        }
        // Any other type, including a List or a plain Java object, throws here, while the library
        // accepts both.
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName());
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        List<String> keys = new ArrayList<>();
        for (Object key : ((Map<?, ?>) value).keySet()) {
            keys.add((String) key);
        }
        keys.sort(FirebaseDatabase::compareKeys);
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : keys) {
            result.put(key, copy(((Map<?, ?>) value).get(key)));
        }
        return result;
    }

    static int compareKeys(String a, String b) {
        Integer intA = intKey(a);
        Integer intB = intKey(b);
        if (intA != null && intB != null) {
            return intA.compareTo(intB);
        }
        if (intA != null) {
            return -1;
        }
        if (intB != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long number = Long.parseLong(key);
        return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? Integer.valueOf((int) number) : null;
    }

    static int compareValues(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0) {
            return order;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }

    static void update(List<String> base, Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            List<String> path = new ArrayList<>(base);
            path.addAll(split(entry.getKey()));
            writes.put(path, normalize(entry.getValue()));
        }
        synchronized (lock) {
            for (Map.Entry<List<String>, Object> entry : writes.entrySet()) {
                data = write(data, entry.getKey(), 0, entry.getValue());
            }
            notifyListeners(writes.keySet());
        }
    }

    static void transact(List<String> path, Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object current;
        synchronized (lock) {
            try {
                // doTransaction runs exactly once, on the calling thread and under the lock, and
                // commits whenever it does not throw. The library may call it more than once and
                // off the calling thread.
                Transaction.Result result = handler.doTransaction(new MutableData(copy(read(path))));
                data = write(data, path, 0, normalize(result.value));
                committed = true;
                notifyListeners(Collections.singletonList(path));
            } catch (Throwable e) {
                error = DatabaseError.fromException(e);
            }
            current = copy(read(path));
        }
        DatabaseError finalError = error;
        boolean finalCommitted = committed;
        DataSnapshot snapshot = new DataSnapshot(key(path), current);
        post(() -> handler.onComplete(finalError, finalCommitted, snapshot));
    }

    static void listen(Query query, ValueEventListener listener, boolean once) {
        synchronized (lock) {
            Registration registration = new Registration(query, listener);
            registration.last = query.view(read(query.path));
            if (!once) {
                registrations.add(registration);
            }
            // This stub never calls onCancelled, while the library calls it when a read is denied
            // or fails.
            fire(registration);
        }
    }

    static void unlisten(Query query, ValueEventListener listener) {
        synchronized (lock) {
            Iterator<Registration> iterator = registrations.iterator();
            while (iterator.hasNext()) {
                Registration registration = iterator.next();
                if (registration.listener == listener && registration.query.path.equals(query.path)
                        && (query.isDefault() || registration.query.spec().equals(query.spec()))) {
                    registration.removed = true;
                    iterator.remove();
                }
            }
        }
    }

    private static void notifyListeners(Iterable<List<String>> changed) {
        for (Registration registration : registrations) {
            if (related(registration.query.path, changed)) {
                Object view = registration.query.view(read(registration.query.path));
                if (!Objects.equals(view, registration.last)) {
                    registration.last = view;
                    fire(registration);
                }
            }
        }
    }

    private static boolean related(List<String> path, Iterable<List<String>> changed) {
        for (List<String> other : changed) {
            int common = Math.min(path.size(), other.size());
            if (path.subList(0, common).equals(other.subList(0, common))) {
                return true;
            }
        }
        return false;
    }

    private static void fire(Registration registration) {
        DataSnapshot snapshot = new DataSnapshot(key(registration.query.path), registration.last);
        post(() -> {
            if (!registration.removed) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static String key(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
