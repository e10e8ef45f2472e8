/*
 * Records call counts and timings for one monitor id within a group, including nested timing on
 * the same thread. start() pushes a MonitorState onto a per-thread stack; stop() pops it, measures
 * elapsed nanoseconds, credits that time to the enclosing state (if any), and folds it into this
 * monitor's totals, extremes, sums of squares and histogram. Figures suffixed WO exclude time
 * spent in nested monitors. Every method returns immediately while the owning group is inactive.
 * saveState and restoreState write and read the fields in one fixed order.
 */
package org.torrirex.monitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.collections.ArrayStack;

/**
 * Counters are updated inside synchronized(this) blocks, but the getters read them without
 * locking, so a reader can see a partly applied update.
 */
final class MonitorImpl implements Monitor {

    private static Logger LOGGER         = LoggerFactory.getLogger(MonitorImpl.class);

    /**
     * The monitor group that owns this monitor.
     */
    private final MonitorGroupImpl group;

    /**
     * The monitor id.
     */
    private String                id;

    /**
     * The total monitor hits.
     */
    private long                  hits;

    /**
     * The total monitor duration.
     */
    private long                  total;

    /**
     * Sum of exclusive durations: each stop adds its elapsed time minus the time its nested
     * monitors took.
     */
    private long                  totalWO;

    /**
     * The monitor minimum duration.
     */
    private long                  minimum;

    /**
     * Smallest exclusive per-unit time; starts at Long.MAX_VALUE so the first Math.min takes the
     * real value.
     */
    private long                  minimumWO;

    /**
     * The monitor maximum duration.
     */
    private long                  maximum;

    /**
     * Largest exclusive per-unit time; starts at Long.MIN_VALUE so the first Math.max takes the
     * real value.
     */
    private long                  maximumWO;

    /**
     * The monitor first access time (in milliseconds).
     */
    private long                  firstAccess;

    /**
     * The monitor last access time (in milliseconds).
     */
    private long                  lastAccess;

    /**
     * The monitor number of active hits.
     */
    private int                   active;

    /**
     * The monitor maximum number of active hits.
     */
    private int                   maximumActive;

    /**
     * The monitor average number of active hits.
     */
    private float                 averageActive;

    /**
     * Running sum of squared per-unit times, weighted by units; getStdDev combines it with total
     * and hits.
     */
    private double                sumOfSquares;

    /**
     * Exclusive counterpart of sumOfSquares, used by getStdDevWO.
     */
    private double                sumOfSquaresWO;

    /**
     * The user status callback.
     */
    private MonitorUserStatusCallback userStatusCallback;

    /**
     * The monitor him got an incorrect start/stop sequence.
     */
    private volatile boolean      failed;

    /**
     * The range arrays.
     */
    private int[]                 range;

    /**
     * The previous started monitors per thread (thread local).
     */
    private static ThreadLocal<ArrayStack<MonitorState>> MONITORS_STATE   = new ThreadLocal<ArrayStack<MonitorState>>() {
        // Each thread gets its own empty stack on first use, so nesting on one thread never sees
        // another thread's states.
        protected ArrayStack<MonitorState> initialValue() {
            return new ArrayStack<MonitorState>();
        }
    };

    /**
     * The previous monitor last calculated duration.
     */
    private static ThreadLocal<Long>               DURATION    = new ThreadLocal<Long>() {
        // Before any stop on a thread, getDuration reports 0.
        protected Long initialValue() {
            return 0l;
        }
    };

    /**
     * Class constructor.
     *
     * @param group the monitor group.
     */
    protected MonitorImpl(MonitorGroupImpl group) {
        // This leaves id null, and equals and hashCode call methods on id.
        this(group, null);
    }

    /**
     * Class constructor with parameters.
     *
     * @param group the monitor group.
     * @param id    the monitor id.
     */
    protected MonitorImpl(MonitorGroupImpl group, String id) {
        // group must be assigned before reset(), because reset sizes the histogram from the
        // group's range limits.
        this.group = group;
        this.id = id;
        reset();
    }

