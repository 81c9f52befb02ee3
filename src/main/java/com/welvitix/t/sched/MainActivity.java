/*
 * Single screen for planning posts. The user picks a platform chip, types a title, picks a date
 * and then a time, and adds the entry to a JSON array. That array is stored as one string under
 * items in the sched prefs. Every change reads the array fresh from prefs, builds the new version
 * and writes it back; render then rebuilds the whole list sorted by scheduled time. Cards find
 * their stored entry by the pair of time and title rather than by position, so the stored order
 * never matters.
 */
package com.welvitix.t.sched;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * جدول النشر المحلي — مخطِّط ومذكِّر.
 *
 * التطبيق بيرتّب البوستات ويعرض الوقت الباقي على موعدها، لكن ما بينشرش
 * بنفسه على أي منصة — النشر بيد صاحبه.
 */
public class MainActivity extends Activity {

    private static final String PREFS = "sched";
    /**
     * Filled from package info in onCreate; they stay ? and 0 if that lookup fails.
     */
    private static String VERSION = "?"; private static int BUILD = 0;

    private static final String[] PLATFORMS =
            {"يوتيوب", "فيسبوك", "إنستجرام", "تيك توك", "تليجرام"};

    private SharedPreferences sp;
    private EditText title;
    private TextView when, empty;
    private LinearLayout list;

    /**
     * The currently selected platform, starting with the first entry; it decides which chip is
     * highlighted and is stored with each new post.
     */
    private String platform = PLATFORMS[0];
    /**
     * The chosen schedule time in epoch millis. 0 means nothing has been picked yet: add rejects
     * it, and the pickers treat it as having no previous time.
     */
    private long at = 0;

