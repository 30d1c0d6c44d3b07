/*
 * Records one storage operation: an operation code matching the INSERT, TRIM, DUMP or CLEAN
 * constants, the storage name and version, and size and entry counts before and after. Instances
 * are normally made by the Builder, whose build() passes the name and each numeric field to
 * Validator checks before copying them; DatabaseStorage fills one around a trim. The no-argument
 * constructor instead marks every numeric field as not recorded with -1, leaving the name null and
 * the operation 0. Fields have getters only, and equality and hashing cover all seven.
 */
package com.nornera.android.core.data.local.database;

import com.nornera.android.core.util.Validator;

public class StorageOperation
{
    /**
     * The Builder stores any int given to setOperation without checking it against these codes.
     */
    public static final int INSERT = 1;
    public static final int TRIM = 2;
    public static final int DUMP = 3;
    public static final int CLEAN = 4;

    private int operation;
    private String storageName;
    private int storageVersion;
    private long sizeBefore;
    private long sizeAfter;
    private long entriesBefore;
    private long entriesAfter;

    public StorageOperation()
    {
        // -1 marks a value as not recorded; instances built by the Builder start their numeric
        // fields at 0 instead.
        storageVersion = -1;
        sizeBefore = -1L;
        sizeAfter = -1L;
        entriesBefore = -1L;
        entriesAfter = -1L;
    }

    public StorageOperation( Builder builder )
    {
        operation = builder.operation;
        storageName = builder.storageName;
        storageVersion = builder.storageVersion;
        sizeBefore = builder.sizeBefore;
        sizeAfter = builder.sizeAfter;
        entriesBefore = builder.entriesBefore;
        entriesAfter = builder.entriesAfter;
    }

    public int getOperation()
    {
        return operation;
    }

    public String getStorageName()
    {
        return storageName;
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

    @Override
    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        if( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        StorageOperation that = (StorageOperation) o;

        return operation == that.operation &&
                ( storageName != null ? storageName.equals( that.storageName ) : that.storageName == null ) &&
                storageVersion == that.storageVersion &&
                sizeBefore == that.sizeBefore &&
                sizeAfter == that.sizeAfter &&
                entriesBefore == that.entriesBefore &&
                entriesAfter == that.entriesAfter;

    }

    @Override
    public int hashCode()
    {
        // Covers the same seven fields as equals, so equal operations hash alike; each long is
        // folded into an int by XORing its two 32-bit halves.
        int result = storageName != null ? storageName.hashCode() : 0;
        result = 31 * result + operation;
        result = 31 * result + storageVersion;
        result = 31 * result + (int) ( sizeBefore ^ ( sizeBefore >>> 32 ) );
        result = 31 * result + (int) ( sizeAfter ^ ( sizeAfter >>> 32 ) );
        result = 31 * result + (int) ( entriesBefore ^ ( entriesBefore >>> 32 ) );
        result = 31 * result + (int) ( entriesAfter ^ ( entriesAfter >>> 32 ) );
        return result;
    }

    public static class Builder
    {
        /**
         * Fields start at the Java defaults, 0 for numbers and null for the name, so a setter left
         * uncalled yields 0 rather than the -1 of the no-argument constructor.
         */
        private int operation;
        private String storageName;
        private int storageVersion;
        private long sizeBefore;
        private long sizeAfter;
        private long entriesAfter;
        private long entriesBefore;

        public Builder setOperation( int operation )
        {
            this.operation = operation;
            return this;
        }

        public Builder setStorageName( String storageName )
        {
            this.storageName = storageName;
            return this;
        }

        public Builder setStorageVersion( int storageVersion )
        {
            this.storageVersion = storageVersion;
            return this;
        }

        public Builder setSizeBefore( long sizeBefore )
        {
            this.sizeBefore = sizeBefore;
            return this;
        }

        public Builder setSizeAfter( long sizeAfter )
        {
            this.sizeAfter = sizeAfter;
            return this;
        }

        public Builder setEntriesBefore( long entriesBefore )
        {
            this.entriesBefore = entriesBefore;
            return this;
        }

        public Builder setEntriesAfter( long entriesAfter )
        {
            this.entriesAfter = entriesAfter;
            return this;
        }

        public StorageOperation build()
        {
            // A builder with no storage name, as when DatabaseStorage could not open the database
            // for statistics, reaches this check with null.
            Validator.notNull( storageName, "Context" );
            Validator.isNotNegative( storageVersion, "Storage version" );
            Validator.isNotNegative( sizeBefore, "Size before" );
            Validator.isNotNegative( sizeAfter, "Size after" );
            Validator.isNotNegative( entriesBefore, "Entries before" );
            Validator.isNotNegative( entriesAfter, "Entries after" );

            // Copies the builder's fields, so later setter calls on the same builder do not change
            // the built instance.
            return new StorageOperation( this );
        }
    }
}
