/*
 * Checks EventManager delivery through the shared instance. A MAIN_THREAD listener is kept across
 * events sent from other threads, and a default one-time listener is dropped after one event.
 * received and threads record what each listener saw.
 */
package com.daltedor.core.event;

import android.os.Looper;

import com.daltedor.core.annotation.Subscribe;
import com.daltedor.core.manager.ManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
	private final List<Object> received = new ArrayList<Object>();
	private final List<Thread> threads = new ArrayList<Thread>();

	private EventManager events() {
		return (EventManager) ManagerFactory.getInstance().getManager(EventManager.class);
	}

	@Test
	public void aMainThreadListenerGetsEventsFromOtherThreadsOnTheMainThreadAndStays() throws Exception {
		events().addEventListener("ping", new EventListener<Integer>(1) {
			@Subscribe(oneTime = false, threadLevel = Subscribe.MAIN_THREAD)
			@Override
			public void onEvent(Integer data) {
				received.add(data);
				threads.add(Thread.currentThread());
			}

			@Override
			public void onFailed(int code, String message) {
			}
		});
		// Each sender is joined before the next starts, so the two posts reach the main looper in
		// order, 1 then 2.
		for (final int value : new int[]{1, 2}) {
			Thread sender = new Thread(new Runnable() {
				@Override
				public void run() {
					events().sendEvent("ping", value);
				}
			});
			sender.start();
			sender.join();
		}
		// MAIN_THREAD deliveries from other threads are only posted; idling the main looper runs
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1, 2), received);
		assertEquals(List.of(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), threads);
	}

	@Test
	public void aOneTimeListenerIsDroppedAfterItsFirstEvent() {
		events().addEventListener("ping", new EventListener<String>(1) {
			@Subscribe
			@Override
			public void onEvent(String data) {
				received.add(data);
			}

			@Override
			public void onFailed(int code, String message) {
			}
		});
		// Sent from the test thread, the delivery completes before sendEvent returns, so no idle
		// is needed.
		events().sendEvent("ping", "first");
		events().sendEvent("ping", "second");
		assertEquals(List.of("first"), received);
	}
}
