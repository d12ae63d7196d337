package com.daltedor.core.ui;

import android.support.v7.app.AppCompatActivity;

import com.daltedor.core.event.EventManager;
import com.daltedor.core.manager.ManagerFactory;

/**
 * Gives activities the app's managers. The event listeners made with getContextHash are dropped
 * when the activity is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

	public Object getManager(Class<?> clazz) {
		return ManagerFactory.getInstance().getManager(clazz);
	}

	public int getContextHash() {
		return hashCode();
	}

	@Override
	protected void onDestroy() {
		((EventManager) getManager(EventManager.class)).removeEventListeners(getContextHash());
		super.onDestroy();
	}
}
