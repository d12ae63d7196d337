package com.dranorel.note;

import android.app.Application;

import com.dranorel.note.logic.entry.FolderEntry;
import com.dranorel.note.logic.entry.RecordEntry;
import com.dranorel.note.logic.error.ExitThrowable;
import com.daltedor.core.database.DaoManager;
import com.daltedor.core.manager.ManagerFactory;
import com.daltedor.core.utils.AsyncHelper;

public class BaseApplication extends Application {
    private static BaseApplication app;
    // ExitThrowable is thrown on purpose to quit, so it is not reported
    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            if (!(ex instanceof ExitThrowable)) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Replaces the default handler, so an uncaught exception only prints a stack trace and
        // nothing else handles it.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        ManagerFactory.init(app.getApplicationContext());

        // The tables are created off the main thread, so onCreate returns before they exist.
        AsyncHelper.execute(new Runnable() {
            @Override
            public void run() {
                initDB();
            }
        });
    }

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getApplication(){
        return app;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * Quits by throwing. The handler set in onCreate receives this and prints nothing.
     */
    public void exitApp(){
        throw new ExitThrowable();
    }


    private void initDB() {
        DaoManager daoManager = (DaoManager) ManagerFactory.getInstance().getManager(DaoManager.class);
        daoManager.createTable(RecordEntry.class);
        daoManager.createTable(FolderEntry.class);
    }
}
