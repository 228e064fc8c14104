/*
 * Hosts a two-tab search screen, with movie and TV show result pages, above a list of live
 * suggestions. Each typed insertion clears the suggestion list and starts a new suggestion
 * request, cancelling the previous one, and the parsed results are added to that list. A search
 * saves the keyword to history and passes it to whichever result pages exist, reached through two
 * static fields that the pager adapter and onResume keep current. Back navigation and D-pad key
 * handling move focus between the back button, search field, tabs and suggestions, so the screen
 * can be driven by a remote.
 */
package com.valsanor.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.valsanor.net.adapter.SearchSuggestAdapter;
import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.database.SearchHistoryTable;
import com.valsanor.net.fragment.SearchFragment;
import com.valsanor.net.model.Movie;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.widget.EditTextSearch;
import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonElement;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    private ViewPager mViewPager;
    private ImageView imgback;
    private EditTextSearch edtSearch;
    private ImageView imgSearch;
    /**
     * Set by SearchPagerAdapter.getItem each time a page is created, so performSearch reaches the
     * latest instances. Both stay null until the pager builds that page.
     * onResume points them back at this screen's pages, which a rotation restores without getItem
     * and which another search screen may have replaced here.
     */
    public static Fragment movieFragment, tvShowFragment;
    private String searchKey = "";
    /**
     * Set true on each text insertion and cleared when the hide-keyboard callback closes the
     * keyboard, so that callback knows whether to close the keyboard or go on to the next step.
     */
    private boolean isShowKeyboard = false;
    private SearchSuggestAdapter searchSuggestAdapter;
    /**
     * Subscription for the suggestion request in flight, kept so a newer query or onDestroy can
     * dispose of it.
     */
    private io.reactivex.disposables.Disposable requestSuggest;
    private ListView lvSuggest;
    private ArrayList<Movie> searchs;
    private TabLayout tabLayout;
    /**
     * getPageTitle indexes this array by page position, so its two entries must stay in step with
     * getCount.
     */
    public static String[] titles = new String[]{"Movies", "TV Shows"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        imgback = (ImageView) findViewById(R.id.imgBack);
        edtSearch = (EditTextSearch) findViewById(R.id.edtSearch);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        lvSuggest = (ListView) findViewById(R.id.lvSuggest);
    }

    public static class SearchPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a fresh SearchFragment for each page and tags it with a "type" argument: position
         * 0 gets "movie" and any other position gets "tv". onResume later reads this same argument
         * to find each page again.
         */
        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            if (i == 0) {

                movieFragment = SearchFragment.newInstance();
                bundle.putString("type", "movie");
                movieFragment.setArguments(bundle);
                return movieFragment;
            }
            tvShowFragment = SearchFragment.newInstance();
            bundle.putString("type", "tv");
            tvShowFragment.setArguments(bundle);
            return tvShowFragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void loadData() {
        setUpViewPager();
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // searchs is the list handed to the suggestion adapter, and later code changes it in place
        // and then calls notifyDataSetChanged rather than replacing it.
        searchs = new ArrayList<>();
        searchSuggestAdapter = new SearchSuggestAdapter(searchs, getApplicationContext());
        lvSuggest.setAdapter(searchSuggestAdapter);
        lvSuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Movie itemSelect = searchs.get(i);
                Intent intent;
                // The detail screen is picked by Utils.isDirectTv, and the selected item's id and
                // media type go to it as extras.
                if (Utils.isDirectTv(SearchActivity.this.getApplicationContext())) {
                    intent = new Intent(SearchActivity.this.getApplicationContext(), DetailActivityLand.class);
                } else {
                    intent = new Intent(SearchActivity.this.getApplicationContext(), DetailActivityMobile.class);
                }
                intent.putExtra("com.valsanor.net.commons.aa1", itemSelect.getId());
                intent.putExtra("com.valsanor.net.commons.aa3", itemSelect.getMedia_type());
                // The activity is started from the application context, not from this activity,
                // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });

        configEditextSearch();
    }

    private void configEditextSearch() {
        // Back from the search field works in up to three stages: first close the keyboard if
        // typing opened it, then hide the suggestion list if it is showing, and only then close
        // the screen.
        edtSearch.addHideKeyboardListener(new EditTextSearch.HideKeyboardListener() {
            @Override
            public void onHideKeyboard() {
                if (isShowKeyboard) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    isShowKeyboard = false;
                } else {
                    if (lvSuggest != null) {
                        if (lvSuggest.getVisibility() == View.VISIBLE) {
                            lvSuggest.setVisibility(View.GONE);
                            return;
                        }
                        finish();
                    } else {
                        finish();
                    }


                }

            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted. Only insertions clear the list and
                // request new suggestions. Deletions only hide the search button.
                if (count > 0) {
                    isShowKeyboard = true;
                    imgSearch.setVisibility(View.VISIBLE);
                    lvSuggest.setVisibility(View.VISIBLE);
                    searchs.clear();
                    searchSuggestAdapter.notifyDataSetChanged();
                    getSuggestSearch(s.toString());
                } else {
                    imgSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled, and returning true consumes it.
                // Any other action returns false, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = edtSearch.getText().toString();
                    if (lvSuggest.getVisibility() == View.VISIBLE) {
                        lvSuggest.setVisibility(View.GONE);
                    }
                    performSearch();
                    return true;
                }
                return false;
            }
        });

    }

    private void getSuggestSearch(String keysearch) {
        // The previous request is disposed first because each insertion clears the list. Otherwise
        // a slower, older response could add stale suggestions for an earlier prefix.
        if (requestSuggest != null) {
            requestSuggest.dispose();
        }
        requestSuggest = TraktMovieApi.getSuggest(getApplicationContext(), keysearch).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonObject) throws Exception {

                if (jsonObject != null) {
                    if (searchs != null) {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        // A TypeToken is needed because ArrayList<Movie>.class cannot carry the
                        // element type, and without it Gson would not build Movie objects.
                        Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Movie>>() {
                        }.getType();

                        // Only the "results" member of the response object is parsed, and its
                        // items are added to the list that was cleared when this request began.
                        ArrayList<Movie> listSuggestSearch = gson.fromJson(jsonObject.getAsJsonObject().get("results"), listType);

                        searchs.addAll(listSuggestSearch);
                        searchSuggestAdapter.notifyDataSetChanged();
                        // An empty result set hides the list, so no blank suggestion panel stays
                        // under the tabs.
                        if (searchs.size() > 0) {
                            if (lvSuggest.getVisibility() == View.GONE) {
                                lvSuggest.setVisibility(View.VISIBLE);
                            }

                        } else {
                            lvSuggest.setVisibility(View.GONE);
                            lvSuggest.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {

            }
        });
    }


    /**
     * Checks the tab views one by one inside the TabLayout's first child, which holds the tabs,
     * and returns true as soon as one of them has focus.
     */
    private boolean isFocusTabLayout() {
        boolean isFocusTabLayout = false;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).isFocused()) {
                isFocusTabLayout = true;
                break;
            }
        }
        return isFocusTabLayout;
    }

    private void setUpViewPager() {
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab
        // selection and page in step.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events are redirected. Up events and other keys fall through to the
        // default dispatch at the end.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (edtSearch.isFocused()) {
                    imgback.requestFocus();
                    return true;
                } else if (imgback.isFocused()) {
                    // Left on the back button is consumed and does nothing, so focus cannot leave
                    // the screen's left edge.
                    return true;
                }

            }
            // Down from the search field or the back button goes to the tabs. Down from a tab goes
            // to the suggestions only while that list is visible, and otherwise the default focus
            // search takes over.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (edtSearch.isFocused()) {
                    tabLayout.requestFocus();
                    return true;
                } else if (imgback.isFocused()) {
                    tabLayout.requestFocus();
                    return true;
                } else if (isFocusTabLayout()) {
                    if (lvSuggest != null && lvSuggest.getVisibility() == View.VISIBLE) {
                        lvSuggest.requestFocus();
                        return true;
                    }

                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void performSearch() {
        searchKey = edtSearch.getText().toString();
        if (lvSuggest.getVisibility() == View.VISIBLE) {
            lvSuggest.setVisibility(View.GONE);
        }
        // An empty keyword shows a toast and saves nothing. A keyword such as "alien" is saved to
        // history and then sent to each result page that is not null.
        if (!TextUtils.isEmpty(searchKey)) {
            new SearchHistoryTable(getApplicationContext()).insertKeyword(searchKey);
            if (movieFragment != null) {
                ((SearchFragment) movieFragment).performSearch(searchKey);
            }

            if (tvShowFragment != null) {
                ((SearchFragment) tvShowFragment).performSearch(searchKey);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please input search movie name!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matches each restored SearchFragment by the "type" argument set in getItem. A value of
        // "tv" rebinds tvShowFragment, and any other value rebinds movieFragment.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment) {
                if ("tv".equals(fragment.getArguments().getString("type"))) {
                    tvShowFragment = fragment;
                } else {
                    movieFragment = fragment;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of running the default back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here keeps a late suggestion response from updating the list after the screen
        // is gone.
        if (requestSuggest != null) {
            requestSuggest.dispose();
        }
    }
}
