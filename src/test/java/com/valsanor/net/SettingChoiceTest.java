package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.model.Category;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The choice rows of the settings keep what is picked */
@RunWith(RobolectricTestRunner.class)
public class SettingChoiceTest {
    @Rule
    public final StubRule stub = new StubRule();

    private SettingActivity settings;
    private TinDB tinDB;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tinDB = new TinDB(settings);
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultTabRowStoresThePick() {
        settings.findViewById(R.id.vDefaultTab).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, tinDB.getInt(Constants.DEFAULT_TAB, 0));
        assertEquals("Movies", text(R.id.tvTab));
    }

    @Test
    public void subtitleLanguageRowStoresNameAndCodes() {
        assertEquals("English", text(R.id.tvSubLanguageTwo));
        settings.findViewById(R.id.vLanguageTwo).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_language);
        list.performItemClick(null, 26, 26);
        assertEquals(26, tinDB.getInt(Constants.INDEX_LANGUAGE_TWO, 23));
        assertEquals("French", tinDB.getString(Constants.COUNTRY_NAME_TWO));
        assertEquals("fre", tinDB.getString(Constants.COUNTRY_CODE_ALPHA3_TWO));
        assertEquals("French", text(R.id.tvSubLanguageTwo));
    }

    @Test
    public void defaultCategoryRowOffersTheGenresOfTheCatalogue() throws Exception {
        settings.findViewById(R.id.vDefaultCateMovie).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.lv_language);
        assertTrue(list.getAdapter().getCount() > 5);
        Category genre = (Category) list.getAdapter().getItem(5);
        list.performItemClick(null, 5, 5);
        assertEquals(genre.getName(), tinDB.getString(Constants.NAME_CATE_MOVIE));
        assertEquals(genre.getId(), tinDB.getInt(Constants.ID_CATE_MOVIE, -1));
        assertEquals(genre.getName(), text(R.id.tvDefaultCateMovie));
    }

    @Test
    public void defaultActionStartsOnTheStoredDefault() {
        settings.findViewById(R.id.vDefaultAction).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getCheckedItemPosition());
        assertEquals("None", text(R.id.tvDefaultAction));
    }
}