    /**
     * {@inheritDoc}
     */
    public MonitorGroup getMonitorGroup() {
        return group;
    }

    /**
     * {@inheritDoc}
     */
    public Monitor start() {

        // While inactive, start pushes nothing; a stop issued after the group is reactivated then
        // finds no matching state.
        if (!group.isActive()) {
            return this;
        }

        long startTime = System.currentTimeMillis();
        synchronized (this) {
            // Zero means "never accessed", so only the first start or access sets firstAccess.
            if (firstAccess == 0) {
                firstAccess = startTime;
            }
            lastAccess = startTime;
            active++;
            if (active > maximumActive) {
                maximumActive = active;
            }
            // Halves the old average with the current count; for example, 0 then active 1 gives
            // 0.5, then active 2 gives 1.25, so recent calls weigh most.
            averageActive = (averageActive + active) / 2;
        }

        // The state records its own nanoTime start; the millisecond time above feeds only the
        // access dates.
        ArrayStack<MonitorState> stack = MONITORS_STATE.get();
        MonitorState state = new MonitorState(this);
        stack.push(state);

        return this;
    }

    /**
     * {@inheritDoc}
     */
    public Monitor access() {
        // Counts one hit without timing and without touching the thread stack.
        access(1);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public Monitor access(int units) {

        if (!group.isActive()) {
            return this;
        }

        long startTime = System.currentTimeMillis();
        synchronized (this) {
            // access adds hits but no duration, so getAverage (total / hits) falls as accesses are
            // mixed with timed calls.
            hits += units;
            if (firstAccess == 0) {
                firstAccess = startTime;
            }
            lastAccess = startTime;
        }

        return this;
    }

    /**
     * {@inheritDoc}
     */
    public Monitor stop() {
        // A single unit means the whole elapsed time counts as one hit.
        return stop(1);
    }

    /**
     * {@inheritDoc}
     */
    public Monitor stop(int units) {

        if (!group.isActive()) {
            return this;
        }

        // Measured with nanoTime so it can be subtracted from MonitorState's nanoTime start; all
        // durations are therefore in nanoseconds.
        long endTime = System.nanoTime();
        ArrayStack<MonitorState> stack = MONITORS_STATE.get();
        // A stop without a matching start on this thread marks the monitor invalid (isValid
        // returns false) and records nothing.
        if (stack == null || stack.isEmpty()) {
            failed = true;
            LOGGER.warn("Monitor '%s' call stack is empty, start/stop was not called in pairs", id);
            return this;
        }

        // The popped state is the most recent start on this thread, which can belong to a
        // different monitor if calls were not nested properly.
        MonitorState state = stack.pop();
        long totalTime = endTime - state.getStartTime();
        // Negative elapsed time is clamped to 0 so totals never decrease.
        if (totalTime < 0) {
            totalTime = 0;
        }

        // Units of zero or less are treated as 1, which also avoids dividing by zero just below.
        if (units <= 0) {
            units = 1;
        }
        // Integer division; for example, 1,000,000 ns over 4 units gives 250,000 ns per unit, and
        // the remainder is dropped.
        long timePerUnit = totalTime / units;

        // Kept per thread so getDuration reports this thread's last stop, whichever monitor it was
        // on.
        DURATION.set(totalTime);

        // The enclosing start (if any) is charged with this child's time, so its own stop can
        // subtract it for the WO figures.
        if (!stack.isEmpty()) {
            MonitorState parentState = stack.peek();
            parentState.addChildrenTime(totalTime, timePerUnit);
        }

        // Hits, the active count and all statistics change together under the monitor's lock.
        synchronized (this) {
            hits += units;
            active--;
            computeDuration(totalTime, timePerUnit, units, state);
        }

        return this;
    }

    /**
     * Ends a started operation without recording hits, time or parent child-time, but still
     * decrements active.
     */
    public Monitor cancel() {

        if (!group.isActive()) {
            return this;
        }

        // An empty stack means there is no matching start, which marks the monitor invalid as in
        // stop.
        ArrayStack<MonitorState> stack = MONITORS_STATE.get();
        if (stack.isEmpty()) {
            failed = true;
            LOGGER.warn("Monitor '%s' call stack is empty, start/cancel was not called in pairs", id);
            return this;
        }

        MonitorState state = stack.pop();
        synchronized (this) {
            active--;
        }

        return this;
    }

    /**
     * Must run while holding this monitor's lock; stop calls it inside synchronized(this).
     */
    private void computeDuration(long totalTime, long timePerUnit, int units, MonitorState state) {
        // Minimum and maximum track per-unit times, while total accumulates the full elapsed time.
        minimum = Math.min(minimum, timePerUnit);
        maximum = Math.max(maximum, timePerUnit);
        total += totalTime;
        // Each of the units counts as one hit of timePerUnit.
        sumOfSquares += (double) timePerUnit * timePerUnit * units;

        if (state != null) {
            // Example: 10,000,000 ns per unit with 4,000,000 ns in nested monitors gives 6,000,000
            // ns of exclusive time.
            long timeWithoutChildren = timePerUnit - state.getPerUnitChildrenTime();
            minimumWO = Math.min(minimumWO, timeWithoutChildren);
            maximumWO = Math.max(maximumWO, timeWithoutChildren);
            sumOfSquaresWO += (double) timeWithoutChildren * timeWithoutChildren * units;
            totalWO += totalTime - state.getTotalChildrenTime();
        }

        // Histogram with limits.length + 1 buckets: bucket i counts times below limits[i] and not
        // below earlier limits, and the last bucket counts the rest. With the group defaults,
        // 300,000 ns is not below 100,000 but is below 500,000, so range[1] grows.
        long[] rangeLimits = group.getRangeLimits();
        int rangeLimitsCount = rangeLimits.length;

        boolean stored = false;
        double threshold = rangeLimits[0];
        if (timePerUnit < threshold) {
            range[0]++;
            stored = true;
        }

        // Limits are scanned in order, so the array must be ascending for the buckets to match
        // their ranges.
        for (int i = 1; !stored && i < rangeLimitsCount; i++) {
            threshold = rangeLimits[i];
            if (timePerUnit < threshold) {
                range[i]++;
                stored = true;
                break;
            }
        }

        // Times at or above every limit go to the overflow bucket at index rangeLimitsCount.
        if (!stored) {
            range[rangeLimitsCount]++;
        }
    }

    /**
     * @return the total time taken in the last start/stop pair operation.
     */
    public long getDuration() {
        // Reads the calling thread's value, not this monitor's own figure.
        return DURATION.get();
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
    public String getName() {
        // The adapter registered for this monitor's group converts the raw id for display; without
        // one the id is shown as is.
        MonitorNameAdapter nameAdapter = group.getMonitorService().findMonitorNameAdapter(group.getId());
        if (nameAdapter != null) {
            return nameAdapter.convert(id);
        }
        return id;
    }

    /**
     * {@inheritDoc}
     */
    public long getHits() {
        return hits;
    }

    /**
     * {@inheritDoc}
     */
    public long getTotal() {
        return total;
    }

    /**
     * {@inheritDoc}
     */
    public long getTotalWO() {
        return totalWO;
    }

    /**
     * {@inheritDoc}
     */
    public long getMinimum() {
        if (minimum == Long.MAX_VALUE) {
            return 0;
        }
        return minimum;
    }

    /**
     * {@inheritDoc}
     */
    public long getMinimumWO() {
        if (minimumWO == Long.MAX_VALUE) {
            return 0;
        }
        return minimumWO;
    }

    /**
     * {@inheritDoc}
     */
    public long getMaximum() {
        if (maximum == Long.MIN_VALUE) {
            return 0;
        }
        return maximum;
    }

    /**
     * {@inheritDoc}
     */
    public long getMaximumWO() {
        if (maximumWO == Long.MIN_VALUE) {
            return 0;
        }
        return maximumWO;
    }

    /**
     * {@inheritDoc}
     */
    public long getAverage() {
        // Zero hits yields 0 rather than a division by zero.
        if (hits == 0) {
            return 0;
        }
        // Long division truncates; for example, total 1,000 with 3 hits gives 333.
        return total / hits;
    }

    /**
     * {@inheritDoc}
     */
    public long getAverageWO() {
        if (hits == 0) {
            return 0;
        }
        return totalWO / hits;
    }

    /**
     * {@inheritDoc}
     */
    public int getRate() {
        if (hits == 0) {
            return 0;
        }
        // Average nanoseconds to seconds, then calls per second; for example, 2,000,000 ns gives
        // 0.002 s and a rate of 500. An average of 0 gives an infinite quotient, and the int cast
        // turns that into Integer.MAX_VALUE.
        double averageAsSeconds = getAverage() / 1e9;
        return (int) (1 / averageAsSeconds);
    }

    /**
     * {@inheritDoc}
     */
    public long getStdDev() {
        // Sample standard deviation from the running sums. For example, per-unit times 100 and 300
        // give total 400 and a sum of squares of 100,000; the numerator is 100,000 − 160,000 / 2 =
        // 20,000, and the square root over n − 1 = 1 gives 141.
        double stdDeviation = 0;
        if (hits != 0) {
            double sumOfX = total;
            double n = hits;
            // With a single hit the divisor is 1, so the result is 0 instead of a division by
            // zero.
            double nMinus1 = (n <= 1) ? 1 : n - 1;
            double numerator = sumOfSquares - ((sumOfX * sumOfX) / n);
            stdDeviation = Math.sqrt(numerator / nMinus1);
        }
        return (long) stdDeviation;
    }

    /**
     * {@inheritDoc}
     */
    public long getStdDevWO() {
        double stdDeviation = 0;
        if (hits != 0) {
            double sumOfX = totalWO;
            double n = hits;
            double nMinus1 = (n <= 1) ? 1 : n - 1;
            double numerator = sumOfSquaresWO - ((sumOfX * sumOfX) / n);
            stdDeviation = Math.sqrt(numerator / nMinus1);
        }
        return (long) stdDeviation;
    }
    /**
     * {@inheritDoc}
     */
    public int[] getRangeHits() {
        // Returns the live histogram array, so changes made by the caller reach the counters.
        return range;
    }

    /**
     * {@inheritDoc}
     */
    public Date getFirstAccess() {
        return new Date(firstAccess);
    }

    /**
     * {@inheritDoc}
     */
    public Date getLastAccess() {
        return new Date(lastAccess);
    }

    /**
     * {@inheritDoc}
     */
    public int getActive() {
        if (active < 0) { // negative counts (e.g. from unpaired calls) are reported as 0
            return 0;
        }
        return active;
    }

    /**
     * {@inheritDoc}
     */
    public long getAverageActive() {
        if (averageActive < 1) { // averages below one are reported as 1
            return 1;
        }
        return Math.round(averageActive);
    }

    /**
     * {@inheritDoc}
     */
    public int getMaximumActive() {
        return maximumActive;
    }

    /**
     * {@inheritDoc}
     */
    public String getUserStatus() {
        if (userStatusCallback != null) {
            return userStatusCallback.getUserStatus();
        }
        return "";
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        hits = 0;
        total = 0;
        totalWO = 0;
        minimum = Long.MAX_VALUE;
        minimumWO = Long.MAX_VALUE;
        maximum = Long.MIN_VALUE;
        maximumWO = Long.MIN_VALUE;
        firstAccess = 0;
        lastAccess = 0;
        active = 0;
        maximumActive = 0;
        averageActive = 0;
        sumOfSquares = 0;
        sumOfSquaresWO = 0;
        // Bucket count follows the group's range limits at reset time.
        range = new int[group.getRangeLimits().length + 1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValid() {
        return !failed;
    }

    /**
     * {@inheritDoc}
     */
    public void setUserStatusCallback(MonitorUserStatusCallback cb) {
        this.userStatusCallback = cb;
    }

    /**
     * Compares two monitors using their id's.
     *
     * @param o the monitor to compare to.
     * @return true if the objects are equal, false otherwise.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MonitorImpl that = (MonitorImpl) o;

        // Equality and the hash depend only on id, so monitors with the same id compare equal
        // whatever their statistics.
        return id.equals(that.id);
    }

    /**
     * @return the monitor hashcode.
     */
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Loads the monitors persisted state.
     *
     * @param in the stream.
     * @throws IOException if the state cannot be restored.
     */
    public void restoreState(DataInputStream in) throws IOException {
        // Fields are read in exactly the order saveState writes them; changing either method alone
        // corrupts restored state.
        id = in.readUTF();
        hits = in.readLong();
        total = in.readLong();
        totalWO = in.readLong();
        minimum = in.readLong();
        minimumWO = in.readLong();
        maximum = in.readLong();
        maximumWO = in.readLong();
        firstAccess = in.readLong();
        lastAccess = in.readLong();
        active = in.readInt();
        maximumActive = in.readInt();
        averageActive = in.readFloat();
        // Sums stored as floats are widened back to double, keeping float precision.
        sumOfSquares = in.readFloat();
        sumOfSquaresWO = in.readFloat();
        int rangeCount = in.readInt();
        // Sized to the larger of the saved count and the group's current bucket count; buckets not
        // in the stream stay 0.
        range = new int[Math.max(rangeCount, group.getRangeLimits().length + 1)];
        int r = 0;
        while (rangeCount-- > 0) {
            range[r++] = in.readInt();
        }
    }

    /**
     * Saves the monitors persisted state.
     *
     * @param out the stream.
     * @throws IOException if the state cannot be saved.
     */
    public void saveState(DataOutputStream out) throws IOException {
        out.writeUTF(id);
        out.writeLong(hits);
        out.writeLong(total);
        out.writeLong(totalWO);
        out.writeLong(minimum);
        out.writeLong(minimumWO);
        out.writeLong(maximum);
        out.writeLong(maximumWO);
        out.writeLong(firstAccess);
        out.writeLong(lastAccess);
        out.writeInt(active);
        out.writeInt(maximumActive);
        out.writeFloat(averageActive);
        // The stored layout keeps the sums as floats.
        out.writeFloat((float) sumOfSquares);
        out.writeFloat((float) sumOfSquaresWO);
        // The bucket count is written first so restoreState knows how many ints to read.
        out.writeInt(range.length);
        for (int r : range) {
            out.writeInt(r);
        }
    }

    /**
     * @return a string representation of the monitor with its id.
     */
    public String toString() {
        return "MonitorImpl{" + "name='" + id + '\'' + '}';
    }


    /**
     * Per-start record held on the thread stack: the start time plus the time of nested monitors
     * that finished inside it.
     */
    static class MonitorState {

        private long startTime;
        private long totalChildrenTime;
        private long perUnitChildrenTime;

        private MonitorImpl monitor;

        public MonitorState(MonitorImpl monitor) {
            this.monitor = monitor;
            this.totalChildrenTime = 0;
            this.perUnitChildrenTime = 0;
            // Timestamp taken last, after the other fields are set, when start() creates the
            // state.
            startTime = System.nanoTime();
        }

        public long getStartTime() {
            return startTime;
        }

        public long getPerUnitChildrenTime() {
            return perUnitChildrenTime;
        }

        public long getTotalChildrenTime() {
            return totalChildrenTime;
        }

        /**
         * Called once per finished child; both totals grow, and the per-unit sum is subtracted
         * from the parent's own per-unit time.
         */
        public void addChildrenTime(long totalTime, long perUnitTime) {
            this.totalChildrenTime += totalTime;
            this.perUnitChildrenTime += perUnitTime;
        }

        public String toString() {
            return "MonitorState{" +
                        "monitorId=" + monitor.getId() +
                        ", startTime=" + startTime +
                        ", perUnitChildrenTime=" + perUnitChildrenTime +
                        '}';
        }

    }

}
