/*
 * Lazily builds and caches the one DataRepository the app shares, wiring a local store, a remote
 * source, user preferences and the storage root directory into DataRepositoryImpl.
 */
package com.evbetor.iapp.data;

import android.content.Context;

import com.evbetor.iapp.common.config.StorageUtils;
import com.evbetor.iapp.data.source.DataRepositoryImpl;
import com.evbetor.iapp.data.source.local.LocalDataStore;
import com.evbetor.iapp.data.source.prefs.UserPrefs;
import com.evbetor.iapp.data.source.remote.RemoteDataSource;

public class RepositoryProvider {

    private static DataRepository repository;

    public static DataRepository getInstance(Context context) {
        // Only the first call builds the stores; later calls return the cached repository whatever
        // Context they pass.
        if (repository == null) {
            // The application context keeps the long-lived stores from referencing a caller's
            // short-lived context.
            LocalDataStore localDataStore = new LocalDataStore(context.getApplicationContext());
            RemoteDataSource remoteDataSource = new RemoteDataSource();
            UserPrefs userPrefs = new UserPrefs(context.getApplicationContext());
            repository = DataRepositoryImpl.getInstance(localDataStore, remoteDataSource, userPrefs,
                    StorageUtils.rootDir);
        }
        return repository;
    }
}
