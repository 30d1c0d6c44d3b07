package com.nornera.android.core.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * SQLiteOpenHelper that keeps the open SQLiteDatabase. The query, insert, update, and delete
 * methods return null or -1, or do nothing, before open is called. countRows and getSize have no
 * such guard.
 */
public class DatabaseWrapper extends SQLiteOpenHelper
{

  private final int version;

  private DatabaseCallback callback;

  private SQLiteDatabase database;

  DatabaseWrapper(Context context,
                  String name,
                  SQLiteDatabase.CursorFactory factory,
                  int version)
  {
    super(context, name, factory, version);
    this.version = version;
  }

  public int getVersion()
  {
    return version;
  }

  @Override
  public String getDatabaseName()
  {
    return super.getDatabaseName();
  }

  public long getSize()
  {
    // The size of the main database file only, in bytes.
    File databaseFile = new File(database.getPath());
    return databaseFile.length();
  }

  void setCallback(DatabaseCallback callback)
  {
    this.callback = callback;
  }

  public DatabaseWrapper open()
  {
    // May trigger onCreate, onUpgrade, or onDowngrade first. Those set database themselves, so the
    // callback can run SQL before this assignment.
    this.database = getWritableDatabase();
    return this;
  }

  /**
   * Returns the {@link SQLiteDatabase} that is used for all queries.
   *
   * @return the database that is used for all queries.
   */
  public SQLiteDatabase getDatabase()
  {
    return database;
  }

  public Cursor rawQuery(final String sql)
  {
    return rawQueryWithArgs(sql, null);
  }

  Cursor rawQueryWithArgs(final String sql, final String[] selectionArgs)
  {
    return database == null ? null : database.rawQuery(sql, selectionArgs);
  }

  /**
   * Get all rows from a database table
   *
   * @param tableName The name of the table
   */
  public Cursor queryTable(final String tableName)
  {
    return query(tableName, null, null, null, null, null, null, null);
  }

  /**
   * Shorthand for {@link SQLiteDatabase#query}
   */
  public Cursor query(final String tableName,
                      final String[] columns,
                      final String where,
                      final String[] selectionArgs,
                      final String groupBy,
                      final String having,
                      final String sort,
                      final String limit)
  {
    return database == null ? null
            : database.query(tableName, columns, where, selectionArgs, groupBy, having, sort, limit);
  }

  /**
   * Same as {@link #query} without a limit.
   */
  public Cursor queryFiltered(String tableName,
                              String[] projection,
                              String where,
                              String[] whereArgs,
                              String groupBy,
                              String having,
                              String sort)
  {
    return query(tableName, projection, where, whereArgs, groupBy, having, sort, null);
  }

  /**
   * Delete rows from a database table
   *
   * @param tableName       The name of the table
   * @param whereClause     The whereClause to apply
   * @param whereClauseArgs optional arguments for the wherClause
   * @return the number of rows deleted
   */
  public int delete(final String tableName, final String whereClause, final String[] whereClauseArgs)
  {
    return database == null ? -1 : database.delete(tableName, whereClause, whereClauseArgs);
  }

  public int deleteAll(final String tableName)
  {
    return delete(tableName, null, null);
  }

  /**
   * Start a transaction
   */
  public void beginTransaction()
  {
    if (database != null)
    {
      database.beginTransaction();
    }
  }

  /**
   * Set the transaction to success
   */
  public void setTransactionSuccessful()
  {
    if (database != null)
    {
      database.setTransactionSuccessful();
    }
  }

  /**
   * End a transaction
   */
  public void endTransaction()
  {
    if (database != null)
    {
      database.endTransaction();
    }
  }

  /**
   * Inserts a row into a database table
   *
   * @param tableName the table to insert into
   * @param values    the object values to be inserted
   */
  public long insert(String tableName, ContentValues values)
  {
    return database == null ? -1 : database.insert(tableName, null, values);
  }

  /**
   * Execute some SQL on the database
   */
  public void execSql(String sql)
  {
    if (database != null)
    {
      database.execSQL(sql);
    }
  }

  /**
   * Check if the database is open
   */
  public boolean isOpen()
  {
    return database != null && database.isOpen();
  }

  /**
   * Close the database
   */
  public void closeDatabase()
  {
    if (database != null)
    {
      database.close();
    }
  }

  /**
   * Count the number of rows in a table
   */
  public long countRows(String tableName)
  {
    // Not guarded against a null database, unlike the other methods.
    return DatabaseUtils.queryNumEntries(database, tableName);
  }

  /**
   * Wrapper around the {@link SQLiteDatabase#update(String, ContentValues, String, String[])} }
   * method call.
   */
  public int update(String tableName,
                    ContentValues values,
                    String whereClause,
                    String[] whereClauseArgs)
  {
    return database == null ? -1 : database.update(tableName, values, whereClause, whereClauseArgs);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Stored before the callback runs, so the callback's execSql reaches this connection.
    database = db;
    if (callback != null)
    {
      callback.onCreate(this);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    database = db;
    if (callback != null)
    {
      callback.onUpgrade(this, oldVersion, newVersion);
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    database = db;
    if (callback != null)
    {
      callback.onDowngrade(this, oldVersion, newVersion);
    }
  }
}
