/*
 * Gives callers the data repository by passing the context to RepositoryProvider.getInstance.
 */
package com.evbetor.iapp.data;

import android.content.Context;

public class Injection {

    public static DataRepository provideDataSource(Context context) {
        return RepositoryProvider.getInstance(context);
    }
}
