/*
 * Callback pair receiving either a response stream or the request's exception.
 */
package com.quanozo.web;

import java.io.InputStream;

/**
 * 连接返回数据处理器接口
 */
public interface ConnDataProcessor {
	public abstract void doConnDataProcessor(InputStream in);
	public abstract boolean doConnErrProcessor(Exception ex);
}
