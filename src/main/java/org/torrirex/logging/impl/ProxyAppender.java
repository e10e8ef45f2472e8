package org.torrirex.logging.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.torrirex.logging.AbstractAppender;
import org.torrirex.logging.Appender;

/**
 * 代理输出打印器
 */
class ProxyAppender extends AbstractAppender {

    /**
     * 内部持有的输出打印器
     */
    private volatile Appender appender;

    /**
     * 构造函数
     *
     * @param appender 代理的输出打印器
     */
    public ProxyAppender(Appender appender) {
        // appender must not be null, because every method dereferences it.
        this.appender = appender;
    }

    /**
     * 获取内部持有的输出打印器
     *
     * @return 内部持有的输出打印器
     */
    public Appender getAppender() {
        return appender;
    }

    /**
     * 设置代理的输出打印器
     *
     * @param appender 内部持有的输出打印器
     */
    public void setAppender(Appender appender) {
        // The field is volatile, so a swap is seen by other threads without locking. Each call
        // reads the field once and uses whichever target it read.
        this.appender = appender;
    }

    /**
     * 获取输出流
     *
     * @return 输出流
     * @throws IOException 出错
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        return appender.getOutputStream();
    }

    /**
     * 获取输出用的写入流
     *
     * @return 输出用的写入流
     * @throws IOException 出错
     */
    @Override
    public Writer getWriter() throws IOException {
        return appender.getWriter();
    }

    /**
     * 刷新输出方法
     *
     * @throws IOException 过程出错抛出异常
     */
    @Override
    public void flush() throws IOException {
        appender.flush();
    }

}
