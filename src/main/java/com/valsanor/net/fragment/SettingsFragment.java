/*
 * Settings screen fragment that reads every stored preference from a TinDB key-value store, shows
 * the current values, and writes new values back when the user picks from a dialog or toggles a
 * checkbox. loadView binds the views, creates the shared TinDB and inflater, and renders stored
 * values and account login states; loadData then attaches the click dispatcher and checkbox
 * listeners, so loadView must run first. Account logins for Real-Debrid, AllDebrid and Trakt go
 * through startActivityForResult and return in onActivityResult, while Premiumize uses an API-key
 * dialog and an RxJava request. Watchlist, history and favorites are backed up to and restored
 * from JSON text files in a fixed backup directory. Network subscriptions are held in Disposable
 * fields and released by cancelRequest from onDestroyView.
 */
package com.valsanor.net.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valsanor.net.FAQActivity;
import com.valsanor.net.LoginAllDebridActivity;
import com.valsanor.net.LoginRealDebridActivity;
import com.valsanor.net.LoginTraktActivity;
import com.valsanor.net.LoginTraktLand;
import com.valsanor.net.R;
import com.valsanor.net.adapter.CategoryAdapter;
import com.valsanor.net.adapter.LanguageAdapter;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.callback.OnUpdateCallback;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.database.SearchHistoryTable;
import com.valsanor.net.model.Category;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.model.History;
import com.valsanor.net.model.Lang;
import com.valsanor.net.model.WatchList;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.service.ServiceSyncHistory;
import com.valsanor.net.task.UpdateApkTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings fragment; all persisted state lives in TinDB, and the widgets only mirror it, so every
 * handler that changes a value writes the key and updates the matching label together.
 */
public class SettingsFragment extends BaseFragment {
    /**
     * Clickable row containers; each row is routed through the shared onClick dispatcher, which
     * either opens a chooser dialog or flips the checkbox inside the row.
     */
    private View vSynWatched,
            vDefaultTab,
            vSubtitleColor,
            vLoginTrakt,
            vSubtitleSize,
            vLanguage,
            vDefaultAction,
            vLanguage2,
            vDefaultPlayer,
            vAutoPlay,
            vContinueAction,
            vAutoRunSub,
            vAdult,
            vRealDebrid,
            vShowHindi,
            vHidePoster,
            vAutoSyncWhenUpdate,
            vHideEpisodeThumb,
            vHideTitleAndYear,
            vForceLandscape,
            vHideSeason,
            vHideEpisode,
            vSyncWatchlistTofile,
            vRestoreWatchlistTofile,
            vSyncWatched,
            vRestoreWatched,
            vNumberOfLinkAutoPlay,
            vSyncFavorite, vRestoreFavorite, vDefaultCateMovie, vDefaultCateTv, vChangePosterSize, vLoginPremiumize;

    /**
     * Shared preference store created in loadView; every dialog and checkbox listener reads and
     * writes through it, so it must be set before loadData or any click runs.
     */
    private TinDB tinDb;
    /**
     * Labels that show the currently stored value of a setting or the login state of an account;
     * dialogs update them right after saving the new value.
     */
    private TextView tvLoginRealDebrid,
            tvLoginOpensubtitles,
            tvDefaultContinueAction,
    tvRestoreFavorite, tvTitlePremiumize, tvStatusPremiumize, tvDefaultCateMovie, tvDefaultCateTv, tvClearSearchHistory,
            tvSublanguage,
            tvSubTitleSize, tvChooseDefaultTab, tvVerifyCaptcha,
            tvLoginAllDebrid,
            tvLoginTrakt,
            tvLoginTraktSuccess,
            tvFaq,
            tvSubLanguage2, tvAbout,
            tvChangePosterSize,
            tvDefaultAction,
            tvDefaultPlayer, tvSubtitleColor, tvNumberOfLinkAutoPlay, tvSyncWatchlistPath, tvRestoreWatchlist, tvSyncWatchedPath, tvRestoreWatchedPath, tvSyncFavorite;
    /**
     * Request codes passed to startActivityForResult for each login screen and matched again in
     * onActivityResult to decide which label to switch to its logged-in state.
     */
    public static int LOGIN_REAL_DEBRID = 100;
    public static int LOGIN_TRAKT = 101;
    public static int LOGIN_ALL_DEBRID = 102;

    /**
     * Checkboxes mirroring boolean keys; loadData seeds them from TinDB, and their change
     * listeners are what persist the new value.
     */
    private CheckBox cbForce, cbAutoSyncWhenUpdate, cbHindi, cbAutoRunsub, cbAutoplay, cbHideSeason, cbHideEpisode, cbAdult, cbHideTitleAndYear, cbHidePoster, cbRealDebrid, cbHideEpisodeThumb;


    private AsyncTask<Void, Void, String> loginOpensubTask;
    /**
     * Category list shared by getCategory, which fills it, and showDialogChooseDefaultCate, whose
     * item positions index straight into it.
     */
    private ArrayList<Category> mCategories;
    /**
     * Handle of the latest category fetch; getCategory disposes it before starting another, so an
     * older response cannot open a second dialog.
     */
    private Disposable requestCategory;
    private Disposable requestAddWatchlist;
    private CompositeDisposable requestAddHistory;
    /**
     * Progress dialog of the player download; created in onUpdateStart and dismissed on success or
     * from cancelRequest.
     */
    private ProgressDialog dialogUpdate;
    private LayoutInflater layoutInflater;

    private Disposable requestGetHistoryShows;
    private Disposable requestGetHistoryMovies;
    private Disposable requestLoginPremiumize;


    /**
     * Stored settings keep the index into these arrays, not the text, so reordering or removing an
     * entry changes what an already saved index means and can push a saved index out of range.
     */
    final String[] mediaSizes = {"Small", "Normal", "Large"};
    final String[] actions = {"Play", "Play with subtitle", "Play with external video player", "Download with Advanced Download Manager", "None"};
    final String[] defaults = {"TV Shows", "Movies"};
    final String[] color = {"White", "Red", "Green", "Gray", "Blue", "Yellow"};
    /**
     * Parallel to color: the same index picks the name shown to the user and the hex code saved
     * for the player, so both arrays must keep the same length and order.
     */
    final String[] colorCode = {"#ffffff", "#FC3103", "#12FC03", "#BDBDBD", "#00CDFF", "#FFC100"};
    final String[] continueActions = {"Always ask", "Resume", "Start over"};

