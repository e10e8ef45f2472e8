package org.torrirex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that a particular type, abstract class, or interface should be analyzed recursively 
 * with its super classes and all implemented interfaces.
 *
 * <p>
 * for example</p>
 * <pre>
 * <code>
 * &#64;Recursive
 * public class MyClass extends ClassA {
 *      
 * }
 * </code>
 * </pre>
 *
 * @see org.torrirex.annotation.AnnotationService#process
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Recursive {

}
