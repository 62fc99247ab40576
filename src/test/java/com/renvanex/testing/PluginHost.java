package com.renvanex.testing;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the plug-in host in tests and the example: hands a plug-in the Application and a resumed
 * Activity, and records each result it sends as "code|message".
 */
public class PluginHost {
    public final Activity activity;
    /**
     * Copy-on-write, so awaitResult can stream the list while results are still being appended.
     */
    public final List<String> results = new CopyOnWriteArrayList<>();

    public PluginHost() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public <T extends YmnPluginWrapper> T load(T plugin) {
        // The listener goes in before onInit, so results sent during init are recorded too.
        plugin.setResultListener((code, msg) -> results.add(code + "|" + msg));
        plugin.onInit(RuntimeEnvironment.getApplication());
        plugin.onContextChanged(activity);
        return plugin;
    }

    /** A map of the given keys and values, as the host passes a function's parameters. */
    public static LinkedHashMap<String, String> map(String... keyValues) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Keys and values must come in pairs; an odd count throws. map("a", "1", "b", "2") gives
        // {a=1, b=2}, kept in that order; a repeated key keeps its first place and its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The texts of the shown TextViews (buttons too) under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, since its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of the page that a ViewPager of fragments shows. */
    public static List<String> shownPage(ViewPager pager) {
        return texts(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView());
    }

    /** The view holding the TextView with this text (a list cell's row), or null. */
    public static View cell(View root, String title) {
        // The first match in depth-first order wins; a matching root without a parent gives null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(title)) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Does Android's part: starts the activity that "from" asked for with its Intent. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Takes the next started intent off the shadow's queue, so a second call sees the start
        // after it.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A view of the activity by its id's name. */
    public static <T extends View> T view(Activity activity, String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The stubs hand their answers to listeners by posting to the main looper, so nothing
            // arrives unless it is idled here.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs the work posted by the step that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until a result with this code has been sent, and returns its message. */
    public String awaitResult(int code) {
        // The "|" after the code keeps 1330 from matching "133004|...".
        await(() -> results.stream().anyMatch(r -> r.startsWith(code + "|")));
        // Strips the code and bar: "133002|red" gives "red". Results are never removed, so a
        // repeated code keeps answering with its first message.
        return results.stream().filter(r -> r.startsWith(code + "|")).findFirst().get().substring(String.valueOf(code).length() + 1);
    }
}
