/*
 * Sends log text to standard output or standard error, the choice fixed once in the constructor.
 * Text goes through a character writer wrapped around the chosen stream, so anything written to
 * the writer stays buffered until flush.
 */
package org.torrirex.logging.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.torrirex.logging.AbstractAppender;

/**
 * 命令行输出打印器
 */
public class ConsoleAppender extends AbstractAppender {

    /**
     * 是否输出错误
     */
    private final boolean error;
    private final Writer writer;
    /**
     * 输出流，如果error标识为true则输出到标准错误，否则输出到标准输出
     */
    private final OutputStream outputStream;

    /**
     * 构造函数，输出方式（标准错误输出或标准输出）由传入boolean
     *
     * @param error true为标准错误输出，false为标准输出
     */
    public ConsoleAppender(boolean error) {
        this.error = error;
        if (error) {
            // noinspection UseOfSystemOutOrSystemErr
            this.outputStream = System.err;
        } else {
            // noinspection UseOfSystemOutOrSystemErr
            this.outputStream = System.out;
        }
        // OutputStreamWriter encodes with the platform default charset.
        this.writer = new OutputStreamWriter(outputStream);
    }

    /**
     * 获取输出方式是否错误标准输出
     *
     * @return 输出方式是否错误标准输出
     */
    public boolean isError() {
        return error;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Flushing first makes writer text already queued come out before any bytes the caller
        // writes straight to the stream.
        flush();
        return outputStream;
    }

    @Override
    public Writer getWriter() {
        return writer;
    }

    /**
     * 刷新输出方法
     *
     * @throws IOException 过程出错抛出异常
     */
    @Override
    public void flush() throws IOException {
        writer.flush();
    }

}
