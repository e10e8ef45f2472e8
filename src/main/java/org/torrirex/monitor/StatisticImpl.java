/*
 * Records a time series of float samples for one statistic, either pushed through collectValue or
 * pulled by a scheduled StatisticWorker from a collector. Samples land in a 64-slot memory buffer.
 * With a storage folder, the buffer is appended to a per-statistic file of fixed 12-byte records
 * when it is full or before a read; without one, the buffer slides and keeps only the latest 64.
 * Readers find records by index, by binary search on time, or from the end, and thin them by a
 * step derived from the requested resolution. Synchronized methods share the buffer, its index and
 * the delta state between the worker thread and callers.
 */
package org.torrirex.monitor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.DateTimeUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.worker.AbstractScheduledWorker;
import org.torrirex.worker.PrioritizableWorker;
import org.torrirex.worker.Priority;

/**
 * A statistics record base.
 * <p/>
 * The computed values are stored in memory.
 * <p/>
 * To save memory while using persistent storage, a random access file is used to store measurements, a memory buffer to get last values.
 */
final class StatisticImpl implements Statistic {

    private static Logger LOGGER = LoggerFactory.getLogger(StatisticImpl.class);

    /**
     * Each record is an 8-byte time followed by the 4 bytes of the float's bit pattern, 12 bytes
     * in all, so a record's file offset is its index times this size.
     */
    private static final int RECORD_SIZE = Long.SIZE / Byte.SIZE + /*float*/ Integer.SIZE / Byte.SIZE;
    private static final int BUFFER_LENGTH = 64;
    private static final Measurement[] EMPTY_MEASUREMENTS = new Measurement[0];

    private final String id;
    private final StatisticGroupImpl statisticsGroup;
    private StatisticType type;
    private StatisticDataCollector collector;
    /**
     * Sampling period in milliseconds, and the base against which a requested resolution is turned
     * into a step.
     */
    private int resolution;
    /**
     * Cached time of the first record; it stays null until a record exists, so the lookup repeats
     * until then.
     */
    private Date normStartDate;

    /**
     * Pending samples sit in slots 0 to bufferIndex-1, oldest first; bufferIndex is both their
     * count and the next free slot.
     */
    private MeasurementImpl[] buffer = new MeasurementImpl[BUFFER_LENGTH];
    private int bufferIndex;

    /**
     * Time and raw input of the last sample, used by DELTA and TIME_PERCENTAGE; they start at
     * construction time and 0, so the first converted sample is measured against those.
     */
    private long previousTime;
    private float previousValue;
    /**
     * Null when the service has no storage folder, which switches every read and flush to
     * memory-only behaviour.
     */
    private File statisticFile;

    /**
     * Create a new statistic without a collector (values are supplied manually).
     *
     * @param monitorService  monitoring service.
     * @param statisticsGroup group this statistic belongs to.
     * @param id              statistic tracker identifier.
     */
    public StatisticImpl(MonitorServiceImpl monitorService, StatisticGroupImpl statisticsGroup,
                         String id) {
        ArgumentUtilities.validateIfNotNull(monitorService, "monitorManager");
        ArgumentUtilities.validateIfNotNull(statisticsGroup, "statisticsGroup");
        ArgumentUtilities.validateIfNotNull(id, "id");

        this.statisticsGroup = statisticsGroup;
        this.id = id;
        this.type = statisticsGroup.getType();
        this.resolution = statisticsGroup.getResolution();
        this.collector = null;
        previousTime = System.currentTimeMillis();

        if (monitorService.getStorageFolder() != null) {
            // Dots in the group and statistic ids become underscores before makeFileNameSafe, so
            // group a.b with id c starts from statistic_a_b_c.
            String group = statisticsGroup.getId().replace('.', '_');
            String statistic = id.replace('.', '_');
            this.statisticFile = new File(monitorService.getStorageFolder(),
                    FileUtilities.makeFileNameSafe("statistic_" + group + "_" + statistic));
        }
    }

