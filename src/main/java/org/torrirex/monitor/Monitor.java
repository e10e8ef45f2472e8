package org.torrirex.monitor;

import java.util.Date;

/**
 * 监听器
 */
public interface Monitor {

    /**
     * 获取标识
     */
    String getId();

    /**
     * 获取名称
     */
    String getName();

    /**
     * 获取所属统计组
     */
    MonitorGroup getMonitorGroup();

    /**
     * 停止监听
     */
    Monitor stop();

    /**
     * 停止监听
     */
    Monitor stop(int extraHits);

    /**
     * 取消监听
     */
    Monitor cancel();

    /**
     * 获取当前持续时间
     */
    long getDuration();

    /**
     * 获取命中次数
     */
    long getHits();

    /**
     * 获取总执行时间
     */
    long getTotal();

    /**
     * 获取总执行时间（WO）
     */
    long getTotalWO();

    /**
     * 获取最小执行时间
     */
    long getMinimum();

    /**
     * 获取最小执行时间（WO）
     */
    long getMinimumWO();

    /**
     * 获取最大执行时间
     */
    long getMaximum();

    /**
     * 获取最大执行时间（WO）
     */
    long getMaximumWO();

    /**
     * 获取平均执行时间
     */
    long getAverage();

    /**
     * 获取平均执行时间（WO）
     */
    long getAverageWO();

    /**
     * 获取速率
     */
    int getRate();

    /**
     * 获取标准偏差
     */
    long getStdDev();

    /**
     * 获取标准偏差（WO）
     */
    long getStdDevWO();

    /**
     * 获取分级时间统计
     */
    int[] getRangeHits();

    /**
     * 获取第一次访问时间
     */
    Date getFirstAccess();

    /**
     * 获取最后一次访问时间
     */
    Date getLastAccess();

    /**
     * 获取并发数
     */
    int getActive();

    /**
     * 获取平均并发数
     */
    long getAverageActive();

    /**
     * 获取最大并发数
     */
    int getMaximumActive();

    /**
     * 获取用户状态
     */
    String getUserStatus();

    /**
     * 重置所有数据
     */
    void reset();

    /**
     * 检查正确性
     */
    boolean isValid();

    /**
     * 设置用户状态回调
     */
    void setUserStatusCallback(MonitorUserStatusCallback callback);

}
