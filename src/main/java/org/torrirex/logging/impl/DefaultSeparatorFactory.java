/*
 * Builds separator lines of '=' for log output: a plain 80-character line built once and reused,
 * and a line with a message set between two equal runs of '='.
 */
package org.torrirex.logging.impl;

import org.torrirex.logging.LoggerUtilities;
import org.torrirex.logging.SeparatorFactory;

/**
 * 日志分割线工厂类默认实现
 */
public class DefaultSeparatorFactory implements SeparatorFactory {

    /**
     * 分割线字符
     */
    private static final char SEPARATOR_CHAR = '=';

    /**
     * 默认分割线长度
     */
    private static final char SEPARATOR_LENGTH = 80;

    /**
     * 默认分割线
     */
    private final String separator;

    /**
     * 构造默认日志分割线。
     * 默认日志分割线：======================================================
     */
    public DefaultSeparatorFactory() {
        separator = getStringOfChar(SEPARATOR_CHAR, SEPARATOR_LENGTH);
    }

    /**
     * 构造默认日志分割线。
     * 默认日志分割线：======================================================
     *
     * @return 默认日志分割线
     */
    @Override
    public String newSeparator() {
        return separator;
    }

    /**
     * 给定消息构造日志分割线，消息两侧用等长的分割线字符填充。
     *
     * @param message 消息
     * @return 给定消息的日志分割线
     */
    @Override
    public String newSeparator(final String message) {
        // 120 characters is only the builder's starting capacity.
        StringBuilder builder = new StringBuilder(SEPARATOR_LENGTH * 3 / 2);
        // message must be non-null. For "Start" (5 chars): (80 - 5) / 2 = 37, minus 2 gives 35, so
        // 35 '=' + space + "Start" + space + 35 '=' is 77 characters.
        int length = (SEPARATOR_LENGTH - message.length()) / 2;
        // A message of 75 characters or more would give zero or less, so at least one '=' is kept
        // on each side.
        length = Math.max(1, length - 2);
        builder.append(LoggerUtilities.getStringOfChar(SEPARATOR_CHAR, length)).append(' ');
        builder.append(message).append(' ');
        builder.append(LoggerUtilities.getStringOfChar(SEPARATOR_CHAR, length));
        return builder.toString();
    }

    /**
     * 获取指定长度,由制定字符组成的字符串
     *
     * @param c      指定字符
     * @param length 指定长度
     * @return 指定长度,由制定字符组成的字符串
     */
    private static String getStringOfChar(char c, int length) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < length; i++) {
            buffer.append(c);
        }
        return buffer.toString();
    }
}
