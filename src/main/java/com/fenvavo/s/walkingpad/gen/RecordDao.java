/*
 * Maps Record to the RECORD table and back for greenDAO. createTable defines the columns,
 * bindValues writes an entity's fields into a prepared statement by position, readKey and
 * readEntity read cursor columns in the same order, and updateKeyAfterInsert stores the new row id
 * on the entity. Column order in Properties, the CREATE statement, the binds and the reads must
 * all match: a property's ordinal is its cursor offset, and its bind index is that ordinal plus
 * one.
 */
package com.fenvavo.s.walkingpad.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.fenvavo.s.walkingpad.mvp.entity.Record;

// Written in the form that greenDAO 3.2.2's generator gives for the Record entity.
/**
 * DAO for table "RECORD".
 */
public class RecordDao extends AbstractDao<Record, Long> {

    public static final String TABLENAME = "RECORD";

    /**
     * Properties of entity Record.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, stored in "_id"; it is a Long so that null can mean "not stored
         * yet".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        /**
         * Nullable like id and uid; it holds a local day start in epoch seconds, as produced by
         * TimeUtil.
         */
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        /**
         * Dur, Distance, Step and Cal are primitive ints, so their columns are NOT NULL and always
         * get a value.
         */
        public final static Property Dur = new Property(3, int.class, "dur", false, "DUR");
        public final static Property Distance = new Property(4, int.class, "distance", false, "DISTANCE");
        public final static Property Step = new Property(5, int.class, "step", false, "STEP");
        public final static Property Cal = new Property(6, int.class, "cal", false, "CAL");
    }


    public RecordDao(DaoConfig config) {
        super(config);
    }

    public RecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix makes createTable a no-op on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"TIME\" INTEGER," + // 2: time
                "\"DUR\" INTEGER NOT NULL ," + // 3: dur
                "\"DISTANCE\" INTEGER NOT NULL ," + // 4: distance
                "\"STEP\" INTEGER NOT NULL ," + // 5: step
                "\"CAL\" INTEGER NOT NULL );"); // 6: cal
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Record entity) {
        // The statement is reused between entities, so clearing first makes a null field left
        // unbound read as NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving id unbound when it is null lets SQLite pick the key.
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
        // The primitive fields are bound every time, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getDur());
        stmt.bindLong(5, entity.getDistance());
        stmt.bindLong(6, entity.getStep());
        stmt.bindLong(7, entity.getCal());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Record entity) {
        // Same binding as the DatabaseStatement form, for the platform statement type; the two
        // must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
        stmt.bindLong(4, entity.getDur());
        stmt.bindLong(5, entity.getDistance());
        stmt.bindLong(6, entity.getStep());
        stmt.bindLong(7, entity.getCal());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so column n sits at
        // offset + n.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Record readEntity(Cursor cursor, int offset) {
        // The isNull checks keep a NULL id, uid or time as null, where getLong alone would return
        // 0.
        Record entity = new Record( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // time
            cursor.getInt(offset + 3), // dur
            cursor.getInt(offset + 4), // distance
            cursor.getInt(offset + 5), // step
            cursor.getInt(offset + 6) // cal
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Record entity, int offset) {
        // Fills an existing object in place from the same columns, for reloading an entity the
        // caller already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDur(cursor.getInt(offset + 3));
        entity.setDistance(cursor.getInt(offset + 4));
        entity.setStep(cursor.getInt(offset + 5));
        entity.setCal(cursor.getInt(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(Record entity, long rowId) {
        // Copying the new row id onto the entity lets that same object be updated or deleted by
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Record entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Record entity) {
        // greenDAO's save() uses this to choose update for an entity that has an id and insert for
        // one that has none.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update() write changed fields back by key.
        return true;
    }

}
