package com.daltedor.core.utils;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: waits until AsyncHelper's thread has run what was queued, then runs what it posted
 * to the main thread.
 */
public class Background {
	public static void finish() {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncHelper.execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("background work did not finish");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
