/*
 * Saves the monitor service's monitor groups to a gzip-compressed file named "monitors" in the
 * storage directory and loads them back. The layout is a four-byte signature, a group count, then
 * for each group its id, a monitor count and each monitor's own saved state; storing and restoring
 * must keep the same order. Storing and restoring log failures instead of throwing and report
 * elapsed time and file size at debug level.
 */
package org.torrirex.monitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.ArrayUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.utilities.NumberUtilities;
import org.torrirex.utilities.TimeUtilities;

/**
 * 基于文件的监控器持久化实现。
 */
class FileMonitorPersister implements MonitorPersister {

    // 存储文件签名
    private static final byte[] SIGNATURE = {-2, 1, -1, 0};

    // 日志
    private static Logger LOGGER = LoggerFactory.getLogger(FileMonitorPersister.class);

    // 监控服务
    private MonitorServiceImpl monitorService;

    private File storage;

    public FileMonitorPersister(MonitorServiceImpl monitorService, File storage) {
        // Only storage is validated; it names the directory that will hold the monitors file.
        ArgumentUtilities.validateIfNotNull(storage, "storage");
        this.monitorService = monitorService;
        this.storage = storage;
    }

    public File getStorage() {
        return storage;
    }

    @Override
    public void storeMonitors() {
        long start = System.currentTimeMillis();
        File monitorsFile = getMonitorsFile();
        try {
            FileUtilities.storeFile(monitorsFile, new FileUtilities.FileStoreCallback() {

                @Override
                public void store(File file, OutputStream out) throws IOException {
                    // The callback hands the stream from FileUtilities.storeFile to the private
                    // overload that writes the data.
                    FileMonitorPersister.this.storeMonitors(out);
                }
            });
        } catch (IOException e) {
            LOGGER.error("Cannot store monitors", e);
        } finally {
            // Placed in finally so timing is logged on failure too; File.length gives 0 when the
            // file does not exist.
            long elapsed = System.currentTimeMillis() - start;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Monitors persisted in " + TimeUtilities.getDurationAsString(elapsed) + ", size="
                        + NumberUtilities.getBytesAsString(monitorsFile.length()));
            }
        }
    }

    @Override
    public void restoreMonitors() {
        File monitorsFile = getMonitorsFile();
        // No saved file means nothing to restore; this returns before any timing or logging.
        if (!monitorsFile.exists()) {
            return;
        }
        long start = System.currentTimeMillis();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(monitorsFile);
            restoreMonitors(fis);
        } catch (IOException e) {
            LOGGER.error("Cannot restore monitors", e);
        } finally {
            IOUtilities.closeQuietly(fis);
            long elapsed = System.currentTimeMillis() - start;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Monitors restored in " + TimeUtilities.getDurationAsString(elapsed) + ", size="
                        + NumberUtilities.getBytesAsString(monitorsFile.length()));
            }
        }
    }

    @Override
    public void storeStatistics() {
    }

    @Override
    public void restoreStatistics() {
    }

    public void restore(MonitorGroup monitorGroup) {
    }

    public void store(Statistic statistic) {
        StatisticImpl statisticImpl = (StatisticImpl) statistic;
    }

    private void saveState(MonitorGroupImpl monitorGroup, OutputStream out) throws IOException {
        Collection<Monitor> monitors = monitorGroup.monitors.values();
        DataOutputStream dout = new DataOutputStream(out);
        dout.writeInt(monitors.size());
        for (Monitor monitor : monitors) {
            ((MonitorImpl) monitor).saveState(dout);
        }
    }

    private File getMonitorsFile() {
        return new File(storage, "monitors");
    }

    private File getStatisticFile(StatisticImpl statistic, boolean header) {
        String safeName = FileUtilities.makeFileNameSafe(statistic.getStatisticGroup().getId() + '_' + statistic.getId());
        // Math.abs of Integer.MIN_VALUE stays negative, so in that one case the suffix carries a
        // minus sign.
        safeName += Math.abs(statistic.getId().hashCode());
        return FileUtilities.checkIfFileCanExists(new File(storage, safeName));
    }

    private void restoreMonitors(InputStream is) throws IOException {
        GZIPInputStream zis = new GZIPInputStream(is);
        DataInputStream dis = new DataInputStream(zis);
        byte[] signature = new byte[4];
        // Fewer than four bytes at the start is treated as end of file.
        if (dis.read(signature) != 4)
            throw new EOFException();
        // A wrong signature rejects the file before any group is added.
        if (!ArrayUtilities.compare(SIGNATURE, signature)) {
            throw new IOException("Not a monitors storage");
        }
        // Groups go straight into the service's live map one by one, so a read error midway leaves
        // the groups restored so far in place, and a restored group replaces any existing one with
        // the same id.
        Map<String, MonitorGroup> monitorGroups = monitorService.monitorGroups;
        int count = dis.readInt();
        // count-- > 0 runs exactly count times; zero or a negative count reads nothing.
        while (count-- > 0) {
            MonitorGroupImpl group = restoreMonitorGroup(dis);
            monitorGroups.put(group.getId(), group);
        }
    }

    private MonitorGroupImpl restoreMonitorGroup(DataInputStream dis) throws IOException {
        MonitorGroupImpl monitorGroup = new MonitorGroupImpl(monitorService, dis.readUTF());
        ConcurrentHashMap<String, Monitor> monitors = new ConcurrentHashMap<String, Monitor>();
        // Each restored group gets a fresh concurrent map, filled as its monitors are read.
        monitorGroup.monitors = monitors;
        int count = dis.readInt();
        while (count-- > 0) {
            MonitorImpl monitor = new MonitorImpl(monitorGroup);
            // Each monitor reads its own fields, so this must consume exactly what
            // MonitorImpl.saveState wrote.
            monitor.restoreState(dis);
            monitors.put(monitor.getId(), monitor);
        }
        return monitorGroup;
    }

    private void storeMonitors(OutputStream out) throws IOException {
        Collection<MonitorGroup> monitorGroups = monitorService.getMonitorGroups();
        // The gzip trailer is written only when the gzip stream is finished or closed, which here
        // happens through closing dout in the finally.
        GZIPOutputStream zout = new GZIPOutputStream(out);
        DataOutputStream dout = new DataOutputStream(zout);
        try {
            dout.write(SIGNATURE);
            // Each count is written before its entries so the reader knows how many to read.
            dout.writeInt(monitorGroups.size());
            for (MonitorGroup monitorGroup : monitorGroups) {
                MonitorGroupImpl monitorGroupImpl = (MonitorGroupImpl) monitorGroup;
                // Field order here, id then monitor count then monitor states, must match
                // restoreMonitorGroup.
                dout.writeUTF(monitorGroupImpl.getId());
                Collection<Monitor> monitors = monitorGroup.getMonitors();
                dout.writeInt(monitors.size());
                for (Monitor monitor : monitors) {
                    ((MonitorImpl) monitor).saveState(dout);
                }
            }
        } finally {
            IOUtilities.closeQuietly(dout);
        }
    }

}
