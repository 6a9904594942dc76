/*
 * Wraps a Cursor so that, if the wrapper is garbage-collected before close() is called, an error
 * is logged with the stack trace of the place where the wrapper was built.
 */
package com.belroria.roadleader.db;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

/**
 * 用于检查游标是否已关闭,回收时若未关闭则打印泄漏日志.</br>
 *
 */
public class CursorCloseChecker extends CursorWrapper {

    private static final String TAG = "CursorCloseChecker";
    private boolean isClosed = false;
    /**
     * Created together with the wrapper, so its stack trace points at the constructing code, and
     * that trace is what the leak log prints.
     */
    private Throwable throwable = new Throwable("Explicit termination method 'turnOff()' not call!");

    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public CursorCloseChecker(Cursor cursor) {
        super(cursor);
    }


    @Override
    public void close() {
        super.close();
        // Set only after the wrapped close returns, so if that call throws, the wrapper still
        // counts as open.
        isClosed = true;
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            if (!isClosed) {
                Log.e(TAG, "Cursor leaks", throwable);
            }
        } finally {
            super.finalize();
        }
    }
}
