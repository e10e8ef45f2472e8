/*
 * Writes log text to a file through a 1024-byte buffered stream with a character writer on top.
 * The constructor first tries to create missing parent directories; if the parent still doesn't
 * exist or the file can't be opened, it reports on standard error and writes to standard output
 * instead of failing. Stream and writer never change after construction.
 */
package org.torrirex.logging.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.torrirex.logging.AbstractAppender;

/**
 * 文件输出打印器
 */
public class FileAppender extends AbstractAppender {

    /**
     * file 文件
     */
    private File file;
    /**
     * writer 输出到文件的写入流
     */
    private Writer writer;
    /**
     * 输出流
     */
    private OutputStream outputStream;

    /**
     * 构造函数
     *
     * @param file 文件
     */
    public FileAppender(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Argument file cannot be NULL");
        }
        // Creating the directories must happen before the existence check below, or a file in a
        // new folder would always fall back to standard output.
        this.file = checkIfFileCanExists(file);
        try {
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                // noinspection UseOfSystemOutOrSystemErr
                System.err.println(String.format("Cannot create appender destination folder '%s', redirect to output", file));
                outputStream = System.out;
            } else {
                outputStream = new FileOutputStream(file);
                // Bytes reach the file only when the 1024-byte buffer fills or flush is called.
                outputStream = new BufferedOutputStream(outputStream, 1024);
            }
        } catch (IOException e) {
            // noinspection UseOfSystemOutOrSystemErr
            System.err.println(String.format("Cannot create appender streams '%s'", file));
            e.printStackTrace(System.err);
            outputStream = System.out;
        }
        writer = new OutputStreamWriter(outputStream);
    }

    /**
     * 获取文件
     *
     * @return 文件
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public File getFile() {
        return file;
    }

    @Override
    public OutputStream getOutputStream() {
        // Unlike the console appender, this hands out the stream without flushing the writer
        // first.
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

    /**
     * 检查指定文件是否存在，若文件不存在，创建目录（如果目录不存在）
     *
     * @param file 待检查文件
     * @return 检查后的文件
     */
    private static File checkIfFileCanExists(File file) {
        if (file != null && file.getParentFile() != null && !file.getParentFile().exists()) {
            // A failed mkdirs is only reported here; the constructor's own parent check then picks
            // the standard output fallback.
            if (!file.getParentFile().mkdirs()) {
                // noinspection UseOfSystemOutOrSystemErr
                System.err.println("Cannot create directories for " + file);
            }
        }
        return file;
    }
}
