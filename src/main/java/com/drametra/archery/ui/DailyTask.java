package com.drametra.archery.ui;

/**
 * 每日任务
 */
class DailyTask {
    public String description;      // 描述
    public String iconName;         // 图标
    /**
     * Times done so far, out of needTimes.
     */
    public int already;             // 完成度
    public int needTimes;           // 总次数
    public int points;              // 奖励点数
    public boolean canClaim;        // 可领取奖励
}
