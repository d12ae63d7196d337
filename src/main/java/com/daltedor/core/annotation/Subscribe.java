/*
 * Runtime method annotation that marks an event handler. It picks a thread level from four int
 * constants, 0 to 3, and DEFAULT is used when none is given. A flag, true by default, says whether
 * the subscription is dropped after it runs once.
 */
package com.daltedor.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Subscribe {
	
	/** 默认线程.执行环境看执行这件事的人 */
	public static final int DEFAULT = 0;
	
	/** 主线程 */
	public static final int MAIN_THREAD = 1;
	
	/** 线程级别：后台线程.除了主要的几个线程类型外，都使用这个线程类型 */
	public static final int BACKGROUND_THREAD = 2;
	
	/** 异步执行 .需要生成一个自己的线程，在自己的线程内执行 */
	public static final int ASYNC_THREAD = 3;
	
	/**
	 * 线程执行级别. 执行事件也需要划分主次，有的先有的后.
	 */
	int threadLevel() default DEFAULT;
	
	/**
	 * 是否只执行一次.在事件执行后,是否将订阅的消息删除
	 */
	boolean oneTime() default true;
}
