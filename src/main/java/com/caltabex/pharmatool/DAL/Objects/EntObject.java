/*
 * Maps entity subclasses to SQLite tables by reflection: public fields annotated with DBName are
 * matched to table columns, and the per-class results are cached in MyApplication maps. A
 * ContentValues buffer `cv` sits between the Java fields and the database. Loading fills `cv` from
 * a cursor, and convToEnt then copies it into the typed fields. Saving runs setAll to copy the
 * fields back into `cv`, then Exists chooses between Insert and Update. Where a ROW_STATE column
 * exists, deletes become soft deletes and list loads filter out DELETED rows; each database call
 * closes the DBAdapter instance in a finally block.
 */
package com.caltabex.pharmatool.DAL.Objects;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.objects.BigDecimal2;
import com.caltabex.pharmatool.util.BooleanUtil;
import com.caltabex.pharmatool.util.ByteUtil;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DBUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.file.FileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Base class for table-backed entities; the table name is the subclass's simple name.
 */
@SuppressWarnings({"UnusedReturnValue", "unchecked", "WeakerAccess", "RedundantSuppression"})
public class EntObject implements Cloneable {

    // Column-name-to-value buffer. It holds raw cursor values after a load and serialized field
    // values after setAll. Insert and Update write it as it stands, so the fields must be copied
    // into it first, which save does through setAll.
    ContentValues cv = new ContentValues();
    Field rowStateField = null;

    // The first instance of each class fills the PK-field and row-state-field caches; later
    // instances find the cache entries and return early.
    public EntObject() {
        setPKField();
        setRSField();
    }

    // Key values must follow the order of getPKFields, which is the getFields order of the @PK
    // fields. With no arguments the entity stays blank.
    EntObject(Object... PKs) {
        this();
        if (PKs.length > 0) loadByPrimaryKey(PKs);
    }

    // A throwaway instance of `t` reads every cursor row into the list, skipping rows whose
    // ROW_STATE is DELETED. The loop below then fills each entry's typed fields from its own `cv`.
    // If `t` cannot be instantiated, the list comes back empty.
    public static synchronized <T extends EntObject> SmartList<T> cursorToList(Cursor c, Class<T> t) {
        SmartList<T> entList = new SmartList<>();
        try {
            T e = t.newInstance();
            e.cursorToList(c, Collections.synchronizedList(entList));
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        for (EntObject ent : entList)
            ent.convToEnt(ent.cv);
        return entList;
    }

    // Breadth-first walk from `v`, which comes first; views that are not ViewGroups are leaves.
    // Example: a root with children A and B, where A holds C, gives [root, A, B, C].
    private static List<View> getAllChildrenBFS(View v) {
        List<View> visited = new ArrayList<>();
        List<View> unvisited = new ArrayList<>();
        unvisited.add(v);

        while (!unvisited.isEmpty()) {
            View child = unvisited.remove(0);
            visited.add(child);
            if (!(child instanceof ViewGroup)) continue;
            ViewGroup group = (ViewGroup) child;
            final int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) unvisited.add(group.getChildAt(i));
        }

        return visited;
    }

