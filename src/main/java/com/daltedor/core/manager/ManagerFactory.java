/*
 * Creates the app's shared DaoManager and EventManager in init and hands them out by class.
 * getInstance returns null until init runs, and each init replaces the instance along with its
 * managers.
 */
package com.daltedor.core.manager;

import android.content.Context;

import com.daltedor.core.database.DaoManager;
import com.daltedor.core.event.EventManager;

import java.util.HashMap;

/**
 * Holds the app's one DaoManager and one EventManager, made by init.
 */
public class ManagerFactory {
	private static ManagerFactory instance;

	private HashMap<Class<?>, Object> managers = new HashMap<Class<?>, Object>();

	public static void init(Context context) {
		ManagerFactory factory = new ManagerFactory();
		factory.managers.put(DaoManager.class, new DaoManager(context));
		factory.managers.put(EventManager.class, new EventManager());
		instance = factory;
	}

	public static ManagerFactory getInstance() {
		return instance;
	}

	/**
	 * Returns Object keyed by class; callers cast, and an unregistered class gives null.
	 */
	public Object getManager(Class<?> clazz) {
		return managers.get(clazz);
	}
}
