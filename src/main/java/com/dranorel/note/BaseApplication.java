package com.dranorel.note;

import android.app.Application;
import android.os.Process;

import com.dranorel.note.logic.entry.FolderEntry;
import com.dranorel.note.logic.entry.RecordEntry;
import com.dranorel.note.logic.error.ExitThrowable;
import com.daltedor.core.database.DaoManager;
import com.daltedor.core.manager.ManagerFactory;
import com.daltedor.core.utils.AsyncHelper;

public class BaseApplication extends Application {
    private static BaseApplication app;
    private Thread.UncaughtExceptionHandler defaultHandler;
    // ExitThrowable is thrown on purpose to quit, so it is not reported: the process is ended.
    // Any other exception is printed and handed on to the system's handler, which ends the app.
    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            if (!(ex instanceof ExitThrowable)) {
                ex.printStackTrace();
                defaultHandler.uncaughtException(thread, ex);
            } else {
                Process.killProcess(Process.myPid());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Replaces the default handler, which crashHandler keeps and hands crashes on to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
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
     * Quits by throwing. The handler set in onCreate receives this, prints nothing and ends the
     * process.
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
