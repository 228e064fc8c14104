/*
 * Shows one season of a show as swipeable episode pages, with one tab per episode, and lets the
 * user switch seasons, jump between the first and last episode, mark episodes as watched and start
 * playback. loadData reads the season list and show details from the launching intent and picks
 * the starting season. Then checkSeason and getEpisodes fill the header and fetch that season's
 * episodes, and the season popup repeats the same pair. Watched state lives in three places that
 * the checkbox and play handlers keep in step: each Episode's history flag, the local
 * DatabaseHelper and, when a Trakt token is stored, the user's Trakt history. The tab backgrounds
 * mirror each episode's flag, and the three requests are held as Disposables so onDestroy can
 * dispose them.
 */
package com.valsanor.net;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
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
import androidx.viewpager.widget.ViewPager;

import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.fragment.EpisodeFragment;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class EpisodeMobileActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewpager;
    /**
     * Every season passed in by the intent; positionSelect indexes this list to choose
     * mCurrentSeason.
     */
    private ArrayList<Season> seasons;
    /**
     * Episodes of mCurrentSeason in page order, so a page index is also a list index; null before
     * the first load finishes and after a failed load.
     */
    private ArrayList<Episode> episodes;
    private Season mCurrentSeason;
    private ImageView imgBackground;
    private Disposable requestEpisodes;
    private Disposable requestAddHistory;
    private Disposable requestRemoveHistory;
    private DatabaseHelper db;
    private ImageView imgBack, imgPlayToolbar, imgSwap;
    private FloatingActionButton fbPlay;
    private CheckBox cbHistory;
    private EpisodePagerAdapter episodePagerAdapter;
    private PopupMenu popup;
    private TextView tvSeasons;
    /**
     * mType is always "tv" here and is passed both to the database and to LinkActivity.
     */
    private String mName, mType = "tv", mCover, mThumb, date, mImdb;
    private long mMovieId;
    private double vote_average;
    private View vSeasons;
    /**
     * Index into seasons: taken from the intent at first, then from the id of the chosen season
     * menu item.
     */
    private int positionSelect;

    @Override
    public int getLayoutId() {
        return R.layout.activity_episode;
    }

    @Override
    public void initView() {
        imgBack = findViewById(R.id.imgBack);
        cbHistory = findViewById(R.id.cbWatched);
        imgSwap = findViewById(R.id.imgSwap);
        imgPlayToolbar = findViewById(R.id.imgPlayToolbar);
        vSeasons = findViewById(R.id.vSeasons);
        tvSeasons = findViewById(R.id.tvSeason);
        tabLayout = findViewById(R.id.tabLayout);
        viewpager = findViewById(R.id.viewpager);
        imgBackground = findViewById(R.id.imgBackground);
        fbPlay = findViewById(R.id.fbPlay);
        db = new DatabaseHelper(getApplicationContext());
        imgBack.setOnClickListener(v -> finish());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Syncs the checkbox with the database for the newly shown episode. This relies on
                // episodes being set, since pages only exist once the adapter has been given the
                // list.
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
        // Toggles between the ends of the season: with 10 episodes, from page 3 it jumps to page
        // 9, and from page 9 it jumps back to page 0.
        imgSwap.setOnClickListener(v -> {
            if (episodes != null && episodes.size() > 0) {
                if (viewpager.getCurrentItem() < episodes.size() - 1) {
                    viewpager.setCurrentItem(episodes.size() - 1);
                } else {
                    viewpager.setCurrentItem(0);
                }
            }

        });

        imgPlayToolbar.setOnClickListener(onClickPlay);
        fbPlay.setOnClickListener(onClickPlay);
        vSeasons.setOnClickListener(v -> showPopupSeasons());
        // Toggles by the episode's own history flag, not by the checkbox. Removing clears the tab
        // colour, the Trakt entry, the database row and the flag; adding sets all four.
        cbHistory.setOnClickListener(v -> {
            if (episodes == null || viewpager.getCurrentItem() >= episodes.size())
                return;
            if (episodes.get(viewpager.getCurrentItem()).isHistory()) {
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(viewpager.getCurrentItem()).setBackgroundColor(Color.TRANSPARENT);
                removeHistory(episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                db.deleteHistoryEpisode(mMovieId, mCurrentSeason.getNumber(), episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                episodes.get(viewpager.getCurrentItem()).setHistory(false);
            } else {
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(viewpager.getCurrentItem()).setBackgroundResource(R.color.active_episode);
                addHistory(episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                db.addHistoryShow(mMovieId, mName, mType, mCurrentSeason.getNumber(), episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                episodes.get(viewpager.getCurrentItem()).setHistory(true);
                // Moving to the next page runs onPageSelected, which reloads the checkbox for that
                // episode from the database, so a user can mark a season through one episode at a
                // time; the last episode stays selected.
                if (viewpager.getCurrentItem() < episodes.size() - 1)
                    viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
            }

        });
    }

    @Override
    public void loadData() {
        if (getIntent() != null) {
            // The intent supplies the season list, show id, starting season index, name, cover,
            // thumb, date, vote average and IMDb id.
            seasons = getIntent().getParcelableArrayListExtra("com.valsanor.net.commons.ab2");
            mMovieId = getIntent().getLongExtra("com.valsanor.net.commons.aa1", 0);
            positionSelect = getIntent().getIntExtra("com.valsanor.net.commons.ab4", 0);
            mName = getIntent().getStringExtra("com.valsanor.net.commons.aa2");
            mCover = getIntent().getStringExtra("com.valsanor.net.commons.aa5");
            mThumb = getIntent().getStringExtra("com.valsanor.net.commons.aa4");
            date = getIntent().getStringExtra("com.valsanor.net.commons.aa8");
            vote_average = getIntent().getDoubleExtra("com.valsanor.net.commons.ab1", 0.0);
            mImdb = getIntent().getStringExtra("com.valsanor.net.commons.aa7");
            // With no index extra, positionSelect stays 0 and the first season is shown.
            mCurrentSeason = seasons.get(positionSelect);
            checkSeason();
            getEpisodes();

        }
    }


    /**
     * Shared by the toolbar icon and the floating button. It opens the link screen first, then
     * marks the current episode watched the same way the checkbox does, but without moving to the
     * next page. It only does this when the checkbox is still unchecked.
     */
    private View.OnClickListener onClickPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoPlay();
            if (!cbHistory.isChecked() && episodes != null && viewpager.getCurrentItem() < episodes.size()) {
                cbHistory.setChecked(true);
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(viewpager.getCurrentItem()).setBackgroundResource(R.color.active_episode);
                addHistory(episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                db.addHistoryShow(mMovieId, mName, mType, mCurrentSeason.getNumber(), episodes.get(viewpager.getCurrentItem()).getEpisode_number());
                episodes.get(viewpager.getCurrentItem()).setHistory(true);

            }
        }
    };

    /**
     * Sends to Trakt only when a token is stored; without one, the watched mark stays local. For
     * show 1399, season 2, episode 5 the body is
     * [{"ids":{"tmdb":1399},"seasons":[{"number":2,"episodes":[{"number":5}]}]}].
     */
    private void addHistory(int episode_number) {
        String token = new TinDB(getApplicationContext()).getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(token)) {
            // Trakt payload: the show's tmdb id with the season and the episode to mark
            JsonObject json = new JsonObject();
            JsonObject id = new JsonObject();
            id.addProperty("tmdb", mMovieId);
            json.add("ids", id);
            JsonArray arrays = new JsonArray();
            JsonArray seasons = new JsonArray();
            JsonObject season = new JsonObject();
            season.addProperty("number", mCurrentSeason.getNumber());
            JsonArray episodes = new JsonArray();
            JsonObject episode = new JsonObject();
            episode.addProperty("number", episode_number);
            episodes.add(episode);
            season.add("episodes", episodes);
            seasons.add(season);
            json.add("seasons", seasons);
            arrays.add(json);
            // The response and any error are both ignored, and the caller has already updated the
            // tab, database and flag. Each call replaces the stored Disposable, so onDestroy can
            // dispose only the latest one.
            requestAddHistory = TraktMovieApi.addHistory(arrays, "shows", token).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@NonNull JsonElement response) throws Exception {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {

                }
            });
        }
    }

    /**
     * Builds the same one-show, one-season, one-episode body as addHistory, then sends it to
     * Trakt's removal call; it is skipped when no token is stored.
     */
    private void removeHistory(int episode_number) {
        String token = new TinDB(getApplicationContext()).getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(token)) {
            JsonObject json = new JsonObject();
            JsonObject id = new JsonObject();
            id.addProperty("tmdb", mMovieId);
            json.add("ids", id);
            JsonArray arrays = new JsonArray();
            JsonArray seasons = new JsonArray();
            JsonObject season = new JsonObject();
            season.addProperty("number", mCurrentSeason.getNumber());
            JsonArray episodes = new JsonArray();
            JsonObject episode = new JsonObject();
            episode.addProperty("number", episode_number);
            episodes.add(episode);
            season.add("episodes", episodes);
            seasons.add(season);
            json.add("seasons", seasons);
            arrays.add(json);
            // Outcome ignored, as with addHistory; only the latest removal request is kept for
            // disposal.
            requestRemoveHistory = TraktMovieApi.removeHistory(arrays, "shows", token).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@NonNull JsonElement response) throws Exception {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {

                }
            });
        }
    }

    private void gotoPlay() {
        // Passes the show details, the full season list and the current season. The episode list
        // and the selected episode are added only when the current page index is valid for the
        // list, so after a failed load those two extras are left out.
        Intent link = new Intent(getApplicationContext(), LinkActivity.class);
        link.putExtra("com.valsanor.net.commons.ab7", false);
        link.putExtra("com.valsanor.net.commons.aa1", mMovieId);
        link.putExtra("com.valsanor.net.commons.aa2", mName);
        link.putExtra("com.valsanor.net.commons.ab2", seasons);
        link.putExtra("com.valsanor.net.commons.ab8", mCurrentSeason);
        if (episodes != null && episodes.size() > viewpager.getCurrentItem()){
            link.putExtra("com.valsanor.net.commons.ab3", episodes);
            link.putExtra("com.valsanor.net.commons.ab6", episodes.get(viewpager.getCurrentItem()));
        }
        link.putExtra("com.valsanor.net.commons.aa8", date);
        link.putExtra("com.valsanor.net.commons.aa4", mThumb);
        link.putExtra("com.valsanor.net.commons.aa5", mCover);
        link.putExtra("com.valsanor.net.commons.aa3", mType);
        link.putExtra("com.valsanor.net.commons.aa7", mImdb);
        startActivity(link);
    }

    private void checkSeason() {
        // The label reads "Season N" using the season's number, not its list index.
        tvSeasons.setText("Season " + mCurrentSeason.getNumber());
        String thumb = mCurrentSeason.getThumb();
        // A null or empty thumb skips loading, so the previous season's background image stays on
        // screen.
        if (!TextUtils.isEmpty(thumb)) {
            try {
                Glide.with(this).load(thumb).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgBackground);
            } catch (OutOfMemoryError e) {
                // the background image is optional, keep the screen usable
            }
        }
    }

    private void getEpisodes() {
        // A request still running for another season is dropped, so its late answer can't
        // replace this one.
        if (requestEpisodes != null)
            requestEpisodes.dispose();
        requestEpisodes = TraktMovieApi.getListEpisode(getApplicationContext(), String.valueOf(mMovieId), String.valueOf(mCurrentSeason.getNumber())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement response) throws Exception {
                // Each parsed episode is flagged from the local database, so the tab colours
                // reflect watched state recorded on this device.
                episodes = JsonUtils.parseEpisodes(response, false);
                for (int i = 0; i < episodes.size(); i++) {
                    if (db.isHistoryShow(mMovieId, mCurrentSeason.getNumber(), episodes.get(i).getEpisode_number()))
                        episodes.get(i).setHistory(true);
                    else episodes.get(i).setHistory(false);
                }
                // A new adapter is made for every load, so the pages always belong to the season
                // that was just fetched.
                episodePagerAdapter = new EpisodePagerAdapter(getSupportFragmentManager());
                episodePagerAdapter.setEpisodes(episodes);
                viewpager.setAdapter(episodePagerAdapter);
                // Rebuilds the tabs, one per page, titled by getPageTitle.
                tabLayout.setupWithViewPager(viewpager);
                viewpager.setCurrentItem(0);
                // onPageSelected does not run for the first page, so its box is set here.
                cbHistory.setChecked(episodes.get(0).isHistory());
                // Colours every tab from its episode's flag. This has to run after
                // setupWithViewPager, because the tab views only exist once the tabs have been
                // rebuilt.
                for (int i = 0; i < episodes.size(); i++) {
                    if (episodes.get(i).isHistory())
                        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).setBackgroundResource(R.color.active_episode);
                    else
                        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // No pages of another season stay behind, and the user is told.
                episodes = null;
                viewpager.setAdapter(null);
                Toast.makeText(getApplicationContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // All three requests are disposed so that none of their callbacks touch views after the
        // activity is gone.
        super.onDestroy();
        if (requestEpisodes != null)
            requestEpisodes.dispose();
        if (requestRemoveHistory != null)
            requestRemoveHistory.dispose();
        if (requestAddHistory != null)
            requestAddHistory.dispose();
    }

    /**
     * Pages are dropped with the adapter, so a new season's adapter builds its own pages and
     * reuses none of the season before.
     */
    public class EpisodePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Episode> episodes;

        public EpisodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero pages until setEpisodes supplies a list.
            return episodes == null ? 0 : episodes.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is an EpisodeFragment whose only argument is its Episode, as a Parcelable.
            Bundle args = new Bundle();
            Fragment fragment = EpisodeFragment.newInstance();
            args.putParcelable("com.valsanor.net.commons.ab6", episodes.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the activity's mCurrentSeason and zero-pads episode numbers below 10: season 3
            // episode 7 gives "3x07", and episode 12 gives "3x12".
            int episode_number = episodes.get(position).getEpisode_number();
            String num;
            if (episode_number < 10)
                num = "0" + episode_number;
            else
                num = String.valueOf(episode_number);
            return String.valueOf(mCurrentSeason.getNumber()) + "x" + num;
        }

        /**
         * Must be called before the adapter is attached, since getCount and getItem read this
         * list.
         */
        public void setEpisodes(ArrayList<Episode> episodes) {
            this.episodes = episodes;
        }
    }

    private void showPopupSeasons() {
        // A new popup is built on each tap, with one item per season whose id is that season's
        // index in seasons; popup_main is then inflated into the same menu after them.
        popup = new PopupMenu(this, vSeasons);
        Menu menu = popup.getMenu();
        for (int i = 0; i < seasons.size(); i++) {
            menu.add(1, i, 0, "Season " + seasons.get(i).getNumber());
        }
        popup.getMenuInflater().inflate(R.menu.popup_main, menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Tapping the third season item gives id 2, which selects seasons.get(2); the
                // header and the episode list are then reloaded for that season.
                positionSelect = item.getItemId();
                mCurrentSeason = seasons.get(positionSelect);
                checkSeason();
                getEpisodes();
                return true;
            }
        });
        popup.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any open season popup once the screen is no longer visible.
        if (popup != null)
            popup.dismiss();
    }
}
