// Stands in for the Firebase Realtime Database server and client: a copy of the value at a path.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    // A record is built with its no-argument constructor and its fields set by name; stored
    // fields the class lacks are ignored.
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        // Numbers are not converted here, unlike Firebase: a stored Integer read as Long throws
        // ClassCastException.
        Map<?, ?> fields = (Map<?, ?>) value;
        try {
            T record = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && fields.containsKey(field.getName())) {
                    Object stored = fields.get(field.getName());
                    field.setAccessible(true);
                    field.set(record, stored instanceof Map ? new DataSnapshot(stored).getValue(field.getType()) : stored);
                }
            }
            return record;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