    /**
     * Create a new statistic, optionally attached to a collector.
     *
     * @param monitorService  monitoring service.
     * @param statisticsGroup group this statistic belongs to.
     * @param id              statistic tracker identifier.
     * @param type            collected value type.
     * @param resolution      current resolution used to collect this value. By default, use group value.
     * @param collector       optional collector.
     */
    public StatisticImpl(MonitorServiceImpl monitorService, StatisticGroupImpl statisticsGroup,
                         String id, StatisticType type, int resolution, StatisticDataCollector collector) {
        this(monitorService, statisticsGroup, id);

        this.type = type;
        this.collector = collector;
        this.resolution = resolution;

        // A zero or negative resolution falls back to the group's value; this must happen before
        // the worker is created, because the worker's schedule reads the field.
        if (resolution <= 0) {
            this.resolution = statisticsGroup.getResolution();
        }
        if (collector != null) {
            LOGGER.info("Start statistic " + id + " collector with resolution " + resolution + " ms");
            monitorService.execute(new StatisticWorker());
        }
    }

    @Override
    public StatisticGroup getStatisticGroup() {
        return statisticsGroup;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The time of the first recorded value, null while there is none.
     */
    @Override
    public synchronized Date getStartDate() {
        if (normStartDate == null) {
            // Resolution 0 gives step 1, and a start of Long.MIN_VALUE stops the binary search at
            // index 0, so this reads the oldest record.
            Measurement[] first = getValues(Long.MIN_VALUE, 0, 1);
            normStartDate = first.length == 0 ? null : new Date(first[0].getTime());
        }
        return normStartDate;
    }

    @Override
    public synchronized long getCount() {
        if (statisticFile != null) {
            // Whole records in the file plus buffered samples not yet flushed.
            return bufferIndex + (statisticFile.length() / RECORD_SIZE);
        }
        return bufferIndex;
    }

    @Override
    public int getResolution() {
        return resolution;
    }

    @Override
    public StatisticType getType() {
        return type;
    }

    @Override
    public synchronized Measurement[] getLastValues(int count) {
        if (statisticFile == null) {
            // Without storage, count is not applied and every buffered sample is returned.
            return getMemoryValues();
        }
        // Flushing first moves the newest samples into the file, so reading its tail covers them.
        flushBuffer();
        long fileLength = getNormalizedFileLength();
        int recordsInFile = (int) (fileLength / RECORD_SIZE);

        long index = 0;
        // Example: 10 records with count 3 read indices 7 to 9, while count 20 is cut to 10 and
        // reads from 0.
        if (count > recordsInFile) {
            count = recordsInFile;
        } else {
            index = recordsInFile - count;
        }
        return getValues(index, count);
    }

    private Measurement[] getMemoryValues() {
        Measurement[] values = new Measurement[bufferIndex];
        System.arraycopy(this.buffer, 0, values, 0, this.bufferIndex);
        return values;
    }

    @Override
    public Measurement[] getLastValues(int resolution, int count) {
        return getValues(null, resolution, count);
    }

    @Override
    public Measurement[] getValues(long time, int resolution, int count) {
        return getValues(new Date(time), resolution, count);
    }

    /**
     * Reads back up to count recorded values, oldest first, keeping one record in every
     * getStep(resolution): from the first value recorded at or after startDate, or, when startDate
     * is null, the last values up to the latest one.
     */
    public synchronized Measurement[] getValues(Date startDate, int resolution, int count) {
        if (statisticFile != null) {
            flushBuffer();
        }
        int step = getStep(resolution);
        // After the flush above, the buffer is empty when a file exists, so this is the file's
        // record count; otherwise it is the buffer's.
        long records = getCount();
        long index;
        if (startDate == null) {
            // Start so that the last record picked is the newest: 100 records, count 5 and step 3
            // give index 87, which picks 87, 90, 93, 96 and 99.
            index = records - 1 - (long) (count - 1) * step;
            if (index < 0) {
                // With too few records, starting at (records-1) mod step still ends on the newest:
                // 10 records, count 5 and step 3 give index 0, which picks 0, 3, 6 and 9. With no
                // records the index is 0 and nothing is read.
                index = Math.max(0, records - 1) % step;
            }
        } else {
            // Records are in time order: binary search for the first one at or after startDate.
            index = 0;
            long high = records;
            while (index < high) {
                long middle = (index + high) >>> 1;
                // Each probe reads one record; a start later than every record leaves index equal
                // to records and yields an empty result.
                if (getValues(middle, 1)[0].getTime() < startDate.getTime()) {
                    index = middle + 1;
                } else {
                    high = middle;
                }
            }
        }
        // Reads count*step records or up to the end, whichever is fewer, then keeps every step-th
        // one from the first, rounding the result length up.
        Measurement[] values = getValues(index, (int) Math.min((long) count * step, records - index));
        Measurement[] result = new Measurement[(values.length + step - 1) / step];
        for (int i = 0; i < result.length; i++) {
            result[i] = values[i * step];
        }
        return result;
    }

    private Measurement[] getValues(long index, int count) {
        if (statisticFile == null) {
            return Arrays.copyOfRange(getMemoryValues(), (int) index, (int) index + count);
        }
        long fileLength = getNormalizedFileLength();
        long startPosition = index * RECORD_SIZE;
        // Clamping to the end of the whole records makes an index past the end read nothing.
        if (startPosition > fileLength) {
            startPosition = fileLength;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(statisticFile, "r");
            try {
                file.seek(startPosition);
                byte[] memBuffer = new byte[count * RECORD_SIZE];
                // A single read may return fewer bytes than asked, or -1 at end of file; rounding
                // down to whole records turns both into complete records, with -1 becoming 0.
                int read = file.read(memBuffer, 0, count * RECORD_SIZE);
                read = read / RECORD_SIZE * RECORD_SIZE;

                // ByteBuffer is big-endian by default, which matches the order RandomAccessFile
                // used to write the long and the float.
                ByteBuffer byteBuffer = ByteBuffer.wrap(memBuffer, 0, read);

                int readCount = read / RECORD_SIZE;
                Measurement[] measurements = new Measurement[readCount];

                int resultIndex = 0;
                for (int i = 0; i < readCount; i++) {
                    measurements[resultIndex++] = new MeasurementImpl(
                            byteBuffer.getLong(),
                            Float.intBitsToFloat(byteBuffer.getInt()));
                }
                return measurements;
            } finally {
                IOUtilities.closeQuietly(file);
            }
        } catch (Exception t) {
            // Any failure is logged and yields an empty array.
            LOGGER.warn("Cannot get statistics from file values : " + t.getMessage());
            return EMPTY_MEASUREMENTS;
        }
    }

    private int getStep(int resolution) {
        int step = 1;
        // A requested resolution at or below this one keeps every record; a coarser one keeps
        // about one in the ratio, so 2500 against 1000 rounds 2.5 to 3.
        if (resolution > this.resolution) {
            step = Math.round((float) resolution / (float) this.resolution);
        }
        return step;
    }

    private long getNormalizedFileLength() {
        if (statisticFile != null) {
            // Rounding down ignores a trailing partial record; flushBuffer seeks here, so its next
            // write overwrites such a fragment.
            return (statisticFile.length() / RECORD_SIZE) * RECORD_SIZE;
        }
        return 0;
    }

    protected synchronized void collectValue(long time, float value, StatisticType type) {

        // A sample with the same time as the last buffered one is dropped without touching the
        // delta state; only the buffer is checked, so after a flush a repeated time is accepted.
        if (this.bufferIndex > 0) {
            MeasurementImpl prevMeasurement = this.buffer[this.bufferIndex - 1];
            if (prevMeasurement.getTime() == time) {
                return;
            }
        }

        // A full buffer is written out, or slid left by one when there is no file, before the new
        // sample is stored.
        if (this.bufferIndex == BUFFER_LENGTH) {
            this.flushBuffer();
        }

        float newValue = value;

        try {
            switch (type) {
                case ABSOLUTE:
                    // Nothing to do : value is already the same.
                    break;

                case DELTA:
                    // Simple delta: compare the input value with previous value.
                    newValue = value - this.previousValue;
                    break;

                case TIME_PERCENTAGE:
                    // Use the time delta to compute accurate percentage
                    double valueDelta = value - this.previousValue;
                    double timeDelta = time - this.previousTime;
                    // The change in raw value times 100, divided by elapsed milliseconds and
                    // rounded: going from 200 to 450 over 1000 ms stores 25.
                    newValue = Math.round((valueDelta * 100) / timeDelta);
                    break;
                default:
                    break;
            }
        } finally {
            // The raw input, not the converted value, becomes the reference for the next sample,
            // even if the conversion throws.
            this.previousTime = time;
            this.previousValue = value;
        }
        this.buffer[this.bufferIndex] = new MeasurementImpl(time, newValue);
        this.bufferIndex++;
    }

    private synchronized void flushBuffer() {
        if (statisticFile == null) {
            // No storage: drop the oldest value to make room for a new one
            System.arraycopy(this.buffer, 1, this.buffer, 0, BUFFER_LENGTH - 1);
            // Moving slots 1 to 63 down by one frees slot 63, so the caller stores the new sample
            // there and the buffer stays at 64.
            this.bufferIndex = this.buffer.length - 1;
            return;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(FileUtilities.checkIfFileCanExists(statisticFile), "rw");

            try {
                // Appends after the last whole record.
                file.seek(this.getNormalizedFileLength());

                for (int i = 0; i < bufferIndex; i++) {
                    MeasurementImpl measurement = this.buffer[i];
                    // writeLong and writeFloat produce the 8 plus 4 big-endian bytes that
                    // getValues decodes.
                    file.writeLong(measurement.getTime());
                    file.writeFloat(measurement.getValue());
                }
            } finally {
                // The buffer is emptied even when writing fails, so samples from a failed write
                // are discarded.
                this.bufferIndex = 0;
                IOUtilities.closeQuietly(file);
            }
        } catch (Exception t) {
            LOGGER.warn("Cannot flush statistic buffer : " + t.getMessage());
        }
    }

    /**
     * Immutable time and value pair, held in the buffer and returned by the readers.
     */
    static class MeasurementImpl implements Measurement {
        private final long time;
        private final float value;

        MeasurementImpl(long time, float value) {
            this.time = time;
            this.value = value;
        }

        /**
         * Get the timestamp.
         *
         * @return simple time value, usually used as ordering key.
         */
        @Override
        public long getTime() {
            return time;
        }

        @Override
        public String getTimeAsString() {
            return DateTimeUtilities.format(DateTimeUtilities.FormatType.MEDIUM, DateTimeUtilities.ComponentType.DATE_TIME, time);
        }

        /**
         * Value.
         *
         * @return measured or computed value for this key.
         */
        @Override
        public float getValue() {
            return value;
        }


        @Override
        public String toString() {
            return "MeasurementImpl{" +
                    "time=" + DateTimeUtilities.format(DateTimeUtilities.FormatType.MEDIUM, DateTimeUtilities.ComponentType.DATE_TIME, time) +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * Inner task that samples the collector; it reads the owning statistic's resolution, type and
     * collector fields.
     */
    class StatisticWorker extends AbstractScheduledWorker implements PrioritizableWorker {

        StatisticWorker() {
            // Passes half the resolution and the resolution, in milliseconds, to the scheduling
            // base; with 1000 these are 500 and 1000.
            super(resolution / 2, resolution, TimeUnit.MILLISECONDS);
        }

        @Override
        public Priority getPriority() {
            return Priority.LOW;
        }

        @Override
        public String getName() {
            return "Statistic-" + id;
        }

        @Override
        public Object execute() throws Exception {
            if (collector != null) {
                // Runs on the worker's thread; collectValue is synchronized, so it does not
                // interleave with the synchronized readers.
                collectValue(System.currentTimeMillis(), collector.getValue(), type);
            }
            return null;
        }

    }
}
