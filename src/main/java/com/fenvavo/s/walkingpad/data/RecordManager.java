/*
 * Reads and writes workout Record rows through greenDAO. getInstance keeps one shared manager but
 * fetches the session and RecordDao from the application again on every call, so it follows
 * whichever session is current. clear drops the instance so that the next call builds another.
 * Most methods delegate to RecordDao. loadAllRecordList(int) instead runs raw SQL that can total
 * distance, duration, calories and steps per week or per month, and rebuilds Record objects from
 * the cursor.
 */
package com.fenvavo.s.walkingpad.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.gen.DaoSession;
import com.fenvavo.s.walkingpad.gen.RecordDao;
import com.fenvavo.s.walkingpad.mvp.entity.Record;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class RecordManager {

    private static final String TAG = RecordManager.class.getSimpleName();

    private RecordDao recordDao;
    private DaoSession daoSession;

    private static RecordManager instance;
    /**
     * Set from the first caller only, and kept through clear.
     */
    private static Context appContext;

    public static RecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordManager();
        }

        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Requires the application to have an open session, because the next line dereferences it.
        instance.daoSession = WalkingPadApplication.getInstance().getSession(appContext);
        instance.recordDao = instance.daoSession.getRecordDao();
        return instance;
    }

    public RecordManager() {
    }

    /**
     * Only the static reference is dropped; this object and its DAO stay usable by anyone still
     * holding them.
     */
    public void clear() {
        if (instance != null) {
            instance = null;
            Log.e(TAG, "clear()");
        }

    }

    /**
     * The delete runs on its own, before the transaction that saves the list; a null or empty list
     * leaves the table empty.
     */
    public void clearAndSaveTempRecordList(List<Record> records) {
        deleteAllRecord();
        saveRecordList(records);
    }

    public void deleteAllEntities() {
        deleteAllRecord();
    }

    public void deleteAllRecord() {
        recordDao.deleteAll();
    }

    public void deleteRecord(Record entity) {
        recordDao.delete(entity);
    }


    public List<Record> loadAllRecordList() {
        return recordDao.loadAll();
    }

    /**
     * @param period 1 groups the records by week, 2 by month; anything else returns every record
     */
    public List<Record> loadAllRecordList(int period) {
        Cursor c = null;
        List<Record> records = new ArrayList<>();
        // Default query: every raw row in ascending time order.
        String SQL = "select * from RECORD ORDER BY " + RecordDao.Properties.Time.name + " ASC ";
        if (period == 1) {
            // The SQL reads time as Unix seconds in local time. 'weekday 0' moves to the coming
            // Sunday (a Sunday stays put) and '-6 days' lands on that week's Monday, so a
            // Wednesday and the Sunday after it share one bucket.
            SQL = "SELECT \n" +
                    "DATE(datetime(time, 'unixepoch', 'localtime'), 'weekday 0', '-6 days') as dateTime,\n" +
                    "sum(distance) as " + RecordDao.Properties.Distance.columnName + ",\n" +
                    "sum(dur) as " + RecordDao.Properties.Dur.columnName + ",\n" +
                    "sum(cal) as " + RecordDao.Properties.Cal.columnName + ",\n" +
                    "sum(step) as " + RecordDao.Properties.Step.columnName + "\n" +
                    "from RECORD\n" +
                    "group by dateTime ORDER BY dateTime ASC ";
        } else if (period == 2) {
            // 'start of month' gives day one of the month; the '+0 month' and '-0 day' modifiers
            // change nothing.
            SQL = "SELECT " +
                    "DATE(datetime(time, 'unixepoch', 'localtime'), 'start of month','+0 month','-0 day') as dateTime,\n" +
                    "sum(distance) as " + RecordDao.Properties.Distance.columnName + ",\n" +
                    "sum(dur) as " + RecordDao.Properties.Dur.columnName + ",\n" +
                    "sum(cal) as " + RecordDao.Properties.Cal.columnName + ",\n" +
                    "sum(step) as " + RecordDao.Properties.Step.columnName + "\n" +
                    "from RECORD\n" +
                    "group by dateTime ORDER BY dateTime ASC ";
        }

        // The finally block closes the cursor even when a read throws.
        try {
            c = daoSession.getDatabase().rawQuery(SQL, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Record record = new Record();
                        int columnIndexTime = 0;
                        // Grouped rows carry their bucket as a date string in dateTime, which
                        // TimeUtil.getTimeStamp turns back into a time; raw rows carry the stored
                        // long.
                        if (period == 1 || period == 2) {
                            columnIndexTime = c.getColumnIndex("dateTime");
                        } else {
                            columnIndexTime = c.getColumnIndex(RecordDao.Properties.Time.columnName);
                        }

                        int columnIndexDistance = c.getColumnIndex(RecordDao.Properties.Distance.columnName);
                        int columnIndexCal = c.getColumnIndex(RecordDao.Properties.Cal.columnName);
                        int columnIndexDur = c.getColumnIndex(RecordDao.Properties.Dur.columnName);
                        int columnIndexStep = c.getColumnIndex(RecordDao.Properties.Step.columnName);
                        if (period == 1 || period == 2) {
                            record.setTime(TimeUtil.getTimeStamp(c.getString(columnIndexTime)));
                        } else {
                            record.setTime(c.getLong(columnIndexTime));
                        }
                        // The sums are read back as int.
                        record.setDistance(c.getInt(columnIndexDistance));
                        record.setCal(c.getInt(columnIndexCal));
                        record.setDur(c.getInt(columnIndexDur));
                        record.setStep(c.getInt(columnIndexStep));
                        records.add(record);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return records;
    }

    /**
     * No ORDER BY is applied, so the rows come back in whatever order the database returns them.
     */
    public List<Record> loadRecordList(int count) {
        QueryBuilder<Record> qb = recordDao.queryBuilder();
        qb.limit(count);
        return qb.list();
    }

    /**
     * Matches the exact stored time and returns the first match, or null.
     */
    public Record queryRecord(long time) {
        QueryBuilder<Record> qb = recordDao.queryBuilder();
        qb.where(RecordDao.Properties.Time.eq(time));
        return qb.list().size() > 0 ? qb.list().get(0) : null;
    }

    /**
     * where is raw SQL appended after the generated SELECT, with its ? placeholders filled from
     * params.
     */
    public List<Record> queryRecord(String where, String... params) {
        return recordDao.queryRaw(where, params);
    }

    public List<Record> queryTenRecordList() {
        // Excludes only the row whose time equals today's timestamp exactly, then takes the ten
        // newest.
        String where = "where " + RecordDao.Properties.Time.name + " != " + TimeUtil.getTodayTimeStamp() + " ORDER BY " + RecordDao.Properties.Time.name + " DESC LIMIT 10";
        return queryRecord(where);
    }

    /**
     * Inserts the record, or replaces the row with the same key, and returns the row id.
     */
    public long saveRecord(Record entity) {
        return recordDao.insertOrReplace(entity);
    }

    public void saveRecordList(final List<Record> entityList) {
        if (entityList == null || entityList.isEmpty()) {
            return;
        }
        // One transaction covers the whole list, so a failure partway saves none of it.
        recordDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {

                for (Record entity : entityList) {
                    recordDao.insertOrReplace(entity);
                }
            }
        });
    }

}
