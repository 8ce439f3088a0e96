package com.evbetor.iapp;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evbetor.iapp.common.config.StorageUtils;
import com.evbetor.iapp.data.job.AppJobCreator;
import com.evbetor.iapp.data.job.BookSyncJob;
import com.evbetor.iapp.data.job.JobScheduler;
import com.evbetor.iapp.receiver.UserLoginReceiver;
import com.evernote.android.job.JobManager;
import com.ipaynow.plugin.conf.PluginConfig;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import io.paperdb.Paper;

/**
 * The app's start: sets the statics the code reads, Paper, the job manager with the app's jobs
 * (the periodic bookshelf sync and the activation report are scheduled at each start), the
 * logger, and the local sign-in broadcast's receiver.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        StorageUtils.rootDir = getFilesDir().getAbsolutePath();
        PluginConfig.context = this;
        Paper.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        JobManager.create(this).addJobCreator(new AppJobCreator());
        BookSyncJob.scheduleSync();
        JobScheduler.scheduleActivationReport();
        LocalBroadcastManager.getInstance(this).registerReceiver(new UserLoginReceiver(),
                new IntentFilter("vcokey.intent.action.USER_LOGIN"));
    }
}
