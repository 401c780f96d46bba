package com.peldevo.xreader.task.http;

/**
 * 异步任务结果状态
 * 
 */
public enum XGResultState {
    /**
     * 正常
     */
    Success,

    /**
     * 没有网络
     */
    NoNetwork,

    /**
     * 出现异常
     */
    Exception,

    /**
     * 参数错误
     */
    ParamError,

    /**
     * 任务取消
     */
    Canceled,

    /**
     * 其它
     */
    Other
}
