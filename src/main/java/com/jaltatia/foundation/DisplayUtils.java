/*
 * Provides static Android helpers that turn dp and sp into pixels, read the screen's size,
 * orientation, system bars and cutout, show or hide the soft keyboard, style parts of string
 * resources as SpannableStrings, build background drawables, format GMT+8 dates, durations and
 * sizes, and read app, device and network facts. No mutable state is kept; the three constants are
 * the only fields. Many public methods are aliases that forward to one implementation, such as
 * dpToPx(int, Context), hideSoftInput(Context, View), spanPart, getDayStart, toSafeFileName and
 * openAppSettings, so behaviour changes belong there. findActivity unwraps ContextWrapper chains,
 * so the keyboard and layout helpers accept any context that leads to an activity. Some helpers
 * accept a null context and fall back to system resources, while others call methods on the
 * context directly.
 */
package com.jaltatia.foundation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 屏幕、单位换算、软键盘、文字样式、日期和设备/网络信息的工具方法。
 * <p>
 * Days of cloud storage and playback are counted in GMT+8, like {@code VmsUtils.getGmt8Calendar()}.
 * Durations are in seconds. The span builders read two string resources: the content, which may
 * hold {@code %s} for the second string, and the part that is found in it and styled.
 */
public final class DisplayUtils {

    /**
     * Tag passed to Logger with every message from this class.
     */
    private static final String TAG = "DisplayUtils";
    /**
     * Every Calendar and SimpleDateFormat created in this class uses this fixed zone, so day
     * boundaries and formatted times do not follow the device's zone.
     */
    private static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+8");
    /**
     * useSimpleWifiQrCode treats a BSSID equal to this string the same as an empty one.
     */
    private static final String NO_BSSID = "02:00:00:00:00:00";

    /**
     * Private, because the class has only static members and is not meant to be instantiated.
     */
    private DisplayUtils() {
    }

    /* ---------------- units ---------------- */

    private static float density(Context context) {
        // A null context falls back to the system Resources, which is how the overloads without a
        // context get a density.
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // Passes a null context, so the system density is used.
        return dpToPx(dp, null);
    }

    public static float dpToPx(float dp) {
        // Unlike the int overloads nothing is rounded: 3 dp at density 2.75 returns 8.25.
        return dp * density(null);
    }

