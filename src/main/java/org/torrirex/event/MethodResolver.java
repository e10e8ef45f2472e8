/*
 * Picks which listener method receives an event. The first constructor fixes one method. The
 * second maps the values of named static fields of the event class to listener methods, and keeps
 * a no-argument method of the event class whose result selects the entry. resolveMethod returns
 * the fixed method or the mapped one, and throws when neither exists.
 */
package org.torrirex.event;

import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.torrirex.utilities.reflect.ClassUtilities;

class MethodResolver {

    /**
     * Key used when the type method returns null or fails. It never equals a table key, so
     * resolution falls to defaultMethod, which is null in table mode and so ends in
     * IllegalStateException.
     */
    private static final Object nullTypeValue = new Object();

    protected java.lang.Class<?> eventClass;

    protected java.lang.Class<?> listenerClass;

    private Method propertyMethod;

    private Map<Object, Method> fieldMethodTable;

    private Method defaultMethod;

    public MethodResolver(java.lang.Class<?> eventClass, java.lang.Class<?> listenerClass,
            String methodName) {
        this.eventClass = eventClass;
        this.listenerClass = listenerClass;
        try {
            // The listener method must take the event class as its parameter type. A missing
            // method aborts construction.
            this.defaultMethod = ClassUtilities.getMethod(listenerClass, methodName, eventClass);
        } catch (NoSuchMethodException e) {
            throw new EventException("Listener method '" + methodName + "' cannot be resolved", e);
        }
    }

    public MethodResolver(java.lang.Class<?> eventClass, java.lang.Class<?> listenerClass,
            String typeMethod, Map<String, String> valueMethodPair) {

        this.eventClass = eventClass;
        this.listenerClass = listenerClass;
        java.lang.Class<?>[] temp = new java.lang.Class[1];
        temp[0] = eventClass;

        this.fieldMethodTable = new HashMap<Object, Method>(valueMethodPair.size());
        Iterator<String> keys = valueMethodPair.keySet().iterator();
        try {
            while (keys.hasNext()) {

                String field = keys.next();
                String methodName = valueMethodPair.get(field);

                // Reads a public static field, and its value becomes the map key. Example: an
                // entry mapping field ADDED to added sends events whose type method returns
                // ADDED's value to added.
                Object value = eventClass.getField(field).get(null);
                // getMethod finds only public methods, and here only those with exactly one
                // parameter of the event class.
                Method targetMethod = listenerClass.getMethod(methodName, temp);
                this.fieldMethodTable.put(value, targetMethod);
            }

            // Must be declared on the event class itself, not inherited. It is invoked with no
            // arguments for each event.
            this.propertyMethod = eventClass.getDeclaredMethod(typeMethod);
        } catch (Exception e) {
            // A missing field or method, or a non-static field, aborts construction.
            throw new EventException(e);
        }
    }

    public Method resolveMethod(EventObject event) {
        // Only the first constructor leaves the table null.
        if (this.fieldMethodTable == null) {
            return this.defaultMethod;
        }

        Method method = null;
        try {
            Object value = getEventTypeValue(event);
            method = this.fieldMethodTable.get(value);
        } catch (Exception e) {
            throw new EventException("Cannot resolve method", e);
        }
        if (method == null) {
            method = this.defaultMethod;
        }
        if (method == null) {
            throw new IllegalStateException("Method not found.");
        }
        return method;
    }

    private Object getEventTypeValue(EventObject event) {
        try {
            Object typeValue = this.propertyMethod.invoke(event);
            if (typeValue != null) {
                return typeValue;
            }

            return nullTypeValue;
        } catch (Exception ex) {
            return nullTypeValue;
        }
    }
}
