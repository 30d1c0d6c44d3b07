package com.nornera.android.core.private_;

/**
 * Receives the lifecycle events of a DatabaseWrapper's database.
 */
public interface DatabaseCallback
{
    void onCreate(DatabaseWrapper database);

    /**
     * Receives the version the database had and the version it is moving to.
     */
    void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion);

    void onDowngrade(DatabaseWrapper database, int oldVersion, int newVersion);
}
