/*
 * Shows favorite TV shows and movies in two tabs, each a FavoriteFragment given its type through
 * arguments. It keeps them in step with a remote collection, reached through TraktMovieApi,
 * whenever a TOKEN_TRAKT token is stored. The pager adapter records the live fragment for each tab
 * in showFragment and movieFragment, and every other method reaches the tabs only through those
 * two fields, checking them for null. A sync tap pulls each type's remote collection into the
 * local DatabaseHelper, refreshes both tabs, then pushes that type's local list back. A confirmed
 * removal updates the tab, the database and the remote collection, in that order.
 */
package com.valsanor.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.fragment.FavoriteFragment;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.network.TraktMovieApi;
import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class FavoriteActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabs;
    /**
     * Tab titles. Their order fixes the positions the adapter maps (0 to the "tv" fragment, 1 to
     * the "movie" fragment), and their count is the page count.
     */
    private String[] titles = new String[]{"TV Shows", "Movies"};
    private FavoritePagerAdapter adapter;
    private ImageView imgBack, imgSync;
    /**
     * Set by the adapter whenever the pager creates or restores a page, and null until then, which
     * is why every use checks it first.
     */
    private FavoriteFragment showFragment;
    private FavoriteFragment movieFragment;
    private DatabaseHelper db;
    private TinDB tinDB;
    /**
     * Sync requests are grouped so onDestroy can dispose them together. requestCollectionTrakt is
     * replaced on each sync tap, while requestAddcollection is created once and reused.
     */
    private io.reactivex.disposables.CompositeDisposable requestCollectionTrakt, requestAddcollection;
    /**
     * Holds only the latest removal request, which is the one onDestroy disposes.
     */
    private io.reactivex.disposables.Disposable requestRemoveCollections;

    @Override
    public int getLayoutId() {
        return R.layout.activity_favorite;
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgSync = (ImageView) findViewById(R.id.imgSync);
    }

    /**
     * Builds the two pages and also writes each fragment into the activity's fields, so the
     * activity's other methods can call into the page that is showing.
     */
    private class FavoritePagerAdapter extends FragmentStatePagerAdapter {

        public FavoritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets the type "tv" and any other position gets "movie", stored under the
            // key "com.valsanor.net.commons.aa3".
            if (position == 0) {
                showFragment = FavoriteFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("com.valsanor.net.commons.aa3", "tv");
                showFragment.setArguments(bundle);
                return showFragment;
            } else {
                movieFragment = FavoriteFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("com.valsanor.net.commons.aa3", "movie");
                movieFragment.setArguments(bundle);
                return movieFragment;
            }
        }

        /**
         * A pager restored after the screen is recreated hands back its saved fragments without
         * calling getItem, so the fields are also taken from here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                showFragment = (FavoriteFragment) fragment;
            } else {
                movieFragment = (FavoriteFragment) fragment;
            }
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }


    @Override
    public void loadData() {
        // Both helpers are created here, before any click listener or callback that uses them can
        // run.
        tinDB = new TinDB(getApplicationContext());
        db = new DatabaseHelper(getApplicationContext());
        // The sync icon appears only when a token is stored. An empty or missing token hides it,
        // so the sync path below cannot be reached without one.
        String tokenTrakt = tinDB.getStringDefaultValue(Constants.TOKEN_TRAKT, "");
        if (!TextUtils.isEmpty(tokenTrakt)) {
            imgSync.setVisibility(View.VISIBLE);
        } else {
            imgSync.setVisibility(View.GONE);
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteActivity.this.finish();
            }
        });
        adapter = new FavoritePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive while the other tab shows, so
        // both fields stay usable for sync and key handling.
        viewPager.setOffscreenPageLimit(2);
        // Tab labels come from getPageTitle, that is, from the titles array.
        tabs.setupWithViewPager(viewPager);

        imgSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab runs its own syncData first, and fragments not yet created are skipped.
                if (showFragment != null) {
                    showFragment.syncData();
                }
                if (movieFragment != null) {
                    movieFragment.syncData();
                }
                // The token is read again at tap time, so a token cleared after loadData stops the
                // remote requests even though the icon is still visible.
                String tokenTrakt = tinDB.getString(Constants.TOKEN_TRAKT);
                if (!TextUtils.isEmpty(tokenTrakt)) {
                    // Both type requests go into this one fresh container, and onDestroy disposes
                    // it. A tap while an earlier sync runs disposes the earlier one first.
                    if (requestCollectionTrakt != null) {
                        requestCollectionTrakt.dispose();
                    }
                    requestCollectionTrakt = new io.reactivex.disposables.CompositeDisposable();
                    getCollectionTrakt("tv", tokenTrakt);
                    getCollectionTrakt("movie", tokenTrakt);
                }
            }
        });

    }

    /**
     * Downloads one type's remote collection, adds each entry to the local database, refreshes
     * both tabs, then uploads the full local list of that type. For example, mType "movie" asks
     * for "movies" and reads each item's "movie" object, while any other mType, such as "tv", asks
     * for "shows" and reads "show". It must run only after the sync tap has created
     * requestCollectionTrakt, because the request is added to that container.
     */
    private void getCollectionTrakt(String mType, String token) {
        String typeKey;
        String typeJson;
        if (mType.equals("movie")) {
            typeKey = "movies";
            typeJson = "movie";
        } else {
            typeKey = "shows";
            typeJson = "show";
        }
        requestCollectionTrakt.add(TraktMovieApi.getCollectionTrakt(typeKey, token).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElements) throws Exception {
                // If a key or element is missing, a get call returns null or goes out of range.
                // The catch then ends this response's handling silently, keeping the rows already
                // saved but skipping the refresh and the push.
                try {
                    JsonArray jsonArray = jsonElements.getAsJsonArray();
                    for (int j = 0; j < jsonArray.size(); j++) {
                        JsonObject jsonObject = jsonArray.get(j).getAsJsonObject().get(typeJson).getAsJsonObject();
                        // Entries whose ids.tmdb is JSON null are skipped, since the local record
                        // is keyed by that id. A JSON-null year is stored as 0.
                        if (!jsonObject.get("ids").getAsJsonObject().get("tmdb").isJsonNull()) {
                            int tmdb_id = jsonObject.get("ids").getAsJsonObject().get("tmdb").getAsInt();
                            String title = jsonObject.get("title").getAsString();
                            int year = jsonObject.get("year").isJsonNull() ? 0 : jsonObject.get("year").getAsInt();
                            Favorites favorites = new Favorites();
                            favorites.setTmdbId(tmdb_id);
                            favorites.setTitle(title);
                            favorites.setYear(year);
                            favorites.setmType(mType);
                            db.addFavorite(favorites);
                        }
                    }
                    // Both tabs reload from the database after each of the two responses, not only
                    // the tab whose type changed.
                    if (movieFragment != null) {
                        movieFragment.getData();
                    }
                    if (showFragment != null) {
                        showFragment.getData();
                    }
                    // push the local favorites back to Trakt
                    if (mType.equals("movie")) {
                        // The pushed list is read after the inserts above, so it holds the remote
                        // entries just saved plus any that exist only locally.
                        ArrayList<Favorites> favoritesArrayList = db.getListFavorite("movie");
                        syncDataDbToTrakt(favoritesArrayList, "movies");
                    } else {
                        ArrayList<Favorites> favoritesArrayList = db.getListFavorite("tv");
                        syncDataDbToTrakt(favoritesArrayList, "shows");
                    }

                } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {

            }
        }));
    }

    /**
     * Uploads a list of favorites as a JSON array shaped like [{"ids":{"tmdb":42}}], one object
     * per entry, to the given collection type ("movies" or "shows"). Nothing is sent without a
     * stored token, or when the list is null or empty.
     */
    private void syncDataDbToTrakt(ArrayList<Favorites> favorites, String collectionType) {
        String tokenTrakt = tinDB.getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(tokenTrakt)) {
            // One container holds the pushes of both types, so onDestroy disposes each of them.
            if (requestAddcollection == null) {
                requestAddcollection = new io.reactivex.disposables.CompositeDisposable();
            }
            if (favorites != null && favorites.size() > 0) {
                JsonArray jsonArray = new JsonArray();
                for (int i = 0; i < favorites.size(); i++) {
                    JsonObject jsonObject = new JsonObject();
                    JsonObject idObject = new JsonObject();
                    // The id is widened to Long before being added as a JSON number.
                    idObject.addProperty("tmdb", Long.valueOf(favorites.get(i).getTmdbId()));
                    jsonObject.add("ids", idObject);
                    jsonArray.add(jsonObject);
                }
                requestAddcollection.add(TraktMovieApi.addCollectionTrakt(jsonArray, collectionType, tokenTrakt).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElements) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                    }
                }));
            }

        }
    }


    /**
     * On a D-pad down press, moves focus from the back button to the first tab, or from any tab
     * into the grid of the page now showing, and consumes the event. Every other key falls through
     * to the default handling, as does the case where that page's fragment is null.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (imgBack.isFocused()) {
                    ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).requestFocus();
                    return true;
                }
                if (isFocusTabLayout()) {
                    // Position 1 is the movie page and 0 the TV page, matching the order of
                    // titles.
                    if (viewPager.getCurrentItem() == 1) {
                        if (movieFragment != null) {
                            movieFragment.requestFocusGrid();
                            return true;
                        }
                    }
                    if (viewPager.getCurrentItem() == 0) {
                        if (showFragment != null) {
                            showFragment.requestFocusGrid();
                            return true;
                        }
                    }

                }
            }


        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reports whether any tab view in the strip holds focus. It checks indices 0 up to
     * getTabCount() - 1 and stops at the first hit, returning false when no tab is focused or
     * there are no tabs.
     */
    private boolean isFocusTabLayout() {
        boolean isFocus = false;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (((ViewGroup) tabs.getChildAt(0)).getChildAt(i).isFocused()) {
                isFocus = true;
                break;
            }
        }
        return isFocus;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each holder may still be null if its path never ran, hence the checks. Disposing drops
        // pending callbacks so they no longer reach views or the database after the screen is
        // gone.
        if (requestCollectionTrakt != null) {
            requestCollectionTrakt.dispose();
        }
        if (requestAddcollection != null) {
            requestAddcollection.dispose();
        }
        if (requestRemoveCollections != null) {
            requestRemoveCollections.dispose();
        }
    }

    /**
     * Removes a favorite from its tab, then from the local database by tmdb id and type, then from
     * the remote collection. A type of exactly "movie" goes to the movie tab and every other type
     * to the TV tab. The database delete runs even if the matching tab is null.
     */
    public void removeFavorite(Favorites favorites) {
        if (favorites.getmType().equals("movie")) {
            if (movieFragment != null) {
                movieFragment.removeFavoriteItem(favorites);
            }
        } else {
            if (showFragment != null) {
                showFragment.removeFavoriteItem(favorites);
            }
        }
        db.deleteFavorite(favorites.getTmdbId(), favorites.getmType());
        //remove collection trakt
        removeCollection(favorites);
    }

    private void removeCollection(Favorites favorites) {
        String tokenTrakt = tinDB.getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(tokenTrakt)) {
            // The body is a one-element array in the same shape the sync upload uses,
            // [{"ids":{"tmdb":id}}].
            JsonObject jsonObjectIds = new JsonObject();
            JsonObject idObject = new JsonObject();
            idObject.addProperty("tmdb", Long.valueOf(favorites.getTmdbId()));
            jsonObjectIds.add("ids", idObject);

            JsonArray jsonArray = new JsonArray();
            jsonArray.add(jsonObjectIds);

            // Type "tv" maps to "shows" and any other type to "movies". The request replaces any
            // earlier one in the single field, and the toast shows only on success.
            requestRemoveCollections = TraktMovieApi.removeCollectionTrakt(jsonArray, favorites.getmType().equals("tv") ? "shows" : "movies", tokenTrakt).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@NonNull JsonElement jsonElement) throws Exception {
                    Toast.makeText(getApplicationContext(), "Remove favorite success", Toast.LENGTH_SHORT).show();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {

                }
            });
        }

    }

    /**
     * Asks for confirmation before removing. Only the Delete button calls removeFavorite, while
     * Cancel just closes the dialog.
     */
    public void showDialogRemoveFavorite(final Favorites favorite) {
        AlertDialog.Builder builder;
        // The dialog theme is chosen by SDK level: ExitPlayer_theme on Lollipop and later,
        // Dialog_Dark before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
        }
        builder.setTitle(favorite.getTitle());
        builder.setMessage("Do you want to delete ?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removeFavorite(favorite);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        // Touches outside do not close the dialog, so it ends only through a button or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The buttons are styled after show(), and focus starts on Delete so a D-pad user can
        // confirm at once.
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
        buttonPositive.requestFocus();
    }
}
