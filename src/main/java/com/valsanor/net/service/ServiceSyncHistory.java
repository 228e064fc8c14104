/*
 * Pulls the user's Trakt watch history for movies and shows and writes each entry into the local
 * database, then stops itself. Each start issues up to two requests, and only when a Trakt token
 * is stored. The running counter tracks them, and whichever request is last to finish or fail
 * calls stopSelf. Responses are handled on the main thread, errors are dropped, and onDestroy
 * disposes any request still pending.
 */
package com.valsanor.net.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.History;
import com.valsanor.net.network.TraktMovieApi;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class ServiceSyncHistory extends Service {

    /**
     * Holds every history subscription so onDestroy can cancel those still in flight. It is
     * created in onCreate, which runs before onStartCommand uses it.
     */
    private CompositeDisposable requestGetHistory;
    // Requests not yet answered or failed; the service stops itself when none is left.
    private int running;

    private void getHistory(final String mType) {
        Context context = getApplicationContext();
        if (context != null) {
            TinDB tinDb = new TinDB(context);
            final DatabaseHelper databaseHelper = new DatabaseHelper(context);
            String tokenTrakt = tinDb.getString(Constants.TOKEN_TRAKT);
            String kind;
            // Only "tv" selects the shows endpoint; any other type, such as "movie", asks for
            // movies.
            if (mType.equals("tv")) {
                kind = "shows";
            } else {
                kind = "movies";
            }
            // With no token no request is made and running is not raised, so onStartCommand sees
            // zero and stops the service at once.
            if (!TextUtils.isEmpty(tokenTrakt)) {
                running++;
                requestGetHistory.add(TraktMovieApi.getHistory(tokenTrakt, kind)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                if (--running == 0) {
                                    stopSelf();
                                }
                            }
                        })
                        .subscribe(new Consumer<JsonElement>() {
                            @Override
                            public void accept(@NonNull JsonElement historyResponse) throws Exception {
                                if (mType.equals("tv")) {
                                    ArrayList<History> history = JsonUtils.parseHistoryShow(historyResponse);
                                    if (history.size() > 0) {
                                        for (History item : history) {
                                            databaseHelper.addHistoryShow(item.getmFilmId(), item.getmTitle(), item.getmType(), item.getSeasonNumber(), item.getEpisodeNumber());
                                        }
                                    }
                                } else {
                                    ArrayList<History> history = JsonUtils.parseHistoryMovie(historyResponse);
                                    if (history.size() > 0) {
                                        for (History item : history) {
                                            databaseHelper.addHistoryMovie(item.getmFilmId(), item.getmTitle());
                                        }
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                            }
                        }));
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        requestGetHistory = new CompositeDisposable();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getHistory("movie");
        getHistory("tv");
        // Covers the case where neither call started a request, since then no termination action
        // will ever call stopSelf.
        if (running == 0) {
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestGetHistory.dispose();
    }
}
