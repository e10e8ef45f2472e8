package org.torrirex.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;

import org.torrirex.utilities.ArrayUtilities;

/**
 * Annotation event with the class and field annotations.
 */
public class AnnotationEvent extends EventObject {

    /**
     * Annotated class.
     */
    private Class<?> annotatedClass;

    /**
     * Class annotations.
     */
    private Annotation[] classAnnotations;

    /**
     * Field annotations.
     */
    private Collection<FieldAnnotation> fieldAnnotations;

    /**
     * Method annotations.
     */
    private Collection<MethodAnnotation> methodAnnotations;

    /**
     * Creates an Annotation Event.
     *
     * @param source            Service that originates the event.
     * @param annotatedClass    Annotated class.
     * @param classAnnotations  Class annotations.
     * @param fieldAnnotations  Field annotations - annotations on fields.
     * @param methodAnnotations Method annotations - annotations on methods.
     */
    AnnotationEvent(AnnotationServiceImpl source, Class<?> annotatedClass, Annotation[] classAnnotations,
                    Collection<FieldAnnotation> fieldAnnotations, Collection<MethodAnnotation> methodAnnotations) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.annotatedClass = annotatedClass;
        this.classAnnotations = classAnnotations;
        this.fieldAnnotations = fieldAnnotations;
        this.methodAnnotations = methodAnnotations;
    }

    /**
     * Returns the annotated class.
     *
     * @return Annotates class.
     */
    public Class<?> getAnnotatedClass() {
        return annotatedClass;
    }

    /**
     * Returns the class annotations.
     *
     * @return Class annotations.
     */
    public Annotation[] getClassAnnotations() {
        // This returns the internal array, which addAnnotations may later replace with a combined
        // one.
        return classAnnotations;
    }

    /**
     * Returns the field annotations.
     *
     * @return Field annotations.
     */
    public Collection<FieldAnnotation> getFieldAnnotations() {
        return fieldAnnotations;
    }

    /**
     * Returns the method annotations.
     *
     * @return Method annotations.
     */
    public Collection<MethodAnnotation> getMethodAnnotations() {
        return methodAnnotations;
    }

    /**
     * Adds an event to the existing event and aggregates its information.
     *
     * @param event Annotation event.
     */
    public void addAnnotations(AnnotationEvent event) {
        // This merges a super class or interface event into this one. addAll requires mutable
        // field and method collections; scanClass supplies ArrayLists. Nothing is deduplicated, so
        // a type reached twice in the hierarchy contributes its entries twice.
        classAnnotations = ArrayUtilities.addObject(classAnnotations, event.classAnnotations);
        fieldAnnotations.addAll(event.fieldAnnotations);
        methodAnnotations.addAll(event.methodAnnotations);
    }

    /**
     * Checks if the class has an annotation.
     *
     * @param annotation Annotation to check.
     * @return True if the class has the annotation, False otherwise.
     */
    public boolean hasClassAnnotation(Class<?> annotation) {
        // Matching is by exact annotation type. After merging, this also sees annotations
        // collected from super classes and interfaces.
        for (Annotation classAnnotation : classAnnotations) {
            if (annotation.equals(classAnnotation.annotationType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the annotation of the give annotation type.
     *
     * @param annotation Annotation.
     * @return The annotation instance.
     */
    public Annotation getClassAnnotation(Class<?> annotation) {
        for (Annotation classAnnotation : classAnnotations) {
            if (annotation.equals(classAnnotation.annotationType())) {
                return classAnnotation;
            }
        }
        // This throws when the annotation is absent, unlike getAnnotationOfType, which returns
        // null. Call hasClassAnnotation first when absence is expected.
        throw new IllegalArgumentException("No annotation with class " + annotation.getName() + " was found.");
    }

    /**
     * Gets the string reprsentation of the event.
     *
     * @return String representation.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ApplicationAnnotationEvent");
        sb.append("{annotatedClass=").append(annotatedClass);
        sb.append(", classAnnotations=").append(classAnnotations == null ? "null" : Arrays.asList(classAnnotations).toString());
        sb.append(", fieldAnnotations=").append(fieldAnnotations);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Annotation support.
     */
    public abstract static class AnnotationSupport {
        /**
         * Annotations.
         */
        protected Annotation[] annotations;

        /**
         * Creates an annotation support with the given annotations.
         *
         * @param annotations Annotations.
         */
        protected AnnotationSupport(Annotation[] annotations) {
            // The array is kept as given, and getAnnotations hands back that same array, so
            // changes to it are visible here.
            this.annotations = annotations;
        }

        /**
         * Returns the member name.
         *
         * @return Member name.
         */
        public abstract String getName();

        /**
         * Returns the annotations.
         *
         * @return Annotations.
         */
        public Annotation[] getAnnotations() {
            return annotations;
        }

        /**
         * Checks if the give annotation type is associated with this annotation.
         *
         * @param annotationType Annotation type.
         * @return True if the annotation type is associated with this annotation, False otherwise.
         */
        public boolean hasAnnotation(Class<?> annotationType) {
            // Matching is by exact annotation type. Annotations whose type merely extends or is
            // meta-annotated with it do not match.
            for (Annotation annotation : annotations) {
                if (annotationType.equals(annotation.annotationType())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the annotation of the given type.
         *
         * @param annotationType Annotation type.
         * @return The annotation.
         */
        public Annotation getAnnotationOfType(Class<?> annotationType) {
            for (Annotation annotation : annotations) {
                if (annotationType.equals(annotation.annotationType())) {
                    return annotation;
                }
            }
            // Returns null when no annotation of the type is present. Compare getClassAnnotation,
            // which throws.
            return null;
        }
    }

    /**
     * Method annotations.
     */
    public static class MethodAnnotation extends AnnotationSupport {
        /**
         * Method.
         */
        private Method method;

        /**
         * Creates a new method annoatation instance.
         *
         * @param annotations Annotations.
         * @param method      Method.
         */
        public MethodAnnotation(Annotation[] annotations, Method method) {
            super(annotations);
            this.method = method;
        }

        /**
         * Returns the name of the method.
         *
         * @return Method name.
         */
        @Override
        public String getName() {
            return method.getName();
        }

        /**
         * Returns the member.
         *
         * @return Method.
         */
        public Method getMethod() {
            return method;
        }
    }

    /**
     * Field annotations.
     */
    public static class FieldAnnotation extends AnnotationSupport {
        /**
         * Field.
         */
        private Field field;

        /**
         * Creates a new field annoatation instance.
         *
         * @param annotations Annotations.
         * @param field       Field.
         */
        public FieldAnnotation(Annotation[] annotations, Field field) {
            super(annotations);
            this.field = field;
        }

        /**
         * Returns the name of the field.
         *
         * @return Field name.
         */
        @Override
        public String getName() {
            return field.getName();
        }

        /**
         * Returns the field.
         *
         * @return Field.
         */
        public Field getField() {
            return field;
        }

        /**
         * States object as a string.
         *
         * @return Object representation.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("FieldAnnotation");
            sb.append("{field=").append(field);
            sb.append(", annotations=").append(annotations == null ? "null" : Arrays.asList(annotations).toString());
            sb.append('}');
            return sb.toString();
        }
    }
}
