/*
 * Renders the monitor service's statistics as a fixed-width plain-text table. Each monitor group
 * gets a banner with its id centred between '=' rules, a header row, and one row per monitor
 * sorted by total time, largest first. Cells come from the append overloads, which add a '|'
 * separator unless told not to, write the value and pad it with spaces to the column width by
 * alignment; each row ends with a closing '|'.
 */
package org.torrirex.monitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.torrirex.utilities.DateTimeUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.TimeUtilities;

/**
 * 监听器导出
 */
public class MonitorExport {

    private final MonitorServiceImpl monitorService;

    /**
     * 按总执行时间降序排列监听器的比较器
     */
    private static final Comparator<Monitor> MONITOR_COMPARATOR = new MonitorComparator();

    /**
     * 构造函数。
     *
     * @param monitorService 性能监控服务
     */
    public MonitorExport(MonitorServiceImpl monitorService) {
        this.monitorService = monitorService;
    }

    /**
     * 生成性能监控报告
     *
     * @return 性能监控报告
     */
    public String export() {
        // 2000 is only the builder's starting capacity; it grows as needed.
        StringBuilder builder = new StringBuilder(2000);
        // Banner width: 1 + 39 + 88 + 39 + 1 = 168 characters, the same as the rule lines.
        String groupSeparatorLeft = "=" + StringUtilities.getStringOfChar(' ', 39);
        String groupSeparatorRight = StringUtilities.getStringOfChar(' ', 39) + "=";
        String lineSeparator = StringUtilities.getStringOfChar('=', 168) + "\n";
        String thinLineSeparator = StringUtilities.getStringOfChar('-', 168) + "\n";
        for (MonitorGroup monitorGroup : monitorService.getMonitorGroups()) {
            builder.append(lineSeparator);
            builder.append(groupSeparatorLeft);
            // false leaves out the leading '|' so the id sits inside the banner.
            append(builder, monitorGroup.getId(), 88, Align.CENTER, false);
            builder.append(groupSeparatorRight).append("\n");
            builder.append(lineSeparator);
            // Columns are 63+10+10+10+10+12+18+18+7 = 158 characters; with the nine '|' separators
            // and the closing '|' each row is 168 wide, like the rules.
            append(builder, "Name", 63, Align.LEFT);
            append(builder, "Hits", 10, Align.RIGHT);
            append(builder, "Average", 10, Align.RIGHT);
            append(builder, "Minimum", 10, Align.RIGHT);
            append(builder, "Maximum", 10, Align.RIGHT);
            append(builder, "Total", 12, Align.RIGHT);
            append(builder, "First Access", 18, Align.RIGHT);
            append(builder, "Last Access", 18, Align.RIGHT);
            append(builder, "Valid", 7, Align.CENTER);
            builder.append("|\n");
            builder.append(thinLineSeparator);
            // Copied into a new list so sorting never touches the group's own collection.
            List<Monitor> monitors = new ArrayList<Monitor>(monitorGroup.getMonitors());
            Collections.sort(monitors, MONITOR_COMPARATOR);
            for (Monitor monitor : monitors) {
                append(builder, monitor.getId(), 63, Align.LEFT);
                append(builder, monitor.getHits(), 10, Align.RIGHT);
                // Average, minimum, maximum and total are formatted as nanosecond durations.
                append(builder, TimeUtilities.getNanoDurationAsString(monitor.getAverage()), 10, Align.RIGHT);
                append(builder, TimeUtilities.getNanoDurationAsString(monitor.getMinimum()), 10, Align.RIGHT);
                append(builder, TimeUtilities.getNanoDurationAsString(monitor.getMaximum()), 10, Align.RIGHT);
                append(builder, TimeUtilities.getNanoDurationAsString(monitor.getTotal()), 12, Align.RIGHT);
                append(builder, DateTimeUtilities.format(DateTimeUtilities.FormatType.SHORT, monitor.getFirstAccess()), 18, Align.RIGHT);
                append(builder, DateTimeUtilities.format(DateTimeUtilities.FormatType.SHORT, monitor.getLastAccess()), 18, Align.RIGHT);
                // The leading space evens out the centring: " true" (5 chars) gets one space each
                // side, while " false" (6) gets none on the left and one on the right from the
                // odd-gap rule.
                append(builder, " " + Boolean.toString(monitor.isValid()), 7, Align.CENTER);
                builder.append("|\n");
            }
        }
        return builder.toString();
    }

