/*
 * Maps annotated model classes to SQLite tables by reflection. Table names come from @DBTable, and
 * columns from @DBColumn fields across the class hierarchy. Subclasses supply the file name,
 * version and table list. The constructor calls those methods, so they must not rely on subclass
 * fields that are not set yet. JZAppConfig.appContext must also be set by then. Tables are created
 * on first open and dropped and rebuilt on a version increase, so existing rows are lost. insert
 * writes the new row id into _id, and update matches rows on _id.
 */
package com.oblalor.jianzhi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalor.jianzhi.JZAppConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's databases: the tables come from the @DBTable/@DBColumn model classes, and the
 * file lives at getDir("database")/getDBName().
 */
public abstract class Database {

    private final SQLiteOpenHelper mHelper;

    public Database() {
        Context context = JZAppConfig.appContext;
        // An absolute path as the helper's name puts the file in the app_database directory, not
        // the default databases one.
        String path = new File(context.getDir("database", Context.MODE_PRIVATE), getDBName()).getAbsolutePath();
        mHelper = new SQLiteOpenHelper(context, path, null, getDBVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends ORMModel> table : getDBTables()) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(table) + " (");
                    for (Field f : columns(table)) {
                        String name = f.getAnnotation(DBColumn.class).name();
                        // String fields become TEXT and any other type INTEGER, and the column
                        // named _id becomes the key. Fields _id and title give "CREATE TABLE IF
                        // NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)".
                        sql.append(name).append(f.getType() == String.class ? " TEXT" : " INTEGER")
                                .append("_id".equals(name) ? " PRIMARY KEY AUTOINCREMENT, " : ", ");
                    }
                    // Cuts the ", " left after the last column.
                    sql.setLength(sql.length() - 2);
                    db.execSQL(sql.append(")").toString());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<? extends ORMModel> table : getDBTables()) {
                    db.execSQL("DROP TABLE IF EXISTS " + tableName(table));
                }
                // Rebuilds the tables just dropped, so the schema matches the current model
                // classes.
                onCreate(db);
            }
        };
    }

    protected abstract String getDBName();

    protected abstract int getDBVersion();

    protected abstract List<Class<? extends ORMModel>> getDBTables();

    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return mHelper;
    }

    public void execSql(String sql) {
        mHelper.getWritableDatabase().execSQL(sql);
    }

    /** Fills each @DBColumn field (inherited ones too) that the cursor has a column for. */
    public <T> List<T> query(String sql, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        Cursor c = mHelper.getReadableDatabase().rawQuery(sql, null);
        try {
            List<Field> fields = columns(clazz);
            while (c.moveToNext()) {
                // Each result class needs a no-argument constructor.
                T item = clazz.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getAnnotation(DBColumn.class).name());
                    // Columns missing from the result are skipped, and their fields keep default
                    // values, so a query may select fewer columns.
                    if (i < 0) {
                        continue;
                    }
                    // Fields that are neither String nor int are set with setLong, so other column
                    // fields must be long.
                    if (f.getType() == String.class) {
                        f.set(item, c.getString(i));
                    } else if (f.getType() == int.class) {
                        f.setInt(item, c.getInt(i));
                    } else {
                        f.setLong(item, c.getLong(i));
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, after finally has closed the cursor.
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return result;
    }

    public void insert(ORMModel model) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value lands in _id.
        model._id = mHelper.getWritableDatabase().insert(tableName(model.getClass()), null, values(model));
    }

    public void insert(List<? extends ORMModel> models) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // All rows go in one transaction. An exception ends it without setTransactionSuccessful,
        // so every row rolls back. A row whose insert returns -1 does not stop the others.
        db.beginTransaction();
        try {
            for (ORMModel model : models) {
                insert(model);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(ORMModel model) {
        // Every column but _id is rewritten on the row whose _id matches.
        mHelper.getWritableDatabase().update(tableName(model.getClass()), values(model), "_id=?",
                new String[] { String.valueOf(model._id) });
    }

    private static String tableName(Class<?> clazz) {
        // Every model class must carry @DBTable.
        return clazz.getAnnotation(DBTable.class).name();
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Walks up the class chain, so inherited @DBColumn fields are included, the subclass's own
        // fields first.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(DBColumn.class)) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    // every column but _id, which SQLite assigns on insert
    private static ContentValues values(ORMModel model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                String name = f.getAnnotation(DBColumn.class).name();
                Object v = f.get(model);
                // _id is left out, so SQLite assigns it on insert and update never changes it.
                if ("_id".equals(name)) {
                    continue;
                } else if (v == null) {
                    values.putNull(name);
                } else if (v instanceof String) {
                    values.put(name, (String) v);
                } else {
                    // Number values, int or long, are all stored as long.
                    values.put(name, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }
}
