// Stand-in for the Firebase Realtime Database class Query, written for this app.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    private String orderChild;
    private boolean orderValue;
    private boolean hasStart;
    private Object start;
    private boolean hasEnd;
    private Object end;
    private int limitFirst;
    private int limitLast;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(path);
        query.orderChild = orderChild;
        query.orderValue = orderValue;
        query.hasStart = hasStart;
        query.start = start;
        query.hasEnd = hasEnd;
        query.end = end;
        query.limitFirst = limitFirst;
        query.limitLast = limitLast;
        return query;
    }

    public Query orderByChild(String path) {
        Query query = copy();
        query.orderChild = path;
        return query;
    }

    public Query orderByValue() {
        Query query = copy();
        query.orderValue = true;
        return query;
    }

    /**
     * Only String bounds exist here, with no key argument; the library also has number and boolean
     * overloads and a key tie-break form.
     */
    public Query startAt(String value) {
        Query query = copy();
        query.hasStart = true;
        query.start = value;
        return query;
    }

    public Query endAt(String value) {
        Query query = copy();
        query.hasEnd = true;
        query.end = value;
        return query;
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    /**
     * In this stub a limit of zero or less counts as no limit, and both limits may be set on one
     * query; the library throws IllegalArgumentException in both cases.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limitFirst = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limitLast = limit;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    boolean isDefault() {
        return orderChild == null && !orderValue && !hasStart && !hasEnd && limitFirst == 0 && limitLast == 0;
    }

    String spec() {
        return orderChild + "|" + orderValue + "|" + hasStart + ":" + start + "|" + hasEnd + ":" + end + "|" + limitFirst + "|" + limitLast;
    }

    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (isDefault()) {
            return FirebaseDatabase.copy(node);
        }
        boolean filtered = hasStart || hasEnd || limitFirst > 0 || limitLast > 0;
        if (!(node instanceof Map)) {
            return filtered ? null : node;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        entries.sort((a, b) -> {
            int order = FirebaseDatabase.compareValues(index(a.getValue()), index(b.getValue()));
            return order != 0 ? order : FirebaseDatabase.compareKeys(a.getKey(), b.getKey());
        });
        entries.removeIf(e -> (hasStart && FirebaseDatabase.compareValues(index(e.getValue()), start) < 0)
                || (hasEnd && FirebaseDatabase.compareValues(index(e.getValue()), end) > 0));
        if (limitFirst > 0 && entries.size() > limitFirst) {
            entries = entries.subList(0, limitFirst);
        }
        if (limitLast > 0 && entries.size() > limitLast) {
            entries = entries.subList(entries.size() - limitLast, entries.size());
        }
        if (entries.isEmpty()) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            result.put(entry.getKey(), FirebaseDatabase.copy(entry.getValue()));
        }
        return result;
    }

    private Object index(Object child) {
        if (orderChild != null) {
            return FirebaseDatabase.navigate(child, FirebaseDatabase.split(orderChild));
        }
        return orderValue ? child : null;
    }
}
