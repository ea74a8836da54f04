/*
 * Callback the owner of a Syn receives when it ends.
 */
package com.quanozo.syn;

public interface SynDelegate
{
	/** 结束syn对象成功但未必完成所有任务 **/
    void overSyn(Syn syn,Exception err);
	
}
