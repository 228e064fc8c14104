/*
 * Shows the episodes of one season of a show as tabbed pages and lets the user switch season, mark
 * episodes watched and open the play screen. loadData reads the show and its season list from the
 * intent, then checkSeason sets the header and background and getEpisodes fetches the season,
 * merges local watched flags and rebuilds pager and tabs. Watched state lives in the Episode
 * objects, in DatabaseHelper and, when a token is stored, remotely through TraktMovieApi; the
 * checkbox and tab backgrounds mirror it. mCurrentSeason, positionSelect and episodes are replaced
 * on each season switch, and onDestroy disposes the three request handles.
 */
package com.valsanor.net;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.fragment.EpisodeFragmentLand;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Season;
import com.valsanor.net.network.TraktMovieApi;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class EpisodeLandActivity extends BaseActivity {

    private ImageView imgBackground;
    private TabLayout tabLayout;
    private ViewPager viewpager;
    private ImageView imgBack;
    private ImageView imgDropDown;
    private CheckBox cbHistory;
    private ImageView imgSwap;
    private ImageView imgPlayToolbar;
    private FloatingActionButton fbPlay;

    private View vSeasons;
    private TextView tvSeasons;

    private PopupMenu popup;

    private EpisodePagerAdapter episodePagerAdapter;

    /**
     * Season list from the intent; positionSelect and the popup menu item ids are indexes into it.
     */
    private ArrayList<Season> seasons;
    /**
     * Always assigned together with positionSelect as seasons.get(positionSelect), in loadData and
     * in the season menu handler.
     */
    private Season mCurrentSeason;
    /**
     * Fixed to "tv"; stored with local history rows and passed on to the play screen.
     */
    private String mType = "tv";
    /**
     * Show id used both as the local history key and as the tmdb id in remote history requests; 0
     * if the intent has no such extra.
     */
    private long mMovieId;
    private double vote_average;
    private String mName;
    private String mCover;
    private String mImdb;
    private String mThumb;
    private String date;

    /**
     * Index of the shown season in seasons, taken from the intent with a default of 0.
     */
    private int positionSelect;

    /**
     * Null until a load succeeds and again after a failed one; the same list object is handed to
     * the adapter, so setHistory changes are seen by both.
     */
    private ArrayList<Episode> episodes;

    private MediaRouteButton mediaRouteButton;

    /**
     * Kept so a new season load can cancel one still running, and so onDestroy can dispose it.
     */
    private Disposable requestEpisodes;
    private Disposable requestAddHistory;
    private Disposable requestRemoveHistory;

    private DatabaseHelper db;

    @Override
    public int getLayoutId() {
        return R.layout.activity_episode;
    }

    // D-pad focus handling between toolbar, tabs and play button
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are steered: right from back goes to the season dropdown, left from
        // the checkbox goes back to it, and down from any tab goes to the play button. Down on the
        // play button is consumed so focus stays there; returning true stops the default focus
        // search.
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (imgBack.isFocused()) {
                    imgDropDown.requestFocus();
                    return true;
                } else if (isFocusTabLayout()) {
                    return super.dispatchKeyEvent(event);
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (cbHistory.isFocused()) {
                    imgDropDown.requestFocus();
                    return true;
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (isFocusTabLayout()) {
                    fbPlay.requestFocus();
                    return true;
                } else if (fbPlay.isFocused()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The TabLayout's first child is the strip holding one view per tab, so child i of that strip
     * is tab i; the loop returns true once any of them is focused and false when there are no
     * tabs.
     */
    private boolean isFocusTabLayout() {
        boolean isFocus = false;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).isFocused()) {
                isFocus = true;
                break;//true if child has focus
            }
        }
        return isFocus;
    }

    @Override
    public void initView() {
        imgBack = findViewById(R.id.imgBack);
        imgDropDown = findViewById(R.id.imgDropdown);
        cbHistory = findViewById(R.id.cbWatched);
        imgSwap = findViewById(R.id.imgSwap);
        imgPlayToolbar = findViewById(R.id.imgPlayToolbar);
        vSeasons = findViewById(R.id.vSeasons);
        tvSeasons = findViewById(R.id.tvSeason);
        tabLayout = findViewById(R.id.tabLayout);
        viewpager = findViewById(R.id.viewpager);
        imgBackground = findViewById(R.id.imgBackground);
        fbPlay = findViewById(R.id.fbPlay);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages exist only after a successful load, so db, mCurrentSeason and episodes are
                // set by then; the box follows the database, not the Episode flag.
                if (db.isHistoryShow(mMovieId, mCurrentSeason.getNumber(), episodes.get(position).getEpisode_number())) {
                    cbHistory.setChecked(true);
                } else {
                    cbHistory.setChecked(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        imgDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupSeasons();
            }
        });

        // Jump to the last episode, or back to the first one
        imgSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 10 episodes, any page from 0 to 8 jumps to page 9, and page 9 jumps back to
                // page 0.
                if (episodes != null && episodes.size() > 0) {
                    if (viewpager.getCurrentItem() < episodes.size() - 1) {
                        viewpager.setCurrentItem(episodes.size() - 1);
                    } else {
                        viewpager.setCurrentItem(0);
                    }
                }
            }
        });

        // Both play controls share one listener, so they behave the same.
        imgPlayToolbar.setOnClickListener(onClickPlay);
        fbPlay.setOnClickListener(onClickPlay);
    }

    /**
     * Opens the play screen first, then marks the current episode watched if the box is not
     * already checked.
     */
    private View.OnClickListener onClickPlay = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gotoPlay();

            // Playing an episode marks it as watched
            // (once the episodes are there)
            if (!cbHistory.isChecked() && episodes != null && viewpager.getCurrentItem() < episodes.size()) {
                cbHistory.setChecked(true);
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(viewpager.getCurrentItem()).setBackgroundResource(R.color.colorAccent);
                // Same remote, database and in-memory updates as the marking branch of the
                // checkbox listener, but without moving to the next page.
                addHistory(episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                db.addHistoryShow(mMovieId, mName, mType, mCurrentSeason.getNumber(), episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                episodes.get(viewpager.getCurrentItem()).setHistory(true);
            }
        }
    };

    @Override
    public void loadData() {
        if (getIntent() != null) {
            // These keys match the ones gotoPlay writes, so the play screen receives the same show
            // data.
            seasons = getIntent().getParcelableArrayListExtra("com.valsanor.net.commons.ab2");
            mMovieId = getIntent().getLongExtra("com.valsanor.net.commons.aa1", 0);
            positionSelect = getIntent().getIntExtra("com.valsanor.net.commons.ab4", 0);
            mName = getIntent().getStringExtra("com.valsanor.net.commons.aa2");
            mCover = getIntent().getStringExtra("com.valsanor.net.commons.aa5");
            mThumb = getIntent().getStringExtra("com.valsanor.net.commons.aa4");
            date = getIntent().getStringExtra("com.valsanor.net.commons.aa8");
            vote_average = getIntent().getDoubleExtra("com.valsanor.net.commons.ab1", 0);
            mImdb = getIntent().getStringExtra("com.valsanor.net.commons.aa7");

            // positionSelect from the intent must be a valid index into the passed season list.
            mCurrentSeason = seasons.get(positionSelect);
            // db must exist before getEpisodes, whose success callback queries it for every
            // episode.
            db = new DatabaseHelper(getApplicationContext());
            checkSeason();
            getEpisodes();

            // Toggle the watched state of the current episode
            cbHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unmarking clears the tab highlight, Trakt and the database. Marking does the
                    // reverse and then advances to the next episode if there is one.
                    // Taps before the episode list has loaded are ignored.
                    if (episodes == null || viewpager.getCurrentItem() >= episodes.size()) {
                        return;
                    }
                    // The branch follows the Episode flag; by the time this runs the CheckBox has
                    // already flipped its own checked state from the tap.
                    if (episodes.get(viewpager.getCurrentItem()).isHistory()) {
                        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(viewpager.getCurrentItem()).setBackgroundColor(Color.TRANSPARENT);
                        removeHistory(episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                        db.deleteHistoryEpisode(mMovieId, mCurrentSeason.getNumber(), episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                        episodes.get(viewpager.getCurrentItem()).setHistory(false);
                    } else {
                        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(viewpager.getCurrentItem()).setBackgroundResource(R.color.colorAccent);
                        addHistory(episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                        db.addHistoryShow(mMovieId, mName, mType, mCurrentSeason.getNumber(), episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                        episodes.get(viewpager.getCurrentItem()).setHistory(true);

                        // Marking episode page 4 of 10 moves to page 5, whose onPageSelected then
                        // sets the box from the database; on the last page the pager stays put.
                        if (viewpager.getCurrentItem() < episodes.size() - 1) {
                            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a one-element array holding the show's tmdb id, the current season number and one
     * episode number under "shows". Nothing is sent when no token is stored. Results and errors
     * are ignored, so local state is not rolled back on failure. Each call overwrites
     * requestRemoveHistory, so onDestroy disposes only the latest request.
     */
    private void removeHistory(int episode_number) {
        TinDB tinDB = new TinDB(getApplicationContext());
        String token = tinDB.getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(token)) {
            JsonObject object = new JsonObject();

            JsonObject idObj = new JsonObject();
            idObj.addProperty("tmdb", mMovieId);
            object.add("ids", idObj);

            JsonArray seasonArray = new JsonArray();
            JsonObject seasonObj = new JsonObject();
            seasonObj.addProperty("number", mCurrentSeason.getNumber());

            JsonArray episodeArray = new JsonArray();
            JsonObject episodeObj = new JsonObject();
            episodeObj.addProperty("number", episode_number);
            episodeArray.add(episodeObj);

            seasonObj.add("episodes", episodeArray);

            seasonArray.add(seasonObj);
            object.add("seasons", seasonArray);

            JsonArray jsonArray = new JsonArray();
            jsonArray.add(object);
            requestRemoveHistory = TraktMovieApi.removeHistory(jsonArray, "shows", token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement result) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable s) throws Exception {

                        }
                    });
        }
    }

    /**
     * Builds the same body shape as removeHistory and sends it to the add call; it is likewise
     * skipped without a token, and its result and errors are ignored.
     */
    private void addHistory(int episode_number) {
        TinDB tinDB = new TinDB(getApplicationContext());
        String token = tinDB.getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(token)) {
            JsonObject object = new JsonObject();

            JsonObject idObj = new JsonObject();
            idObj.addProperty("tmdb", mMovieId);
            object.add("ids", idObj);

            JsonArray seasonArray = new JsonArray();
            JsonObject seasonObj = new JsonObject();
            seasonObj.addProperty("number", mCurrentSeason.getNumber());

            JsonArray episodeArray = new JsonArray();
            JsonObject episodeObj = new JsonObject();
            episodeObj.addProperty("number", episode_number);
            episodeArray.add(episodeObj);

            seasonObj.add("episodes", episodeArray);

            seasonArray.add(seasonObj);
            object.add("seasons", seasonArray);

            JsonArray jsonArray = new JsonArray();
            jsonArray.add(object);
            requestAddHistory = TraktMovieApi.addHistory(jsonArray, "shows", token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement result) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable s) throws Exception {

                        }
                    });
        }
    }

    /**
     * Header reads, for example, "Season 3". The thumb comes from the same list element as
     * mCurrentSeason.
     */
    private void checkSeason() {
        // Header example: season number 3 gives "Season 3".
        tvSeasons.setText("Season ".concat(String.valueOf(mCurrentSeason.getNumber())));

        String path = seasons.get(positionSelect).getThumb();
        // An OutOfMemoryError while starting the image load is swallowed. An empty path skips
        // loading, so the previous season's background stays.
        try {
            if (!TextUtils.isEmpty(path)) {
                Glide.with(this)
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imgBackground);
            }
        } catch (OutOfMemoryError e) {
        }
    }

    private void getEpisodes() {
        // Results are observed on the main thread because the callback builds views.
        // A request still running for another season is dropped, so its late answer can't
        // replace this one.
        if (requestEpisodes != null) {
            requestEpisodes.dispose();
        }
        requestEpisodes = TraktMovieApi.getListEpisode(getApplicationContext(), String.valueOf(mMovieId), String.valueOf(mCurrentSeason.getNumber()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement result) throws Exception {
                        // Replaces the shared list; the previous season's list is no longer
                        // referenced here.
                        episodes = JsonUtils.parseEpisodes(result, false);

                        for (int i = 0; i < episodes.size(); i++) {
                            // Each episode's watched flag is taken from the local database only,
                            // not from the remote service.
                            if (db.isHistoryShow(mMovieId, mCurrentSeason.getNumber(), episodes.get(i).getEpisode_number())) {
                                episodes.get(i).setHistory(true);
                            } else {
                                episodes.get(i).setHistory(false);
                            }
                        }

                        // A fresh adapter per load makes the pager rebuild its pages for the new
                        // season; setupWithViewPager recreates the tabs from getPageTitle, which
                        // must happen before the tab views are indexed below.
                        episodePagerAdapter = new EpisodePagerAdapter(getSupportFragmentManager());
                        episodePagerAdapter.setEpisodes(episodes);
                        viewpager.setAdapter(episodePagerAdapter);
                        tabLayout.setupWithViewPager(viewpager);
                        viewpager.setCurrentItem(0);
                        // onPageSelected does not run for the first page, so its box is set here.
                        cbHistory.setChecked(episodes.get(0).isHistory());

                        // Highlight the tabs of watched episodes
                        for (int i = 0; i < episodes.size(); i++) {
                            // Tab i matches episode i because the tabs were just built from this
                            // same list.
                            if (episodes.get(i).isHistory()) {
                                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).setBackgroundResource(R.color.active_episode);
                            } else {
                                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable s) throws Exception {
                        // No pages of another season stay behind, and the user is told.
                        episodes = null;
                        viewpager.setAdapter(null);
                        Toast.makeText(getApplicationContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Each season becomes an item whose id is its index in seasons, which lets the click handler
     * map back with seasons.get. R.menu.popup_main is inflated into the same menu after those
     * items. The popup is kept in a field so onPause can dismiss it.
     */
    private void showPopupSeasons() {
        popup = new PopupMenu(this, vSeasons, Gravity.TOP);
        Menu menuOpts = popup.getMenu();

        for (int i = 0; i < seasons.size(); i++) {
            menuOpts.add(1, i, 0, "Season ".concat(String.valueOf(seasons.get(i).getNumber())));
        }

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_main, menuOpts);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Picking a season, even the one already shown, reloads its episodes and starts
                // again at page 0.
                positionSelect = item.getItemId();
                mCurrentSeason = seasons.get(positionSelect);
                checkSeason();
                getEpisodes();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Opens LinkActivity with the show, season list and current season. The episode list and
     * current episode are added only when loaded and the page index is within the list, so before
     * loading they are absent.
     */
    private void gotoPlay() {
        Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
        intent.putExtra("com.valsanor.net.commons.ab7", false);
        intent.putExtra("com.valsanor.net.commons.aa1", mMovieId);
        intent.putExtra("com.valsanor.net.commons.aa2", mName);
        intent.putExtra("com.valsanor.net.commons.ab2", seasons);
        intent.putExtra("com.valsanor.net.commons.ab8", mCurrentSeason);
        if (episodes != null && episodes.size() > viewpager.getCurrentItem()) {
            intent.putExtra("com.valsanor.net.commons.ab3", episodes);
            intent.putExtra("com.valsanor.net.commons.ab6", episodes.get(viewpager.getCurrentItem()));
        }
        intent.putExtra("com.valsanor.net.commons.aa8", date);
        intent.putExtra("com.valsanor.net.commons.aa4", mThumb);
        intent.putExtra("com.valsanor.net.commons.aa5", mCover);
        intent.putExtra("com.valsanor.net.commons.aa3", mType);
        intent.putExtra("com.valsanor.net.commons.aa7", mImdb);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops callbacks that would otherwise touch views and fields after the activity
        // is gone.
        if (requestEpisodes != null) {
            requestEpisodes.dispose();
        }

        if (requestAddHistory != null) {
            requestAddHistory.dispose();
        }

        if (requestRemoveHistory != null) {
            requestRemoveHistory.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissed here so the season popup does not stay open while the activity is paused.
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Builds one EpisodeFragmentLand per page with its Episode as a parcelable argument.
     * setEpisodes must run before the adapter is attached, since getItem and getPageTitle index
     * the list directly; without a list getCount is 0 and no page is shown.
     */
    public class EpisodePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Episode> episodes;

        public EpisodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle b = new Bundle();
            Fragment fragment = EpisodeFragmentLand.newInstance();
            b.putParcelable("com.valsanor.net.commons.ab6", episodes.get(position));
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            return episodes == null ? 0 : episodes.size();
        }

        // Title in the form "<season>x<episode>", episode padded to two digits
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            int num = episodes.get(position).getEpisode_number();
            // For example, season 2 episode 7 gives "2x07", while episode 12 gives "2x12".
            String number = num < 10 ? "0".concat(String.valueOf(num)) : String.valueOf(num);
            return String.valueOf(mCurrentSeason.getNumber()).concat("x").concat(number);
        }

        public void setEpisodes(ArrayList<Episode> episodes) {
            this.episodes = episodes;
        }
    }

}