    /**
     * One chip per platform, index-aligned with PLATFORMS so paintChips can restyle each chip by
     * comparing its label with platform.
     */
    private final TextView[] chips = new TextView[PLATFORMS.length];

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        // A failed lookup is ignored and the placeholder version values are kept.
        try { PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0); VERSION = pi.versionName; BUILD = pi.versionCode; } catch (Throwable t) {}
        sp = getSharedPreferences(PREFS, MODE_PRIVATE);

        ScrollView sc = new ScrollView(this);
        sc.setBackgroundColor(Ui.BG);
        // RTL direction is set on the scroll view and on each container so rows lay out right to
        // left for the Arabic text.
        sc.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.setPadding(Ui.dp(this, 16), Ui.dp(this, 16), Ui.dp(this, 16), Ui.dp(this, 24));

        root.addView(Ui.text(this, "جدول النشر", 22, Ui.GOLD, true));
        root.addView(Ui.text(this,
                "مخطِّط ومذكِّر: بترتّب البوستات وتفكّرك بموعدها. التطبيق "
                        + "مش بينشر على أي منصة — النشر بيدك.",
                13, Ui.MUTED, false),
                Ui.lp(MATCH_PARENT, WRAP_CONTENT, Ui.dp(this, 4)));

        // ── منصة ────────────────────────────────────────────────────────────
        LinearLayout prow = Ui.row(this);
        for (int i = 0; i < PLATFORMS.length; i++) {
            // idx copies the loop index so each listener keeps its own platform.
            final int idx = i;
            // The first chip starts highlighted to match the initial platform value.
            chips[i] = Ui.chip(this, PLATFORMS[i], i == 0);
            chips[i].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    platform = PLATFORMS[idx];
                    // Stored so that load() restores the choice when the screen opens again.
                    sp.edit().putString("platform", platform).apply();
                    // Repaints every chip so only the new choice stays highlighted.
                    paintChips();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(Ui.dp(this, 6));
            prow.addView(chips[i], lp);
        }
        root.addView(prow, Ui.lp(MATCH_PARENT, WRAP_CONTENT, Ui.dp(this, 12)));

        // ── عنوان + موعد + إضافة ────────────────────────────────────────────
        title = Ui.input(this, "عنوان البوست");
        root.addView(title, Ui.lp(MATCH_PARENT, WRAP_CONTENT, Ui.dp(this, 10)));

        when = Ui.text(this, "الموعد: اختر اليوم والساعة", 14, Ui.TXT, false);
        when.setBackground(Ui.box(this, Ui.CARD, Ui.BORDER, 12));
        when.setPadding(Ui.dp(this, 12), Ui.dp(this, 12), Ui.dp(this, 12), Ui.dp(this, 12));
        when.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { pickDate(); }
        });
        root.addView(when, Ui.lp(MATCH_PARENT, WRAP_CONTENT, Ui.dp(this, 10)));

        TextView add = Ui.button(this, "أضف للجدول");
        add.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { add(); }
        });
        root.addView(add, Ui.lp(MATCH_PARENT, WRAP_CONTENT, Ui.dp(this, 12)));

        // ── الجدول ──────────────────────────────────────────────────────────
        empty = Ui.text(this, "مفيش بوستات مجدولة. أضف أول واحد فوق.", 13, Ui.MUTED, false);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0, Ui.dp(this, 24), 0, Ui.dp(this, 8));
        root.addView(empty);

        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.addView(list, Ui.lp(MATCH_PARENT, WRAP_CONTENT, 0));

        TextView note = Ui.text(this,
                "الإصدار " + VERSION + " · بناء " + BUILD, 11, Ui.MUTED, false);
        note.setGravity(Gravity.CENTER);
        root.addView(note, Ui.lp(MATCH_PARENT, WRAP_CONTENT, Ui.dp(this, 24)));

        sc.addView(root);

        // عن التطبيق — شريط أسفل الصفحة (footer)
        root.addView(About.footer(this, Ui.MUTED));

        setContentView(sc);

        // load must run after the chips exist because it repaints them; render then fills the list
        // from prefs.
        load();
        render();
    }

    private void paintChips() {
        for (int i = 0; i < PLATFORMS.length; i++) {
            boolean on = PLATFORMS[i].equals(platform);
            chips[i].setTextColor(on ? Ui.GOLD : Ui.MUTED);
            chips[i].setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
            chips[i].setBackground(Ui.box(this,
                    on ? Ui.CARD : Color.TRANSPARENT,
                    on ? Ui.GOLD : Ui.BORDER, 20));
        }
    }

    private void pickDate() {
        final Calendar c = Calendar.getInstance();
        // The date dialog opens on the previously chosen day if there is one, otherwise on today.
        if (at > 0) c.setTimeInMillis(at);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override public void onDateSet(DatePicker v, int y, int m, int d) {
                // A fresh Calendar keeps the current clock time unless an earlier choice overrides
                // it below, and the time dialog then opens on that hour and minute.
                final Calendar t = Calendar.getInstance();
                t.set(Calendar.YEAR, y);
                t.set(Calendar.MONTH, m);
                t.set(Calendar.DAY_OF_MONTH, d);

                // لو فيه موعد متحدد قبل كده، نحافظ على ساعته ودقيقته
                if (at > 0) {
                    Calendar old = Calendar.getInstance();
                    old.setTimeInMillis(at);
                    t.set(Calendar.HOUR_OF_DAY, old.get(Calendar.HOUR_OF_DAY));
                    t.set(Calendar.MINUTE, old.get(Calendar.MINUTE));
                }
                // The date step always leads into the time step. at changes only when a time is
                // set, so cancelling either dialog leaves the previous schedule untouched.
                pickTime(t);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final Calendar t) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override public void onTimeSet(TimePicker v, int h, int min) {
                t.set(Calendar.HOUR_OF_DAY, h);
                t.set(Calendar.MINUTE, min);
                // Seconds are cleared so the stored time lines up with the hour and minute shown.
                t.set(Calendar.SECOND, 0);
                at = t.getTimeInMillis();
                when.setText("الموعد: " + fmt(at));
            }
        }, t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), true).show();
    }

    private static String fmt(long ms) {
        // The Arabic locale gives Arabic day and month names: full weekday, day number, short
        // month, then 24-hour time.
        return new SimpleDateFormat("EEEE d MMM · HH:mm", new Locale("ar")).format(new Date(ms));
    }

    // ── تخزين ───────────────────────────────────────────────────────────────

    private void add() {
        String t = title.getText().toString().trim();
        // Both a title and a picked time are required. A whitespace-only title counts as empty
        // after trim.
        if (t.length() == 0 || at == 0) {
            toast("اكتب عنوان البوست وحدّد الموعد الأول.");
            return;
        }
        try {
            // The stored array is read fresh and the new object appended, so earlier posts are
            // kept.
            JSONArray a = new JSONArray(sp.getString("items", "[]"));
            JSONObject o = new JSONObject();
            o.put("t", t);
            o.put("p", platform);
            o.put("at", at);
            o.put("done", false);
            a.put(o);
            // apply writes asynchronously, but the in-memory prefs already hold the new string, so
            // render right after reads it.
            sp.edit().putString("items", a.toString()).apply();
        } catch (Exception e) {
            toast("مش قادر أحفظ.");
            return;
        }
        // The form is reset only after a successful save, so a failed save keeps what the user
        // entered.
        title.setText("");
        at = 0;
        when.setText("الموعد: اختر اليوم والساعة");
        render();
    }

    private void toast(String m) {
        Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
    }

    private void render() {
        list.removeAllViews();
        JSONArray a;
        // Unparseable stored data shows as an empty list instead of crashing the screen.
        try { a = new JSONArray(sp.getString("items", "[]")); }
        catch (Exception e) { a = new JSONArray(); }

        // الأقرب موعدًا فوق
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (o != null) items.add(o);
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override public int compare(JSONObject x, JSONObject y) {
                // Sorts ascending by time, so the nearest post comes first. A missing at reads as
                // 0 and sorts to the top.
                return Long.compare(x.optLong("at"), y.optLong("at"));
            }
        });

        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // Each card holds its own parsed object; flip and remove use it only as a key to find the
        // matching stored entry.
        for (JSONObject o : items) list.addView(card(o));
    }

    private View card(final JSONObject o) {
        LinearLayout c = new LinearLayout(this);
        c.setOrientation(LinearLayout.VERTICAL);
        c.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        c.setBackground(Ui.box(this, Ui.CARD, Ui.BORDER, 14));
        c.setPadding(Ui.dp(this, 12), Ui.dp(this, 12), Ui.dp(this, 12), Ui.dp(this, 12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lp.bottomMargin = Ui.dp(this, 10);
        c.setLayoutParams(lp);

        // A missing done flag reads as false, so the post counts as pending.
        boolean done = o.optBoolean("done");

        c.addView(Ui.text(this, o.optString("t"), 15, done ? Ui.MUTED : Ui.TXT, true));

        c.addView(Ui.text(this, o.optString("p") + " · " + fmt(o.optLong("at")), 12, Ui.MUTED, false),
                Ui.lp(MATCH_PARENT, WRAP_CONTENT, Ui.dp(this, 4)));

        // Shows the done label for finished posts; otherwise it shows the time left, in gold.
        c.addView(Ui.text(this, done ? "علّمته كمُنفَّذ" : remaining(o.optLong("at")),
                12, done ? Ui.MUTED : Ui.GOLD, false),
                Ui.lp(MATCH_PARENT, WRAP_CONTENT, Ui.dp(this, 6)));

        LinearLayout ac = Ui.row(this);
        // The chip is highlighted only while the post is pending.
        TextView mark = Ui.chip(this, done ? "رجّعه للجدول" : "علّم كمُنفَّذ", !done);
        mark.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { flip(o); }
        });
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        mlp.setMarginEnd(Ui.dp(this, 8));
        ac.addView(mark, mlp);

        TextView del = Ui.chip(this, "حذف", false);
        del.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { remove(o); }
        });
        ac.addView(del, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        c.addView(ac, Ui.lp(MATCH_PARENT, WRAP_CONTENT, Ui.dp(this, 8)));
        return c;
    }

    private String remaining(long at) {
        // Splits the time left into days and hours, or into hours and minutes when under a day.
        // For example, 26.5 h left gives 1 day and 2 hours, and 90 min gives 1 hour and 30
        // minutes. A zero or negative difference gives the missed-time text instead.
        long d = at - System.currentTimeMillis();
        if (d <= 0) return "فات الموعد — لسه ما علّمتوش كمُنفَّذ";
        // 24 * 3600 * 1000 is 86,400,000 and still fits in int; dividing a long by it gives whole
        // days.
        long days = d / (24 * 3600 * 1000);
        long hrs = (d % (24 * 3600 * 1000)) / (3600 * 1000);
        if (days > 0) return "باقي " + days + " يوم و" + hrs + " ساعة";
        long min = (d % (3600 * 1000)) / (60 * 1000);
        return "باقي " + hrs + " ساعة و" + min + " دقيقة";
    }

    /** قلب حالة التنفيذ — يحدّد البوست بتوقيته وعنوانه معًا. */
    private void flip(JSONObject target) {
        try {
            JSONArray old = new JSONArray(sp.getString("items", "[]"));
            JSONArray out = new JSONArray();
            for (int i = 0; i < old.length(); i++) {
                JSONObject x = old.getJSONObject(i);
                // Every stored entry that matches same is toggled, so two posts with identical
                // title and time flip together.
                if (same(x, target)) x.put("done", !x.optBoolean("done"));
                out.put(x);
            }
            sp.edit().putString("items", out.toString()).apply();
        } catch (Exception e) { return; }
        render();
    }

    private void remove(JSONObject target) {
        try {
            JSONArray old = new JSONArray(sp.getString("items", "[]"));
            JSONArray out = new JSONArray();
            for (int i = 0; i < old.length(); i++) {
                JSONObject x = old.getJSONObject(i);
                // Every matching entry is dropped, including duplicates with the same title and
                // time.
                if (!same(x, target)) out.put(x);
            }
            sp.edit().putString("items", out.toString()).apply();
        } catch (Exception e) { return; }
        render();
    }

    private static boolean same(JSONObject a, JSONObject b) {
        // Matches on exact time and title only. Platform and done state are ignored, so an entry
        // still matches after flip changes done.
        return a.optLong("at") == b.optLong("at")
                && a.optString("t").equals(b.optString("t"));
    }

    private void load() {
        // Restores a platform stored under the platform key if one is present, then paints the
        // chips to show it.
        String saved = sp.getString("platform", "");
        if (saved.length() > 0) platform = saved;
        paintChips();
    }
}
