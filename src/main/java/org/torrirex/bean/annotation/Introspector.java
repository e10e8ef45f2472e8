package org.torrirex.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.torrirex.bean.Strategy;

/**
 * Bean annotation to configure introspector strategy.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Introspector {
    /**
     * Introspection strategy.
     * @return Strategy.
     */
    Strategy strategy();
}
