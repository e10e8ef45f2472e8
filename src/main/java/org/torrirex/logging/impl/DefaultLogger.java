package org.torrirex.logging.impl;

import org.torrirex.logging.AbstractLogger;

/**
 * 默认日志记录器
 */
public class DefaultLogger extends AbstractLogger {
}