    /**
     * 添加信息到builder中。
     *
     * @param builder builder
     * @param value   value
     * @param length  length
     * @param align   align
     * @return builder
     */
    private StringBuilder append(StringBuilder builder, long value, int length, Align align) {
        // The number is rendered by Long.toString and then treated like any other text.
        return append(builder, Long.toString(value), length, align);
    }

    /**
     * 添加信息到builder中。
     *
     * @param builder builder
     * @param value   value
     * @param length  length
     * @param align   align
     * @return builder
     */
    private StringBuilder append(StringBuilder builder, String value, int length, Align align) {
        // Header and monitor cells go through this overload, which always adds the leading '|'.
        return append(builder, value, length, align, true);
    }

    /**
     * 添加信息到builder中。
     *
     * @param builder          builder
     * @param value            value
     * @param length           length
     * @param align            align
     * @param columnSeparator  columnSeparator
     * @return builder
     */
    private StringBuilder append(StringBuilder builder, String value, int length, Align align, boolean columnSeparator) {
        if (columnSeparator) {
            builder.append("|");
        }
        switch (align) {
            case LEFT:
                // LEFT example: "Name" in a width of 63 is followed by 59 spaces.
                builder.append(StringUtilities.getLimitedAtEnd(value, length, true));
                appendSpaces(builder, value, length, false);
                break;
            case CENTER:
                // CENTER pads the left with half the gap, rounded down, and the right with the rest.
                // Example: "Valid" (5) in 7 gets 1 space each side.
                appendSpaces(builder, value, length, true);
                builder.append(StringUtilities.getLimitedAtEnd(value, length, true));
                appendSpaces(builder, value, length, true);
                // Integer halving drops the odd space, so it is added here on the right. Example:
                // a group id of 3 characters in 88 gets 42 spaces left, 42 right and this one
                // more, 85 in all.
                if (value.length() < length && (length - value.length()) % 2 != 0) {
                    builder.append(' ');
                }
                break;
            case RIGHT:
                // RIGHT example: "Hits" in a width of 10 gets 6 leading spaces.
                appendSpaces(builder, value, length, false);
                builder.append(StringUtilities.getLimitedAtEnd(value, length, true));
                break;
        }
        return builder;
    }

    /**
     * 添加空字符。
     *
     * @param builder builder
     * @param value   value
     * @param length  length
     * @param half    half
     */
    private void appendSpaces(StringBuilder builder, String value, int length, boolean half) {
        // A value as long as or longer than the width gets no padding at all.
        if (value.length() < length) {
            int count = length - value.length();
            if (half) {
                count /= 2;
            }
            for (int i = 0; i < count; i++) {
                builder.append(' ');
            }
        }
    }

    /**
     * 列对齐方式
     */
    enum Align {

        LEFT,

        CENTER,

        RIGHT;

    }

    /**
     * 按总执行时间降序排列监听器的比较器
     */
    static class MonitorComparator implements Comparator<Monitor> {

        /**
         * 比较器实现
         *
         * @param o1 o1
         * @param o2 o2
         * @return 大小
         */
        @Override
        public int compare(Monitor o1, Monitor o2) {
            // Ascending comparison negated gives descending order: totals 500 and 200 give 1,
            // negated to -1, so 500 comes first. Equal totals give 0, and Collections.sort, being
            // stable, keeps their order.
            int result = 0;
            if (o1.getTotal() < o2.getTotal()) {
                result = -1;
            } else if (o1.getTotal() > o2.getTotal()) {
                result = 1;
            }
            result = -result;
            return result;
        }
    }
}
