/*
 * Runs the app's main screen: a left drawer, a row of toolbar icons and a HomeFragment that shows
 * titles for the current type, either "tv" or "movie". Switching type, choosing a category or
 * picking a year filter updates the shared fields mType and categories and then asks the fragment
 * to reload. On start it copies the Trakt watch history into the local database off the main
 * thread. It also loads remote settings from a JSON address and falls back to Firebase Remote
 * Config if that fails. Either source fills config, which then drives an uninstall prompt and an
 * update dialog that can download and install an APK. D-pad presses are rerouted by hand so focus
 * moves through the toolbar and the grid in a fixed order.
 */
package com.valsanor.net;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.sdk.AppLovinSdk;
import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.callback.GetConfigCallback;
import com.valsanor.net.callback.OnUpdateCallback;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.fragment.HomeFragment;
import com.valsanor.net.model.Category;
import com.valsanor.net.model.Config;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.model.History;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.task.GetConfigTask;
import com.valsanor.net.task.UpdateApkTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies BaseActivity with a layout id and its two hooks: initView binds views and picks the
 * start tab, and loadData starts the network work.
 */
public class MainActivity extends BaseActivity {

    /**
     * Left navigation drawer; every use null-checks it before asking whether the LEFT drawer is
     * open.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * Drawer entry that switches to movies; together with vTvShow it shows the current type
     * through its activated state.
     */
    private View vMovie;

    private View vTvShow;

    private View vFavorite;

    private View vCalendar;

    private View vDownload;

    private ImageView imgMovie;


    private ImageView imgTvShow;


    private TextView tvMovie;
    /**
     * Toolbar icon at the left end of the focus chain imgMenu, imgCategory, imgSearch, imgStar,
     * imgMore that dispatchKeyEvent walks with left and right.
     */
    private ImageView imgMenu;
    private TextView tvShow;


    private View imgCategory;
    private ImageView imgSearch;


    private ImageView imgStar;
    private ImageView imgMore;

    private View vSetting;
    /**
     * Kept as a field, like popup, so onPause can dismiss whichever popup is still open.
     */
    private PopupMenu popupMore;


    private TextView tvSite, tvTitleCategory;
    private Fragment activeFragment;
    /**
     * Either "tv" or "movie"; initView overwrites this default from the stored default tab, and
     * the tab clicks change it before reloading categories.
     */
    private String mType = "tv";
    /**
     * Back-press state: 1 means the next Back only shows a hint and sets this to 0, and 0 means
     * the next Back ends the process; onStop sets it back to 1.
     */
    private int countBack = 1;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private GetConfigTask getConfigTask;
    /**
     * Filled by whichever config source succeeds; stays null until then, so checkUpdate tests for
     * null.
     */
    private Config config;
    /**
     * Created on the first onUpdateStart and reused for later downloads in the same activity.
     */
    private ProgressDialog dialogUpdate;
    private PopupMenu popup;
    /**
     * Static, so they are shared by every instance of this activity; requestGetHistory is replaced
     * with a new instance each time syncHistoryTraktToDB runs.
     */
    private static CompositeDisposable requestCollectionTrakt, requestGetHistory;
    /**
     * Holds the single category request; getCategory disposes the old one first so a late response
     * for the previous type cannot append to categories.
     */
    private Disposable requestCategory;
    private TinDB tinDB;
    /**
     * Ordered list behind the category popup; showPopupCategory uses each entry's index as the
     * menu item order and maps clicks back through that index.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Writes the parsed Trakt history into the local database on a thread-pool thread, so the
     * database inserts stay off the main thread.
     */
    private static class SyncHistoryTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference, so a running task does not keep a finished activity from being
         * collected.
         */
        private WeakReference<Activity> activityReference;
        private ArrayList<History> histories;
        private String mType;
        /**
         * Created in the constructor, on the thread that builds the task, from the activity
         * context.
         */
        private DatabaseHelper db;

        /**
         * Receives already parsed histories; mType picks the show or movie insert path in
         * doInBackground.
         */
        public SyncHistoryTask(Activity activity, ArrayList<History> histories, String mType) {
            this.db = new DatabaseHelper(activity);
            this.activityReference = new WeakReference<>(activity);
            this.histories = histories;
            this.mType = mType;
        }

