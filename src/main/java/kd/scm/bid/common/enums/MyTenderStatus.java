package kd.scm.bid.common.enums;

/**
 * 我的标书状态
 */
public enum MyTenderStatus {
    /** 已报名 */
    APPLIED
}
