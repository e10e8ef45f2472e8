package org.torrirex;

import java.util.EventObject;

import org.torrirex.dependency.Dependency;

/**
 * Application event: the life cycle, the plug-ins phases, the progress and messages of the start
 * and the dependency downloads. Listeners of CAN_STOP and RESTART answer through the payload.
 */
public class ApplicationEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * Type of event.
     */
    public enum Type {
        INITIALIZED, STARTED, STOP, STOPED, CAN_STOP, RESTART, PROGRESS, MESSAGE, PLUGINS_LOADING, PLUGINS_LOADED,
        PLUGINS_INITIALIZED, PLUGINS_POST_INITIALIZED, PLUGINS_UI_INITIALIZED, PLUGINS_UI_POST_INITIALIZED,
        PLUGINS_STARTING, PLUGINS_STARTED, PLUGINS_STOPING, PLUGINS_STOPPED, PLUGINS_RELEASING, PLUGINS_RELEASED,
        DEPENDENCY_RESOLVE, DEPENDENCY_BEGIN_DOWNLOAD, DEPENDENCY_DOWNLOAD, DEPENDENCY_END_DOWNLOAD,
        REGISTER_DEVEL_COMPONENT
    }

    /** Type of event. */
    private final Type type;

    /** Information related to the event, or the answer of a listener. */
    private Object payload;

    /**
     * Constructor.
     *
     * @param source the object that fires the event
     * @param type   type of event
     */
    public ApplicationEvent(Object source, Type type) {
        this(source, type, null);
    }

    /**
     * Constructor.
     *
     * @param source  the object that fires the event
     * @param type    type of event
     * @param payload information related to the event
     */
    public ApplicationEvent(Object source, Type type, Object payload) {
        super(source);
        this.type = type;
        this.payload = payload;
    }

    /**
     * @return type of event
     */
    public Type getType() {
        return type;
    }

    /**
     * @return information related to the event, or the answer of a listener
     */
    public Object getPayload() {
        return payload;
    }

    /**
     * @param payload information related to the event, or the answer of a listener
     */
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Payload of a PROGRESS event.
     */
    public static class ProgressInfo {
        private final int maximum;
        private final int value;

        /**
         * @param value the progress value
         */
        public ProgressInfo(int value) {
            this(0, 0, value);
        }

        /**
         * @param min   the lower bound of the progress
         * @param max   the upper bound of the progress, or a non-positive value to keep the current one
         * @param value the progress value
         */
        public ProgressInfo(int min, int max, int value) {
            this.maximum = max;
            this.value = Math.max(min, value);
        }

        /**
         * @return the progress value
         */
        public int getValue() {
            return value;
        }

        /**
         * @return the upper bound of the progress, a non-positive value when unknown
         */
        public int getMaximum() {
            return maximum;
        }
    }

    /**
     * Payload of the DEPENDENCY_* events.
     */
    public static class DependencyInfo {
        private final Dependency dependency;
        private final int length;
        private final int position;

        /**
         * @param dependency the dependency
         */
        public DependencyInfo(Dependency dependency) {
            this(dependency, -1, 0);
        }

        /**
         * @param dependency the dependency
         * @param size       the size in bytes, -1 when unknown
         */
        public DependencyInfo(Dependency dependency, int size) {
            this(dependency, size, 0);
        }

        /**
         * @param dependency the dependency
         * @param size       the size in bytes, -1 when unknown
         * @param nread      the bytes read so far
         */
        public DependencyInfo(Dependency dependency, int size, int nread) {
            this.dependency = dependency;
            this.length = size;
            this.position = nread;
        }

        /**
         * @return the dependency
         */
        public Dependency getDependency() {
            return dependency;
        }

        /**
         * @return the size in bytes, -1 when unknown
         */
        public int getLength() {
            return length;
        }

        /**
         * @return the bytes read so far
         */
        public int getPosition() {
            return position;
        }
    }
}
