package org.torrirex.logging.impl;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.torrirex.logging.Formatter;
import org.torrirex.logging.Level;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.logging.LoggerUtilities;

/**
 * 默认的日志信息格式化输出器
 * 格式为：时间 [线程名] 级别 日志记录器名 - 信息 [异常堆栈]
 */
public class DefaultFormatter implements Formatter {

    /**
     * 默认时间格式
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy.MM.dd HH:mm:ss,SSS";

    /**
     * 用于转换日期格式的对象
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        // Each thread gets its own SimpleDateFormat because that class is not thread-safe, and
        // this formatter is shared across threads.
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DATE_FORMAT_PATTERN);
        }
    };

    /**
     * 用于判断字符串是否匹配默认日期格式的正则对象
     */
    private static final Pattern datePattern = Pattern.compile("^\\d{4}\\.\\d{2}\\.\\d{2}\\s\\d{2}:\\d{2}:\\d{2},\\d{3}\\s\\[.*$");

    /**
     * 获取当前时间基于定义格式的字符串
     *
     * @return 当前时间基于定义格式的字符串
     */
    private String getTime() {
        return dateFormat.get().format(new Date(System.currentTimeMillis()));
    }

    /**
     * 根据默认时间正则对象判断输入的字符串是否匹配默认的日期格式
     *
     * @param line 待判断的字符串
     * @return 待判断的字符串是否匹配默认的日期格式的判断结果
     */
    public static boolean lineMatchDateFormat(String line) {
        // matches() requires the entire line to fit the pattern, not just a prefix of it.
        return datePattern.matcher(line).matches();
    }

    /**
     * 格式化主方法，格式为：时间 [线程名] 级别 日志记录器名 - 信息 [异常堆栈]
     *
     * @param writer  用于格式化输出的写入流
     * @param log     发出日志的日志记录器
     * @param level   日志级别
     * @param message 输出的信息
     * @param t       异常信息
     * @param args    信息格式化参数
     * @throws IOException 发生输出错误抛出异常
     */
    @Override
    public void format(Writer writer, Logger log, Level level, String message, Throwable t, Object... args) throws IOException {
        // 输出当前时间
        writer.write(getTime());
        // 输出当前线程名
        writer.write(" [");
        writer.write(Thread.currentThread().getName());
        writer.write("] ");
        // 输出日志级别
        writer.write(LoggerFactory.getInstance().getLevel(level));
        writer.write(' ');
        // 输出日志记录器名
        writer.write(log.getName());
        // 输出分割符
        writer.write(" - ");
        // 格式化信息输出
        if (message != null) {
            // String.format runs only when arguments are given. A message containing '%' with no
            // arguments is written unchanged. With arguments, a bad format string throws out of
            // this method.
            if (args != null && args.length > 0) {
                writer.write(String.format(message, args));
            } else {
                writer.write(message);
            }
        } else {
            // A null message is written as "{null}" so the line keeps its shape.
            writer.write("{null}");
        }
        // A single space always ends the message. Any stack trace starts on its own line after it.
        writer.write(' ');
        // 如果异常对象不为空，输出异常堆栈
        if (t != null) {
            writer.write("\n");
            LoggerUtilities.printStackTrace(writer, t);
        }
    }
}
