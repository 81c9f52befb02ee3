/*
 * Builds the about screen: a small footer line that opens a dialog with the app name, package,
 * version and a four-part self-check report. checkText runs storage, files, sign and screen in
 * that order. Each check returns null on success or a short problem string, and line turns that
 * result into a ticked or warned row. Every check catches Throwable itself, so one failing check
 * cannot stop the others or the dialog. The storage and file checks write a scratch entry, read it
 * back, then remove it.
 */
package com.welvitix.t.sched;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * شاشة "عن التطبيق": معلومات التطبيق + فحص ذاتي للتخزين المحلي وملفات
 * التطبيق وتوقيع الـ APK وحجم الشاشة.
 */
public final class About {

    // بصمة SHA-256 لشهادة توقيع الـ APK الرسمي.
    private static final String CERT =
            "b6ae5c98290230922dc2e36b5838436ab9db48d1156d42761430a78e1950ce09";

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private About() {}

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before the int cast so it rounds
     * to nearest: 14 dp at density 2.75 gives 38.5 + 0.5, which becomes 39 px.
     */
    private static int dp(Activity a, float v) {
        return (int) (v * a.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** نص الإصدار باسم النسخة وكودها. */
    public static String version(Activity a) {
        try {
            PackageInfo p = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
            // Produces the version name followed by the code in parentheses. Any lookup failure
            // falls back to the fixed unknown text instead of throwing into UI code.
            return p.versionName + " (" + p.versionCode + ')';
        } catch (Throwable t) {
            return "غير معروف";
        }
    }

    /** سطر صغير في أسفل أي شاشة — يفتح "عن التطبيق" عند النقر. */
    public static TextView footer(final Activity a, int muted) {
        TextView tv = new TextView(a);
        tv.setText("عن التطبيق · الإصدار " + version(a));
        tv.setTextSize(11f);
        tv.setTextColor(muted);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(a, 14), 0, dp(a, 8));
        // Each click calls show, which reruns every check from scratch.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                show(a, muted);
            }
        });
        return tv;
    }

    private static String appName(Activity a) {
        try {
            return String.valueOf(a.getPackageManager().getApplicationLabel(
                    a.getPackageManager().getApplicationInfo(a.getPackageName(), 0)));
        } catch (Throwable t) {
            // Falls back to the package name when the label cannot be read.
            return a.getPackageName();
        }
    }

    // ───── الفحص الذاتي ──────────────────────────────────────────────────────

    /** يكتب ويقرأ قيمة عبر SharedPreferences. */
    private static String storage(Activity a) {
        try {
            SharedPreferences p = a.getSharedPreferences("about-check", Context.MODE_PRIVATE);
            // A time-based value makes the read-back meaningful, because a value left over from an
            // earlier run would not match.
            String v = "t" + System.currentTimeMillis();
            // commit rather than apply, so the write result is known before reading back.
            if (!p.edit().putString("k", v).commit()) return "الكتابة رجعت فشل";
            String r = p.getString("k", "");
            // Removes the key so the check leaves nothing behind; the result of this commit is
            // ignored.
            p.edit().remove("k").commit();
            return v.equals(r) ? null : "القراءة رجّعت قيمة مختلفة";
        } catch (Throwable t) {
            return "خطأ: " + t.getClass().getSimpleName();
        }
    }

    /** يكتب ويقرأ ملف مؤقت داخل مجلد التطبيق. */
    private static String files(Activity a) {
        File f = new File(a.getFilesDir(), "about-check.txt");
        FileOutputStream fo = null;
        FileInputStream fi = null;
        try {
            fo = new FileOutputStream(f);
            fo.write("ok".getBytes("UTF-8"));
            fo.close();
            fi = new FileInputStream(f);
            // The buffer is larger than the two bytes written, so a longer file shows up as a
            // count other than 2. An empty file makes read return -1, which is reported as -1
            // bytes.
            byte[] got = new byte[8];
            int n = fi.read(got);
            fi.close();
            f.delete();
            return n == 2 ? null : "القراءة رجّعت " + n + " بايت";
        } catch (Throwable t) {
            // A stream left open by the failure is closed, so no file descriptor leaks; closing
            // one that is already closed does nothing.
            try { if (fo != null) fo.close(); if (fi != null) fi.close(); } catch (Throwable ignored) {}
            // The scratch file is deleted on the failure path too, so it is not left in the app
            // folder.
            f.delete();
            return "خطأ: " + t.getClass().getSimpleName();
        }
    }

    /** يتحقق إن الـ APK موقّع بالمفتاح الرسمي. */
    private static String sign(Activity a) {
        try {
            PackageInfo p = a.getPackageManager()
                    .getPackageInfo(a.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed.
            if (p.signatures == null || p.signatures.length == 0)
                return "مفيش توقيع";
            byte[] h = MessageDigest.getInstance("SHA-256")
                    .digest(p.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            // %02x writes each byte, negative ones included, as exactly two lowercase hex digits,
            // giving 64 characters to compare with CERT.
            for (byte b : h) sb.append(String.format("%02x", b));
            String got = sb.toString();
            // On a mismatch only the first 16 hex digits are shown, enough to tell fingerprints
            // apart in the dialog.
            return CERT.equals(got) ? null
                    : "بصمة مختلفة: " + got.substring(0, 16);
        } catch (Throwable t) {
            return "خطأ: " + t.getClass().getSimpleName();
        }
    }

    /** يتحقق إن الشاشة مش أصغر من 200×300 dp. */
    private static String screen(Activity a) {
        try {
            DisplayMetrics dm = a.getResources().getDisplayMetrics();
            // Pixels divided by density give dp. For example, 1080 px at density 3 is 360 dp,
            // which passes. Sizes below 200 dp wide or 300 dp tall are reported with the values
            // truncated to int.
            float w = dm.widthPixels / dm.density;
            float h = dm.heightPixels / dm.density;
            if (w < 200 || h < 300)
                return "مقاس غير متوقع " + (int) w + "×" + (int) h;
            return null;
        } catch (Throwable t) {
            return "خطأ: " + t.getClass().getSimpleName();
        }
    }

    private static String line(String name, String problem) {
        // A null problem means the check passed.
        return problem == null ? "✔ " + name : "⚠ " + name + " — " + problem;
    }

    /** يعمل الفحص الذاتي ويرجّع التقرير نصًا. */
    public static String checkText(Activity a) {
        String[] names = {"التخزين المحلي", "ملفات التطبيق",
                "التوقيع", "الشاشة"};
        // All four checks run eagerly, in this order, before any text is built. names and res must
        // stay index-aligned.
        String[] res = {storage(a), files(a), sign(a), screen(a)};

        StringBuilder sb = new StringBuilder();
        sb.append("الفحص الذاتي:\n");
        int bad = 0;
        for (int i = 0; i < names.length; i++) {
            if (res[i] != null) bad++;
            sb.append(line(names[i], res[i])).append("\n");
        }
        sb.append("\n")
          .append(bad == 0 ? "كل الفحوص نجحت." : "في " + bad + " فحص محتاج مراجعة.");
        return sb.toString();
    }

    /** يفتح نافذة "عن التطبيق" الكاملة: معلومات + نتائج الفحص. */
    public static void show(Activity a, int muted) {
        StringBuilder sb = new StringBuilder();
        sb.append("التطبيق: ").append(appName(a)).append("\n");
        sb.append("الحزمة: ").append(a.getPackageName()).append("\n");
        sb.append("الإصدار: ").append(version(a)).append("\n\n");
        // The checks run synchronously on the calling thread, including the prefs and file writes,
        // before the dialog appears.
        sb.append(checkText(a));
        new AlertDialog.Builder(a)
                .setTitle("عن التطبيق")
                .setMessage(sb.toString())
                .setPositiveButton("تم", null)
                .show();
    }
}
