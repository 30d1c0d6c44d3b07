/*
 * Holds an immutable snapshot of one storage trim: its status, the database name and version, and
 * the row count and file size before and after. A StorageStatsBuilder fills the values step by
 * step, and build refuses a snapshot with a missing name or a negative number. equals and hashCode
 * cover all seven fields, so two snapshots with the same values compare equal.
 */
package com.nornera.android.core.private_;

import android.support.annotation.IntDef;

import com.nornera.android.core.util.Validator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StorageStats
{

  /**
   * The status codes run 1 through 5: IDLE 1, STARTED 2, SKIPPED 3, SUCCESS 4 and FAILED 5. Each
   * constant is derived from the previous one, so inserting a new status shifts the codes after
   * it.
   */
  public static final int STATUS_IDLE = 1;
  public static final int STATUS_STARTED = STATUS_IDLE + 1;
  public static final int STATUS_SKIPPED = STATUS_STARTED + 1;
  public static final int STATUS_SUCCESS = STATUS_SKIPPED + 1;
  public static final int STATUS_FAILED = STATUS_SUCCESS + 1;

  /**
   * The annotation is kept in source only; it lets lint flag a setStatus argument that is not one
   * of the five constants and has no effect at run time.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef(
          {
                  STATUS_IDLE,
                  STATUS_STARTED,
                  STATUS_SKIPPED,
                  STATUS_SUCCESS,
                  STATUS_FAILED
          })
  private @interface StatusCode
  {
  }

  private int status;
  private String databaseName;
  private int storageVersion;
  private long sizeBefore;
  private long sizeAfter;
  private long entriesBefore;
  private long entriesAfter;

  /**
   * Uses -1 as "not recorded" for the version, sizes and counts. Such an instance could not pass
   * the builder's checks.
   */
  public StorageStats()
  {
    this.storageVersion = -1;
    this.sizeBefore = -1;
    this.sizeAfter = -1;
    this.entriesBefore = -1;
    this.entriesAfter = -1;
  }

  public StorageStats(StorageStatsBuilder builder)
  {
    this.status = builder.status;
    this.databaseName = builder.databaseName;
    this.storageVersion = builder.storageVersion;
    this.sizeBefore = builder.sizeBefore;
    this.sizeAfter = builder.sizeAfter;
    this.entriesBefore = builder.entriesBefore;
    this.entriesAfter = builder.entriesAfter;
  }

  public int getStatus()
  {
    return status;
  }

  public String getDatabaseName()
  {
    return databaseName;
  }

  public int getStorageVersion()
  {
    return storageVersion;
  }

  public long getSizeBefore()
  {
    return sizeBefore;
  }

  public long getSizeAfter()
  {
    return sizeAfter;
  }

  public long getEntriesBefore()
  {
    return entriesBefore;
  }

  public long getEntriesAfter()
  {
    return entriesAfter;
  }

  /**
   * Compares the primitive fields first and the possibly-null name last, and two null names count
   * as equal.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    StorageStats that = (StorageStats) o;

    if (status != that.status) return false;
    if (storageVersion != that.storageVersion) return false;
    if (sizeBefore != that.sizeBefore) return false;
    if (sizeAfter != that.sizeAfter) return false;
    if (entriesBefore != that.entriesBefore) return false;
    if (entriesAfter != that.entriesAfter) return false;
    return databaseName != null ? databaseName.equals(that.databaseName) : that.databaseName == null;

  }

  /**
   * Each long is folded to an int by XOR-ing its upper 32 bits into its lower 32 bits before it is
   * mixed in with the factor 31, so equal snapshots give equal hashes.
   */
  @Override
  public int hashCode()
  {
    int result = databaseName != null ? databaseName.hashCode() : 0;
    result = 31 * result + status;
    result = 31 * result + storageVersion;
    result = 31 * result + (int) (sizeBefore ^ (sizeBefore >>> 32));
    result = 31 * result + (int) (sizeAfter ^ (sizeAfter >>> 32));
    result = 31 * result + (int) (entriesBefore ^ (entriesBefore >>> 32));
    result = 31 * result + (int) (entriesAfter ^ (entriesAfter >>> 32));
    return result;
  }

  /**
   * The builder's fields start at Java's default of 0 rather than -1, so an unset size or count
   * passes the non-negative checks in build as 0.
   */
  public static class StorageStatsBuilder
  {

    private int status;
    private String databaseName;
    private int storageVersion;
    private long sizeBefore;
    private long sizeAfter;
    private long entriesBefore;
    private long entriesAfter;

    public StorageStatsBuilder setStatus(@StatusCode int status)
    {
      this.status = status;
      return this;
    }

    public StorageStatsBuilder setDatabaseName(String databaseName)
    {
      this.databaseName = databaseName;
      return this;
    }

    public StorageStatsBuilder setStorageVersion(int storageVersion)
    {
      this.storageVersion = storageVersion;
      return this;
    }

    public StorageStatsBuilder setSizeBefore(long sizeBefore)
    {
      this.sizeBefore = sizeBefore;
      return this;
    }

    public StorageStatsBuilder setSizeAfter(long sizeAfter)
    {
      this.sizeAfter = sizeAfter;
      return this;
    }

    public StorageStatsBuilder setEntriesBefore(long entriesBefore)
    {
      this.entriesBefore = entriesBefore;
      return this;
    }

    public StorageStatsBuilder setEntriesAfter(long entriesAfter)
    {
      this.entriesAfter = entriesAfter;
      return this;
    }

    /**
     * The version, both sizes and both counts must not be negative, and the name must not be null.
     * The status itself is not validated here.
     */
    public StorageStats build()
    {
      Validator.notNull(databaseName, "Context");
      Validator.isNotNegative(storageVersion, "Storage version");
      Validator.isNotNegative(sizeBefore, "Size before");
      Validator.isNotNegative(sizeAfter, "Size after");
      Validator.isNotNegative(entriesBefore, "Entries before");
      Validator.isNotNegative(entriesAfter, "Entries after");
      return new StorageStats(this);
    }
  }

}
