/*
 * Tests DatabaseHelper.onUpgrade on an in-memory database. The current schema is created first.
 * Then t_dict_data is replaced by an older shape without dict_value, holding one row, and
 * DictData's recorded table version is set to "0". After upgrading from 1 to 2, the row is read
 * back through PersistenceHelper: it must keep its values, get "" for the new column, and leave no
 * temp_t_dict_data table behind.
 */
package com.belroria.roadleader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belroria.roadleader.entity.DictData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's database upgrade: an older table gains the new columns and keeps its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class OnUpgradeUtilTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // create(null) gives an in-memory database that is gone once tearDown closes it.
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void upgradeAddsNewColumnsAndKeepsTheRows() {
        // The helper gets a null name and version 2; only its onCreate and onUpgrade are called,
        // always on db.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, 2);
        helper.onCreate(db);
        // The table as an older version made it: no dict_value column yet, and its older version.
        db.execSQL("DROP TABLE t_dict_data");
        db.execSQL("CREATE TABLE t_dict_data (identity INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, "
                + "update_date INTEGER, create_date INTEGER, dict_key TEXT)");
        db.execSQL("INSERT INTO t_dict_data (id, dict_key, create_date) VALUES (?, ?, ?)",
                new Object[]{3, "KEY_BOOK_ID", 99});
        // Setting DictData's version to "0" marks its table as older than the current schema, so
        // onUpgrade has work to do.
        db.execSQL("UPDATE t_entity_version SET table_version = ? WHERE class_name = ?", new Object[]{"0", "DictData"});

        helper.onUpgrade(db, 1, 2);

        // Identity 1 is the first row of the autoincrement table inserted above.
        DictData read = readOne(1);
        assertEquals(3, read.id);
        assertEquals("KEY_BOOK_ID", read.dictKey);
        assertEquals(99, read.createDate);
        // The column the old table lacked reads back as "", not null.
        assertEquals("", read.dictValue);
        assertTrue(tableExists("t_dict_data"));
        assertFalse(tableExists("temp_t_dict_data"));
    }

    private boolean tableExists(String name) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{name});
        // A table name appears at most once in sqlite_master, so a count of 1 means the table
        // exists.
        boolean exists = cursor.getCount() == 1;
        cursor.close();
        return exists;
    }

    private DictData readOne(long identity) {
        // The table name and column list come from PersistenceHelper, so the query reads exactly
        // the columns DictData maps.
        Cursor cursor = db.query(PersistenceHelper.getTableName(DictData.class),
                PersistenceHelper.getColumnNames(DictData.class), "identity=?",
                new String[]{String.valueOf(identity)}, null, null, null);
        assertTrue(cursor.moveToFirst());
        DictData read = new DictData();
        PersistenceHelper.mapping(read, cursor);
        cursor.close();
        return read;
    }
}
