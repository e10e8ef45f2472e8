package org.torrirex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Internationalization annotation. Applies to class and fields. In the class, use the
 * fixed values or field names to define the params, in the field, the annotation represents the
 * message value.
 *
 * <p/>
 * For example:
 * <code>
 * <pre>
 * &#64;I18n("com.example.bundle.resources")
 * public class MyClass {
 *  &#64;I18n("some.message{'param1'}=@{'field'}")
 *  String field;
 * }
 * </code></pre>
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface I18n {
    /**
     * Basename for the class or message for the field.
     *
     * @return Basename or message.
     */
    String value();
}
