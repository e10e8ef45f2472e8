/*
 * Creates loggers by reflectively instantiating a configured logger class, then gives each
 * AbstractLogger its name and a link back to this provider, and holds the settings loggers share:
 * level, formatter, and normal and error output targets. Both output targets are fixed proxies, at
 * first wrapping console appenders for standard output and standard error. The setters only swap
 * what a proxy wraps, so anyone already holding the proxy sees the change. When creation fails, a
 * single fallback logger built in the constructor is handed out instead.
 */
package org.torrirex.logging.impl;

import org.torrirex.logging.AbstractLogger;
import org.torrirex.logging.AbstractLoggerProvider;
import org.torrirex.logging.Appender;
import org.torrirex.logging.Formatter;
import org.torrirex.logging.Level;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

/**
 * 默认日志记录器提供器
 */
public class DefaultLoggerProvider extends AbstractLoggerProvider {

    /**
     * 默认的日志记录器类
     */
    public static Class<? extends Logger> DEFAULT_LOG_CLASS = DefaultLogger.class;

    /**
     * 默认日志记录器对象
     */
    protected final DefaultLogger defaultLog = new DefaultLogger();

    /**
     * 当前的日志记录器类
     */
    protected final Class<? extends Logger> loggerClass;
    /**
     * 日志记录器提供器等级
     */
    private Level level = Level.INFO;

    /**
     * 日志格式化输出器
     */
    private Formatter formatter = new DefaultFormatter();

    /**
     * 信息打印器
     */
    private final ProxyAppender appender = new ProxyAppender(new ConsoleAppender(false));

    /**
     * 错误打印器
     */
    private final ProxyAppender errorAppender = new ProxyAppender(new ConsoleAppender(true));

    /**
     * 创建日志记录器时使用的同步锁
     */
    private final Object lock = new Object();

    /**
     * 构造函数
     */
    public DefaultLoggerProvider() {
        // DEFAULT_LOG_CLASS is public and mutable; its value is read only here, so changing it
        // affects only providers created afterwards.
        this(DEFAULT_LOG_CLASS);
    }

    /**
     * 构造函数
     *
     * @param loggerClass 日志记录器类
     */
    public DefaultLoggerProvider(Class<? extends Logger> loggerClass) {
        this.loggerClass = loggerClass;
        // The fallback logger copies the starting level, INFO; a later setLevel on this provider
        // changes only the provider's own field.
        defaultLog.setLevel(level);
        defaultLog.setLoggerProvider(this);
    }

    /**
     * 获取日志记录器
     *
     * @param clazz Class类型
     * @return 日志记录器
     */
    @Override
    public Logger getLogger(Class<?> clazz) {
        // clazz must be non-null; its fully qualified name becomes the logger name.
        return newLogger(clazz, clazz.getName());
    }

    /**
     * 获取日志记录器
     *
     * @param name 日志记录器名
     * @return 日志记录器
     */
    @Override
    public Logger getLogger(String name) {
        // No class is available here, so null is passed to the creation hook.
        return newLogger(null, name);
    }

    /**
     * 生成新的日志记录器对象
     *
     * @param clazz 日志类Class
     * @param name  日志记录器名字
     * @return 新的日志记录器对象
     */
    private Logger newLogger(Class<?> clazz, String name) {
        try {
            Logger logger;
            // 进行同步
            synchronized (lock) {
                logger = newLogger(loggerClass, clazz, name);
                // Loggers that don't extend AbstractLogger are returned exactly as the hook built
                // them, with no name or provider set.
                if (logger instanceof AbstractLogger) {
                    // 设置logger的名字
                    AbstractLogger abstractLogger = (AbstractLogger) logger;
                    abstractLogger.setName(name);
                    abstractLogger.setLoggerProvider(this);
                }
            }
            return logger;
        } catch (Exception e) {
            // Any exception from creation or naming is reported to the factory's error handler,
            // and the shared fallback logger is returned in place of a new one.
            LoggerFactory.getInstance().getErrorHandler().error(Level.ERROR, "Could not instantiate Log class : " + loggerClass.getName(), null, null, e);
            return defaultLog;
        }
    }

    /**
     * 创建新的日志记录器对象
     *
     * @param loggerClass 日志记录器Class
     * @param clazz       日志类Class
     * @param name        日志记录器名字
     * @return 新的日志记录器对象
     * @throws IllegalAccessException 构造函数不允许访问的异常
     * @throws InstantiationException 日志记录器对象记录器为抽象抛出的异常
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected Logger newLogger(Class<? extends Logger> loggerClass, Class<?> clazz, String name) throws IllegalAccessException, InstantiationException {
        // The base version ignores clazz and name and needs loggerClass to have an accessible
        // no-argument constructor; subclasses may override it to use them.
        return loggerClass.newInstance();
    }

    /**
     * 获取输出打印器
     *
     * @return 输出打印器
     */
    @Override
    public Appender getAppender() {
        return appender;
    }

    /**
     * 设置输出打印器
     *
     * @param appender 输出打印器
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setAppender(Appender appender) {
        this.appender.setAppender(appender);
    }

    /**
     * 获取错误打印器
     *
     * @return 错误打印器
     */
    @Override
    public Appender getErrorAppender() {
        return errorAppender;
    }

    /**
     * 设置错误打印器
     *
     * @param errorAppender 错误打印器
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setErrorAppender(Appender errorAppender) {
        this.errorAppender.setAppender(errorAppender);
    }

    /**
     * 获取日志记录器提供器的日志格式器
     *
     * @return 日志记录器提供器的日志格式器
     */
    @Override
    public Formatter getFormatter() {
        return formatter;
    }

    /**
     * 设置日志记录器提供器的日志格式器
     *
     * @param layout 日志记录器提供器的日志格式器
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setFormatter(Formatter layout) {
        this.formatter = layout;
    }

    /**
     * 设置日志记录器提供器日志等级
     *
     * @param level 日志等级
     */
    @Override
    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * 获取日志记录器提供器日志等级
     *
     * @return 日志记录器提供器日志等级
     */
    @Override
    public Level getLevel() {
        return level;
    }

}
