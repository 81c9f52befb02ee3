/*
 * The jobs of shared/jobs.md, each run from MainActivity as the launcher starts it under
 * Robolectric, with the package, version and label of src/main/AndroidManifest.xml.
 */
package com.welvitix.t.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String NO_TIME = "الموعد: اختر اليوم والساعة";
    private static final String MISSING = "اكتب عنوان البوست وحدّد الموعد الأول.";
    private static final long HOUR = 3600 * 1000L;

    // ── helpers ─────────────────────────────────────────────────────────────

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, as Android would. */
    private static Activity launch() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        Class<? extends Activity> k =
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(k, i).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sched", 0);
    }

    private static JSONArray items() throws Exception {
        return new JSONArray(prefs().getString("items", "[]"));
    }

    /** The screen's root column, inside the scroll view. */
    private static ViewGroup root(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void tap(Activity a, String text) {
        find(root(a), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(DialogInterface d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a day and a time through the schedule row's two dialogs; returns them formatted. */
    private static String schedule(Activity a, int y, int m, int d, int h, int min) {
        root(a).getChildAt(4).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(y, m, d);
        press(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(h, min);
        press(time, DialogInterface.BUTTON_POSITIVE);
        Calendar c = Calendar.getInstance();
        c.set(y, m, d, h, min);
        return fmt(c.getTimeInMillis());
    }

    private static String fmt(long ms) {
        return new SimpleDateFormat("EEEE d MMM · HH:mm", new Locale("ar")).format(new Date(ms));
    }

    private static void add(Activity a, String title) {
        ((EditText) root(a).getChildAt(3)).setText(title);
        tap(a, "أضف للجدول");
    }

    private static void store(String json) {
        prefs().edit().putString("items", json).commit();
    }

    private static String post(String t, long at) {
        return "{\"t\":\"" + t + "\",\"p\":\"فيسبوك\",\"at\":" + at + ",\"done\":false}";
    }

    private static boolean visible(Activity a, String text) {
        TextView t = find(root(a), text);
        return t != null && t.getVisibility() == View.VISIBLE;
    }

    // ── jobs ────────────────────────────────────────────────────────────────

    /** Job 1: the launcher opens the planner with the manifest's version and an empty list. */
    @Test
    public void opensPlannerScreen() throws Exception {
        Activity a = launch();
        assertTrue(a instanceof MainActivity);
        assertEquals(View.LAYOUT_DIRECTION_RTL, root(a).getLayoutDirection());
        assertTrue(visible(a, "جدول النشر"));
        assertTrue(visible(a, NO_TIME));
        assertTrue(visible(a, "مفيش بوستات مجدولة. أضف أول واحد فوق."));
        assertTrue(visible(a, "الإصدار 1.0 · بناء 1"));
        assertTrue(visible(a, "عن التطبيق · الإصدار 1.0 (1)"));
        assertEquals(Ui.GOLD, find(root(a), "يوتيوب").getCurrentTextColor());
        assertEquals(Ui.MUTED, find(root(a), "تليجرام").getCurrentTextColor());
    }

    /** Job 2: the chosen chip alone is highlighted, posts carry it, and it survives a restart. */
    @Test
    public void platformIsUsedAndRestored() throws Exception {
        Activity a = launch();
        tap(a, "تليجرام");
        assertEquals(Ui.GOLD, find(root(a), "تليجرام").getCurrentTextColor());
        assertEquals(Ui.MUTED, find(root(a), "يوتيوب").getCurrentTextColor());
        schedule(a, 2030, 0, 5, 9, 45);
        add(a, "أول");
        assertEquals("تليجرام", items().getJSONObject(0).getString("p"));

        Activity b = launch();
        assertEquals(Ui.GOLD, find(root(b), "تليجرام").getCurrentTextColor());
        assertEquals(Ui.MUTED, find(root(b), "يوتيوب").getCurrentTextColor());
        schedule(b, 2030, 0, 6, 9, 45);
        add(b, "تاني");
        assertEquals("تليجرام", items().getJSONObject(1).getString("p"));
    }

    /** Job 3: date then 24-hour time set the row; a later dialog opens on that day; cancel keeps it. */
    @Test
    public void picksScheduleThroughBothDialogs() throws Exception {
        Activity a = launch();
        String shown = "الموعد: " + schedule(a, 2030, 2, 14, 18, 5);
        assertTrue(visible(a, shown));

        tap(a, shown);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2030, date.getDatePicker().getYear());
        assertEquals(2, date.getDatePicker().getMonth());
        assertEquals(14, date.getDatePicker().getDayOfMonth());
        press(date, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(visible(a, shown));
    }

    /** Job 4: a titled, timed post is stored and the form resets; a blank title or no time is refused. */
    @Test
    public void addsPostOnlyWithTitleAndTime() throws Exception {
        Activity a = launch();
        String when = schedule(a, 2030, 0, 5, 9, 45);
        add(a, "   ");
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
        assertEquals(0, items().length());

        add(a, "إعلان المسابقة");
        assertEquals(1, items().length());
        assertEquals("إعلان المسابقة", items().getJSONObject(0).getString("t"));
        assertEquals("يوتيوب", items().getJSONObject(0).getString("p"));
        assertEquals(when, fmt(items().getJSONObject(0).getLong("at")));
        assertEquals(false, items().getJSONObject(0).getBoolean("done"));
        assertTrue(visible(a, "إعلان المسابقة"));
        assertTrue(visible(a, "يوتيوب · " + when));
        assertEquals("", ((EditText) root(a).getChildAt(3)).getText().toString());
        assertTrue(visible(a, NO_TIME));
        assertEquals(View.GONE,
                find(root(a), "مفيش بوستات مجدولة. أضف أول واحد فوق.").getVisibility());

        int toasts = ShadowToast.shownToastCount();
        add(a, "من غير موعد");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
        assertEquals(1, items().length());
    }

    /** Job 5: stored posts show nearest first with the time left or the missed-time text. */
    @Test
    public void listsStoredPostsNearestFirst() throws Exception {
        long now = System.currentTimeMillis();
        store("[" + post("بعد يوم", now + 26 * HOUR + HOUR / 2) + ","
                + post("فات", now - HOUR) + ","
                + post("بعد ساعة", now + 90 * 60 * 1000L + 30 * 1000L) + "]");
        Activity a = launch();
        ViewGroup list = (ViewGroup) root(a).getChildAt(7);
        assertEquals(3, list.getChildCount());
        assertTrue(find(list.getChildAt(0), "فات") != null);
        assertTrue(find(list.getChildAt(0), "فات الموعد — لسه ما علّمتوش كمُنفَّذ") != null);
        assertTrue(find(list.getChildAt(1), "باقي 1 ساعة و30 دقيقة") != null);
        assertTrue(find(list.getChildAt(2), "باقي 1 يوم و2 ساعة") != null);
        assertEquals(View.GONE,
                find(root(a), "مفيش بوستات مجدولة. أضف أول واحد فوق.").getVisibility());

        store("not json");
        Activity b = launch();
        assertEquals(0, ((ViewGroup) root(b).getChildAt(7)).getChildCount());
        assertTrue(visible(b, "مفيش بوستات مجدولة. أضف أول واحد فوق."));
    }

    /** Jobs 6 and 7: a card's chips flip and delete the stored post with its own time and title. */
    @Test
    public void marksDoneAndDeletesByTimeAndTitle() throws Exception {
        long now = System.currentTimeMillis();
        long later = now + 48 * HOUR, sooner = now + 24 * HOUR;
        // Same title, the sooner one stored second: it shows first.
        store("[" + post("نفس", later) + "," + post("نفس", sooner) + "]");
        Activity a = launch();
        ViewGroup list = (ViewGroup) root(a).getChildAt(7);

        find(list.getChildAt(0), "علّم كمُنفَّذ").performClick();
        assertEquals(false, items().getJSONObject(0).getBoolean("done"));
        assertEquals(true, items().getJSONObject(1).getBoolean("done"));
        assertTrue(find(list.getChildAt(0), "علّمته كمُنفَّذ") != null);
        assertTrue(find(list.getChildAt(1), "علّم كمُنفَّذ") != null);

        find(list.getChildAt(0), "رجّعه للجدول").performClick();
        assertEquals(false, items().getJSONObject(1).getBoolean("done"));
        assertTrue(find(list.getChildAt(0), "علّم كمُنفَّذ") != null);

        find(list.getChildAt(0), "حذف").performClick();
        assertEquals(1, items().length());
        assertEquals(later, items().getJSONObject(0).getLong("at"));
        assertEquals(1, list.getChildCount());

        find(list.getChildAt(0), "حذف").performClick();
        assertEquals(0, items().length());
        assertTrue(visible(a, "مفيش بوستات مجدولة. أضف أول واحد فوق."));
    }

    /** Job 8: the footer opens About with the manifest's name, package, version and the self-check. */
    @Test
    public void footerOpensAboutWithSelfCheck() throws Exception {
        Activity a = launch();
        tap(a, "عن التطبيق · الإصدار 1.0 (1)");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("عن التطبيق", shadowOf(d).getTitle().toString());
        assertEquals("التطبيق: جدول النشر\n"
                + "الحزمة: com.welvitix.t.sched\n"
                + "الإصدار: 1.0 (1)\n\n"
                + "الفحص الذاتي:\n"
                + "✔ التخزين المحلي\n"
                + "✔ ملفات التطبيق\n"
                + "⚠ التوقيع — مفيش توقيع\n"
                + "✔ الشاشة\n\n"
                + "في 1 فحص محتاج مراجعة.", shadowOf(d).getMessage().toString());
    }
}