    // Example: the name "Item" turns the full EntObject class name into the same package path
    // ending in ".Item".
    public static Class<?> getClass(String className) {
        try {
            // Resolves the name within EntObject's own package. Returns null
            // when no such class exists rather than throwing.
            return Class.forName(EntObject.class.getName().replace(EntObject.class.getSimpleName(), className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // Returns the class's mapped columns minus the given names, in HashMap key order rather than
    // any fixed order.
    private static String[] getDBColumnsExcept(Class<? extends EntObject> clazz, String... lesserColumns) {
        Set<String> fields = getDBFields(clazz).keySet();
        List<String> columns = new ArrayList<>(fields);
        columns.removeAll(Arrays.asList(lesserColumns));
        return columns.toArray(new String[fields.size() - lesserColumns.length]);
    }

    // Builds the column-name-to-field map for a class and caches it per class. Only public fields
    // carrying DBName are considered, including inherited ones. A field is kept only when its
    // column exists in the table named by getTableName. Classes whose simple name starts with
    // "VW_" keep every annotated field without that check.
    private static HashMap<String, Field> getDBFields(Class<? extends EntObject> clazz) {
        if (MyApplication.allDBFields.containsKey(clazz))
            return MyApplication.allDBFields.get(clazz);

        HashMap<String, Field> fields = new HashMap<>();
        HashSet<String> dbColumns;
        try {
            dbColumns = DBUtil.GetColNames(clazz.newInstance().getTableName());
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            // This failure result is not cached, so the next call tries again.
            return new HashMap<>();
        }

        for (Field f : clazz.getFields()) {
            if (f.getAnnotation(DBName.class) == null) continue;
            String fieldName = f.getAnnotation(DBName.class).dbname();
            if (dbColumns.contains(fieldName) || clazz.getSimpleName().startsWith("VW_"))
                fields.put(fieldName, f);
        }
        // Once cached, the map is reused for the rest of the process, even if the table's columns
        // change later.
        MyApplication.allDBFields.put(clazz, fields);

        return MyApplication.allDBFields.get(clazz);
    }

    // A heavy field carries both DBName and Heavy. Unlike getDBFields, these fields are not
    // checked against the table's columns; the result is cached per class.
    private static HashMap<String, Field> getHeavyDBFields(Class<?> clazz) {

        if (MyApplication.allHeavyDBFields.containsKey(clazz))
            return MyApplication.allHeavyDBFields.get(clazz);

        HashMap<String, Field> heavyDBFields = new HashMap<>();

        for (Field f : clazz.getFields()) {
            if (f.getAnnotation(DBName.class) == null) continue;
            if (f.getAnnotation(Heavy.class) == null) continue;
            Log.i("heavyyyyyyyyyyyyyyy", "kjkjkjkjkjkj");
            heavyDBFields.put(f.getAnnotation(DBName.class).dbname(), f);
        }

        MyApplication.allHeavyDBFields.put(clazz, heavyDBFields);

        return MyApplication.allHeavyDBFields.get(clazz);
    }

    // Resolves the name the same way as getClass(String), then instantiates it. Returns null if
    // the class is missing or has no accessible no-arg constructor. The cast is unchecked, so a
    // wrong T fails only where the caller assigns the result.
    public static <T extends EntObject> T getInstanceOf(String className) {
        try {
            EntObject ent = new EntObject();
            Class<?> clazz = Class.forName(ent.getClass().getName()
                    .replace(ent.getClass().getSimpleName(), className));
            return (T) clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            return null;
        }
    }

    // Any exception gives null, and cursorToList treats a null cursor as zero rows. The database
    // is not closed here; callers close the adapter after reading.
    public static Cursor loadCursor(String tableName, String query, String[] args, String orderBy, String limit, String[] columns) {
        try {
            SQLiteDatabase db = DBAdapter.getInstance().getReadableDatabase();
            return db.query(tableName, columns, query, args, null, null, orderBy, limit);
        } catch (Exception e) {
            return null;
        }
    }

    // Each entity is saved on its own, with a separate database open and close. Return values are
    // ignored, so one failed save does not stop the rest.
    public static void saveAll(List<? extends EntObject> ents) {
        for (EntObject ent : ents) ent.save();
    }

    // Creates one new instance of the runtime class per row and copies the row into its `cv`.
    // Typed fields stay unset until convToEnt runs later.
    private <T extends EntObject> void addEnt(Cursor c, List<T> list) {
        T ent;
        try {
            ent = (T) getClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return;
        }
        try {
            DBUtil.cursorRowToContentValues(c, ent.cv);

            // getAsInteger gives null when the column is absent, so rows from tables without
            // ROW_STATE are always kept.
            if (ent.cv.getAsInteger("ROW_STATE") == null || ent.cv.getAsInteger("ROW_STATE") != MyApplication.ROW_STATE.DELETED.convert())
                list.add(ent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Drops keys from `cv` that have no mapped field, so insert and update only name columns the
    // table has. The removal goes through the iterator so keys can be deleted while walking them.
    void adjustCV() {
        HashMap<String, Field> fields = getDBFields(getClass());
        Iterator<String> columns = cv.keySet().iterator();
        String col;
        while (columns.hasNext()) {
            col = columns.next();
            if (!fields.containsKey(col))
                columns.remove();
        }
    }

    // Copies this entity's values into a new instance of another entity class. The new instance
    // gets its own ContentValues copy, so the two objects never share a buffer. Only columns with
    // matching names land in typed fields, and adjustCV then trims the rest from the target's
    // buffer. Returns null if the target cannot be instantiated.
    public <T extends EntObject> T castTo(Class<? extends EntObject> clazz) {
        EntObject ent;
        try {
            ent = clazz.newInstance();
        } catch (Exception e) {
            return null;
        }

        ent.convToEnt(new ContentValues(cv));
        ent.adjustCV();

        return (T) ent;
    }

    @SuppressWarnings("UnusedAssignment")
    public <T extends EntObject> T convToEnt(ContentValues cv) {
        this.cv = cv;
        HashMap<String, Field> fields = getDBFields(getClass());
        for (String fieldName : cv.keySet()) {
            try {
                Field f = fields.get(fieldName);
                if (f == null) continue;
                Class<?> c = f.getType();
                if (c == Boolean.class) f.set(this, BooleanUtil.parse(cv, fieldName));
                else if (c == Integer.class) f.set(this, cv.getAsInteger(fieldName));
                else if (c == Double.class) f.set(this, cv.getAsDouble(fieldName));
                else if (c == Byte[].class || c == byte[].class) {
                    // Byte arrays are stored as Base64 text, the inverse of what set() writes.
                    String data = cv.getAsString(fieldName);
                    if (data != null) {
                        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                        Object parsed = bytes;
                        // Boxed Byte[] fields need a conversion from the decoded primitive array.
                        if (c == Byte[].class) parsed = ByteUtil.toObjects(bytes);
                        f.set(this, parsed);
                    }
                } else if (c == BigDecimal2.class)
                    f.set(this, new BigDecimal2(cv.getAsString(fieldName)));
                else if (c == Date.class) setDateField(cv.getAsString(fieldName), f);
                else if (c == UUID.class) {
                    try {
                        String value = cv.getAsString(fieldName);
                        if (value != null)
                            f.set(this, UUID.fromString(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else f.set(this, cv.get(fieldName));
            } catch (Exception e) {
                // `fields.get(fieldName)` is non-null here, because missing fields were skipped
                // above.
                Log.w("convToEnt", e.toString() + "<->" + StringUtil.nullToString(fields.get(fieldName).getName()));
            }
        }

        return (T) this;
    }

    // Converts the list's buffers into fields in chunks of 25 entries, one pool task per chunk,
    // and drops entries whose row-state field reads DELETED. Example: 60 entries give tasks
    // starting at 0, 25 and 50.
    private <T extends EntObject> void convToEnts(final Field rs, List<T> synchronizedList) {

        ExecutorService pool = Executors.newCachedThreadPool();
        List<T> list = synchronizedList;
        for (int i = 0; i < list.size(); i += 25) {
            final int start = i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = start; i < list.size() && i < start + 25; i++) {
                        EntObject ent = list.get(i);
                        ent.convToEnt(ent.cv);
                        if (rs != null && ent.isDeleted(rs))
                            list.remove(ent);
                    }
                }
            });
        }

        // Waits, in effect without a time limit, for every chunk task, so conversion is finished
        // when this method returns.
        pool.shutdown();
        try {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized long countByQuery(String query) {
        return countByQuery(query, null);
    }

    // Each argument is bound as String.valueOf, so a null element becomes the text "null". A null
    // or empty query counts every row.
    public synchronized long countByQuery(String query, Object[] args) {
        String[] params = new String[args != null ? args.length : 0];
        for (int i = 0; args != null && i < params.length; i++)
            params[i] = String.valueOf(args[i]);

        try {
            SQLiteDatabase db = DBAdapter.getDatabase();
            return DatabaseUtils.queryNumEntries(db, getTableName(), query, params);
        } finally {
            DBAdapter.getInstance().close();
        }
    }

    public void createNewFromView(Activity activity) {
        // Uses the activity's content root as the starting view.
        View v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        createNewFromView(v);
    }

    // Matches view resource entry names to mapped column names, ignoring case. Each matching
    // control's value is written into `cv` only; the typed fields are not touched. Example: a view
    // with id "itemName" matches the column "ITEMNAME".
    public void createNewFromView(View contentView) {
        Class<?> thisClass = getClass();
        List<View> views = getAllChildrenBFS(contentView);
        HashMap<String, Field> fieldSet = getDBFields((Class<? extends EntObject>) thisClass);
        HashMap<String, Field> fields = new HashMap<>();
        for (Map.Entry<String, Field> entity : fieldSet.entrySet())
            fields.put(entity.getKey().toLowerCase(), entity.getValue());

        for (View v : views) {
            // Views without an id have no resource entry name to look up.
            if (v.getId() == View.NO_ID) continue;
            String viewId = contentView.getResources().getResourceEntryName(v.getId()).toLowerCase();
            Field f = fields.get(viewId);
            if (f == null) continue;
            try {
                set(f.getAnnotation(DBName.class).dbname(), ControlUtil.getControlValue(v));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    <T extends EntObject> boolean cursorToList(Cursor c, List<T> list) {
        // Returns true if the cursor held at least one row, even if every row was skipped as
        // deleted. The cursor is closed after reading in every case where it is non-null.
        if (c == null) return false;
        boolean result = false;
        try {
            while (c.moveToNext()) {
                result = true;
                addEnt(c, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();

        return result;
    }

    // With a row-state field: a row still marked INSERTED is removed outright; any other row gets
    // ROW_STATE set to DELETED in `cv`, and the whole buffer is written back. Without a row-state
    // field, the row is deleted. `cv` is written as it stands; the fields are not copied into it
    // first.
    public synchronized void Delete() {
        Field f = getRSField();
        if (f != null) {
            try {

                Integer rowState = (Integer) f.get(this);
                if (rowState != null && rowState == MyApplication.ROW_STATE.INSERTED.convert()) {
                    try {
                        DBAdapter.getDatabaseForWrite().delete(getTableName(), getPKCond(), null);
                    } finally {
                        DBAdapter.getInstance().close();
                    }
                    return;
                } else {
                    rowState = MyApplication.ROW_STATE.DELETED.convert();
                    set(f.getAnnotation(DBName.class).dbname(), rowState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // An empty WHERE clause would make delete or update touch every row in the table, so
        // nothing is written without a key.
        if (getPKCond().trim().isEmpty()) return;
        try {
            if (f == null) DBAdapter.getDatabaseForWrite().delete(getTableName(), getPKCond(), null);
            else DBAdapter.getDatabaseForWrite().update(getTableName(), cv, getPKCond(), null);
        } finally {
            DBAdapter.getInstance().close();
        }

    }

    // Shares the INSERTED branch with Delete. Otherwise it runs a raw UPDATE that sets only
    // ROW_STATE to 3, leaving `cv` and the fields unchanged.
    public synchronized void DeleteEnhanced() {
        Field f = getRSField();
        if (f != null) {
            try {

                Integer rowState = (Integer) f.get(this);
                if (rowState != null && rowState == MyApplication.ROW_STATE.INSERTED.convert()) {
                    try {
                        DBAdapter.getDatabaseForWrite().delete(getTableName(), getPKCond(), null);
                    } finally {
                        DBAdapter.getInstance().close();
                    }
                    return;
                } else {
                    rowState = MyApplication.ROW_STATE.DELETED.convert();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String queryy = "UPDATE " + getTableName() + " SET ROW_STATE = 3 " + "where " + getPKCond();
        Log.i("queryyyy", queryy);
        try {
            DBAdapter.getDatabaseForWrite().execSQL(queryy);
        } finally {
            DBAdapter.getInstance().close();
        }


    }

    public synchronized int deleteByQuery(String query) {
        return deleteByQuery(query, null);
    }

    // Removes matching rows directly, whatever their row state. Returns the number of rows
    // removed, or 0 on any error.
    public synchronized int deleteByQuery(String query, Object[] args) {
        String[] params = new String[args != null ? args.length : 0];
        for (int i = 0; args != null && i < params.length; i++)
            params[i] = String.valueOf(args[i]);
        try {
            try {
                return DBAdapter.getDatabaseForWrite().delete(getTableName(), query, params);
            } finally {
                DBAdapter.getInstance().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean Exists() {
        if (getPKCond().trim().isEmpty())
            return false;
        boolean exists = false;
        long count = 0;
        try {

            SQLiteDatabase db = DBAdapter.getDatabase();
            count = DatabaseUtils.queryNumEntries(db, getTableName(), getPKCond());
            if (count > 0)
                exists = true;
        } finally {
            DBAdapter.getInstance().close();
        }

        return exists;
    }

    // Reads the raw buffer value with an unchecked cast; a wrong T fails where the caller assigns
    // it.
    public <T> T get(String columnName) {
        return (T) cv.get(columnName);
    }

    // Returns the live buffer itself, so changes made by the caller affect later writes.
    public ContentValues getCV() {
        return cv;
    }

    public String[] getDBColumns() {
        Set<String> fields = getDBFields(getClass()).keySet();
        return fields.toArray(new String[fields.size()]);
    }

    // Converts the map's keys into the exclusion list for the string overload.
    private String[] getDBColumnsExcept(HashMap<String, Field> exceptMap) {

        String[] lessercols = exceptMap.keySet().toArray(new String[exceptMap.keySet().size()]);
        return getDBColumnsExcept(lessercols);
    }

    public String[] getDBColumnsExcept(String... lesserColumns) {
        return getDBColumnsExcept(getClass(), lesserColumns);
    }

    // Cached per class. True only for non-"VW_" classes whose mapped columns include the name
    // "ROW_STATE", the simple name of the enum.
    private boolean getHasRowState() {
        Class<?> clazz = getClass();

        if (!MyApplication.isRowState.containsKey(clazz)) {
            boolean hasRS = !clazz.getSimpleName().startsWith("VW_") && getDBFields((Class<? extends EntObject>) clazz).containsKey(MyApplication.ROW_STATE.class.getSimpleName());
            MyApplication.isRowState.put(clazz, hasRS);
        }
        return MyApplication.isRowState.get(clazz);
    }

    public HashMap<String, Field> getHeavyDBFields() {
        return getHeavyDBFields(getClass());
    }

    public byte[] getHeavyFieldBytes(String fieldName) {
        // Heavy values live as files in a directory named from the table, the key string and the
        // field. The first listed file is read, and listFiles order is unspecified. Returns null
        // when the directory is missing or empty.
        File dir = new File(MyApplication.getStorageDirectory() + "/" + FileUtil.getPath(getTableName(), getPKString(), fieldName));
        if (dir.listFiles() == null || dir.listFiles().length == 0)
            return null;
        return FileUtil.fromeFileToByteArray(dir.listFiles()[0]);
    }

    File getHeavyFieldFile(String fieldName, String ending) {
        // This path is built from the storage directory, field name, key string and `ending`. It
        // returns the first file there, or null.
        File folder = new File(FileUtil.getPath(MyApplication.getStorageDirectory().getAbsolutePath(), fieldName, getPKString(), ending));
        return folder.listFiles() != null && folder.listFiles().length > 0 ? folder.listFiles()[0] : null;
    }

    // Selects every mapped column except heavy ones, plus SQLite's implicit rowid under the alias
    // rowid.
    public String[] getNonHeavyDBFields() {
        String[] fields = getDBColumnsExcept(getHeavyDBFields());
        List<String> list = new ArrayList<>();
        Collections.addAll(list, fields);
        list.add("rowid rowid");
        return list.toArray(new String[list.size()]);
    }

    // Builds the WHERE text from each key column and its current field value. It is empty when no
    // key fields are registered or a field cannot be read.
    private String getPKCond() {
        Query cond = new Query();
        Field[] pkFields = getPKFields();
        if (pkFields == null) return "";
        try {
            for (Field pkField : pkFields)
                cond.add(pkField.getAnnotation(DBName.class).dbname(), pkField.get(this));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return cond.toString();
    }

    public Field[] getPKFields() {
        // Filled by setPKField from the constructor.
        return MyApplication.allPKFields.get(getClass());
    }

    // Pairs key columns with the supplied values by position; extra values are ignored. Example:
    // key columns (A, B) with only {5} supplied runs past the array end, and the method returns
    // null.
    private Query getPKQuery(Object... PKs) {
        Query pkCond = new Query();
        Field[] pkFields = getPKFields();
        if (pkFields == null) return null;
        int i = 0;
        try {
            for (Field pkField : pkFields)
                pkCond.add(pkField.getAnnotation(DBName.class).dbname(), PKs[i++]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return pkCond;
    }

    // Joins key values with "-": values 12 and 3 give "12-3", and a null value gives "null".
    public String getPKString() {
        List<String> pks = new ArrayList<>();
        for (Field f : getPKFields()) {
            try {
                pks.add(String.valueOf(f.get(this)));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return TextUtils.join("-", pks);
    }

    // Walks up the class chain, stopping before EntObject, to find a cached row-state field.
    // setRSField caches only a class's own declared fields, so a superclass's entry exists only
    // after an instance of that superclass has been constructed.
    private Field getRSField() {
        Field f = null;
        Class<?> clazz = getClass();
        if (clazz == EntObject.class) return null;
        do {
            f = MyApplication.allRSFields.get(clazz);
            clazz = clazz.getSuperclass();
        } while (f == null && clazz != EntObject.class);
        return f;
    }

    public String getTableName() {
        // Renaming a subclass changes the table it reads and writes.
        return getClass().getSimpleName();
    }

    // Marks the row INSERTED, trims `cv` to mapped columns, then inserts. insertOrThrow throws on
    // a constraint failure, which save catches and reports as false.
    synchronized boolean Insert() {
        setRowStateValue();
        adjustCV();
        try {
            return DBAdapter.getDatabaseForWrite().insertOrThrow(getTableName(), null, cv) != -1;

        } finally {
            DBAdapter.getInstance().close();
        }
    }

    private boolean InsertOrUpdate() {
        // Chooses between update and insert by whether a row with the current key values already
        // exists.
        return Exists() ? Update() : Insert();
    }

    // True only when the row-state field holds DELETED; a null value or read errors count as not
    // deleted.
    private boolean isDeleted(Field f) {
        if (f == null) return false;
        try {
            Integer rowState = (Integer) f.get(this);
            if (rowState != null && rowState == MyApplication.ROW_STATE.DELETED.convert())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public synchronized <T extends EntObject> SmartList<T> loadAll() {
        return loadByQuery("");
    }

    public synchronized <T extends EntObject> SmartList<T> loadAll(String orderBy) {
        return loadByQuery("", null, orderBy);
    }

    public synchronized <T extends EntObject> SmartList<T> loadAll(String orderBy, String[] columns) {
        return loadByQuery("", null, orderBy, null, columns);
    }

    // Example: for table "Item", selects ItemID and ItemName, ordered by ItemName.
    public synchronized <T extends EntObject> SmartList<T> loadAllNamesOnly() {
        return loadByQuery("", null, MessageFormat.format("{0}Name", getTableName()), null, new String[]{MessageFormat.format("{0}ID", getTableName()),
                MessageFormat.format("{0}Name", getTableName())});
    }

    // Reads all columns of the row with the given keys. On a hit, the row is merged into the
    // existing `cv`, which is not cleared, so keys from an earlier load can remain. The fields are
    // then refreshed. Returns false for empty or too few keys, query errors or no row.
    public synchronized boolean loadByPrimaryKey(Object... PKs) {
        if (PKs.length <= 0) return false;
        boolean result = false;
        Cursor c;
        boolean found;
        Query pkCond = getPKQuery(PKs);
        if (pkCond == null) return false;
        try {
            SQLiteDatabase db = DBAdapter.getDatabase();
            c = db.query(getTableName(), null, pkCond != null ? pkCond.toString() : null, null, null, null, null);
            found = c.moveToFirst();
        } catch (Exception e) {
            DBAdapter.getInstance().close();
            return false;
        }
        try {
            if (found) {
                DBUtil.cursorRowToContentValues(c, cv);
                c.close();
                convToEnt(cv);
                result = true;
            } else c.close();
        } finally {
            DBAdapter.getInstance().close();
        }

        return result;
    }

    // Same lookup, returning this entity on success or null.
    public synchronized <T extends EntObject> T loadByPrimaryKey2(Object... objects) {
        return loadByPrimaryKey(objects) ? (T) this : null;
    }

    public synchronized <T extends EntObject> SmartList<T> loadByQuery(String query) {
        return loadByQuery(query, null, null, null, null);
    }

    public synchronized <T extends EntObject> SmartList<T> loadByQuery(String query, Object[] args) {
        return loadByQuery(query, args, null, null, null);
    }

    public synchronized <T extends EntObject> SmartList<T> loadByQuery(String query, Object[] args, String orderBy) {
        return loadByQuery(query, args, orderBy, null, null);
    }

    public synchronized <T extends EntObject> SmartList<T> loadByQuery(String query, Object[] args, String orderBy, String limit) {
        return loadByQuery(query, args, orderBy, limit, null);
    }

    // Appends the deleted-row filter, counts the matching rows, then reads them on pool threads.
    // With no limit, reads come in pages of 100. Example: a count of 250 gives pages at offsets 0,
    // 100 and 200. With a limit, a single task uses it as given. A count of zero starts no tasks
    // and returns an empty list.
    public synchronized <T extends EntObject> SmartList<T> loadByQuery(String query, Object[] args, String orderBy, String limit, String[] cols) {
        final SmartList<T> list = new SmartList<>();
        String[] params = StringUtil.stringArray(args);
        final List<T> synchronizedList = Collections.synchronizedList(list);
        final boolean pagingMode = limit == null;
        long count;
        final Field rs = getRSField();
        if (DBAdapter.getInstance() == null) return new SmartList<>();
        if (getHasRowState()) {
            // Example: "X = ?" becomes "X = ? AND ROW_STATE != " followed by the DELETED value.
            query = StringUtil.IsNullOrEmpty(query) ? "ROW_STATE != " + MyApplication.ROW_STATE.DELETED.convert() : query + " AND ROW_STATE != " + MyApplication.ROW_STATE.DELETED.convert();
        }
        try {
            count = DatabaseUtils.queryNumEntries(DBAdapter.getInstance().getReadableDatabase(), getTableName(), query, params);
        } finally {
            DBAdapter.getInstance().close();
        }

        // Starts at -100 so the first increment gives offset 0.
        int start = -100;

        // without a limit, rows are read in pages of 100, each page on its own thread into its
        // own list
        ExecutorService pool = Executors.newCachedThreadPool();
        final List<List<T>> pages = new ArrayList<>();
        while (count > 0) {
            start += 100;
            // With a limit, the count drops to 0, so the loop runs once.
            count = pagingMode ? (count - 100) : 0;
            final String finalQ = query;
            final String[] finalParams = params;
            final String finalLimit = limit;
            final int finalStart = start;
            final List<T> page = new ArrayList<>();
            pages.add(page);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    String l = finalLimit;
                    // SQLite's "offset, count" LIMIT form; an offset of 200 reads rows 200 to 299.
                    if (pagingMode) l = finalStart + ", 100";
                    Cursor c;
                    try {
                        // A null cursor from loadCursor leaves this page empty.
                        c = loadCursor(getTableName(), finalQ, finalParams, orderBy, l, cols);
                        cursorToList(c, page);
                    } finally {
                        DBAdapter.getInstance().close();
                    }
                }
            });
        }

        pool.shutdown();
        try {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException ignored) {
        }

        // Pages may finish in any order, so they are joined in page order to follow orderBy.
        for (List<T> page : pages)
            synchronizedList.addAll(page);
        // Fills the typed fields of the joined entries; rows marked deleted were already skipped
        // when the cursors were read.
        convToEnts(rs, synchronizedList);
        return list;
    }

    // Sets each heavy field from its stored file, or null when no file exists. A field type that
    // cannot take a byte[] makes the result false, but the remaining fields are still set.
    public boolean loadHeavyFields() {
        boolean result = true;
        String fieldName;
        for (Map.Entry<String, Field> entry : getHeavyDBFields().entrySet()) {
            fieldName = entry.getKey();
            try {
                entry.getValue().set(this, getHeavyFieldBytes(fieldName));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                result = false;
            }
        }

        return result;
    }

    public boolean save() {
        return save(false);
    }

    // Copies the fields into `cv`, then inserts or updates. Any exception is logged and reported
    // as false.
    public boolean save(boolean inTransaction) {
        setAll();
        try {
            return InsertOrUpdate();
        } catch (Exception e) {
            System.out.println("EXCEPTION CAUGHT");

            Log.e("Save fail", String.valueOf(e.getMessage()));
            return false;
        }
    }

    // Serializes a field value for storage: null becomes a null column, BigDecimal2 plain text,
    // and Date the DateUtil database format. Byte arrays become Base64 text. Anything else goes
    // through String.valueOf, so the Integer 5 is stored as "5".
    private void set(String columnName, Object value) {
        if (value == null) {
            cv.putNull(columnName);
        } else if (value instanceof BigDecimal2) {
            cv.put(columnName, ((BigDecimal2) value).toPlainString());
        } else if (value instanceof Boolean) {
            cv.put(columnName, Boolean.parseBoolean(String.valueOf(value)));
        } else if (value instanceof Date) {
            cv.put(columnName, DateUtil.formatDBDate((Date) value));
        } else if (value instanceof Byte[]) {
            cv.put(columnName, Base64.encodeToString(ByteUtil.toPrimitives((Byte[]) value), Base64.DEFAULT));
        } else if (value instanceof byte[]) {
            cv.put(columnName, Base64.encodeToString((byte[]) value, Base64.DEFAULT));
        } else {
            cv.put(columnName, String.valueOf(value));
        }
    }

    // The overload is chosen by the static argument type at compile time. Calls with an
    // Object-typed value go to the converting version above.
    private void set(String columnName, String value) {
        cv.put(columnName, value);
    }

    // Reads every mapped field and writes it into `cv`. A field that cannot be read is skipped and
    // keeps its old buffer value.
    void setAll() {
        for (Map.Entry<String, Field> field : getDBFields(getClass()).entrySet()) {
            try {
                set(field.getKey(), field.getValue().get(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setDateField(String val, Field f) {
        // Null text or a date that fails to parse leaves the field unchanged.
        if (val == null) return;
        try {
            Date date = DateUtil.parseDBDate(val);
            if (date == null) return;
            f.set(this, date);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setEnt(ContentValues contentValues) {
        // Replaces the buffer without converting it into fields; call convToEnt for that.
        cv = contentValues;
    }

    // Caches the class's public @PK fields in getFields order. An empty array is cached when there
    // are none, and it counts as cached on later calls.
    private void setPKField() {
        if (MyApplication.allPKFields.get(getClass()) != null)
            return;

        Field[] classFields = getClass().getFields();
        List<Field> pkFields = new ArrayList<>();
        for (Field f : classFields)
            if (f.getAnnotation(PK.class) != null)
                pkFields.add(f);

        MyApplication.allPKFields.put(getClass(), pkFields.toArray(new Field[pkFields.size()]));
    }

    // Sets both the field and the buffer to INSERTED before an insert.
    private void setRowStateValue() {
        final Field f = getRSField();
        if (f != null) {
            try {
                Integer rs = MyApplication.ROW_STATE.INSERTED.convert();
                f.set(this, rs);
                set(f.getAnnotation(DBName.class).dbname(), rs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void setRSField() {
        if (MyApplication.allRSFields.containsKey(getClass()))
            return;

        for (Field f : getClass().getDeclaredFields())
            if (f.getAnnotation(DBName.class) != null && f.getAnnotation(DBName.class).dbname().equalsIgnoreCase("ROW_STATE")) {
                MyApplication.allRSFields.put(getClass(), f);
                return;
            }

        MyApplication.allRSFields.put(getClass(), null);
    }

    // Keeps a row marked INSERTED as INSERTED; a null or any other state becomes UPDATED. The
    // buffer is trimmed, then written where the key matches. Returns true whenever the update does
    // not throw; the affected-row count is not checked.
    private synchronized boolean Update() {
        Field f = getRSField();
        if (f != null) {
            try {
                Integer rowState = (Integer) f.get(this);
                if (rowState == null || rowState != MyApplication.ROW_STATE.INSERTED.convert())
                    rowState = MyApplication.ROW_STATE.UPDATED.convert();
                f.set(this, rowState);
                set(f.getAnnotation(DBName.class).dbname(), rowState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adjustCV();
        try {
            DBAdapter.getDatabaseForWrite().update(getTableName(), cv, getPKCond(), null);
        } finally {
            DBAdapter.getInstance().close();
        }

        return true;
    }

}
