// Stand-in for the aggregation framework's keep-marker annotation (com.zensavia.sdk.core.NotProguard):
// marks types that code shrinking must leave alone. It has no behaviour of its own.
package com.zensavia.sdk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface NotProguard {
}
