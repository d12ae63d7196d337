/*
 * Delivers named events to registered listeners on the thread each listener's @Subscribe asks for.
 * addEventListener and removeEventListeners change a shared map under the object's lock. sendEvent
 * copies the matching listeners and their annotations under that lock and drops one-time ones. It
 * then calls them after releasing the lock. Listeners are removed per activity through the context
 * hash they were built with.
 */
package com.daltedor.core.event;

import android.os.Handler;
import android.os.Looper;

import com.daltedor.core.annotation.Subscribe;
import com.daltedor.core.utils.AsyncHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps listeners by event name and calls their onEvent on the thread that its @Subscribe names.
 */
public class EventManager {
	/**
	 * Maps each event name to its listeners in the order added; a list stays in the map once
	 * created, even when emptied.
	 */
	private HashMap<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Adding the same listener twice makes it receive each event twice.
	 */
	public synchronized void addEventListener(String event, EventListener listener) {
		List<EventListener> list = listeners.get(event);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listeners.put(event, list);
		}
		list.add(listener);
	}

	/**
	 * Drops the listeners made with this context hash.
	 */
	public synchronized void removeEventListeners(int contextHash) {
		for (List<EventListener> list : listeners.values()) {
			Iterator<EventListener> iterator = list.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().contextHash == contextHash) {
					iterator.remove();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void sendEvent(String event, final Object data) {
		List<EventListener> targets = new ArrayList<EventListener>();
		List<Subscribe> subscribes = new ArrayList<Subscribe>();
		// One-time listeners are removed here, before delivery, so a second sendEvent cannot reach
		// them even while the first delivery is still queued.
		synchronized (this) {
			List<EventListener> list = listeners.get(event);
			if (list == null) {
				return;
			}
			Iterator<EventListener> iterator = list.iterator();
			while (iterator.hasNext()) {
				EventListener listener = iterator.next();
				Subscribe subscribe = getSubscribe(listener);
				// A listener whose onEvent has no @Subscribe is treated as one-time and delivered
				// at Subscribe.DEFAULT.
				if (subscribe == null || subscribe.oneTime()) {
					iterator.remove();
				}
				targets.add(listener);
				subscribes.add(subscribe);
			}
		}
		// Delivery happens outside the lock, so onEvent may add listeners or send events without
		// holding up other threads.
		for (int i = 0; i < targets.size(); i++) {
			final EventListener listener = targets.get(i);
			Runnable task = new Runnable() {
				@Override
				public void run() {
					listener.onEvent(data);
				}
			};
			int threadLevel = subscribes.get(i) == null ? Subscribe.DEFAULT : subscribes.get(i).threadLevel();
			// MAIN_THREAD posts only when sent from another thread; sent on the main thread it
			// runs at once.
			if (threadLevel == Subscribe.MAIN_THREAD && Looper.myLooper() != Looper.getMainLooper()) {
				mainHandler.post(task);
			} else if (threadLevel == Subscribe.BACKGROUND_THREAD) {
				// BACKGROUND_THREAD shares AsyncHelper's single thread in send order; ASYNC_THREAD
				// starts a new thread for each delivery.
				AsyncHelper.execute(task);
			} else if (threadLevel == Subscribe.ASYNC_THREAD) {
				new Thread(task).start();
			} else {
				task.run();
			}
		}
	}

	private static Subscribe getSubscribe(EventListener listener) {
		for (Method method : listener.getClass().getMethods()) {
			Subscribe subscribe = method.getAnnotation(Subscribe.class);
			if (method.getName().equals("onEvent") && subscribe != null) {
				return subscribe;
			}
		}
		return null;
	}
}
