/*
 * Each helper idles the main looper for 100 ms, finds the Compose view under the activity's decor
 * view and reads the merged semantics nodes from it. texts maps each node to its text. click and
 * enabled pick a node that has both the given text and an onClick action, then call that action or
 * check for the disabled flag.
 */
package com.example.hanwha;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLooper;

/** Reads a Compose screen through its semantics tree (there is no compose ui-test library here). */
final class ComposeNodes {
    private ComposeNodes() {
    }

    /** The texts of the merged semantics nodes (null: no text), in tree order, after letting the screen settle. */
    static List<String> texts(Activity activity) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
        return nodes(activity).stream().map(ComposeNodes::text).collect(Collectors.toList());
    }

    /** Clicks the n-th button whose text is {@code text}. */
    static void click(Activity activity, String text, int n) {
        // Calls the node's click lambda directly rather than sending a touch event, then idles so
        // the resulting recomposition runs.
        button(activity, text, n).getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
    }

    static boolean enabled(Activity activity, String text) {
        // Always looks at the first match. A node counts as enabled when it lacks the Disabled
        // property.
        return !button(activity, text, 0).getConfig().contains(SemanticsProperties.INSTANCE.getDisabled());
    }

    private static SemanticsNode button(Activity activity, String text, int n) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
        List<SemanticsNode> found = nodes(activity).stream().filter(node -> text.equals(text(node))
                && node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())).collect(Collectors.toList());
        // n is zero-based: n = 1 needs at least two matching buttons.
        assertTrue("no button " + text, found.size() > n);
        return found.get(n);
    }

    private static List<SemanticsNode> nodes(Activity activity) {
        // true asks for the merged tree, so a button's inner Text becomes part of the button node
        // and its text can match.
        return SemanticsOwnerKt.getAllSemanticsNodes(root(activity.getWindow().getDecorView()).getSemanticsOwner(), true);
    }

    /** The node's text, or null for a node without one. */
    private static String text(SemanticsNode node) {
        if (!node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) return null;
        List<AnnotatedString> text = node.getConfig().get(SemanticsProperties.INSTANCE.getText());
        // Joins the node's text pieces without a separator, e.g. "A" and "B" give "AB".
        return text.stream().map(AnnotatedString::getText).collect(Collectors.joining());
    }

    private static ViewRootForTest root(View view) {
        // Searches depth first: the first Compose root found wins, and null comes back when the
        // tree has none.
        if (view instanceof ViewRootForTest) return (ViewRootForTest) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest found = root(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