    /**
     * Single dispatcher for most rows, matched on view id; toggle rows only flip their checkbox,
     * and the checkbox listener set in loadData does the saving.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tvLoginToAllDebrid) {
                // A non-empty AllDebrid token means the user is logged in, so the click offers
                // logout; otherwise the login screen opens and its result comes back with
                // LOGIN_ALL_DEBRID.
                String token_alldebrid = tinDb.getStringDefaultValue(Constants.TOKEN_ALL_DEBRID, "");
                if (!TextUtils.isEmpty(token_alldebrid)) {
                    showDialogLogout("logout_alldebrid");
                } else {
                    Intent intent = new Intent(getFragmentContext(), LoginAllDebridActivity.class);
                    startActivityForResult(intent, LOGIN_ALL_DEBRID);

                }
            } else if (view.getId() == R.id.tvLoginRealDebrid) {
                // Same login-or-logout toggle for Real-Debrid, deciding on whether the stored
                // token is empty.
                if (TextUtils.isEmpty(tinDb.getString(Constants.TOKEN_REAL_DEBRID))) {
                    Intent intent = new Intent(getFragmentContext(), LoginRealDebridActivity.class);
                    startActivityForResult(intent, LOGIN_REAL_DEBRID);
                } else {
                    showDialogLogout("logout_realdebrid");
                }
            } else if (view.getId() == R.id.vLoginTrakt) {
                if (TextUtils.isEmpty(tinDb.getString(Constants.TOKEN_TRAKT))) {
                    // Both Trakt login screens use the same request code, so onActivityResult
                    // handles them alike; isDirectTv picks the landscape variant.
                    if (!Utils.isDirectTv(getFragmentContext())) {
                        Intent intent = new Intent(getFragmentContext(), LoginTraktActivity.class);
                        startActivityForResult(intent, LOGIN_TRAKT);
                    } else {
                        Intent intent = new Intent(getFragmentContext(), LoginTraktLand.class);
                        startActivityForResult(intent, LOGIN_TRAKT);
                    }
                } else {
                    showDialogLogout("logout_trakt");
                }
            } else if (view.getId() == R.id.vLanguage) {
                // The argument selects which of the two subtitle-language slots the dialog edits:
                // 1 for the first set of keys, anything else for the second.
                showDialogLanguageSub(1);
            } else if (view.getId() == R.id.vDefaultContinueAction) {
                showContinueAction();


            } else if (view.getId() == R.id.vLanguageTwo) {
                showDialogLanguageSub(2);
            } else if (view.getId() == R.id.vSubtitleSize) {
                showdialogSubtitleSize();
            } else if (view.getId() == R.id.vDefaultPlayer) {
                showdialogChooseDefaultPlayer();
            } else if (view.getId() == R.id.vSynWatched) {

                syncWatched();

            } else if (view.getId() == R.id.vDefaultTab) {
                showDialogChooseTab();
            } else if (view.getId() == R.id.tvAbout) {
                showAbout();
            } else if (view.getId() == R.id.tvFaq) {
                Intent intent = new Intent(getFragmentContext(), FAQActivity.class);
                startActivity(intent);
            } else if (view.getId() == R.id.vForceTV) {
                // Flipping the checkbox fires its OnCheckedChangeListener, so a click on the row
                // and a tap on the box itself both end in the same save.
                if (cbForce.isChecked()) {
                    cbForce.setChecked(false);
                } else {
                    cbForce.setChecked(true);
                }
            } else if (view.getId() == R.id.vShowhindi) {
                if (cbHindi.isChecked()) {
                    cbHindi.setChecked(false);
                } else {
                    cbHindi.setChecked(true);
                }
            } else if (view.getId() == R.id.vDefaultCateMovie) {
                // Fetches categories for the type first; the chooser dialog only opens once the
                // response arrives.
                getCategory("movie");
            } else if (view.getId() == R.id.vDefaultCateTv) {
                getCategory("tv");
            } else if (view.getId() == R.id.vHideEpisode) {
                if (cbHideEpisode.isChecked()) {
                    cbHideEpisode.setChecked(false);
                } else {
                    cbHideEpisode.setChecked(true);
                }
            } else if (view.getId() == R.id.vHideSeason) {
                if (cbHideSeason.isChecked()) {
                    cbHideSeason.setChecked(false);
                } else {
                    cbHideSeason.setChecked(true);
                }
            } else if (view.getId() == R.id.vAdultVideo) {
                if (cbAdult.isChecked()) {
                    cbAdult.setChecked(false);
                } else {
                    cbAdult.setChecked(true);
                }
            } else if (view.getId() == R.id.vRealDebrid) {
                if (cbRealDebrid.isChecked()) {
                    cbRealDebrid.setChecked(false);
                } else {
                    cbRealDebrid.setChecked(true);
                }
            } else if (view.getId() == R.id.vHideEpisodeThumb) {
                if (cbHideEpisodeThumb.isChecked()) {
                    cbHideEpisodeThumb.setChecked(false);
                } else {
                    cbHideEpisodeThumb.setChecked(true);
                }
            } else if (view.getId() == R.id.vHidePoster) {
                if (cbHidePoster.isChecked()) {
                    cbHidePoster.setChecked(false);
                } else {
                    cbHidePoster.setChecked(true);
                }
            } else if (view.getId() == R.id.vHideTitleYear) {
                if (cbHideTitleAndYear.isChecked()) {
                    cbHideTitleAndYear.setChecked(false);
                } else {
                    cbHideTitleAndYear.setChecked(true);
                }
            } else if (view.getId() == R.id.vChangePosterSize) {
                showDialogChangePosterSize();
            } else if (view.getId() == R.id.vDefaultAction) {
                showDefaultAction();
            } else if (view.getId() == R.id.vNumberLinkAuto) {
                showDialogNumberAutoLink();
            } else if (view.getId() == R.id.vAutoPlayNextEpisode) {
                if (cbAutoplay.isChecked()) {
                    cbAutoplay.setChecked(false);
                } else {
                    cbAutoplay.setChecked(true);
                }
            } else if (view.getId() == R.id.vSyncWatchlist) {
                syncWatchlistToFile();
            } else if (view.getId() == R.id.vRestoreWatchlist) {
                restoreWatchlistFromFile();
            } else if (view.getId() == R.id.vRestoreWatched) {
                restoreHistoryFromFile();
            } else if (view.getId() == R.id.vSyncWatched) {
                syncHistoryToFile();
            } else if (view.getId() == R.id.vSyncFavorite) {
                syncFavoriteToFile();
            } else if (view.getId() == R.id.vRestoreFavorite) {
                restoreFavoriteFromFile();
            } else if (view.getId() == R.id.vAutoPlaySub) {
                if (cbAutoRunsub.isChecked()) {
                    cbAutoRunsub.setChecked(false);
                } else {
                    cbAutoRunsub.setChecked(true);
                }
            } else if (view.getId() == R.id.vAutoSynWhenUpdate) {
                if (cbAutoSyncWhenUpdate.isChecked()) {
                    cbAutoSyncWhenUpdate.setChecked(false);
                } else {
                    cbAutoSyncWhenUpdate.setChecked(true);
                }
            } else if (view.getId() == R.id.tvClearSearchHistory) {
                // Deletes every row of the search history table synchronously on the UI thread
                // before the toast is shown.
                new SearchHistoryTable(getFragmentContext()).deleteAllRow();
                Toast.makeText(getFragmentContext(), "Clear search history success!", Toast.LENGTH_SHORT).show();
            } else if (view.getId() == R.id.vLoginPremiumize) {
                loginPremiumize();
            }

        }
    };

    /**
     * Factory with an empty argument bundle; the fragment reads all its state from TinDB, not from
     * arguments.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends one movie to the history endpoint with a body of the form [{"ids":{"tmdb":id}}];
     * nothing is sent when no Trakt token is stored, and both the result and any error are
     * ignored.
     */
    private void addHistoryMovies(String mMovieId) {
        String token = tinDb.getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(token)) {
            JsonObject ids = new JsonObject();
            ids.addProperty("tmdb", mMovieId);
            JsonObject jMovie = new JsonObject();
            jMovie.add("ids", ids);
            JsonArray array = new JsonArray();
            array.add(jMovie);
            // The subscription is added to the composite so cancelRequest-style disposal can
            // release it with the others.
            requestAddHistory.add(TraktMovieApi.addHistory(array, "movies", token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {

                        }
                    }));
        }
    }

    /**
     * Builds a nested show body for one episode: for show id 42, season 2, episode 5 it sends
     * [{"ids":{"tmdb":"42"},"seasons":[{"number":2,"episodes":[{"number":5}]}]}].
     */
    private void addHistoryShow(int mEpisodeNumber, String mShowId, int mSeason) {
        // Reads the token through a fresh TinDB instance on the fragment context rather than the
        // shared field.
        String token = new TinDB(getFragmentContext()).getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(token)) {
            JsonObject ids = new JsonObject();
            ids.addProperty("tmdb", mShowId);
            JsonObject jObjectJsonObject = new JsonObject();
            jObjectJsonObject.add("ids", ids);
            JsonArray arrayJsonArray = new JsonArray();
            JsonObject jObjectSeasonObject = new JsonObject();
            jObjectSeasonObject.addProperty("number", mSeason);
            JsonArray arrayEpisodeArray = new JsonArray();
            JsonObject jObjEpisode = new JsonObject();
            jObjEpisode.addProperty("number", mEpisodeNumber);
            arrayEpisodeArray.add(jObjEpisode);
            jObjectSeasonObject.add("episodes", arrayEpisodeArray);
            arrayJsonArray.add(jObjectSeasonObject);
            jObjectJsonObject.add("seasons", arrayJsonArray);
            JsonArray jArray = new JsonArray();
            jArray.add(jObjectJsonObject);


            // Same endpoint as movies but with the "shows" type; success and failure callbacks are
            // left empty.
            requestAddHistory.add(TraktMovieApi.addHistory(jArray, "shows", token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    }));
        }
    }

    /**
     * Pushes one watchlist item by tmdb id; a tmdb type of "tv" maps to the "shows" endpoint,
     * every other type to "movies".
     */
    private void addWatchList(WatchList watchList) {
        JsonObject ids = new JsonObject();
        ids.addProperty("tmdb", watchList.getmMovieId());
        JsonObject jMovie = new JsonObject();
        jMovie.add("ids", ids);
        JsonArray array = new JsonArray();
        array.add(jMovie);
        requestAddWatchlist = TraktMovieApi.addWatchList(array, watchList.getTmdb_type().equals("tv") ? "shows" : "movies", tinDb.getString(Constants.TOKEN_TRAKT))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Turns the stored player constant into its label; an unset key reads as the internal player,
     * and any value other than the first three constants shows the last label.
     */
    private void checkDefaultPlayer() {
        int default_player = tinDb.getInt(Constants.DEFAULT_PLAYER_KEY, Constants.INTERNAL_PLAYER);
        if (default_player == Constants.INTERNAL_PLAYER) {
            tvDefaultPlayer.setText("Internal player (ExoPlayer)");
        } else if (default_player == Constants.ONE_PLAYER) {
            tvDefaultPlayer.setText("One Player");
        } else if (default_player == Constants.MX_PLAYER) {
            tvDefaultPlayer.setText("MX player");
        } else {
            tvDefaultPlayer.setText("VLC player");
        }
    }

    /*
     * Lệnh tải ứng dụng và cài đặt
     * */
    private void downloadAppAndInstall(String linkApk, String apkName) {
        // Runs the download on the shared thread pool with the link and file name as parameters;
        // the callbacks below drive a 0 to 100 progress dialog and launch the installer.
        new UpdateApkTask(new OnUpdateCallback() {
            @Override
            public void onUpdateProgress(int progress) {
                // Progress can be reported while the dialog is not yet created, so the null check
                // keeps early updates from throwing.
                if (dialogUpdate != null) {
                    dialogUpdate.setProgress(progress);
                }
            }

            @Override
            public void onUpdateStart() {
                // Built on each start, so a repeat download replaces the field with a new dialog;
                // cancelling by touching outside only hides it and does not stop the task.
                dialogUpdate = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogUpdate.setMessage("Please wait...");
                dialogUpdate.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialogUpdate.setMax(100);
                dialogUpdate.setCanceledOnTouchOutside(true);
                dialogUpdate.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();

                    }
                });
                dialogUpdate.show();
            }

            @Override
            public void onUpdateSuccess(File output) {
                if (dialogUpdate != null) {
                    dialogUpdate.dismiss();
                }
                // A null file means nothing was saved, so no install is attempted.
                if (output != null) {
                    Intent intent;
                    // From Android N a file URI can no longer be handed to another app, so the APK
                    // is exposed through the FileProvider authority with a read grant; older
                    // versions pass the file URI with the package MIME type.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        Uri apkUri = FileProvider.getUriForFile(getFragmentContext(),
                                "com.valsanor.net.fileprovider",
                                output);
                        intent.setData(apkUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(output), "application/vnd.android.package-archive");
                    }
                    // Added to both branches so the installer starts as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onUpdateError() {

            }
        }, getFragmentContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, linkApk, apkName);

    }

    /**
     * Shows the stored Premiumize key when present and switches the title to logout; with an empty
     * key both texts return to the login prompt. Called after login and logout to refresh the row.
     */
    private void fillDataPremiumize() {
        String apikey = tinDb.getStringDefaultValue(Constants.APIKEY_PREMIUMIZE, "");
        if (!TextUtils.isEmpty(apikey)) {
            tvStatusPremiumize.setText("Apikey: " + apikey);
            tvStatusPremiumize.setTextColor(Color.GRAY);
            tvTitlePremiumize.setText(R.string.logout_to_premiumize);
        } else {
            tvStatusPremiumize.setText(R.string.login_to_premiumize);
            tvStatusPremiumize.setTextColor(Color.WHITE);
            tvTitlePremiumize.setText(R.string.premiumize);
        }
    }

    /**
     * Loads categories for "movie" or "tv" and then opens the chooser; the shared list is created
     * once and cleared on each call so stale entries from the other type are not shown.
     */
    private void getCategory(final String mType) {
        if (mCategories == null) {
            mCategories = new ArrayList<>();
        }

        mCategories.clear();

        if (requestCategory != null) {
            requestCategory.dispose();
        }
        requestCategory = TraktMovieApi.getCategory(getFragmentContext(), mType).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElement) throws Exception {
                ArrayList<Category> cateApi = JsonUtils.parseCategory(jsonElement);
                // Five fixed entries go first, then the API entries; for "movie" the list reads
                // Discover, Trending, Popular, Top Rated, Now Playing, then the fetched ones, so
                // position 5 is the first fetched category.
                if (cateApi != null) {
                    Category discover = new Category();
                    discover.setName("Discover");
                    discover.setId(Constants.CATE_DISCOVER);

                    Category trending = new Category();
                    trending.setName("Trending");
                    trending.setId(Constants.CATE_TRENDING);

                    Category popular = new Category();
                    popular.setName("Popular");
                    popular.setId(Constants.CATE_POPULAR);

                    Category toprate = new Category();
                    toprate.setName("Top Rated");
                    toprate.setId(Constants.CATE_TOPRATED);
                    Category nowPlaying;
                    // Only the label differs by type: both variants share the CATE_NOWPLAYING_AIR
                    // id, and "tv" shows "Airing Today".
                    if (mType.equals("movie")) {
                        nowPlaying = new Category();
                        nowPlaying.setName("Now Playing");
                        nowPlaying.setId(Constants.CATE_NOWPLAYING_AIR);
                    } else {
                        nowPlaying = new Category();
                        nowPlaying.setName("Airing Today");
                        nowPlaying.setId(Constants.CATE_NOWPLAYING_AIR);
                    }

                    mCategories.add(discover);
                    mCategories.add(trending);
                    mCategories.add(popular);
                    mCategories.add(toprate);
                    mCategories.add(nowPlaying);
                    mCategories.addAll(cateApi);

                }
                // The dialog opens even when parsing returned null, in which case it shows an
                // empty list.
                showDialogChooseDefaultCate(mType);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {

            }
        });


    }

    /**
     * Acts as a toggle: a stored key leads to the logout dialog, an empty one to the key entry
     * dialog.
     */
    private void loginPremiumize() {
        String apikey = tinDb.getStringDefaultValue(Constants.APIKEY_PREMIUMIZE, "");
        if (!TextUtils.isEmpty(apikey)) {
            showDialogLogoutPremiumize();
        } else {
            showDialogLoginPremiumize();

        }
    }

    /**
     * Verifies the key with the service; the key is stored only when the JSON "status" field
     * equals "success", and both a different status and a network error show the failure toast.
     */
    private void requestLoginPremiumize(final String apikey) {
        requestLoginPremiumize = TraktMovieApi.loginPremiumize(apikey)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        // Assumes the response is an object with a "status" string; any other
                        // shape throws inside the consumer instead of reaching the failure toast
                        // here.
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        String status = jsonObject.get("status").getAsString();
                        if (status.equals("success")) {
                            tinDb.putString(Constants.APIKEY_PREMIUMIZE, apikey);
                            Toast.makeText(getFragmentContext(), "Login premiumize success!", Toast.LENGTH_SHORT).show();
                            fillDataPremiumize();

                        } else {
                            Toast.makeText(getFragmentContext(), "Login premiumize failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Toast.makeText(getFragmentContext(), "Login premiumize failed!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the favorites backup, parses it with Gson as a list, and inserts each item; a missing
     * file, bad JSON, or an empty file that parses to null all end in the catch and the failure
     * toast.
     */
    private void restoreFavoriteFromFile() {
        DatabaseHelper db = new DatabaseHelper(getFragmentContext());
        Gson gson = new Gson();
        File file = new File("/storage/emulated/0/AquariumTV/Backup/favorite.txt");
        try {
            ArrayList<Favorites> favoritesList = gson.fromJson(Utils.getStringFromFile(file.getAbsolutePath()), new TypeToken<List<Favorites>>() {
            }.getType());
            // Items are added one by one, so an exception midway leaves the earlier favorites
            // already inserted even though failure is reported.
            for (Favorites favorite : favoritesList) {
                db.addFavorite(favorite);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getFragmentContext(), "Restore data failed", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getFragmentContext(), "Restore data success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the history backup and hands the list to SyncHistoryTask, which writes the rows on a
     * background thread; only parsing and queuing happen inside the try.
     */
    private void restoreHistoryFromFile() {
        Gson gson = new Gson();
        File file = new File("/storage/emulated/0/AquariumTV/Backup/history.txt");
        try {
            ArrayList<History> watchHistory = gson.fromJson(Utils.getStringFromFile(file.getAbsolutePath()), new TypeToken<List<History>>() {
            }.getType());
            new SyncHistoryTask(getFragmentContext(), watchHistory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getFragmentContext(), "Restore data failed", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getFragmentContext(), "Restore data success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same read-parse-insert flow as the favorites restore, using the watchlist file and
     * addWatchList for each entry.
     */
    private void restoreWatchlistFromFile() {
        DatabaseHelper db = new DatabaseHelper(getFragmentContext());
        Gson gson = new Gson();
        File file = new File("/storage/emulated/0/AquariumTV/Backup/watchlist.txt");
        try {
            ArrayList<WatchList> watchLists = gson.fromJson(Utils.getStringFromFile(file.getAbsolutePath()), new TypeToken<List<WatchList>>() {
            }.getType());
            for (WatchList watchList : watchLists) {
                db.addWatchList(watchList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getFragmentContext(), "Restore data failed", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(getFragmentContext(), "Restore data success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Version text is set from a literal, and the custom view is attached after create, before
     * show.
     */
    private void showAbout() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        View view = layoutInflater.inflate(R.layout.dialog_about, null);
        TextView tvVersion = (TextView) view.findViewById(R.id.tvVersion);
        String version_name = "1.2";
        tvVersion.setText(version_name);
        builder.setTitle("About").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Stores the chosen index under CONTINUE_ACTION_INDEX; with nothing stored the dialog
     * preselects index 0, "Always ask".
     */
    private void showContinueAction() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        builder.setTitle("Choose default continue playback option...");
        int choose = tinDb.getIntWithDefaultValute(Constants.CONTINUE_ACTION_INDEX, 0);
        builder.setSingleChoiceItems(continueActions, choose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tvDefaultContinueAction.setText(continueActions[which]);
                tinDb.putInt(Constants.CONTINUE_ACTION_INDEX, which);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * The stored index defaults to 4, the last entry "None"; this dialog has no cancel button, so
     * leaving it without picking keeps the old value.
     */
    private void showDefaultAction() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        builder.setTitle("Choose default action ");
        int choose = tinDb.getInt(Constants.ACTION_DEFAULT_CLICK_LINK, 4);
        builder.setSingleChoiceItems(actions, choose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tvDefaultAction.setText(actions[which]);
                tinDb.putInt(Constants.ACTION_DEFAULT_CLICK_LINK, which);
            }
        });
        builder.create().show();

    }

    /**
     * Lists the stored comma-separated sites, e.g. "a,b" gives two entries and "a" gives one; an
     * empty value shows nothing, and tapping an entry only closes the dialog.
     */
    private void showDialogCaptcha() {
        String captcha = tinDb.getStringDefaultValue(Constants.CAPTCHA_SITE_CF, "");
        if (!TextUtils.isEmpty(captcha)) {
            String[] sites;
            if (captcha.contains(",")) {
                sites = captcha.split(",");
            } else {
                sites = new String[]{captcha};
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ExitPlayer_theme);
            builder.setTitle("Verify captcha");
            builder.setItems(sites, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    /**
     * Saves the chosen poster size index; with nothing stored index 1, "Normal", is preselected.
     */
    private void showDialogChangePosterSize() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        builder.setTitle("Media poster size");
        int choose = tinDb.getInt(Constants.MEDIA_POSTER_SIZE, 1);
        builder.setSingleChoiceItems(mediaSizes, choose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tvChangePosterSize.setText(mediaSizes[which]);
                tinDb.putInt(Constants.MEDIA_POSTER_SIZE, which);
            }
        });
        builder.create().show();


    }

    /**
     * Reuses the subtitle-language layout for the category list; the tapped position indexes
     * mCategories, and both name and id are saved under the "tv" keys or, for any other type, the
     * movie keys.
     */
    private void showDialogChooseDefaultCate(String type) {
        AlertDialog.Builder build;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            build = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            build = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        // The dialog is created before the listener is set so the item click can dismiss it.
        final AlertDialog dialog = build.create();
        View view = layoutInflater.inflate(R.layout.dialog_language_subtitles, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_language);
        TextView tvTitleDialog = (TextView) view.findViewById(R.id.tvTitleDialog);
        tvTitleDialog.setText("Category");
        listView.setAdapter(new CategoryAdapter(mCategories, getFragmentContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (type.equals("tv")) {
                    tinDb.putString(Constants.NAME_CATE_TV, mCategories.get(position).getName());
                    tinDb.putInt(Constants.ID_CATE_TV, mCategories.get(position).getId());
                    tvDefaultCateTv.setText(mCategories.get(position).getName());
                } else {
                    tinDb.putString(Constants.NAME_CATE_MOVIE, mCategories.get(position).getName());
                    tinDb.putInt(Constants.ID_CATE_MOVIE, mCategories.get(position).getId());
                    tvDefaultCateMovie.setText(mCategories.get(position).getName());
                }
            }


        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Index 0 means TV Shows and 1 Movies; loadData reads this index back to label the row.
     */
    private void showDialogChooseTab() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle("Choose default tab").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setItems(defaults, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getFragmentContext(), defaults[which], Toast.LENGTH_SHORT).show();
                tvChooseDefaultTab.setText(defaults[which]);
                tinDb.putInt(Constants.DEFAULT_TAB, which);
                dialog.dismiss();

            }
        });
        builder.create().show();

    }

    /**
     * Edits one of two language slots; the stored index defaults to 23, and that entry is marked
     * active and scrolled into view.
     */
    private void showDialogLanguageSub(final int pos) {
        AlertDialog.Builder build;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            build = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            build = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        final AlertDialog dialog = build.create();
        int choose;
        if (pos == 1) {
            choose = tinDb.getInt(Constants.INDEX_LANGUAGE, 23);
        } else {
            choose = tinDb.getInt(Constants.INDEX_LANGUAGE_TWO, 23);
        }
        View view = layoutInflater.inflate(R.layout.dialog_language_subtitles, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_language);
        // A fresh list is built each time, so the active flags set here never leak into another
        // dialog.
        final ArrayList<Lang> listLanguage = Utils.createListLanguage(getFragmentContext());
        for (int i = 0; i < listLanguage.size(); i++) {
            if (i == choose) {
                listLanguage.get(i).setActive(true);
            } else {
                listLanguage.get(i).setActive(false);
            }
        }
        final LanguageAdapter lAdapter = new LanguageAdapter(listLanguage, getFragmentContext());
        listView.setAdapter(lAdapter);
        listView.setSelection(choose);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Lang language = listLanguage.get(position);
                Toast.makeText(getFragmentContext(), language.getTitle(), Toast.LENGTH_SHORT).show();
                // Saves index, title and both country codes under the first slot's keys or the
                // second slot's keys, keeping all four values of a slot in step.
                if (pos == 1) {
                    tinDb.putInt(Constants.INDEX_LANGUAGE, position);
                    tinDb.putString(Constants.COUNTRY_NAME, language.getTitle());
                    tinDb.putString(Constants.COUNTRY_CODE_ALPHA2, language.getCode_alpha2());
                    tinDb.putString(Constants.COUNTRY_CODE_ALPHA3, language.getCode_alpha3());
                    tvSublanguage.setText(language.getTitle());
                } else {
                    tinDb.putInt(Constants.INDEX_LANGUAGE_TWO, position);
                    tinDb.putString(Constants.COUNTRY_NAME_TWO, language.getTitle());
                    tinDb.putString(Constants.COUNTRY_CODE_ALPHA2_TWO, language.getCode_alpha2());
                    tinDb.putString(Constants.COUNTRY_CODE_ALPHA3_TWO, language.getCode_alpha3());
                    tvSubLanguage2.setText(language.getTitle());
                }
                // Marks only the picked row active and refreshes the adapter before closing.
                for (int i = 0; i < listLanguage.size(); i++) {
                    if (i == position) {
                        listLanguage.get(i).setActive(true);
                    } else {
                        listLanguage.get(i).setActive(false);
                    }
                }
                lAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Reads the key from the edit field when Login is pressed; an empty field shows a prompt and
     * sends no request.
     */
    private void showDialogLoginPremiumize() {
        AlertDialog.Builder build;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            build = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            build = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        View view = layoutInflater.inflate(R.layout.dialog_premiumize, null);
        EditText edtApikey = (EditText) view.findViewById(R.id.edtApikey);
        build.setTitle("Login to Premiumize");
        build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        build.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String apikey = edtApikey.getText().toString();
                if (!TextUtils.isEmpty(apikey)) {
                    requestLoginPremiumize(apikey);
                } else {
                    Toast.makeText(getFragmentContext(), "Please enter Premiumize apikey!", Toast.LENGTH_SHORT).show();
                }


            }
        });
        build.setView(view);
        build.create().show();


    }

    /**
     * The type string selects service and message; "logout_trakt" and "logout_alldebrid" match
     * their own branch, and any other value is treated as Real-Debrid.
     */
    private void showDialogLogout(final String type) {
        AlertDialog.Builder build;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            build = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            build = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        String messageLogout;
        if (type.equals("logout_trakt")) {
            messageLogout = "Do you want to logout Trakt?";
        } else if (type.equals("logout_alldebrid")) {
            messageLogout = "Do you want to logout All-Debrid?";
        } else {
            messageLogout = "Do you want to logout Real-Debrid?";
        }

        build.setTitle("Logout")
                .setMessage(messageLogout)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (type.equals("logout_trakt")) {
                            // Logout clears the token to an empty string rather than removing it,
                            // which is what the isEmpty checks elsewhere test for.
                            tinDb.putString(Constants.TOKEN_TRAKT, "");
                            tvLoginTrakt.setText(getString(R.string.login_trakt));
                            tvLoginTrakt.setTextColor(Color.WHITE);
                            tvLoginTraktSuccess.setText("");
                        } else if (type.equals("logout_alldebrid")) {
                            tinDb.putString(Constants.TOKEN_ALL_DEBRID, "");
                            tvLoginAllDebrid.setText("Login to AllDebrid");
                            tvLoginAllDebrid.setTextColor(Color.WHITE);
                        } else {
                            // Real-Debrid keeps five related values, and all are emptied so a
                            // later login starts without leftover refresh or client data.
                            tinDb.putString(Constants.TOKEN_REAL_DEBRID, "");
                            tinDb.putString(Constants.TOKEN_REFRESH_REAL_DEBRID, "");
                            tinDb.putString(Constants.TOKEN_TYPE_REAL_DEBRID, "");
                            tinDb.putString(Constants.CLIENT_ID_REAL_DEBRID, "");
                            tinDb.putString(Constants.CLIENT_SECRET_REAL_DEBRID, "");

                            tvLoginRealDebrid.setText(getString(R.string.login_realdebrid));
                            tvLoginRealDebrid.setTextColor(Color.WHITE);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * On confirm the stored key is emptied and fillDataPremiumize resets the row to its login
     * text.
     */
    private void showDialogLogoutPremiumize() {
        AlertDialog.Builder build;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            build = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            build = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        build.setTitle("Premiumize");
        build.setMessage("Do you want to logout Premiumize?");
        build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        build.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tinDb.putString(Constants.APIKEY_PREMIUMIZE, "");
                fillDataPremiumize();
                Toast.makeText(getFragmentContext(), "Logout success!", Toast.LENGTH_SHORT).show();

            }
        });
        build.create().show();


    }

    /**
     * Saves an index into Constants.numberOfLink; loadData uses the same index to label the row,
     * with 0 as the default.
     */
    private void showDialogNumberAutoLink() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        builder.setTitle("Number of link");
        int choose = tinDb.getInt(Constants.NUMBER_LINK_AUTO_PLAY_NEXT_EPISODE, 0);
        builder.setSingleChoiceItems(Constants.numberOfLink, choose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tvNumberOfLinkAutoPlay.setText(Constants.numberOfLink[which]);
                tinDb.putInt(Constants.NUMBER_LINK_AUTO_PLAY_NEXT_EPISODE, which);
            }
        });

        builder.create().show();
    }

    /**
     * Saves both the index and the matching hex code; picking index 2 stores "Green" as the label
     * and "#12FC03" as the code.
     */
    private void showDialogSubtitleColor() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        builder.setTitle("Choose subtitle color");
        int choose = tinDb.getIntWithDefaultValute(Constants.SUBTITLE_COLOR_INDEX, 0);
        builder.setSingleChoiceItems(color, choose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tvSubtitleColor.setText(color[which]);
                tinDb.putInt(Constants.SUBTITLE_COLOR_INDEX, which);
                tinDb.putString(Constants.SUBTITLE_COLOR_CODE, colorCode[which]);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Option 0 is saved at once; options 1 to 3 are saved only when the player is already
     * installed, otherwise the user is sent to install it and the stored player stays unchanged.
     */
    private void showdialogChooseDefaultPlayer() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        String[] items = {"Internal player (ExoPlayer)", "One Player (Recommended, Less Ads!)", "MX player", "VLC player"};
        builder.setTitle("Choose default player").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String packageName = "";
                String apkName = "";
                String linkDownload = "";
                // The internal player needs no package or download link, so its values stay empty.
                if (which == 0) {
                    linkDownload = "";
                    packageName = "";
                    apkName = "";
                    tinDb.putInt(Constants.DEFAULT_PLAYER_KEY, which);
                } else if (which == 1) {
                    // Option 1 takes its package name and download link from TinDB, with a
                    // fallback package name when none is stored.
                    packageName = tinDb.getStringDefaultValue(Constants.PACKAGE_NAME_PLAYER, "com.one.player");
                    linkDownload = tinDb.getString(Constants.LINK_DOWNLOAD_PLAYER);
                    apkName = "one_player";
                } else if (which == 2) {
                    packageName = getResources().getString(R.string.mx_package_name);
                    apkName = "mxplayer";
                    linkDownload = "https://s3.amazonaws.com/1.10.25/Player_ad-neon_direct_-release.apk";
                } else {
                    packageName = getResources().getString(R.string.vlc_package_name);
                    apkName = "vlcplayer";
                    linkDownload = "https://archive.org/download/VLCv2.0.6/org.videolan.vlc.apk";
                }
                if (which == 1 || which == 2 || which == 3) {
                    if (which == 1) {
                        boolean isInstall = Utils.isPackageInstalled(packageName, getFragmentContext());
                        if (isInstall) {
                            tinDb.putInt(Constants.DEFAULT_PLAYER_KEY, which);

                        } else {
                            // Option 1 chooses the install route by isDirectTv, while options 2
                            // and 3 choose it by haveGooglePlayservice; in either case one branch
                            // opens the store page and the other downloads the APK.
                            if (!Utils.isDirectTv(getFragmentContext())) {
                                Utils.openGp(getFragmentContext(), packageName);
                            } else {
                                downloadAppAndInstall(linkDownload, apkName);
                            }
                        }
                    } else if (which == 2) {
                        // Option 2 counts as installed if either of two fixed package names is
                        // present.
                        boolean isInstall = Utils.isPackageInstalled("com.mxtech.videoplayer.pro", getFragmentContext());
                        boolean isInstall2 = Utils.isPackageInstalled("com.mxtech.videoplayer.ad", getFragmentContext());
                        if (isInstall || isInstall2) {
                            tinDb.putInt(Constants.DEFAULT_PLAYER_KEY, which);
                        } else {
                            if (Utils.haveGooglePlayservice(getFragmentContext())) {
                                Utils.openGp(getFragmentContext(), packageName);
                            } else {
                                downloadAppAndInstall(linkDownload, apkName);
                            }
                        }

                    } else {
                        boolean isInstall = Utils.isPackageInstalled(packageName, getFragmentContext());
                        if (isInstall) {
                            tinDb.putInt(Constants.DEFAULT_PLAYER_KEY, which);
                        } else {
                            if (Utils.haveGooglePlayservice(getFragmentContext())) {
                                Utils.openGp(getFragmentContext(), packageName);
                            } else {
                                downloadAppAndInstall(linkDownload, apkName);
                            }
                        }
                    }
                }


                // Refreshes the label from TinDB, so when the choice was not saved the row keeps
                // showing the previous player.
                checkDefaultPlayer();
            }

        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * The picked position is saved as the size index; an empty label at that position is skipped
     * and nothing is stored.
     */
    private void showdialogSubtitleSize() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Dark);
        }
        builder.setTitle("Subtitles size");

        final String[] size = Utils.createSizeSub();
        builder.setItems(size, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String sizeLabel = size[which];
                if (!TextUtils.isEmpty(sizeLabel)) {
                    tvSubTitleSize.setText(sizeLabel);
                    tinDb.putInt(Constants.INDEX_SUBTITLE_SIZE, which);
                }
            }
        });

        builder.create().show();
    }

    /**
     * Sends every local watchlist entry to the service, one request per entry.
     */
    private void syncDbtoWatchlistApi() {
        ArrayList<WatchList> watchLists = new DatabaseHelper(getFragmentContext()).getAllItemWatchlist();
        for (int i = 0; i < watchLists.size(); i++) {
            addWatchList(watchLists.get(i));
        }
    }

    /**
     * Serializes all favorites to JSON and writes them as favorite.txt through
     * Utils.writeDataBackup; the restore reads the same file name back.
     */
    private void syncFavoriteToFile() {
        DatabaseHelper db = new DatabaseHelper(getFragmentContext());
        String json = new Gson().toJson(db.getAllFavorite());
        Utils.writeDataBackup("favorite.txt", json);
        Toast.makeText(getFragmentContext(), "Sync data success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same backup flow for watched history, written as history.txt.
     */
    private void syncHistoryToFile() {
        DatabaseHelper db = new DatabaseHelper(getFragmentContext());
        String json = new Gson().toJson(db.getAllHistory());
        Utils.writeDataBackup("history.txt", json);
        Toast.makeText(getFragmentContext(), "Sync data success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires a Trakt token; the shows and movies history requests run independently, and each
     * response is parsed and stored by its own SyncHistoryTask.
     */
    private void syncWatched() {
        final String accessToken = tinDb.getString(Constants.TOKEN_TRAKT);
        DatabaseHelper db = new DatabaseHelper(getFragmentContext());
        if (!TextUtils.isEmpty(accessToken)) {
            requestGetHistoryShows = TraktMovieApi.getHistory(accessToken, "shows")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                            new SyncHistoryTask(getFragmentContext(), JsonUtils.parseHistoryShow(jsonElement)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // Only the shows response shows a toast; the movies response stores
                            // its rows without one, and errors from either are ignored.
                            Toast.makeText(getFragmentContext(), "Download watched history successfully!", Toast.LENGTH_SHORT).show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    });
            requestGetHistoryMovies = TraktMovieApi.getHistory(accessToken, "movies")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                            new SyncHistoryTask(getFragmentContext(), JsonUtils.parseHistoryMovie(jsonElement)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    });
        } else {
            Toast.makeText(getFragmentContext(), "You have login to Trakt", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same backup flow for the watchlist, written as watchlist.txt.
     */
    private void syncWatchlistToFile() {
        DatabaseHelper db = new DatabaseHelper(getFragmentContext());
        String json = new Gson().toJson(db.getAllItemWatchlist());
        Utils.writeDataBackup("watchlist.txt", json);
        Toast.makeText(getFragmentContext(), "Sync data success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Releases pending work; each handle is null-checked because it is only set once its feature
     * has been used.
     */
    public void cancelRequest() {
        if (loginOpensubTask != null) {
            loginOpensubTask.cancel(true);
        }
        if (dialogUpdate != null) {
            dialogUpdate.dismiss();
        }
        if (requestLoginPremiumize != null) {
            requestLoginPremiumize.dispose();
        }
        if (requestGetHistoryShows != null) {
            requestGetHistoryShows.dispose();
        }
        if (requestGetHistoryMovies != null) {
            requestGetHistoryMovies.dispose();
        }
        if (requestAddWatchlist != null) {
            requestAddWatchlist.dispose();
        }
        if (requestCategory != null) {
            requestCategory.dispose();
        }
    }

    /**
     * Binding is delegated to loadView so it can also be called directly.
     */
    @Override
    public void initView(View view) {
        loadView(view);
    }


    /**
     * Returns false before the views are bound, when tvAbout is still null.
     */
    public boolean isFocusAbout() {
        if (tvAbout != null) {
            return tvAbout.isFocused();
        }
        return false;
    }

    /**
     * Depends on the fields set in loadView; attaches the click dispatcher, seeds the checkboxes,
     * then registers their save listeners.
     */
    @Override
    public void loadData() {
        tvLoginRealDebrid.setOnClickListener(onClick);
        tvLoginAllDebrid.setOnClickListener(onClick);
        vLoginTrakt.setOnClickListener(onClick);
        vLanguage.setOnClickListener(onClick);
        vLanguage2.setOnClickListener(onClick);
        vSubtitleSize.setOnClickListener(onClick);
        tvLoginOpensubtitles.setOnClickListener(onClick);
        vDefaultPlayer.setOnClickListener(onClick);
        vSynWatched.setOnClickListener(onClick);
        vDefaultTab.setOnClickListener(onClick);
        tvAbout.setOnClickListener(onClick);
        tvFaq.setOnClickListener(onClick);
        vDefaultCateTv.setOnClickListener(onClick);
        vDefaultCateMovie.setOnClickListener(onClick);
        vForceLandscape.setOnClickListener(onClick);
        vDefaultAction.setOnClickListener(onClick);
        vContinueAction.setOnClickListener(onClick);
        vSyncWatchlistTofile.setOnClickListener(onClick);
        vRestoreWatchlistTofile.setOnClickListener(onClick);
        vSyncWatched.setOnClickListener(onClick);
        vRestoreWatched.setOnClickListener(onClick);
        vHideSeason.setOnClickListener(onClick);
        vHideEpisode.setOnClickListener(onClick);
        vChangePosterSize.setOnClickListener(onClick);
        vAutoPlay.setOnClickListener(onClick);
        vNumberOfLinkAutoPlay.setOnClickListener(onClick);
        vAutoRunSub.setOnClickListener(onClick);
        vSyncFavorite.setOnClickListener(onClick);
        vRestoreFavorite.setOnClickListener(onClick);
        vAutoSyncWhenUpdate.setOnClickListener(onClick);
        vAdult.setOnClickListener(onClick);
        vRealDebrid.setOnClickListener(onClick);
        vShowHindi.setOnClickListener(onClick);
        vHidePoster.setOnClickListener(onClick);
        vHideEpisodeThumb.setOnClickListener(onClick);
        vHideTitleAndYear.setOnClickListener(onClick);
        tvClearSearchHistory.setOnClickListener(onClick);
        // Checkboxes are seeded before their listeners are attached, so setting the stored value
        // here does not write it straight back.
        cbHindi.setChecked(tinDb.getBoolean(Constants.SHOW_HINDI));
        cbForce.setChecked(tinDb.getBoolean(Constants.IS_FORCE_TV_LANDSCAPE));
        cbHideSeason.setChecked(tinDb.getBoolean(Constants.IS_HIDE_SEASON));
        cbHideEpisode.setChecked(tinDb.getBoolean(Constants.IS_HIDE_EPISODE));
        // Auto-play next episode and auto-backup on update default to true when never set; the
        // other toggles default to false through getBoolean.
        cbAutoplay.setChecked(tinDb.getBooleanWithDefaultValue(Constants.IS_AUTO_PLAY_NEXT_EPISODE, true));
        cbAutoRunsub.setChecked(tinDb.getBoolean(Constants.AUTO_RUN_SUB));
        cbAutoSyncWhenUpdate.setChecked(tinDb.getBooleanWithDefaultValue(Constants.AUTO_BACKUP_WHEN_UPDATE, true));
        cbAdult.setChecked(tinDb.getBoolean(Constants.ADULT));
        cbRealDebrid.setChecked(tinDb.getBoolean(Constants.SHOW_REAL_DEBRID_ONLY));
        cbHideEpisodeThumb.setChecked(tinDb.getBoolean(Constants.HIDE_EPISODE_THUMB));
        cbHideTitleAndYear.setChecked(tinDb.getBoolean(Constants.HIDE_TITLE_AND_YEAR));
        cbHidePoster.setChecked(tinDb.getBoolean(Constants.HIDE_POSTER));
        // Stored indices are used directly as array positions, so a value outside the array would
        // throw here.
        int idx = tinDb.getInt(Constants.DEFAULT_TAB, 0);
        tvChooseDefaultTab.setText(defaults[idx]);
        int numberLink = tinDb.getInt(Constants.NUMBER_LINK_AUTO_PLAY_NEXT_EPISODE, 0);
        tvNumberOfLinkAutoPlay.setText(Constants.numberOfLink[numberLink]);

        cbHideEpisode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.IS_HIDE_EPISODE, isChecked);
            }
        });
        cbHindi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.SHOW_HINDI, isChecked);
            }
        });
        cbAdult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.ADULT, isChecked);
            }
        });
        cbHidePoster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.HIDE_POSTER, isChecked);
            }
        });
        cbHideTitleAndYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.HIDE_TITLE_AND_YEAR, isChecked);
            }
        });
        cbHideEpisodeThumb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.HIDE_EPISODE_THUMB, isChecked);
            }
        });
        cbRealDebrid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.SHOW_REAL_DEBRID_ONLY, isChecked);
            }
        });
        cbAutoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.IS_AUTO_PLAY_NEXT_EPISODE, isChecked);
            }
        });
        cbAutoRunsub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.AUTO_RUN_SUB, isChecked);
            }
        });
        cbHideSeason.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.IS_HIDE_SEASON, isChecked);
            }
        });
        cbAutoSyncWhenUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.AUTO_BACKUP_WHEN_UPDATE, isChecked);
            }
        });
        vSubtitleColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogSubtitleColor();
            }
        });
        // Besides saving, the orientation is applied at once to the host activity when it is
        // attached, landscape when checked and full sensor otherwise.
        cbForce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SuppressLint("SourceLockedOrientationActivity")
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinDb.putBoolean(Constants.IS_FORCE_TV_LANDSCAPE, isChecked);
                if (getActivity() != null) {
                    if (isChecked) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                }
                Toast.makeText(getFragmentContext(), "Change will take effect when you restart app", Toast.LENGTH_LONG).show();
            }
        });
        // Default subtitle size index is 4, or 15 when isDirectTv reports true, and is used only
        // when no size has been stored.
        int indexSubtitleSize = 4;
        if (Utils.isDirectTv(getFragmentContext())) {
            indexSubtitleSize = 15;
        }
        int choose = tinDb.getInt(Constants.INDEX_SUBTITLE_SIZE, indexSubtitleSize);
        tvSubTitleSize.setText(Utils.createSizeSub()[choose]);
        // Same default of 4, "None", as the action dialog uses.
        int default_action = tinDb.getIntWithDefaultValute(Constants.ACTION_DEFAULT_CLICK_LINK, 4);
        tvDefaultAction.setText(actions[default_action]);
        checkDefaultPlayer();
        String nameCateMovie = tinDb.getStringDefaultValue(Constants.NAME_CATE_MOVIE, "Discover");
        String nameCateTv = tinDb.getStringDefaultValue(Constants.NAME_CATE_TV, "Discover");

        tvDefaultCateMovie.setText(nameCateMovie);
        tvDefaultCateTv.setText(nameCateTv);

        //set premiumize
        fillDataPremiumize();
        vLoginPremiumize.setOnClickListener(onClick);


    }

    /**
     * Creates the inflater and the shared TinDB, binds every view by id, ensures the backup
     * directory exists and renders stored values and login states.
     */
    public void loadView(View view) {
        layoutInflater = (LayoutInflater) getFragmentContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tinDb = new TinDB(getFragmentContext());
        tvLoginRealDebrid = (TextView) view.findViewById(R.id.tvLoginRealDebrid);
        tvLoginAllDebrid = (TextView) view.findViewById(R.id.tvLoginToAllDebrid);
        tvTitlePremiumize = (TextView) view.findViewById(R.id.tvTitlePremiumize);
        tvStatusPremiumize = (TextView) view.findViewById(R.id.tvStatusPremiumize);
        vLoginPremiumize = view.findViewById(R.id.vLoginPremiumize);

        tvClearSearchHistory = (TextView) view.findViewById(R.id.tvClearSearchHistory);
        tvFaq = (TextView) view.findViewById(R.id.tvFaq);
        tvChooseDefaultTab = (TextView) view.findViewById(R.id.tvTab);
        vDefaultTab = view.findViewById(R.id.vDefaultTab);
        vSubtitleColor = view.findViewById(R.id.vSubtitleColor);
        tvSubtitleColor = (TextView) view.findViewById(R.id.tvSubTitleColor);
        tvLoginOpensubtitles = (TextView) view.findViewById(R.id.tvLoginOpensubtitles);
        vLanguage = view.findViewById(R.id.vLanguage);
        tvSublanguage = (TextView) view.findViewById(R.id.tvSubLanguage);
        vLanguage2 = view.findViewById(R.id.vLanguageTwo);
        tvSubLanguage2 = (TextView) view.findViewById(R.id.tvSubLanguageTwo);
        vContinueAction = view.findViewById(R.id.vDefaultContinueAction);
        tvDefaultContinueAction = (TextView) view.findViewById(R.id.tvDefaultContinueAction);
        tvVerifyCaptcha = (TextView) view.findViewById(R.id.tvVerifyCaptcha);
        tvLoginTrakt = (TextView) view.findViewById(R.id.tvLoginTrakt);
        tvLoginTraktSuccess = (TextView) view.findViewById(R.id.tvNameLoginTrakt);
        vLoginTrakt = view.findViewById(R.id.vLoginTrakt);
        tvAbout = (TextView) view.findViewById(R.id.tvAbout);
        vSubtitleSize = view.findViewById(R.id.vSubtitleSize);
        tvSubTitleSize = (TextView) view.findViewById(R.id.tvSubTitleSize);
        vDefaultPlayer = view.findViewById(R.id.vDefaultPlayer);
        tvDefaultPlayer = (TextView) view.findViewById(R.id.tvNameDefaultPlayer);
        vSynWatched = view.findViewById(R.id.vSynWatched);
        vDefaultAction = view.findViewById(R.id.vDefaultAction);
        tvDefaultAction = (TextView) view.findViewById(R.id.tvDefaultAction);

        vAutoPlay = view.findViewById(R.id.vAutoPlayNextEpisode);
        cbAutoplay = (CheckBox) view.findViewById(R.id.cbAutoPlayNextEpisode);

        vAutoRunSub = view.findViewById(R.id.vAutoPlaySub);
        cbAutoRunsub = (CheckBox) view.findViewById(R.id.cbAutoPlaySub);

        vAdult = view.findViewById(R.id.vAdultVideo);
        cbAdult = (CheckBox) view.findViewById(R.id.cbAdultVideo);

        vRealDebrid = view.findViewById(R.id.vRealDebrid);
        cbRealDebrid = (CheckBox) view.findViewById(R.id.cbRealDebrid);

        vShowHindi = view.findViewById(R.id.vShowhindi);
        cbHindi = (CheckBox) view.findViewById(R.id.cbHindi);

        vHideEpisodeThumb = view.findViewById(R.id.vHideEpisodeThumb);
        cbHideEpisodeThumb = (CheckBox) view.findViewById(R.id.cbHideEpisodeThumb);

        vHidePoster = view.findViewById(R.id.vHidePoster);
        cbHidePoster = (CheckBox) view.findViewById(R.id.cbHidePoster);

        vHideTitleAndYear = view.findViewById(R.id.vHideTitleYear);
        cbHideTitleAndYear = (CheckBox) view.findViewById(R.id.cbHideTitleYear);

        vNumberOfLinkAutoPlay = view.findViewById(R.id.vNumberLinkAuto);
        tvNumberOfLinkAutoPlay = (TextView) view.findViewById(R.id.tvNumberLinkAuto);

        vForceLandscape = view.findViewById(R.id.vForceTV);
        cbForce = (CheckBox) view.findViewById(R.id.cbCheckForce);

        vHideEpisode = view.findViewById(R.id.vHideEpisode);
        cbHideEpisode = (CheckBox) view.findViewById(R.id.cbHideEpisode);

        vHideSeason = view.findViewById(R.id.vHideSeason);
        cbHideSeason = (CheckBox) view.findViewById(R.id.cbHideSeason);

        vDefaultCateMovie = view.findViewById(R.id.vDefaultCateMovie);
        vDefaultCateTv = view.findViewById(R.id.vDefaultCateTv);
        tvDefaultCateMovie = (TextView) view.findViewById(R.id.tvDefaultCateMovie);
        tvDefaultCateTv = (TextView) view.findViewById(R.id.tvDefaultCateTv);

        vChangePosterSize = view.findViewById(R.id.vChangePosterSize);
        tvChangePosterSize = (TextView) view.findViewById(R.id.tvPosterSize);

        vSyncWatchlistTofile = view.findViewById(R.id.vSyncWatchlist);
        tvSyncWatchlistPath = (TextView) view.findViewById(R.id.tvPathSync);
        vRestoreWatchlistTofile = view.findViewById(R.id.vRestoreWatchlist);
        tvRestoreWatchlist = (TextView) view.findViewById(R.id.tvRestorePath);

        vSyncWatched = view.findViewById(R.id.vSyncWatched);
        tvSyncWatchedPath = (TextView) view.findViewById(R.id.tvPathSyncWatched);
        vRestoreWatched = view.findViewById(R.id.vRestoreWatched);
        tvRestoreWatchedPath = (TextView) view.findViewById(R.id.tvRestorePathWatched);

        vSyncFavorite = view.findViewById(R.id.vSyncFavorite);
        tvSyncFavorite = (TextView) view.findViewById(R.id.tvPathSyncFavorite);
        vRestoreFavorite = view.findViewById(R.id.vRestoreFavorite);
        tvRestoreFavorite = (TextView) view.findViewById(R.id.tvRestoreFavorite);

        vAutoSyncWhenUpdate = view.findViewById(R.id.vAutoSynWhenUpdate);
        cbAutoSyncWhenUpdate = (CheckBox) view.findViewById(R.id.cbSynWhenUpdate);

        // The backup directory is created up front so the sync and restore rows point at an
        // existing folder.
        final File fileBackup = new File("/storage/emulated/0/AquariumTV/Backup");
        if (!fileBackup.exists()) {
            fileBackup.mkdirs();
        }
        tvVerifyCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogCaptcha();
            }
        });

        // Labels show the full sync and restore paths, built from the same directory and file
        // names the backup methods use.
        tvSyncWatchlistPath.setText("Sync to " + fileBackup.getAbsolutePath() + "/watchlist.txt");
        tvRestoreWatchlist.setText("Restore from " + fileBackup.getAbsolutePath() + "/watchlist.txt");
        tvSyncWatchedPath.setText("Sync to " + fileBackup.getAbsolutePath() + "/history.txt");
        tvRestoreWatchedPath.setText("Restore from " + fileBackup.getAbsolutePath() + "/history.txt");
        tvSyncFavorite.setText("Sync to " + fileBackup.getAbsolutePath() + "/favorite.txt");
        tvRestoreFavorite.setText("Restore from " + fileBackup.getAbsolutePath() + "/favorite.txt");


        //real debrid
        if (!TextUtils.isEmpty(tinDb.getString(Constants.TOKEN_REAL_DEBRID))) {
            // A stored token shows the logout text in light gray; an empty token shows the login
            // text in white, the same pair onActivityResult and showDialogLogout switch between.
            tvLoginRealDebrid.setText(getString(R.string.loout_realdebrid));
            tvLoginRealDebrid.setTextColor(Color.LTGRAY);
        } else {
            tvLoginRealDebrid.setText(getString(R.string.login_realdebrid));
            tvLoginRealDebrid.setTextColor(Color.WHITE);

        }
        //alldebrid
        if (!TextUtils.isEmpty(tinDb.getString(Constants.TOKEN_ALL_DEBRID))) {
            tvLoginAllDebrid.setText("Logout to AllDebrid");
            tvLoginAllDebrid.setTextColor(Color.LTGRAY);
        } else {
            tvLoginAllDebrid.setText("Login to AllDebrid");
            tvLoginAllDebrid.setTextColor(Color.WHITE);

        }
        //subtitle color
        int colorIndex = tinDb.getInt(Constants.SUBTITLE_COLOR_INDEX, 0);
        // Subtitle color and poster size are shown from stored indices, with 0 and 1 as defaults.
        tvSubtitleColor.setText(color[colorIndex]);
        int indexPosterSize = tinDb.getInt(Constants.MEDIA_POSTER_SIZE, 1);
        tvChangePosterSize.setText(mediaSizes[indexPosterSize]);
        // Language rows show the stored name for each slot and fall back to "English" when unset.
        String country = tinDb.getStringDefaultValue(Constants.COUNTRY_NAME, "English");
        tvSublanguage.setText(country);
        int resume = tinDb.getIntWithDefaultValute(Constants.CONTINUE_ACTION_INDEX, 0);
        tvDefaultContinueAction.setText(continueActions[resume]);
        String country2 = tinDb.getStringDefaultValue(Constants.COUNTRY_NAME_TWO, "English");
        tvSubLanguage2.setText(country2);
        if (!TextUtils.isEmpty(tinDb.getString(Constants.TOKEN_TRAKT))) {
            // When logged in to Trakt, the stored username is appended to the success text.
            String username = tinDb.getString(Constants.USERNAME_TRAKT);
            tvLoginTrakt.setText(getString(R.string.logout_trakt));
            tvLoginTraktSuccess.setText(getResources().getString(R.string.login_trakt_success).concat(" ").concat(username));
            tvLoginTrakt.setTextColor(Color.LTGRAY);
        } else {
            tvLoginTrakt.setText(getString(R.string.login_trakt));
            tvLoginTrakt.setTextColor(Color.WHITE);
            tvLoginTraktSuccess.setText("");
        }
    }

    /**
     * Only RESULT_OK updates anything; the AllDebrid check stands alone, while Real-Debrid and
     * Trakt share one else-if chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LOGIN_ALL_DEBRID) {
                tvLoginAllDebrid.setText("Logout to AllDebrid");
                tvLoginAllDebrid.setTextColor(Color.LTGRAY);

            }
            if (requestCode == LOGIN_REAL_DEBRID) {
                tvLoginRealDebrid.setText(getString(R.string.loout_realdebrid));
                tvLoginRealDebrid.setTextColor(Color.LTGRAY);
            } else if (requestCode == LOGIN_TRAKT && data != null) {
                String username = data.getStringExtra("username");
                tvLoginTrakt.setText(getString(R.string.logout_trakt));
                tvLoginTraktSuccess.setText(getResources().getString(R.string.login_trakt_success).concat(" ").concat(username));
                tvLoginTrakt.setTextColor(Color.LTGRAY);
                getFragmentContext().startService(new Intent(getFragmentContext(), ServiceSyncHistory.class));
            }
        }
    }

    /**
     * Cancels pending requests and the progress dialog when the view goes away, so callbacks do
     * not touch views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelRequest();

    }

    /**
     * Layout resource inflated for this fragment.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }
    /**
     * Static so it keeps no reference to the fragment; it holds its own DatabaseHelper built from
     * the context it is given.
     */
    private static class SyncHistoryTask extends AsyncTask<Void, Void, Void> {
        private DatabaseHelper db;
        private ArrayList<History> histories;

        public SyncHistoryTask(Context context, ArrayList<History> histories) {
            db = new DatabaseHelper(context);
            this.histories = histories;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // an empty backup file parses to null
            if (histories != null && histories.size() > 0) {
                for (History history : histories) {
                    // Entries that are null or have an empty type are skipped; type "tv" stores a
                    // show with season and episode, and any other type is stored as a movie by id
                    // and title.
                    if (history != null && !TextUtils.isEmpty(history.getmType())) {
                        if (history.getmType().equals("tv")) {
                            db.addHistoryShow(history.getmFilmId(), history.getmTitle(), history.getmType(), history.getSeasonNumber(), history.getEpisodeNumber());
                        } else {
                            db.addHistoryMovie(history.getmFilmId(), history.getmTitle());
                        }
                    }
                }
            }
            return null;
        }
    }

}
