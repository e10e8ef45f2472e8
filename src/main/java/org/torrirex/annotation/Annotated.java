package org.torrirex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that a particular class, abstract class, or interface should be post-processed for
 * annotations.
 *
 * <p>
 * for example</p>
 *
 * <pre>
 * <code>
 * &#64;Annotated
 * public class TestModule {
 * }
 * </code>
 * </pre>
 *
 * @see AnnotationService
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Annotated {

}