    public static int dpToPx(int dp, Context context) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 2.75
        // is 27.5, plus 0.5 is 28.0, cast to 28. For negative dp the cast truncates toward zero,
        // so -10 dp gives -27.
        return (int) (dp * density(context) + 0.5f);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp, null);
    }

    public static int dp2px(int dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int dipToPx(int dp, Context context) {
        return dpToPx(dp, context);
    }

    public static float fractionalDpToPx(float dp, Context context) {
        // Same as dpToPx(float) but with the given context's density, again without rounding.
        return dp * density(context);
    }

    public static int spToPx(int sp, Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        // applyDimension converts with the font-scaled metrics, so the user's text size setting
        // changes the result; the +0.5 then rounds as in dpToPx, e.g. 46.2 px becomes 46.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics()) + 0.5f);
    }

    /* ---------------- screen ---------------- */

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Requires a non-null context, unlike the unit helpers.
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The screen's short side first, then its long side, whatever the orientation: [0] is the
     * portrait width and [1] the landscape width.
     */
    public static int[] getScreenSize(Context context) {
        // Taking min and max makes the result independent of rotation: a 1080 by 2340 display
        // gives [1080, 2340] whether widthPixels currently reads 1080 or 2340.
        DisplayMetrics metrics = getDisplayMetrics(context);
        return new int[]{Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels)};
    }

    /** Width in the current orientation. */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /** Height in the current orientation. */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static boolean isLandscape(Context context) {
        // A null context returns false, so it counts as portrait.
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // The masked size class is compared with SCREENLAYOUT_SIZE_LARGE, so large and xlarge
        // layouts both count; this relies on the size constants rising from small to xlarge.
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    /** Tablets never turn to upside-down portrait (as ScreenOrientationListener does). */
    public static boolean isReversePortraitDisabled(Context context) {
        return isTablet(context);
    }

    /** Preview lists use the dark palette on tablets and in landscape. */
    public static boolean isDarkStyle(Context context) {
        return isTablet(context) || isLandscape(context);
    }

    public static boolean isNightMode(Context context) {
        // Requires a non-null context. The mask drops the UI mode type bits so only the night flag
        // is compared.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    private static int systemDimension(Context context, String name) {
        // Looks the framework dimen up by name; a name that does not exist gives id 0 and a result
        // of 0 pixels instead of a Resources.NotFoundException.
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    /** The bar at the top of the screen: the status bar. */
    public static int getTopBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        // Picks the landscape dimen in landscape; since isLandscape is false for null, a null
        // context always reads the portrait name from system resources.
        return systemDimension(context, isLandscape(context) ? "navigation_bar_height_landscape" : "navigation_bar_height");
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Prefers the framework's config_showNavigationBar flag; getIdentifier returns 0 when it
        // is absent. The context must be non-null.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        // Without that flag, a device with no permanent menu key is taken to draw an on-screen
        // navigation bar.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /** The system setting "navigationbar_is_min" (bar hidden by the user) exists on Huawei/Honor systems. */
    public static boolean supportNavigationBarSetting() {
        // Compares Build.MANUFACTURER, ignoring case, with two fixed names; the setting itself is
        // not read.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean supportsNavigationBarSetting() {
        return supportNavigationBarSetting();
    }

    /**
     * Keeps the content clear of the navigation bar in landscape: padding on the side of the bar
     * while it is shown, none while it is hidden or in portrait.
     */
    public static void updateNavigationLayout(Activity activity, boolean show, boolean wasShown) {
        // A null activity or a missing content view makes this a no-op.
        if (activity == null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Only the right padding is set; left, top and bottom are carried over unchanged. Example:
        // show true in landscape with a 126 px landscape bar gives padding 126, and show false or
        // portrait gives 0.
        int padding = show && isLandscape(activity) ? getNavigationBarHeight(activity) : 0;
        // Layout is redone only when the padding changes or the shown state flips, so repeated
        // calls with the same state do no work; a flip with unchanged padding, such as in portrait
        // where it stays 0, still logs and requests layout.
        if (content.getPaddingRight() != padding || show != wasShown) {
            Logger.debug(TAG, "navigation bar shown: " + wasShown + " -> " + show);
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), padding, content.getPaddingBottom());
            content.requestLayout();
        }
    }

    public static void updateNavigationBar(Activity activity, boolean show, boolean wasShown) {
        updateNavigationLayout(activity, show, wasShown);
    }

    /** The first child of the content view fits (or not) the system windows. */
    public static void setFitsSystemWindows(Activity activity, boolean fits) {
        // Requires a non-null activity; the generic findViewById returns the content view typed as
        // ViewGroup.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            child.setFitsSystemWindows(fits);
            // requestApplyInsets makes the new fitsSystemWindows value take effect on the next
            // insets dispatch instead of waiting for a later change.
            child.requestApplyInsets();
        }
    }

    /** Whether the device's built-in display has a cutout (notch). */
    public static boolean isNotchScreen() {
        Resources system = Resources.getSystem();
        // Reads the framework string that describes the built-in cutout; a missing resource (id 0)
        // or an empty string both count as no cutout.
        int id = system.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id > 0 && !TextUtils.isEmpty(system.getString(id));
    }

    public static boolean hasNotch(Activity activity) {
        // On API 28 and above with an activity, the live DisplayCutout from the window insets
        // decides.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // Root insets are null until the decor view is attached, so early calls fall through
            // to the resource check.
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                // An attached window answers from its bounding rects alone, whatever the framework
                // string says.
                return cutout != null && !cutout.getBoundingRects().isEmpty();
            }
        }
        // Reached for a null activity, an API below 28, or a decor view without insets.
        return isNotchScreen();
    }

    /** A notch needs an opaque status bar above the video. */
    public static boolean isOpaqueStatusBarRequired(Activity activity) {
        return hasNotch(activity);
    }

    /** Top of the area below the status bar and any cutout. */
    public static int getSafeAreaHeight(Context context) {
        // Starts from the status bar dimen and raises it to the cutout's safe top inset when that
        // is larger: a status bar of 84 px and a safe inset of 110 px give 110; with no cutout
        // insets the status bar height is returned as is.
        int top = getStatusBarHeight(context);
        Activity activity = findActivity(context);
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null) {
                top = Math.max(top, insets.getDisplayCutout().getSafeInsetTop());
            }
        }
        return top;
    }

    /** Location on screen of the activity's content view. */
    public static int[] getContentLocation(Context context) {
        // Stays [0, 0] when the context leads to no activity or the content view is missing.
        int[] location = new int[2];
        Activity activity = findActivity(context);
        if (activity != null) {
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                content.getLocationOnScreen(location);
            }
        }
        return location;
    }

    public static int[] getRootViewLocation(Activity activity) {
        return getContentLocation(activity);
    }

    private static Activity findActivity(Context context) {
        // Walks the ContextWrapper chain through getBaseContext until an Activity appears; an
        // application context, or a base that is not a wrapper (including null), ends the walk
        // with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /* ---------------- soft keyboard ---------------- */

    private static InputMethodManager imm(Context context) {
        // A null context yields null, which every caller checks before use.
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard of the activity's focused view (or its window). */
    public static void hideSoftInput(Context context) {
        // Only contexts that lead to an activity can hide the keyboard this way; others return
        // quietly.
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view the decor view supplies the window token, which belongs to
            // the same window.
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(context, view);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = imm(context);
        if (manager != null && view != null) {
            // Flags 0 hides the keyboard whether it was shown implicitly or forced.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same as hideSoftInput(Context, View) with the arguments swapped; each alias below forwards
     * to one of the two hideSoftInput methods.
     */
    public static void hideSoftInput(View view, Context context) {
        hideSoftInput(context, view);
    }

    public static void hideSoftInputFrom(View view, Context context) {
        hideSoftInput(context, view);
    }

    public static void hideSoftInputFromView(View view, Context context) {
        hideSoftInput(context, view);
    }

    public static void hideSoftInputFromView(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void hideKeyboard(Context context) {
        hideSoftInput(context);
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void hideKeyboard(View view, Context context) {
        hideSoftInput(context, view);
    }

    public static void closeKeyboard(Context context) {
        hideSoftInput(context);
    }

    public static void hideActivitySoftInput(Activity activity) {
        hideSoftInput(activity);
    }

    /**
     * Called when a form is sent: the keyboard is put away from the view's window (the second
     * argument is the context, not a listener).
     */
    public static void setClickListener(View view, Context context) {
        hideSoftInput(context, view);
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager manager = imm(context);
        if (manager != null && view != null) {
            // Focus is requested first because the input method is shown for the view that has
            // focus.
            view.requestFocus();
            // SHOW_IMPLICIT is a request the system may decline.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows the keyboard for the activity's focused view. */
    public static void showSoftInput(Context context) {
        Activity activity = findActivity(context);
        if (activity != null && activity.getCurrentFocus() != null) {
            showSoftInput(context, activity.getCurrentFocus());
        } else {
            InputMethodManager manager = imm(context);
            if (manager != null) {
                // With no focused view there is nothing to target, so the keyboard is toggled; if
                // it was already shown, this hides it.
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        showSoftInput(context, view);
    }

    public static void showActivitySoftInput(Activity activity) {
        showSoftInput(activity);
    }

    /* ---------------- styled text ---------------- */

    private static String content(Context context, int contentRes, String part) {
        // Requires a non-null context and a valid resource id.
        String content = context.getString(contentRes);
        // Only strings that mention %s or %1$s are formatted, so plain strings holding a literal
        // percent sign come back untouched.
        if (content.contains("%s") || content.contains("%1$s")) {
            try {
                // Uses the default locale; e.g. a content of "Read %s now" with part "the terms"
                // becomes "Read the terms now".
                return String.format(Locale.getDefault(), content, part);
            } catch (RuntimeException e) {
                // A string whose other specifiers do not fit a single String argument throws an
                // IllegalFormatException, a RuntimeException, and the raw resource text is used
                // instead.
                Logger.warn(TAG, "content does not take the part: " + e);
            }
        }
        return content;
    }

    /** Adds the spans to the first occurrence of part; base (if given) is styled further and returned. */
    private static SpannableString spanPart(Context context, int contentRes, int partRes, SpannableString base, Object... spans) {
        // The part is read even when a base is given, because the styled range is found by
        // searching for it.
        String part = context.getString(partRes);
        // With a base, contentRes is not read and spans go onto base itself, so several parts can
        // be styled on one string by passing each result as the next base.
        SpannableString text = base != null ? base : new SpannableString(content(context, contentRes, part));
        // Only the first occurrence is styled; an empty part is skipped because indexOf("") would
        // match at 0 with zero length.
        int start = TextUtils.isEmpty(part) ? -1 : text.toString().indexOf(part);
        // A part not found in the text leaves it unstyled without error.
        if (start >= 0) {
            for (Object span : spans) {
                // Example: content "Agree to Terms" with part "Terms" gives start 9 and end 14.
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                text.setSpan(span, start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    public static SpannableString getHighlightText(int contentRes, int highlightRes, Context context, int colorRes, SpannableString base) {
        // One new ForegroundColorSpan colours the first match of highlightRes; colorRes is
        // resolved through Resources.getColor without a theme.
        return spanPart(context, contentRes, highlightRes, base, new ForegroundColorSpan(context.getResources().getColor(colorRes)));
    }

    public static SpannableString highlightText(int contentRes, int highlightRes, Context context, int colorRes, SpannableString base) {
        return getHighlightText(contentRes, highlightRes, context, colorRes, base);
    }

    public static SpannableString buildHighlightText(int contentRes, int highlightRes, Context context, int colorRes, SpannableString base) {
        return getHighlightText(contentRes, highlightRes, context, colorRes, base);
    }

    public static SpannableString buildHighlightedText(int contentRes, int highlightRes, Context context, int colorRes, SpannableString base) {
        return getHighlightText(contentRes, highlightRes, context, colorRes, base);
    }

    public static SpannableString createHighlightSpan(int contentRes, int highlightRes, Context context, int colorRes, SpannableString base) {
        return getHighlightText(contentRes, highlightRes, context, colorRes, base);
    }

    /** The clickable part is coloured and takes the taps (the TextView needs LinkMovementMethod). */
    public static SpannableString getClickableText(ClickableSpan span, int contentRes, int clickRes, Context context, int colorRes, SpannableString base) {
        // The caller's ClickableSpan is attached as given, together with a new colour span over
        // the same range.
        return spanPart(context, contentRes, clickRes, base, span, new ForegroundColorSpan(context.getResources().getColor(colorRes)));
    }

    public static SpannableString buildClickableText(ClickableSpan span, int contentRes, int clickRes, Context context, int colorRes, SpannableString base) {
        return getClickableText(span, contentRes, clickRes, context, colorRes, base);
    }

    public static SpannableString getClickableHighlightText(ClickableSpan span, int contentRes, int clickRes, Context context, int colorRes, SpannableString base) {
        return getClickableText(span, contentRes, clickRes, context, colorRes, base);
    }

    public static SpannableString getClickableSpannable(ClickableSpan span, int contentRes, int clickRes, Context context, int colorRes, SpannableString base) {
        return getClickableText(span, contentRes, clickRes, context, colorRes, base);
    }

    public static SpannableString createSpannableText(ClickableSpan span, int contentRes, int clickRes, Context context, int colorRes, SpannableString base) {
        return getClickableText(span, contentRes, clickRes, context, colorRes, base);
    }

    public static SpannableString getBoldSpannable(int contentRes, int boldRes, Context context) {
        // Takes no base, so each call styles one range of a freshly built string.
        return spanPart(context, contentRes, boldRes, null, new StyleSpan(Typeface.BOLD));
    }

    public static SpannableString getHighlightedText(int contentRes, int boldRes, Context context) {
        // Forwards to getBoldSpannable, so the part is made bold rather than coloured.
        return getBoldSpannable(contentRes, boldRes, context);
    }

    /** Colours every occurrence of keyword (case-sensitive) in text; a null or empty keyword colours nothing. */
    public static SpannableString highlightKeyword(Context context, String text, String keyword, int colorRes, SpannableString base) {
        // With a base, text is ignored and the base's own characters are searched; a null text
        // with no base gives an empty string.
        SpannableString result = base != null ? base : new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }
        // Requires a non-null context.
        int color = context.getResources().getColor(colorRes);
        String plain = result.toString();
        // The next search starts at the end of the previous match, so matches never overlap:
        // keyword "aa" in "aaaa" colours 0 to 2 and 2 to 4, not 1 to 3.
        for (int start = plain.indexOf(keyword); start >= 0; start = plain.indexOf(keyword, start + keyword.length())) {
            // A new span per match is needed, because setting the same span object again would
            // move it instead of adding a range.
            result.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /* ---------------- drawables ---------------- */

    public static GradientDrawable createRoundRectDrawable(int radius, int color) {
        // The radius is in pixels, as GradientDrawable takes it; dp values need dpToPx first.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        // color is an ARGB value, not a resource id.
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable createRoundedDrawable(int radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static GradientDrawable createRoundedBackground(int radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static GradientDrawable createBackgroundDrawable(int radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    /**
     * A selector: normal and pressed, and for the selected state selectedNormal and
     * selectedPressed; null drawables are left out.
     */
    public static StateListDrawable createStateListDrawable(Drawable normal, Drawable pressed, Drawable selectedNormal, Drawable selectedPressed) {
        // States are added from most to least specific, because a StateListDrawable uses the first
        // state set that matches, and the empty set added last matches every state.
        StateListDrawable drawable = new StateListDrawable();
        // Example: a selected, pressed view gets selectedPressed; selected but not pressed gets
        // selectedNormal; if selectedPressed is null, selected and pressed falls to selectedNormal
        // since it is listed before pressed.
        if (selectedPressed != null) {
            drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, selectedPressed);
        }
        if (selectedNormal != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedNormal);
        }
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            // If normal is null, a view in none of the listed states shows no drawable.
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }

    public static StateListDrawable createSelector(Drawable normal, Drawable pressed, Drawable selectedNormal, Drawable selectedPressed) {
        return createStateListDrawable(normal, pressed, selectedNormal, selectedPressed);
    }

    /* ---------------- dates and durations ---------------- */

    public static Calendar getCalendar(long timeMillis) {
        // A new Calendar per call, so callers may change the returned one freely.
        Calendar calendar = Calendar.getInstance(GMT8);
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }

    /** Midnight (GMT+8) of the day holding timeMillis. */
    public static Calendar getDayStart(long timeMillis) {
        Calendar calendar = getCalendar(timeMillis);
        // The fields are cleared in GMT+8, so the result is midnight in that zone: 23:30 UTC is
        // 07:30 of the next day in GMT+8, so the day start is that next day's 00:00 GMT+8, which
        // is 16:00 UTC.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar getDayStartCalendar(long timeMillis) {
        return getDayStart(timeMillis);
    }

    public static Calendar getCalendarAt(long timeMillis) {
        // Returns the day start, not the exact time; getCalendar keeps the time.
        return getDayStart(timeMillis);
    }

    public static Calendar getCalendarByTimestamp(long timeMillis) {
        return getDayStart(timeMillis);
    }

    /** Last millisecond (GMT+8) of the day; month is zero-based as in Calendar. */
    public static long getDayEndTimeInMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(GMT8);
        // clear() drops every field of the current time so no leftover value mixes into the
        // result.
        calendar.clear();
        // month is zero-based, so 0 is January; Calendar is lenient by default, so day 32 of month
        // 0 rolls into month 1 instead of throwing.
        calendar.set(year, month, day, 23, 59, 59);
        // 999 ms makes this the inclusive end of the day, one millisecond before the next midnight
        // in GMT+8.
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public static long dateOf(int year, int month, int day) {
        // Returns the end of the day, not its start.
        return getDayEndTimeInMillis(year, month, day);
    }

    public static long formatDate(int year, int month, int day) {
        // Returns milliseconds, not a string, despite sharing its name with the String overload.
        return getDayEndTimeInMillis(year, month, day);
    }

    /** The date (GMT+8) as yyyy-MM-dd. */
    public static String formatDate(long timeMillis) {
        // Produces a four-digit year and zero-padded month and day.
        return formatTime("yyyy-MM-dd", timeMillis);
    }

    public static String formatDate(DateFormat format, long timeMillis) {
        // Uses the given format's own time zone, not GMT+8; the same holds for formatTime,
        // formatTimestamp and formatOsdTime with a DateFormat.
        return format.format(new Date(timeMillis));
    }

    public static String formatTime(DateFormat format, long timeMillis) {
        return format.format(new Date(timeMillis));
    }

    /** Formats with the pattern in GMT+8, the zone of the playback days. */
    public static String formatTime(String pattern, long timeMillis) {
        // A fresh SimpleDateFormat per call means no instance is shared between threads, which
        // SimpleDateFormat does not support; the default locale shapes any month or day names in
        // the pattern.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(GMT8);
        return format.format(new Date(timeMillis));
    }

    public static String formatTimestamp(DateFormat format, long timeMillis) {
        return format.format(new Date(timeMillis));
    }

    public static String formatTimestamp(long timeMillis) {
        // Same output as formatDate(long): the date only, without the time of day.
        return formatTime("yyyy-MM-dd", timeMillis);
    }

    public static String formatOsdTime(DateFormat format, long timeMillis) {
        return format.format(new Date(timeMillis));
    }

    /** Seconds as mm:ss, or H:mm:ss from one hour on; negative values count as 0. */
    public static String formatDuration(int seconds) {
        // Negative input is clamped before any division.
        int s = Math.max(seconds, 0);
        int hours = s / 3600;
        // Worked example: 3725 s gives 1 hour, 3725 % 3600 = 125, 125 / 60 = 2 minutes and 5
        // seconds, printed 1:02:05; 125 s prints 02:05.
        int minutes = s % 3600 / 60;
        int rest = s % 60;
        // Locale.US keeps ASCII digits whatever the device locale; hours are not padded and have
        // no upper bound, so 100 hours prints 100:00:00.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%02d:%02d", minutes, rest);
    }

    /** A size given in bits (callers pass 8 * bytes), shown in bytes as B, KB, MB or GB. */
    public static String formatSize(long bits) {
        // Dividing by 8.0 turns bits into bytes as a double.
        double size = bits / 8.0;
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Each step divides by 1024 and TB is the last unit, so larger sizes stay in TB. Example:
        // 8 * 1536 bits is 1536 bytes, one step gives 1.5, shown as 1.50KB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Sizes under 1024 bytes print as whole numbers truncated by the cast: 8 * 1000 bits shows
        // 1000B, and 12 bits, 1.5 bytes, shows 1B.
        return unit == 0 ? String.format(Locale.US, "%d%s", (long) size, units[unit])
                : String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /* ---------------- files and misc ---------------- */

    /** Deletes everything inside dir and keeps dir itself. */
    public static void cleanDirectory(File dir) {
        // listFiles returns null for a path that is not a directory or on an I/O error, and then
        // nothing happens; dir itself must be non-null.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first, because File.delete removes only empty
                // directories.
                cleanDirectory(file);
            }
            // A failure is only logged; the loop goes on and the caller is not told.
            if (!file.delete()) {
                Logger.warn(TAG, "cannot delete " + file);
            }
        }
    }

    /** A file name made from any string (a path): characters other than letters, digits, '.', '-' and '_' become '_'. */
    public static String toSafeFileName(String name) {
        // Null becomes an empty string. Example: "/sdcard/a b.jpg" becomes "_sdcard_a_b.jpg";
        // different paths can map to the same name, such as "a/b" and "a_b".
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The cache name of a file path; the same name toSafeFileName gives when the file is saved. */
    public static String toCacheKey(String path) {
        return toSafeFileName(path);
    }

    public static String formatPath(String path) {
        // Forwards to toSafeFileName, so the result is a flattened name, not a normalised path.
        return toSafeFileName(path);
    }

    public static int[] toIntArray(List<Integer> list) {
        // A null list gives an empty array.
        int[] array = new int[list == null ? 0 : list.size()];
        for (int i = 0; i < array.length; i++) {
            Integer value = list.get(i);
            // Null elements become 0 instead of throwing on unboxing.
            array[i] = value == null ? 0 : value;
        }
        return array;
    }

    public static boolean isNumeric(String text) {
        // Only ASCII 0 to 9 match, with no sign, decimal point or spaces; null or empty is false.
        return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
    }

    public static boolean isDigitsOnly(String text) {
        // Applies the same ASCII-only rule as isNumeric, not TextUtils.isDigitsOnly.
        return isNumeric(text);
    }

    /**
     * The longest start of text whose UTF-8 form is shorter than maxBytes, never splitting a
     * character. Example: 11 three-byte characters (33 bytes) with maxBytes 33 keep 10 (30 bytes).
     */
    public static String subStringByByte(String text, int maxBytes) {
        if (text == null) {
            return "";
        }
        int bytes = 0;
        int end = 0;
        while (end < text.length()) {
            // codePointAt reads a whole surrogate pair, so a four-byte character is measured and
            // kept or dropped as one unit.
            int codePoint = text.codePointAt(end);
            // Encodes each code point alone to get its UTF-8 length: 1 byte for ASCII, otherwise
            // 2, 3 or 4.
            int size = new String(Character.toChars(codePoint)).getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
            // The test is >=, so the kept text stays strictly below maxBytes; a maxBytes of 1 or
            // less returns an empty string for any text.
            if (bytes + size >= maxBytes) {
                break;
            }
            bytes += size;
            // Advances by 2 UTF-16 units for a surrogate pair and by 1 otherwise, so substring
            // never cuts a pair.
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }

    /* ---------------- app and device ---------------- */

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks for no optional parts; a package that is absent or not visible to this
            // app raises NameNotFoundException, which becomes null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        // A null versionName also maps to an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        // Reads the int versionCode field, which holds the low 32 bits of the long version code; 0
        // means the info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    /** The version code of another app, -1 when it is not installed. */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        // -1 stands for not installed here, while getVersionCode uses 0 for a missing package.
        return info == null ? -1 : info.versionCode;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context returns false.
        return context != null && packageInfo(context, packageName) != null;
    }

    public static boolean isDebuggable(Context context) {
        // FLAG_DEBUGGABLE mirrors the installed app's debuggable attribute.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The version code is shown after the version name in debuggable builds. */
    public static boolean shouldShowVersionCode(Context context) {
        return isDebuggable(context);
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        // The user-visible release string, not an API level number.
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Google's own phones and the emulator run Android without a maker's system UI. */
    public static boolean isStockAndroid() {
        // Matches if any of four Build fields, compared ignoring case, holds one of the listed
        // values.
        return "Google".equalsIgnoreCase(Build.MANUFACTURER) || "google".equalsIgnoreCase(Build.BRAND)
                || "generic".equalsIgnoreCase(Build.BRAND) || "unknown".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getLanguage(Context context) {
        // Configuration.locale is the primary locale; when it is null the JVM default is used.
        Locale locale = context.getResources().getConfiguration().locale;
        // toLanguageTag gives the hyphenated BCP 47 form, such as en-US.
        return (locale != null ? locale : Locale.getDefault()).toLanguageTag();
    }

    /**
     * A client id: derived from the device's Android id when the phone-state permission is
     * granted (so it stays the same), otherwise random.
     */
    public static String getDeviceUuid(Context context, boolean hasPhonePermission) {
        // ANDROID_ID is read only when the caller says the phone permission is granted.
        String androidId = hasPhonePermission
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        if (TextUtils.isEmpty(androidId)) {
            // Without an id each call returns a new random UUID, so callers that need a lasting
            // value must store it.
            return UUID.randomUUID().toString();
        }
        // nameUUIDFromBytes makes a version 3 (MD5-based) UUID, so the same id and model always
        // give the same string; getBytes uses the default charset, UTF-8 on Android.
        return UUID.nameUUIDFromBytes((androidId + Build.MODEL).getBytes()).toString();
    }

    /* ---------------- network ---------------- */

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        // Requires a non-null context; the public methods that accept null check it before calling
        // here.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        // Uses isConnected, so a network still connecting counts as unavailable; it does not prove
        // internet access.
        NetworkInfo info = context == null ? null : activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = context == null ? null : activeNetwork(context);
        // Only the active network is checked, so with Ethernet active this is false even if Wi-Fi
        // is also up.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "2G" to "5G", "none", or "mobile" when the generation is unknown; detail adds the
     * mobile subtype name in brackets.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkTypeName(Context context, boolean detail) {
        // Requires a non-null context.
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Transports other than Wi-Fi and mobile, such as Ethernet, also give "other".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        String name;
        // Subtypes are grouped by generation; IWLAN counts as 4G, and any subtype not listed gives
        // "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                name = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                name = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                name = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                name = "5G";
                break;
            default:
                name = "mobile";
                break;
        }
        // With detail, an LTE connection gives a value like "4G(LTE)", using the subtype name the
        // system reports.
        return detail ? name + "(" + info.getSubtypeName() + ")" : name;
    }

    /** The access point name of a mobile connection, "" otherwise. */
    @SuppressWarnings("deprecation")
    public static String getApn(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A non-mobile active network or missing extra info gives an empty string.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
            return "";
        }
        return info.getExtraInfo();
    }

    @SuppressWarnings("deprecation")
    private static WifiInfo wifiInfo(Context context) {
        if (context == null) {
            return null;
        }
        // Uses the application context so the WifiManager is not tied to an activity context.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    /** The connected Wi-Fi's name without quotes, "" when there is none or it cannot be read. */
    public static String getWifiSsid(Context context) {
        // Wi-Fi info is read only when the active network is Wi-Fi, so a device whose active
        // network is mobile data returns "".
        WifiInfo info = isWifiConnected(context) ? wifiInfo(context) : null;
        String ssid = info == null ? null : info.getSSID();
        // UNKNOWN_SSID is what the system reports when the name cannot be read, and it maps to "".
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // Names reported in double quotes lose them, so "Home" in quotes becomes Home; a name
        // without quotes is returned unchanged.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getWifiBssid(Context context) {
        WifiInfo info = isWifiConnected(context) ? wifiInfo(context) : null;
        // Returns the BSSID as the system reports it, or "" when not on Wi-Fi.
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    public static boolean is5GWifi(Context context) {
        WifiInfo info = isWifiConnected(context) ? wifiInfo(context) : null;
        // Frequency is in MHz; the open range 4900 to 5900 covers the 5 GHz band, so 5180 counts,
        // while 2437 and 6 GHz channels such as 5955 do not.
        return info != null && info.getFrequency() > 4900 && info.getFrequency() < 5900;
    }

    public static boolean isConnectedTo5GWifi(Context context) {
        return is5GWifi(context);
    }

    /** The short QR code (SSID and password) is used when the BSSID cannot be read. */
    public static boolean useSimpleWifiQrCode(Context context) {
        String bssid = getWifiBssid(context);
        // Either an empty value or the fixed NO_BSSID string means the BSSID cannot be used.
        return TextUtils.isEmpty(bssid) || NO_BSSID.equals(bssid);
    }

    /** The Wi-Fi IPv4 address, null when not on Wi-Fi. */
    @SuppressWarnings("deprecation")
    public static String getWifiIpAddress(Context context) {
        WifiInfo info = isWifiConnected(context) ? wifiInfo(context) : null;
        // 0 means no IPv4 address was assigned and is returned as null.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** The first IPv4 address of any interface that is up, other than loopback; null when none. */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are checked in the order the system lists them, so with several up the
            // result depends on that order; the context is not used.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Errors such as the SocketException from isUp end the search, and null is returned.
            Logger.warn(TAG, "getIpAddress: " + e);
        }
        return null;
    }

    /* ---------------- system settings ---------------- */

    private static void startSettings(Context context, Intent intent) {
        // A null context makes this a no-op.
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK or
            // it throws; the flag is added to the caller's intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Only ActivityNotFoundException is caught, for systems that lack the requested
            // settings screen.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no settings screen for " + intent.getAction());
        }
    }

    public static void openWifiSettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void gotoWifiSettings(Context context) {
        openWifiSettings(context);
    }

    public static void openLocationSettings(Context context) {
        // Opens the screen of location sources, where location services are turned on.
        startSettings(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** This app's details page, where its permissions are granted. */
    public static void openAppSettings(Context context) {
        if (context != null) {
            // The package URI selects this app's own details page.
            startSettings(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null)));
        }
    }

    public static void openPermissionSettings(Context context) {
        openAppSettings(context);
    }

    public static void jumpToSystemSettings(Context context) {
        openAppSettings(context);
    }
}
