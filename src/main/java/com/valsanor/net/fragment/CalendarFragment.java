/*
 * Shows one day's airing TV episodes in a one-column grid. getCalendar asks TraktMovieApi for that
 * day's "shows" calendar and turns up to 50 entries into CalendarData rows in datas, the same list
 * the adapter draws. It redraws, then calls getInfomation once per row, which fetches details and
 * writes overview, poster and first-air date into that row's Movie by its index. loadData builds
 * the list, the adapter and the detail container, then loads the current day; changeData drops
 * pending requests and loads another day. Every callback is observed on the main thread, so rows
 * are only touched there.
 */
package com.valsanor.net.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valsanor.net.R;
import com.valsanor.net.adapter.CalendarGridAdapter;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.model.CalendarData;
import com.valsanor.net.model.Movie;
import com.valsanor.net.network.RetryWhen;
import com.valsanor.net.network.TraktMovieApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarFragment extends BaseFragment {

    private GridView grData;
    /**
     * Rows shown in the grid. The adapter keeps this same list, so it is only cleared and
     * appended, never replaced, and a row's index is both the position given to getInfomation and
     * the position an item click reports.
     */
    private ArrayList<CalendarData> datas;
    private CalendarGridAdapter calendarAdapter;
    /**
     * The one day request in flight; each getCalendar call replaces it, and it is disposed on a
     * day change or when the view is torn down.
     */
    private Disposable requestCalendar;
    /**
     * Holds every pending detail request so a day change or teardown can drop them all in one
     * call.
     */
    private CompositeDisposable requestDetail;

    /**
     * The day is formatted as yyyy-MM-dd in Locale.US, so the digits stay ASCII whatever the
     * device language; the instant is read in the device's default zone, not in the Calendar's own
     * zone.
     */
    private void getCalendar(Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateSearch = format.format(date);
        // A failed request reaches the empty second consumer and is dropped, so the grid keeps
        // whatever rows it had.
        requestCalendar = TraktMovieApi.getCalendar(dateSearch, "shows")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement data) throws Exception {
                        if (data != null) {
                            JsonArray children = data.getAsJsonArray();
                            // An empty array adds no rows but still falls through to the redraw
                            // below.
                            if (children != null && children.size() > 0) {
                                // Caps the rows at 50: an array of 73 entries gives a limit of 50,
                                // and one of 12 entries gives 12.
                                int limit = 50;
                                if (children.size() <= 50) {
                                    limit = children.size();
                                }
                                for (int i = 0; i < limit; i++) {
                                    JsonElement item = children.get(i);
                                    // Season and number come from the entry's episode object; the
                                    // episode title stays empty text when it is JSON null.
                                    int season = item.getAsJsonObject().get("episode").getAsJsonObject().get("season").getAsInt();
                                    int episode = item.getAsJsonObject().get("episode").getAsJsonObject().get("number").getAsInt();
                                    String episodeName = "";
                                    if (!item.getAsJsonObject().get("episode").getAsJsonObject().get("title").isJsonNull()) {
                                        episodeName = item.getAsJsonObject().get("episode").getAsJsonObject().get("title").getAsString();
                                    }
                                    String firstAired = item.getAsJsonObject().get("first_aired").getAsString();
                                    String date_show = "";
                                    if (!TextUtils.isEmpty(firstAired)) {
                                        // The trailing Z is a literal in this pattern, so the text
                                        // is read in the UTC that the Z stands for. The same
                                        // formatter then prints year/month/day in the device's
                                        // zone. Text that does not
                                        // match makes parse throw, which ends the handler before
                                        // the remaining entries are added.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date date = sdf.parse(firstAired);
                                        sdf.applyPattern("yyyy/MM/dd");
                                        sdf.setTimeZone(TimeZone.getDefault());
                                        date_show = sdf.format(date);
                                    }
                                    String name = item.getAsJsonObject().get("show").getAsJsonObject().get("title").getAsString();
                                    // show stays null unless ids.tmdb is a JSON primitive, so an
                                    // entry with a JSON null tmdb id adds no row. The row count
                                    // can therefore be lower than limit, and later indices follow
                                    // datas, not children.
                                    Movie show = null;
                                    JsonElement id = item.getAsJsonObject().get("show").getAsJsonObject().get("ids");
                                    if (id.getAsJsonObject().get("tmdb").isJsonPrimitive()) {
                                        int tmdb = item.getAsJsonObject().get("show").getAsJsonObject().get("ids").getAsJsonObject().get("tmdb").getAsInt();
                                        show = new Movie();
                                        show.setId(tmdb);
                                        show.setTitle(name);
                                        show.setType("tv");
                                    }
                                    if (show != null) {
                                        CalendarData calendarData = new CalendarData();
                                        calendarData.setMovies(show);
                                        calendarData.setTime(date_show);
                                        calendarData.setEpisode(episode);
                                        calendarData.setSeason(season);
                                        calendarData.setEpisodeTitle(episodeName);
                                        datas.add(calendarData);
                                    }
                                }
                            }
                            // Redraws once with all new rows before any detail arrives, so titles,
                            // episode numbers and dates show while posters are still loading.
                            calendarAdapter.notifyDataSetChanged();
                            //Get detail movies
                            if (datas != null && datas.size() > 0) {
                                // One detail request per row, each given that row's index; 50 rows
                                // mean 50 requests and up to 50 redraws as the answers come in.
                                for (int i = 0; i < datas.size(); i++) {
                                    getInfomation(datas.get(i), i);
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
     * Looks up the row's tmdb id as type tv. Each answer writes into datas.get(pos), so pos must
     * still name the same row when it arrives; changeData and onDestroyView keep this true by
     * dropping pending requests before the list changes. Errors go through RetryWhen and then to
     * the empty handler, so a failed lookup leaves the row without details.
     */
    private void getInfomation(CalendarData data, final int pos) {
        requestDetail.add(TraktMovieApi.getDetails(getFragmentContext(), "tv", data.getMovies().getId())
                .retryWhen(new RetryWhen(50, 10000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement element) throws Exception {
                        JsonObject jsonObject = element.getAsJsonObject();
                        // Each field is copied only when it is present and not JSON null, so a
                        // missing overview, poster or date keeps the Movie's earlier value.
                        if (jsonObject.has("overview") && !jsonObject.get("overview").isJsonNull()) {
                            String overview = jsonObject.get("overview").getAsString();
                            datas.get(pos).getMovies().setOverview(overview);
                        }
                        if (jsonObject.has("poster_path") && !jsonObject.get("poster_path").isJsonNull()) {
                            String poster_path = jsonObject.get("poster_path").getAsString();
                            datas.get(pos).getMovies().setThumb(poster_path);
                        }
                        if (jsonObject.has("first_air_date") && !jsonObject.get("first_air_date").isJsonNull()) {
                            String first_air_date = jsonObject.get("first_air_date").getAsString();
                            datas.get(pos).getMovies().setYear(first_air_date);
                        }
                        // Redraws the whole grid on each answer, not just row pos.
                        calendarAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                }));
    }

    /**
     * The arguments are an empty Bundle; this fragment reads nothing from them.
     */
    public static CalendarFragment newInstance() {
        Bundle bundle = new Bundle();
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Valid only after loadData has created datas and the adapter. Clearing and redrawing first
     * removes the previous day's rows, and new rows are appended to the same list the adapter
     * holds.
     * The previous day's pending list and detail requests are dropped first, so their late answers
     * can neither add rows nor write into the new day's rows by index.
     */
    public void changeData(Calendar calendar) {
        if (requestCalendar != null) {
            requestCalendar.dispose();
        }
        // clear, not dispose: a disposed container cancels every later add at once, which would
        // kill the new day's detail requests.
        requestDetail.clear();
        datas.clear();
        calendarAdapter.notifyDataSetChanged();
        getCalendar(calendar);
    }

    @Override
    public void initView(View view) {
        grData = view.findViewById(R.id.grData);
        // One column per row; the landscape variant uses two.
        grData.setNumColumns(1);
    }

    @Override
    public void loadData() {
        datas = new ArrayList<>();
        // Glide is bound to this fragment, so its image loads follow the fragment's lifecycle.
        calendarAdapter = new CalendarGridAdapter(datas, getFragmentContext(), com.bumptech.glide.Glide.with(this));
        grData.setAdapter(calendarAdapter);
        grData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes datas directly, because the adapter shows that same list in
                // order.
                Utils.gotoDetail(getFragmentContext(),datas.get(i).getMovies());
            }
        });
        // Created before getCalendar runs, so the detail loop has a container to add to.
        requestDetail = new CompositeDisposable();
        // The first load uses the current device time.
        getCalendar(Calendar.getInstance());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Late answers must not reach the rows of a screen that is gone.
        if (requestCalendar != null) {
            requestCalendar.dispose();
        }
        requestDetail.dispose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons;
    }
}
