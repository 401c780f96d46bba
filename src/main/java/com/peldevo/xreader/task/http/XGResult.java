/*
 * Pairs an XGResultState with a payload so a task can report both how it ended and what it
 * produced. The no-argument constructor leaves both null until the setters run.
 */
package com.peldevo.xreader.task.http;

/**
 * 异步任务返回的结果
 * 
 */
public class XGResult<TResult> {

    private XGResultState state;

    private TResult result;

    public XGResult() {
    }

    public XGResult(XGResultState state, TResult result) {
        this.state = state;
        this.result = result;
    }

    public void setState(XGResultState state) {
        this.state = state;
    }

    public XGResultState getState() {
        return state;
    }

    public TResult getResult() {
        return result;
    }

    public void setResult(TResult result) {
        this.result = result;
    }

}
