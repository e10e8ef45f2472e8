package org.torrirex.monitor;

import java.util.Collection;

/**
 * 监听器组
 */
public interface MonitorGroup {

    /**
     * 获取RangeLimits
     */
    long[] getRangeLimits();

    /**
     * 获取标识
     */
    String getId();

    /**
     * 获取名称
     */
    String getName();

    /**
     * 获取描述
     */
    String getDescription();

    /**
     * 获取监听器集合
     */
    Collection<Monitor> getMonitors();

    /**
     * 获取监听器数目
     */
    int getMonitorCount();

    /**
     * 获取命中次数
     */
    long getHits();

    /**
     * 获取总计值
     */
    long getTotal();

    /**
     * 获取最大值
     */
    long getMaximum();

    /**
     * 获取最小值
     */
    long getMinimum();

    /**
     * 获取平均值
     */
    long getAverage();

    /**
     * 重置所有监听器
     */
    void reset();

    /**
     * @return 是否活跃
     */
    boolean isActive();

    /**
     * 设置活跃
     *
     * @param active active
     */
    void setActive(boolean active);

}
