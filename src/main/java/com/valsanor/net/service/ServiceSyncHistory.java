package com.valsanor.net.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.i0;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.History;
import com.valsanor.net.network.TraktMovieApi;

import f.b.d.l_2;

import j.a.s0.d.a;
import j.a.t0.f_2;
import j.a.u0.b;
import j.a.x0.g_2;

import java.util.ArrayList;

/**
 * Pulls Trakt watch history for movies and shows and stores each entry in the local database.
 */
public class ServiceSyncHistory extends Service {

    private b requestGetHistory;

    private void getHistory(final String mType) {
        Context context = getApplicationContext();
        if (context != null) {
            TinDB tinDb = new TinDB(context);
            final DatabaseHelper databaseHelper = new DatabaseHelper(context);
            String tokenTrakt = tinDb.getString(Constants.TOKEN_TRAKT);
            String extra;
            // Any type other than "tv" is requested as "movies".
            if (mType.equals("tv")) {
                extra = "shows";
            } else {
                extra = "movies";
            }
            // With no stored Trakt token no request is made and nothing is written.
            if (!TextUtils.isEmpty(tokenTrakt)) {
                requestGetHistory.b(TraktMovieApi.getHistory(tokenTrakt, extra)
                        .a(a.a())
                        .b(new g_2<l_2>() {
                            @Override
                            public void accept(@f_2 l_2 historyResponse) throws Exception {
                                // Parser and insert method are chosen by the same mType used for
                                // the request.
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
                        }, new g_2<Throwable>() {
                            @Override
                            public void accept(@f_2 Throwable throwable) throws Exception {
                            }
                        }));
            }
        }
    }

    @i0
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must exist before onStartCommand, since getHistory adds requests to it.
        requestGetHistory = new b();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Two independent requests, one per type; either may finish first.
        getHistory("movie");
        getHistory("tv");


        // The system may restart the service after killing it, rerunning both requests; the intent
        // is not read.
        return START_STICKY;
    }
}