        /**
         * Fetches the user's Trakt collection for one type and stores each item as a favorite. It
         * returns early, with no request, when the activity is gone or no Trakt token is saved.
         * Example: "movie" requests "movies" and reads each item's "movie" object, and any other
         * value requests "shows" and reads "show".
         */
        private void getCollectionTrakt(String mType) {
            Activity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;
            String token = new TinDB(activity).getString(Constants.TOKEN_TRAKT);
            String url;
            String mKey = "movie";
            if (TextUtils.isEmpty(token)) return;
            if (mType.equals("movie")) {
                url = "movies";
            } else {
                url = "shows";
                mKey = "show";
            }
            // A final copy is needed because the anonymous Consumer below captures it.
            final String typeJson = mKey;
            // Results are delivered on the main thread, and the subscription is added to
            // requestCollectionTrakt so onDestroy can dispose it.
            requestCollectionTrakt.add(TraktMovieApi.getCollectionTrakt(url, token).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull JsonElement response) throws Exception {
                    // A missing field throws NullPointerException, which is swallowed here; items
                    // stored before it stay stored, and the rest of the array is skipped.
                    try {
                        JsonArray subJsonArr = response.getAsJsonArray();
                        if (subJsonArr.size() > 0) {
                            for (int i = 0; i < subJsonArr.size(); i++) {
                                JsonObject json = subJsonArr.get(i).getAsJsonObject();
                                json = json.get(typeJson).getAsJsonObject();
                                // Items whose tmdb id is JSON null are skipped, because the
                                // favorite is keyed by that id.
                                if (json.get("ids").getAsJsonObject().get("tmdb").isJsonNull()) continue;
                                int idTmdb = json.get("ids").getAsJsonObject().get("tmdb").getAsInt();
                                String title = json.get("title").getAsString();
                                int year = json.get("year").getAsInt();

                                Favorites favorites = new Favorites();
                                favorites.setTmdbId(idTmdb);
                                favorites.setTitle(title);
                                favorites.setYear(year);
                                // Stores the outer method's argument, which is "movie" or any
                                // other type string passed in.
                                favorites.setmType(mType);

                                db.addFavorite(favorites);

                            }

                        }
                    } catch (NullPointerException e) {

                    } catch (IndexOutOfBoundsException e1) {

                    }
                }
            }, new Consumer<Throwable>() {
                // Request errors are ignored; no favorites are written and nothing is shown.
                @Override
                public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {

                }
            }));

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A null or empty list writes nothing.
            if (histories != null && histories.size() > 0) {
                // "tv" stores season and episode numbers with each entry; any other value takes
                // the movie path, which stores only id and title.
                if (mType.equals("tv")) {
                    for (History history : histories) {
                        db.addHistoryShow(history.getmFilmId(), history.getmTitle(), history.getmType(), history.getSeasonNumber(), history.getEpisodeNumber());
                    }
                } else {
                    for (History history : histories) {
                        db.addHistoryMovie(history.getmFilmId(), history.getmTitle());
                    }
                }
            }
            return null;
        }


    }

    /**
     * Only ACTION_DOWN events are rerouted; key-up events and unhandled keys go to the default
     * dispatch at the end. Returning true consumes the press, so the default focus search never
     * runs for it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // While the drawer is open, right closes it without returning, so the same press
                // still reaches the default dispatch below.
                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    if (imgMenu.isFocused()) {
                        imgCategory.requestFocus();
                        return true;
                    }
                    if (imgCategory.isFocused()) {
                        imgSearch.requestFocus();
                        return true;
                    }
                    if (imgSearch.isFocused()) {
                        imgStar.requestFocus();
                        return true;
                    }
                    if (imgStar.isFocused()) {
                        imgMore.requestFocus();
                        return true;
                    }
                    // The right end of the chain consumes the press, so focus cannot leave the
                    // toolbar to the right.
                    if (imgMore.isFocused()) {
                        return true;
                    }
                }
            }
            // Mirrors the right-key chain: imgMore to imgStar to imgSearch to imgCategory to
            // imgMenu, and imgMenu keeps focus.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (imgMore.isFocused()) {
                    imgStar.requestFocus();
                    return true;
                }
                if (imgStar.isFocused()) {
                    imgSearch.requestFocus();
                    return true;
                }
                if (imgSearch.isFocused()) {
                    imgCategory.requestFocus();
                    return true;
                }
                if (imgCategory.isFocused()) {
                    imgMenu.requestFocus();
                    return true;
                }
                if (imgMenu.isFocused()) {
                    return true;
                }

                // When the fragment reports its focus at the head of the grid, left is consumed,
                // so focus stays in the grid.
                if (activeFragment != null && activeFragment instanceof HomeFragment) {
                    if (((HomeFragment) activeFragment).isHeadGrid()) {
                        return true;
                    }
                }
            }
            // Up from the grid's top-left cell jumps to imgCategory and from the top-right cell to
            // imgSearch; any other cell uses default focus search.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (activeFragment != null && activeFragment instanceof HomeFragment) {
                    if (((HomeFragment) activeFragment).isFocusTopLeft()) {
                        imgCategory.requestFocus();
                        return true;
                    } else if (((HomeFragment) activeFragment).isFocusTopRight()) {
                        imgSearch.requestFocus();
                        return true;
                    }
                }

            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Down from any toolbar icon sends focus into the fragment's grid, but only when
                // the active fragment is a HomeFragment.
                if (imgMenu.isFocused() || imgCategory.isFocused() || imgSearch.isFocused() || imgStar.isFocused() || imgMore.isFocused()) {
                    if (activeFragment != null && activeFragment instanceof HomeFragment) {
                        ((HomeFragment) activeFragment).focusGridView();
                        return true;
                    }
                }

            }

        }
        // Anything not consumed above, including every key-up event, goes through the normal
        // dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Two update paths: when config marks the update as an APK, it downloads the file in
     * UpdateApkTask with a progress dialog and then opens the installer; otherwise it opens the
     * update link with ACTION_VIEW. It needs config to be set, as it is when reached from the
     * update dialog.
     */
    private void startUpdate() {
        if (config.isUpdate_isapk()) {
            UpdateApkTask task = new UpdateApkTask(new OnUpdateCallback() {
                @Override
                public void onUpdateProgress(int progress) {
                    // Relies on onUpdateStart having created dialogUpdate before any progress is
                    // reported.
                    dialogUpdate.setProgress(progress);
                }

                @Override
                public void onUpdateStart() {
                    // Built only once; later downloads reuse the same dialog and its cancel
                    // behaviour.
                    if (dialogUpdate == null) {
                        dialogUpdate = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);
                        dialogUpdate.setMessage("Please wait...");
                        dialogUpdate.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialogUpdate.setMax(100);
                        // For a forced update, a touch outside the dialog does not cancel it, and
                        // any other cancel, such as Back, ends the whole process. A non-forced
                        // dialog closes on an outside touch.
                        if (config.isUpdate_isforce()) {
                            dialogUpdate.setCanceledOnTouchOutside(false);
                            dialogUpdate.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    moveTaskToBack(true);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(1);
                                }
                            });
                        } else {
                            dialogUpdate.setCanceledOnTouchOutside(true);
                        }
                    }
                    dialogUpdate.show();
                }

                @Override
                public void onUpdateSuccess(File result) {
                    dismissDialogUpdate();
                    // A null file only closes the dialog; nothing is installed.
                    if (result != null) {
                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            Uri apkURI = FileProvider.getUriForFile(
                                    getApplicationContext(),
                                    "com.valsanor.net.fileprovider", result);
                            intent.setData(apkURI);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                        }
                        // NEW_TASK is added on both paths so the installer starts as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // After the installer is launched, the process is ended so the installer
                        // can replace the running app.
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                }

                @Override
                public void onUpdateError() {
                    dismissDialogUpdate();
                    Toast.makeText(getApplicationContext(), "Update download failed", Toast.LENGTH_SHORT).show();
                }
            }, MainActivity.this);
            // API levels above KITKAT use update_link and older ones use update_link_android4; for
            // example API 19 gets the Android 4 link and API 21 gets the main one.
            String link = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? config.getUpdate_link() : config.getUpdate_link_android4();
            // The thread-pool executor lets this download run alongside other AsyncTasks instead
            // of waiting on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{link, "aquarium"});
        } else {
            // Not an APK update: the link is opened by whatever app handles it, and this activity
            // keeps running.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(config.getUpdate_link())));
        }

    }

    /**
     * Prompts only when config names a package and that package is installed on the device; an
     * empty name does nothing.
     */
    private void checkUninstallPackage(Config config) {
        if (!TextUtils.isEmpty(config.getPkg_uninstall())) {
            if (Utils.isPackageInstalled(config.getPkg_uninstall(), getApplicationContext())) {
                showDialogUninstallApk(config.getPkg_uninstall(), config.getPkg_uninstall_content());
            }
        }
    }

    /**
     * Checks for null because this can run before any download has created the dialog, and skips
     * dismiss when the dialog is not showing.
     */
    private void dismissDialogUpdate() {
        if (dialogUpdate != null && dialogUpdate.isShowing()) {
            dialogUpdate.dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {

        vMovie = findViewById(R.id.vMovie);
        vCategory = findViewById(R.id.vCategory);
        vTvShow = findViewById(R.id.vTvShow);
        vFavorite = findViewById(R.id.vFavorite);
        vCalendar = findViewById(R.id.vCalendar);
        vDownload = findViewById(R.id.vDownload);
        imgCategory = findViewById(R.id.imgCategory);
        vSetting = findViewById(R.id.vSetting);


        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMovie = (ImageView) findViewById(R.id.imgMovie);
        imgTvShow = (ImageView) findViewById(R.id.imgTvShow);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        imgStar = (ImageView) findViewById(R.id.imgStar);
        imgMore = (ImageView) findViewById(R.id.imgMore);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.mDrawer);
        tvSite = (TextView) findViewById(R.id.tvSite);
        tvMovie = (TextView) findViewById(R.id.tvMovie);
        tvShow = (TextView) findViewById(R.id.tvTvShow);
        tvTitleCategory = (TextView) findViewById(R.id.tvTitleCategory);

        vMovie.setOnClickListener(onClickListener);
        vTvShow.setOnClickListener(onClickListener);
        vCalendar.setOnClickListener(onClickListener);
        imgMenu.setOnClickListener(onClickListener);
        vCategory.setOnClickListener(onClickListener);
        imgCategory.setOnClickListener(onClickListener);
        imgSearch.setOnClickListener(onClickListener);
        vSetting.setOnClickListener(onClickListener);
        vFavorite.setOnClickListener(onClickListener);
        imgStar.setOnClickListener(onClickListener);

        tvSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the site address in whatever app handles ACTION_VIEW for it.
                Intent siteIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://tv-site.example"));
                startActivity(siteIntent);
            }
        });


        // tinDB must exist before the tab choice below and before getCategory and the tab clicks
        // read from it.
        tinDB = new TinDB(getApplicationContext());
        syncHistoryTraktToDB();
        // A stored default tab of 0, or no value, starts on TV shows; any other value starts on
        // movies. Both branches set the activated state of the chosen tab's row, icon and label
        // together.
        if (tinDB.getIntWithDefaultValute(Constants.DEFAULT_TAB, 0) == 0) {
            vTvShow.setActivated(true);
            tvShow.setActivated(true);
            imgTvShow.setActivated(true);

            vMovie.setActivated(false);
            tvMovie.setActivated(false);
            imgMovie.setActivated(false);
            mType = "tv";
        } else {
            vTvShow.setActivated(false);
            tvShow.setActivated(false);
            imgTvShow.setActivated(false);

            vMovie.setActivated(true);
            tvMovie.setActivated(true);
            imgMovie.setActivated(true);
            mType = "movie";
        }

        // Shows the last category name saved for the current type, or "Discover" when none was
        // saved.
        if (mType.equals("movie")) {
            String nameCategory = tinDB.getStringDefaultValue(Constants.NAME_CATE_MOVIE, "Discover");
            tvTitleCategory.setText(nameCategory);
        } else {
            String nameCategory = tinDB.getStringDefaultValue(Constants.NAME_CATE_TV, "Discover");
            tvTitleCategory.setText(nameCategory);
        }
        AppLovinSdk.initializeSdk(MainActivity.this);
        // The fragment goes on the back stack, but onBackPressed never calls super, so Back does
        // not pop it.
        activeFragment = HomeFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, activeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Anchor view for the category popup; both vCategory and imgCategory open the same popup.
     */
    private View vCategory;

    @Override
    public void loadData() {

        if (!checkIfAlreadyHavePermission()) {
            // The answer arrives in onRequestPermissionsResult under case 101, which only shows a
            // toast on denial.
            requestForSpecificPermission(101);
        }
        getCategory();
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Moving focus into the drawer when it opens lets D-pad users pick an entry right
                // away.
                vTvShow.requestFocus();

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpRight();
            }
        });
        // Runs after getCategory has started, so which stored collections that load sees depends
        // on which network response arrives first.
        getConfigGithub();
    }

    /**
     * A Back press closes an open drawer; otherwise it takes two presses to leave. Example: the
     * first press sets countBack to 0 and shows the hint, and the next press, however much later,
     * ends the process, unless onStop has reset countBack in between.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            if (countBack == 1) {
                countBack = 0;
                Toast.makeText(this, "press BACK again to exit", Toast.LENGTH_SHORT).show();
            } else {
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }

    }

    /**
     * One listener for every drawer and toolbar view, dispatched by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vMovie:
                    // Does nothing if movies are already shown. Otherwise it clears categories
                    // before calling getCategory, because getCategory only appends; without the
                    // clear the popup would list both types.
                    if (!mType.equals("movie")) {
                        vMovie.setActivated(true);
                        imgMovie.setActivated(true);
                        tvMovie.setActivated(true);
                        vTvShow.setActivated(false);
                        imgTvShow.setActivated(false);
                        tvShow.setActivated(false);
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        mType = "movie";
                        categories.clear();
                        getCategory();
                        String nameCategory = tinDB.getStringDefaultValue(Constants.NAME_CATE_MOVIE, "Discover");
                        tvTitleCategory.setText(nameCategory);
                        // The fragment is told the new type only after mType has changed here, so
                        // both agree.
                        if (activeFragment != null && activeFragment instanceof HomeFragment) {
                            ((HomeFragment) activeFragment).onClickLeftMenu("movie");
                        }
                    }

                    break;

                case R.id.vTvShow:
                    if (!mType.equals("tv")) {
                        vTvShow.setActivated(true);
                        imgTvShow.setActivated(true);
                        tvShow.setActivated(true);
                        vMovie.setActivated(false);
                        imgMovie.setActivated(false);
                        tvMovie.setActivated(false);
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        mType = "tv";
                        categories.clear();
                        getCategory();
                        String nameCategory = tinDB.getStringDefaultValue(Constants.NAME_CATE_TV, "Discover");
                        tvTitleCategory.setText(nameCategory);
                        if (activeFragment != null && activeFragment instanceof HomeFragment) {
                            ((HomeFragment) activeFragment).onClickLeftMenu("tv");
                        }

                    }

                    break;
                // Clicked from inside the drawer, so openCloseDrawer closes it before the next
                // screen opens.
                case R.id.vFavorite:
                    openCloseDrawer();
                    gotoFavorite();

                    break;
                case R.id.vCalendar:
                    openCloseDrawer();
                    gotoCalendar();
                    break;

                case R.id.imgMenu:
                    openCloseDrawer();
                    break;
                // The drawer entry and the toolbar icon open the same popup.
                case R.id.vCategory:
                    showPopupCategory();
                    break;
                case R.id.imgCategory:
                    showPopupCategory();
                    break;
                case R.id.imgSearch:
                    gotoSearch();
                    break;
                case R.id.vSetting:
                    openCloseDrawer();
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                    startActivity(intent);
                    break;
                // Opens favorites directly; unlike vFavorite, it does not touch the drawer.
                case R.id.imgStar:
                    Intent intentFavorite = new Intent(getApplicationContext(), FavoriteActivity.class);
                    startActivity(intentFavorite);
                    break;
            }
        }
    };

    private void gotoFavorite() {
        Intent intent = new Intent(getApplicationContext(), FavoriteActivity.class);
        startActivity(intent);
    }

    private void gotoCalendar() {
        Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
        startActivity(intent);
    }


    /**
     * Toggles the left drawer; does nothing if the layout has no drawer.
     */
    public void openCloseDrawer() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * The request code tells onRequestPermissionsResult which flow asked: 101 at start-up, 102
     * from the update button.
     */
    private void requestForSpecificPermission(int requestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 101:
                // An empty result, as when the request is interrupted, is ignored for both codes.
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getApplicationContext(), "Storage permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case 102:
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The update deferred by the Update button continues only once permission is
                    // granted.
                    startUpdate();
                } else {
                    Toast.makeText(getApplicationContext(), "Storage permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes go to the base implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing the requests stops their callbacks from touching this activity's views after
        // destroy. A disposed CompositeDisposable disposes anything added to it later, which is
        // why syncHistoryTraktToDB creates a new one each time.
        super.onDestroy();

        if (requestCategory != null) {
            requestCategory.dispose();
        }
        if (requestCollectionTrakt != null) {
            requestCollectionTrakt.dispose();
        }
        if (requestGetHistory != null) {
            requestGetHistory.dispose();
        }
    }

    /**
     * Checks only the write permission, although both read and write are requested.
     */
    private boolean checkIfAlreadyHavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void gotoSearch() {
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        startActivity(intent);
    }


    /**
     * Builds a new popup on each call: each category is added with its id as item id and its list
     * index as order, then the items from the popup_main menu resource are added.
     */
    private void showPopupCategory() {
        popup = new PopupMenu(this, vCategory);
        Menu menu = popup.getMenu();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            menu.add(1, category.getId(), i, category.getName());
        }
        popup.getMenuInflater().inflate(R.menu.popup_main, menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Category category;
                int mOrder = item.getOrder();
                // Maps the click back through the order value. Example: the third category was
                // added with order 2, so clicking it reads categories.get(2).
                category = categories.get(mOrder);
                tvTitleCategory.setText(category.getName());
                // Sets the category first, then resets the fragment's data, then loads again, so
                // the new load uses the new category.
                if (activeFragment != null && activeFragment instanceof HomeFragment) {
                    ((HomeFragment) activeFragment).setCategory(category);
                    ((HomeFragment) activeFragment).refreshData();
                    ((HomeFragment) activeFragment).getData();
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen resets the double-Back state, so returning needs two presses again to
        // exit.
        countBack = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing both popups on pause keeps them from staying attached to a window that is no
        // longer shown.
        if (popup != null) {
            popup.dismiss();
        }
        if (popupMore != null) {
            popupMore.dismiss();
        }
    }

    /**
     * Loads the genres for mType and appends entries in this order: config lists, then Discover,
     * Trending, Popular, Top Rated and the airing entry, then the API genres. It never clears
     * categories itself; the tab clicks do that. If the API returns no genres, only the config
     * lists are added.
     */
    private void getCategory() {
        if (requestCategory != null) {
            requestCategory.dispose();
        }
        requestCategory = TraktMovieApi.getCategory(getApplicationContext(), mType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement response) throws Exception {
                        // Expects the response to be an object whose "genres" member holds the
                        // genre list that Gson maps onto Category.
                        JsonElement genres = response.getAsJsonObject().get("genres");
                        ArrayList<Category> categoryApis = new Gson().fromJson(genres, new TypeToken<List<Category>>() {
                        }.getType());
                        // Reads the stored collection string, so new config values show up only in
                        // loads that parse after they were stored.
                        ArrayList<Category> categoryConfigs = parseCategoryConfig(mType);
                        if (categoryConfigs != null) {
                            categories.addAll(categoryConfigs);
                        }
                        if (categoryApis != null) {
                            Category discover = new Category();
                            discover.setName("Discover");
                            discover.setId(Constants.CATE_DISCOVER);
                            discover.setConfig(false);

                            Category trending = new Category();
                            trending.setName("Trending");
                            trending.setId(Constants.CATE_TRENDING);
                            trending.setConfig(false);

                            Category popular = new Category();
                            popular.setName("Popular");
                            popular.setId(Constants.CATE_POPULAR);
                            popular.setConfig(false);

                            Category topRated = new Category();
                            topRated.setName("Top Rated");
                            topRated.setId(Constants.CATE_TOPRATED);
                            topRated.setConfig(false);

                            // Movies label the fifth fixed entry "Now Playing" and TV labels it
                            // "Airing Today"; both use the same id.
                            Category airing = new Category();
                            if (mType.equals("movie")) {
                                airing.setName("Now Playing");
                                airing.setId(Constants.CATE_NOWPLAYING_AIR);
                                airing.setConfig(false);
                            } else {
                                airing.setName("Airing Today");
                                airing.setId(Constants.CATE_NOWPLAYING_AIR);
                                airing.setConfig(false);
                            }
                            categories.add(discover);
                            categories.add(trending);
                            categories.add(popular);
                            categories.add(topRated);
                            categories.add(airing);
                            categories.addAll(categoryApis);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // On failure categories stays as it was, which after a tab switch is
                        // empty, so the popup then shows only the menu-resource items.
                        Toast.makeText(getApplicationContext(), "Failed to load categories, please try again later!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows a dialog with the about layout, a fixed version string and a Cancel button that only
     * dismisses; the themed builder is used from Lollipop on.
     */
    private void showAbout() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MainActivity.this, R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(MainActivity.this);
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_about, null);
        TextView tvVersion = (TextView) view.findViewById(R.id.tvVersion);
        tvVersion.setText("1.2");
        builder.setTitle("About")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        // The custom view is attached after create, so it replaces the dialog's content area.
        dialog.setView(view);

        dialog.show();
    }

    /**
     * Lists the year strings from Utils.createListFilter; choosing one sets it as the fragment's
     * year, then resets and reloads the fragment's data.
     */
    private void showDialogFilterYear() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MainActivity.this, R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(MainActivity.this);
        }
        builder.setTitle("Year Filter");
        final String[] filters = Utils.createListFilter();
        builder.setItems(filters, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String yearFilter = filters[which];
                if (activeFragment != null && activeFragment instanceof HomeFragment) {
                    ((HomeFragment) activeFragment).setmYear(yearFilter);
                    ((HomeFragment) activeFragment).refreshData();
                    ((HomeFragment) activeFragment).getData();
                }
            }
        });
        // Cancel sits in the positive slot, which is the button focused after the dialog shows.
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Buttons can be looked up only after show, which is why styling and focus come after it.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveButton.setBackgroundResource(R.drawable.button_dialog_focus);
        negativeButton.setBackgroundResource(R.drawable.button_dialog_focus);
        positiveButton.requestFocus();
    }

    /**
     * Builds the more menu each time. The year filter item is hidden while the fragment's category
     * is Now Playing/Airing, Popular, Top Rated or Trending, and shown for Discover, genres and
     * config lists. If the active fragment is not a HomeFragment, the item keeps its resource
     * visibility.
     */
    private void showPopUpRight() {
        popupMore = new PopupMenu(this, imgMore);
        popupMore.getMenuInflater().inflate(R.menu.popup_main_right, popupMore.getMenu());
        if (activeFragment != null && activeFragment instanceof HomeFragment) {
            int category = ((HomeFragment) activeFragment).getmCategoryId();
            if (category == Constants.CATE_NOWPLAYING_AIR
                    || category == Constants.CATE_POPULAR
                    || category == Constants.CATE_TOPRATED
                    || category == Constants.CATE_TRENDING) {
                popupMore.getMenu().findItem(R.id.filter).setVisible(false);
            } else {
                popupMore.getMenu().findItem(R.id.filter).setVisible(true);
            }
        }
        // Uses reflection to reach PopupMenu's private mPopup helper and call
        // setForceShowIcon(true) on it. Any failure is only logged, and the menu then opens
        // without forced icons.
        try {
            // Force the popup menu to show item icons via its internal helper
            Field[] fields = popupMore.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMore);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMore.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // Returning true marks an item as handled; unknown ids return false.
                switch (item.getItemId()) {
                    case R.id.filter:
                        showDialogFilterYear();
                        return true;
                    case R.id.official:
                        Intent siteIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://tv-site.example"));
                        startActivity(siteIntent);
                        return true;
                    case R.id.about:
                        showAbout();
                        return true;
                    case R.id.settings:
                        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                        startActivity(intent);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMore.show();
    }

    /**
     * Fetch with cache expiration 0 asks the server for fresh values. Fetched values are activated
     * only on success, but parsing runs either way, so after a failed fetch it reads whatever
     * values were already active or the defaults.
     */
    private void getConfigFirebase() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                }
                parseConfigFirebase();
            }
        });
    }

    /**
     * Downloads the JSON config on the thread-pool executor. On success it maps the JSON to
     * Config, stores both collection strings for parseCategoryConfig and runs the uninstall and
     * update checks. On error it falls back to getConfigFirebase.
     */
    private void getConfigGithub() {
        getConfigTask = new GetConfigTask(new GetConfigCallback() {
            @Override
            public void getConfigError() {
                getConfigFirebase();
            }

            @Override
            public void getConfigSuccess(String mData) {
                JsonElement jsonEmt = new Gson().fromJson(mData, JsonElement.class);
                // Gson returns null for empty input, and a null result skips all follow-up,
                // including the Firebase fallback.
                if (jsonEmt != null) {
                    config = new Gson().fromJson(jsonEmt, Config.class);
                    if (config != null) {
                        // Only this path saves the collection strings to storage; the Firebase
                        // path keeps them only on config.
                        tinDB.putString(Constants.CONFIG_COLLECTION_MOVIE, config.getCollection_movie());
                        tinDB.putString(Constants.CONFIG_COLLECTION_TV, config.getCollection_tv());
                        checkUninstallPackage(config);
                        checkUpdate();
                    }
                }
            }
        });
        getConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://config.example/app/config.json"});
    }

    /**
     * Reads each remote key into a new Config that replaces any earlier one, then runs the same
     * uninstall and update checks as the JSON path.
     */
    private void parseConfigFirebase() {
        String content_not_support_audio = mFirebaseRemoteConfig.getString("content_not_support_audio");
        String package_not_support_audio = mFirebaseRemoteConfig.getString("package_not_support_audio");
        String link_not_audio = mFirebaseRemoteConfig.getString("link_not_audio");

        boolean update_isforce = mFirebaseRemoteConfig.getBoolean("update_isforce");
        boolean update_isapk = mFirebaseRemoteConfig.getBoolean("update_isapk");
        String update_title = mFirebaseRemoteConfig.getString("update_title");
        String update_content = mFirebaseRemoteConfig.getString("update_content");
        String update_build = mFirebaseRemoteConfig.getString("update_build");
        String update_version = mFirebaseRemoteConfig.getString("update_version");
        String update_link = mFirebaseRemoteConfig.getString("update_link");
        String update_link_android4 = mFirebaseRemoteConfig.getString("update_link_android4");

        String pkg_uninstall = mFirebaseRemoteConfig.getString("pkg_uninstall");
        String pkg_uninstall_content = mFirebaseRemoteConfig.getString("pkg_uninstall_content");

        String tmdb_key = mFirebaseRemoteConfig.getString("tmdb_key");

        boolean enable_install_player = mFirebaseRemoteConfig.getBoolean("enable_install_player");
        String title_player = mFirebaseRemoteConfig.getString("title_player");
        String description_player = mFirebaseRemoteConfig.getString("description_player");
        String link_download_player = mFirebaseRemoteConfig.getString("link_download_player");
        String package_name_player = mFirebaseRemoteConfig.getString("package_name_player");
        String oneplayer_version_build = mFirebaseRemoteConfig.getString("oneplayer_version_build");

        String op_user_agent = mFirebaseRemoteConfig.getString("op_user_agent");
        String mixdrop_config = mFirebaseRemoteConfig.getString("mixdrop_config");
        String mixdrop_domain = mFirebaseRemoteConfig.getString("mixdrop_domain");
        String site_cookie = mFirebaseRemoteConfig.getString("site_cookie");
        String collection_tv = mFirebaseRemoteConfig.getString("collection_tv");
        String collection_movie = mFirebaseRemoteConfig.getString("collection_movie");

        config = new Config();
        config.setContent_not_support_audio(content_not_support_audio);
        config.setPkg_uninstall_content(package_not_support_audio);
        config.setLink_not_audio(link_not_audio);

        config.setUpdate_isforce(update_isforce);
        config.setUpdate_isapk(update_isapk);
        config.setUpdate_title(update_title);
        config.setUpdate_content(update_content);

        config.setUpdate_build(update_build);
        config.setUpdate_version(update_version);
        config.setUpdate_link(update_link);
        config.setUpdate_link_android4(update_link_android4);

        config.setPkg_uninstall(pkg_uninstall);
        config.setPkg_uninstall_content(pkg_uninstall_content);
        config.setTmdb_key(tmdb_key);

        config.setEnable_install_player(enable_install_player);
        config.setTitle_player(title_player);
        config.setDescription_player(description_player);

        config.setLink_download_player(link_download_player);
        config.setPackage_name_player(package_name_player);
        config.setOneplayer_version_build(oneplayer_version_build);

        config.setOp_user_agent(op_user_agent);
        config.setMixdrop_config(mixdrop_config);
        config.setMixdrop_domain(mixdrop_domain);

        config.setSite_cookie(site_cookie);
        config.setCollection_tv(collection_tv);
        config.setCollection_movie(collection_movie);


        // Same order as the JSON path: the uninstall prompt first, then the update check.
        checkUninstallPackage(config);
        checkUpdate();
    }

    /**
     * Shows the update dialog only when update_build is present and parses above 3. Example: "5"
     * shows it, while "3" or an empty value does not. runOnUiThread ensures the dialog is built on
     * the main thread whichever thread called this.
     */
    private void checkUpdate() {
        if (config != null && !TextUtils.isEmpty(config.getUpdate_build())) {
            int build_app = Integer.parseInt(config.getUpdate_build());
            if (build_app > 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogUpdate(config);
                    }
                });
            }
        }
    }

    /**
     * The message comes from config. Uninstall hands the package to Utils.uninstallAPK, and
     * cancelling the dialog in any other way ends this app's process.
     */
    private void showDialogUninstallApk(final String packageName, String content) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
        }
        builder.setMessage(content)
                .setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Utils.uninstallAPK(getApplicationContext(), packageName);

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);

                    }
                });
        builder.create().show();
    }

    /**
     * Builds a new dialog with the remote title and HTML content. A non-forced update gets a
     * Cancel button, and an outside touch closes it. A forced update has no Cancel button, and
     * cancelling it ends the process, as the listener below checks.
     */
    private void showDialogUpdate(Config config) {
        AlertDialog dialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(MainActivity.this, R.style.ExitPlayer_theme).create();
        } else {
            dialog = new AlertDialog.Builder(MainActivity.this).create();

        }
        dialog.setTitle(config.getUpdate_title());
        dialog.setMessage(Html.fromHtml(config.getUpdate_content()));
        dialog.setCanceledOnTouchOutside(true);
        if (!config.isUpdate_isforce()) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only a forced update ends the app when its dialog is cancelled.
                if (!config.isUpdate_isforce()) return;
                dialog.dismiss();
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without storage permission the update is deferred to the permission result with
                // code 102; otherwise the download starts at once.
                if (!checkIfAlreadyHavePermission()) {
                    requestForSpecificPermission(102);
                } else {
                    startUpdate();
                }
                // The dialog closes in both cases, so a denied permission leaves only a toast.
                dialog.dismiss();
            }
        });

        // Buttons are styled and focused only after show, when they exist; focus on Update lets a
        // D-pad user confirm at once.
        if (!dialog.isShowing()) {
            dialog.show();
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            positiveButton.setBackgroundResource(R.drawable.button_dialog_focus);
            negativeButton.setBackgroundResource(R.drawable.button_dialog_focus);
            positiveButton.requestFocus();

        }
    }

    /**
     * Decodes the stored Base64 collection for the given type as UTF-8 JSON and reads its "info"
     * array. Each entry becomes a Category with list_id as id and name as name, flagged as config,
     * in array order. It returns null when nothing is stored, the decoded text is empty, or the
     * array is empty. Example: an "info" array with two entries gives two categories that
     * getCategory puts before the fixed ones.
     */
    private ArrayList<Category> parseCategoryConfig(String mType) {
        String configCollection = mType.equals("movie") ? tinDB.getStringDefaultValue(Constants.CONFIG_COLLECTION_MOVIE, "") : tinDB.getStringDefaultValue(Constants.CONFIG_COLLECTION_TV, "");
        if (!TextUtils.isEmpty(configCollection)) {
            byte[] data = Base64.decode(configCollection, Base64.DEFAULT);
            String configString = new String(data, StandardCharsets.UTF_8);
            if (!TextUtils.isEmpty(configString)) {
                JsonObject configJsonObject = new Gson().fromJson(configString, JsonObject.class);
                JsonArray configArr = configJsonObject.get("info").getAsJsonArray();
                if (configArr != null && configArr.size() > 0) {
                    ArrayList<Category> categoriesConfig = new ArrayList<>();
                    JsonObject subObject = null;
                    for (int i = 0; i < configArr.size(); i++) {
                        subObject = configArr.get(i).getAsJsonObject();
                        int list_id = subObject.get("list_id").getAsInt();
                        String list_name = subObject.get("name").getAsString();
                        Category category = new Category();
                        category.setId(list_id);
                        category.setName(list_name);
                        category.setConfig(true);
                        categoriesConfig.add(category);
                    }
                    return categoriesConfig;
                }
            }
        }
        return null;
    }

    private void syncHistoryTraktToDB() {
        // A new CompositeDisposable is needed, because onDestroy may have disposed the shared
        // static one from an earlier instance.
        requestGetHistory = new CompositeDisposable();
        //HISTORY
        getHistory("movie");
        getHistory("tv");
    }

    /**
     * Fetches one type of Trakt history and hands the parsed list to SyncHistoryTask; without a
     * saved token it makes no request. "tv" requests "shows" and any other type "movies", and each
     * is parsed by the matching JsonUtils method.
     */
    private void getHistory(final String mType) {
        String token = new TinDB(getApplicationContext()).getString(Constants.TOKEN_TRAKT);
        String mKey = mType.equals("tv") ? "shows" : "movies";
        if (!TextUtils.isEmpty(token)) {
            requestGetHistory.add(TraktMovieApi.getHistory(token, mKey).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull JsonElement jsonElement) throws Exception {
                    if (mType.equals("tv")) {
                        ArrayList<History> histories = JsonUtils.parseHistoryShow(jsonElement);
                        // The task runs on the thread-pool executor, so the movie and tv syncs can
                        // write at the same time rather than one after the other.
                        SyncHistoryTask task = new SyncHistoryTask(MainActivity.this, histories, mType);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ArrayList<History> histories = JsonUtils.parseHistoryMovie(jsonElement);
                        SyncHistoryTask task = new SyncHistoryTask(MainActivity.this, histories, mType);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }, new Consumer<Throwable>() {
                // History errors are ignored; the local database simply keeps what it had.
                @Override
                public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {

                }
            }));
        }
    }
}
