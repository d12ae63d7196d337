package com.daltedor.core.event;

/**
 * Receives the events it is added for in EventManager. Put @Subscribe on onEvent to choose its
 * thread and whether it stays after the first event. contextHash ties it to the activity that
 * made it, whose listeners are dropped when it is destroyed.
 */
public abstract class EventListener<T> {
	final int contextHash;

	public EventListener(int contextHash) {
		this.contextHash = contextHash;
	}

	public abstract void onEvent(T data);

	public abstract void onFailed(int code, String message);
}
