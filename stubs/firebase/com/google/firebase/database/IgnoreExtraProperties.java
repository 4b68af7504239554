// Stands in for the Firebase Realtime Database server and client: marks a record class whose
// stored fields it lacks are ignored on read (DataSnapshot.getValue always ignores them).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
