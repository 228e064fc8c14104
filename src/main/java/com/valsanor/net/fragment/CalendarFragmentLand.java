/*
 * Shows one day's airing TV episodes in a two-column grid. getCalendar fetches the day's "shows"
 * calendar from TraktMovieApi, turns up to 50 entries into CalendarData rows in datas, the list
 * the adapter holds, and redraws. It then starts one getInfomation request per row, and each
 * answer fills that row's Movie with overview, poster and first-air date by index. loadData sets
 * up the list, adapter and request container and loads the current day; changeData cancels what is
 * pending and loads another day. Callbacks are observed on the main thread.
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

public class CalendarFragmentLand extends BaseFragment {

    private GridView grData;
    /**
     * The grid's rows. The adapter holds this exact list, so it is cleared and appended in place,
     * and row indices match both getInfomation's pos and click positions.
     */
    private ArrayList<CalendarData> datas;
    private CalendarGridAdapter calendarAdapter;
    /**
     * The current day request; replaced by every getCalendar call and disposed before a new day or
     * on teardown.
     */
    private Disposable requestCalendar;
    /**
     * Collects all pending detail requests so they can be dropped together.
     */
    private CompositeDisposable requestDetail;

    /**
     * The search day is printed as yyyy-MM-dd with Locale.US, keeping ASCII digits on any device
     * language, and read in the device's default zone.
     */
    private void getCalendar(Calendar calendar){
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateSearch = format.format(date);
        // Errors land in the empty second consumer, so a failed day request leaves the grid as it
        // was.
        requestCalendar = TraktMovieApi.getCalendar(dateSearch,"shows")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement data) throws Exception {
                        if(data != null){
                            JsonArray children = data.getAsJsonArray();
                            // With no entries nothing is added, but the redraw below still runs.
                            if(children != null && children.size() > 0){
                                // At most 50 rows: 120 entries give a limit of 50, and 7 entries
                                // give 7.
                                int limit = 50;
                                if(children.size() <= 50) limit = children.size();
                                for(int i = 0 ;i<limit;i++){
                                    JsonElement item = children.get(i);
                                    int season = item.getAsJsonObject().get("episode").getAsJsonObject().get("season").getAsInt();
                                    int episode = item.getAsJsonObject().get("episode").getAsJsonObject().get("number").getAsInt();
                                    String episodeName = "";
                                    // A JSON null episode title leaves episodeName as empty text.
                                    if(!item.getAsJsonObject().get("episode").getAsJsonObject().get("title").isJsonNull()){
                                        episodeName = item.getAsJsonObject().get("episode").getAsJsonObject().get("title").getAsString();
                                    }
                                    String firstAired = item.getAsJsonObject().get("first_aired").getAsString();
                                    String date_show = "";
                                    if (!TextUtils.isEmpty(firstAired)) {
                                        // The Z is a literal, so the text is read in the UTC it
                                        // stands for, then printed as year/month/day in the
                                        // device's zone.
                                        // Text that does not match makes parse throw and ends the
                                        // handler early.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date date = sdf.parse(firstAired);
                                        sdf.applyPattern("yyyy/MM/dd");
                                        sdf.setTimeZone(TimeZone.getDefault());
                                        date_show = sdf.format(date);
                                    }
                                    String name = item.getAsJsonObject().get("show").getAsJsonObject().get("title").getAsString();
                                    // Only an entry whose ids.tmdb is a JSON primitive becomes a
                                    // row; a JSON null id skips it. So datas can hold fewer rows
                                    // than limit, and row indices follow datas rather than
                                    // children.
                                    Movie show = null;
                                    JsonElement id = item.getAsJsonObject().get("show").getAsJsonObject().get("ids");
                                    if(id.getAsJsonObject().get("tmdb").isJsonPrimitive()){
                                        int tmdb = item.getAsJsonObject().get("show").getAsJsonObject().get("ids").getAsJsonObject().get("tmdb").getAsInt();
                                        show = new Movie();
                                        show.setId(tmdb);
                                        show.setTitle(name);
                                        show.setType("tv");
                                    }
                                    if(show != null){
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
                            // One redraw with all new rows before details arrive, so titles and
                            // dates appear while posters load.
                            calendarAdapter.notifyDataSetChanged();
                            //Get detail movies
                            if(datas != null && datas.size() > 0){
                                // Starts a detail request for every row with its index; 30 rows
                                // mean 30 requests and up to 30 redraws.
                                for(int i = 0 ;i<datas.size();i++){
                                    getInfomation(datas.get(i),i);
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
     * Fetches tv details by the row's tmdb id and writes the answer into datas.get(pos). That
     * index stays valid because changeData and onDestroyView drop pending requests before the list
     * changes. Errors pass through RetryWhen and then to the empty handler, leaving the row
     * without details.
     */
    private void getInfomation(CalendarData data,final int pos) {
        requestDetail.add(TraktMovieApi.getDetails(getFragmentContext(),"tv",data.getMovies().getId())
                .retryWhen(new RetryWhen(50, 10000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement element) throws Exception {
                        JsonObject jsonObject = element.getAsJsonObject();
                        // A field is copied only when it is present and not JSON null; otherwise
                        // the Movie keeps its earlier value.
                        if(jsonObject.has("overview") && !jsonObject.get("overview").isJsonNull()) {
                            String overview = jsonObject.get("overview").getAsString();
                            datas.get(pos).getMovies().setOverview(overview);
                        }
                        if(jsonObject.has("poster_path") && !jsonObject.get("poster_path").isJsonNull()){
                            String poster_path = jsonObject.get("poster_path").getAsString();
                            datas.get(pos).getMovies().setThumb(poster_path);
                        }
                        if(jsonObject.has("first_air_date") && !jsonObject.get("first_air_date").isJsonNull()){
                            String first_air_date = jsonObject.get("first_air_date").getAsString();
                            datas.get(pos).getMovies().setYear(first_air_date);
                        }
                        // The whole grid is redrawn for every answer.
                        calendarAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                }));
    }

    /**
     * Supplies an empty Bundle; no arguments are read.
     */
    public static CalendarFragmentLand newInstance() {
        Bundle bundle = new Bundle();
        CalendarFragmentLand fragment = new CalendarFragmentLand();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Valid only after loadData. Old rows are cleared and redrawn before the new day's request,
     * and the new rows are added to the list the adapter holds.
     * The previous day's pending list and detail requests are dropped first, so their late answers
     * can't reach the new day's rows.
     */
    public void changeData(Calendar calendar){
        if(requestCalendar != null) requestCalendar.dispose();
        // clear keeps the container usable; dispose would make each later add cancel at once,
        // killing the new day's requests.
        requestDetail.clear();
        datas.clear();
        calendarAdapter.notifyDataSetChanged();
        getCalendar(calendar);
    }

    @Override
    public void initView(View view) {
        grData = view.findViewById(R.id.grData);
        // Two columns, where the portrait variant uses one.
        grData.setNumColumns(2);
    }

    @Override
    public void loadData() {
        datas = new ArrayList<>();
        // Glide bound to this fragment ties image loads to its lifecycle.
        calendarAdapter = new CalendarGridAdapter(datas,getFragmentContext(), com.bumptech.glide.Glide.with(this));
        grData.setAdapter(calendarAdapter);
        grData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is used as a datas index, since the adapter shows that list
                // in order.
                Utils.gotoDetail(getFragmentContext(),datas.get(i).getMovies());
            }
        });
        // Must exist before getCalendar, whose success handler adds detail requests to it.
        requestDetail = new CompositeDisposable();
        // First load is for the current device time.
        getCalendar(Calendar.getInstance());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Late answers must not reach the rows of a screen that is gone.
        if(requestCalendar != null) requestCalendar.dispose();
        requestDetail.dispose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons;
    }
}
