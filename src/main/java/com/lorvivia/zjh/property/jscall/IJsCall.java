/*
 * Native action triggered from a web page, plus an optional JavaScript callback and arguments read
 * after call().
 */
package com.lorvivia.zjh.property.jscall;

public interface IJsCall {
	/**
	 * call备用类中本地方法
	 * 
	 */
	void call();

	/**
	 * 在调用完call方法后，调用这个，回调这个返回值对应的js函数名称
	 * @return
	 */
	String jsCallbackFun();
	
	/**
	 * 在调用完call方法后，调用这个，回调这个返回js函数参数（json）
	 * @return
	 */
	String jsCallbackParams();

}
