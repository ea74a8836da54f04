package com.quanozo.web;

/**
 * formUpload calls doConnOverProcessor in finally, before any error callback.
 */
public interface HConnDataProcessor extends ConnDataProcessor {
    // This method is run at the end of doConnDataProcessor() whether it throws exceptions and what the exceptions are
    // @param over: true means the processing of data is success, false means fail
    void doConnOverProcessor(boolean over);
}
