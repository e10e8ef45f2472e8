package org.torrirex.monitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.ThreadUtilities;

/**
 * A named set of monitors keyed by id, created on demand by get(String). The aggregate getters
 * combine only the monitors present at call time.
 */
final class MonitorGroupImpl implements MonitorGroup {

    /**
     * Durations come from System.nanoTime differences, so these limits are nanoseconds. 100000 is
     * 0.1 ms and the last default limit is 10 s.
     */
    private static final int    ONE_HUNDRED_THOUSAND = 100000;
    /**
     * This is a long so that products like 10000 * ONE_MILLION (10,000,000,000) are computed in
     * long; in int arithmetic they would overflow.
     */
    private static final long   ONE_MILLION          = 1000000;

    /**
     * Default range limits.
     * <p/>
     * Duplicate this array and assign the new array to have new monitor groups
     * use own range limits.
     * <p/>
     * Ranges are represented with long num values. The range definitions
     * represented by long[][] are as follows: {{0, r1}, {r1, r2}, ..., {r(n-1),
     * rn}, {rn, +INF}}.
     */
    public static long[]        RANGE_LIMITS         = new long[] {
            ONE_HUNDRED_THOUSAND, 5 * ONE_HUNDRED_THOUSAND, 1 * ONE_MILLION, 2 * ONE_MILLION, 5 * ONE_MILLION,
            10 * ONE_MILLION,
            20 * ONE_MILLION, 30 * ONE_MILLION, 40 * ONE_MILLION, 50 * ONE_MILLION, 80 * ONE_MILLION, 100 * ONE_MILLION,
            200 * ONE_MILLION, 300 * ONE_MILLION,  400 * ONE_MILLION, 500 * ONE_MILLION,
            800 * ONE_MILLION, 1000 * ONE_MILLION, 2000 * ONE_MILLION, 5000 * ONE_MILLION, 10000 * ONE_MILLION,
    };

    private static Logger       LOGGER               = LoggerFactory.getLogger(MonitorGroupImpl.class);

    private MonitorServiceImpl  monitorService;

    private String              id;
    private String              name;
    private String              description;

    /**
     * Reads take no lock; only monitor creation in get(String) takes the group lock.
     */
    protected Map<String, Monitor> monitors             = new ConcurrentHashMap<String, Monitor>();

    /**
     * This shares the static RANGE_LIMITS array until setRangeLimits replaces it. Each monitor
     * sizes its range counters to this length + 1 when reset, and computeDuration indexes them by
     * position in the current array.
     */
    private long[]              rangeLimits          = RANGE_LIMITS;

    private boolean             active               = true;

    /**
     * Class constructor, creates an MonitorGroupImpl instance.
     *
     * @param monitorService the monitor service.
     * @param id            the group id.
     */
    public MonitorGroupImpl(MonitorServiceImpl monitorService, String id) {
        this.monitorService = monitorService;
        this.id = id;
    }

    protected MonitorServiceImpl getMonitorService() {
        return monitorService;
    }

    /**
     * {@inheritDoc}
     */
    public String getId() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    public long[] getRangeLimits() {
        return rangeLimits;
    }

    /**
     * Sets the response times ranges
     *
     * @param rangeLimits the range limits
     */
    public void setRangeLimits(long[] rangeLimits) {
        // Only null is rejected. computeDuration reads rangeLimits[0] and picks the first limit
        // above a duration, so the array needs at least one element, in ascending order.
        ArgumentUtilities.validateIfNotNull(rangeLimits, "rangeLimits");
        this.rangeLimits = rangeLimits;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the group name.
     *
     * @param name the group name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the group description.
     *
     * @param description the group description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<Monitor> getMonitors() {
        return Collections.unmodifiableCollection(monitors.values());
    }

    /**
     * {@inheritDoc}
     */
    public int getMonitorCount() {
        return monitors.values().size();
    }


    /**
     * {@inheritDoc}
     */
    public long getHits() {
        long hits = 0;
        for (Monitor monitor : monitors.values()) {
            hits += monitor.getHits();
        }
        return hits;
    }

    /**
     * {@inheritDoc}
     */
    public long getMaximum() {
        // Integer.MIN_VALUE marks an empty group, which returns 0. A monitor with no stops reports
        // 0 itself.
        long max = Integer.MIN_VALUE;
        for (Monitor monitor : monitors.values()) {
            max = Math.max(monitor.getMaximum(), max);
        }
        if (Integer.MIN_VALUE == max) {
            max = 0;
        }
        return max;
    }

    /**
     * {@inheritDoc}
     */
    public long getMinimum() {
        // A monitor with no stops reports a minimum of 0, and that becomes the group minimum.
        long min = Long.MAX_VALUE;
        for (Monitor monitor : monitors.values()) {
            min = Math.min(monitor.getMinimum(), min);
        }
        if (Long.MAX_VALUE == min) {
            min = 0;
        }
        return min;
    }

    /**
     * {@inheritDoc}
     */
    public long getAverage() {
        // This is the unweighted mean of the monitor averages: averages of 10 and 30 give 20
        // whatever their hits. With no monitors, 0.0 / 0 is NaN, which the long cast turns into 0.
        long total = 0l;
        Collection<Monitor> monitors = this.monitors.values();
        for (Monitor monitor : monitors) {
            total += monitor.getAverage();
        }
        return (long) (((double) total) / monitors.size());
    }

    /**
     * {@inheritDoc}
     */
    public long getTotal() {
        long total = 0;
        for (Monitor monitor : monitors.values()) {
            total += monitor.getTotal();
        }
        return total;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Every monitor is reset and then removed. get(id) creates fresh ones afterwards, and
        // references held elsewhere are no longer in the map.
        Collection<Monitor> monitors = this.monitors.values();
        for (Monitor monitor : monitors) {
            monitor.reset();
        }
        this.monitors.clear();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Activates or stops the group, recollection is only done if the group is
     * active.
     *
     * @param active indicates the group is active.
     */
    public void setActive(boolean active) {
        // While the group is inactive, its monitors ignore start, access, stop and cancel.
        this.active = active;
    }

    /**
     * Returns the monitor with the given id, creating it when it does not exist yet.
     *
     * @param id the monitor id.
     * @return the monitor.
     */
    protected final Monitor get(String id) {
        // ConcurrentHashMap rejects null keys, so a null id is logged with the caller's stack and
        // recorded under "Null".
        if (id == null) {
            LOGGER.error("Null monitor id in " + ThreadUtilities.getCurrentExecutionStack());
            id = "Null";
        }
        Monitor monitor = monitors.get(id);
        // The second check under the group lock makes two threads asking for a new id share one
        // monitor, rather than one put replacing the other.
        if (monitor == null) {
            synchronized (this) {
                monitor = monitors.get(id);
                if (monitor == null) {
                    monitor = new MonitorImpl(this, id);
                    monitors.put(id, monitor);
                }
            }
        }
        return monitor;
    }

    /**
     * Returns a string representation of the monitor group with the most
     * important attributes concatenated.
     *
     * @return a string representation of the monitor group with the most
     *         important attributes concatenated.
     */
    public String toString() {
        return "MonitorGroupImpl{" + "id='" + id + '\'' + ", name='" + name + '\''
                    + ", description='" + description + '\'' +
                    ", rangeLimits=" + Arrays.toString(rangeLimits) + '}';
    }
}
