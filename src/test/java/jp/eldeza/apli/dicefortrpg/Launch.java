/*
 * Drives MainActivity from the command line under Robolectric. It builds the activity and turns
 * each comma-separated entry of the taps property into a tap, running the main looper after each
 * one, then prints the screen. A tap is matched against the view tree in a fixed order: first a
 * button by normalised label, then a list row by text prefix, then an options-menu title, and it
 * throws when none matches. The screen printed depends on which view type the tree holds.
 * MainActivityTest uses the same static helpers, so their matching rules apply to both.
 */
package jp.eldeza.apli.dicefortrpg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: does the host's part, launching MainActivity and delivering the taps named in
 * the system property "taps" (comma-separated), then prints what the screen shows.
 * mvn -q test -Dtest=Launch -Dlaunch.excluded=none -Dtaps="2,D,6,+,1,サイコロを振る"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String taps = System.getProperty("taps", "");
		for (String tap : taps.split(",")) {
			// An empty property splits into one empty string, and doubled commas give empty
			// entries; both are skipped rather than sent as taps.
			if (!tap.isEmpty()) {
				tap(activity, tap);
				idle();
				Thread.sleep(150); // lets the result's highlight reset be posted, then runs it
				idle();
			}
		}
		print(activity);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * NFKC folds compatibility forms such as full-width digits and ideographic spaces to plain
	 * ones, and then each run of whitespace becomes one space, so a label laid out on two lines as
	 * Back, newline, Space reads "Back Space".
	 */
	static String label(CharSequence text) {
		return Normalizer.normalize(text, Normalizer.Form.NFKC).trim().replaceAll("\\s+", " ");
	}

	/** The on-screen button whose label is the tap's, or null. */
	static Button button(View root, String tap) {
		// Both sides are normalised, and when two buttons share a label, the first in depth-first
		// tree order wins.
		for (Button button : views(root, Button.class)) {
			if (label(button.getText()).equals(label(tap))) {
				return button;
			}
		}
		return null;
	}

	/** The options menu as the action bar builds it, through the activity's onPrepareOptionsMenu. */
	static Menu menu(MainActivity activity) {
		// A RoboMenu starts empty and onCreateOptionsMenu is not called here, so only items added
		// in onPrepareOptionsMenu appear.
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void tap(MainActivity activity, String tap) {
		View root = activity.getWindow().getDecorView();
		Button button = button(root, tap);
		if (button != null) {
			// A matching but disabled button ends the search, so a list row or menu item with the
			// same text is never tried.
			if (!button.isEnabled()) {
				System.out.println("tap " + tap + ": the button is disabled, nothing happens");
			} else {
				button.performClick();
			}
			return;
		}
		for (ListView list : views(root, ListView.class)) {
			for (int position = 0; position < list.getCount(); position++) {
				// Rows match by prefix on their string form, without label normalisation, and the
				// first such row wins.
				if (String.valueOf(list.getItemAtPosition(position)).startsWith(tap)) {
					// getChildAt counts only the rows on screen, so the position is offset by the
					// first visible one: position 4 with row 2 first visible is child 2.
					list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()),
							position, list.getItemIdAtPosition(position));
					return;
				}
			}
		}
		Menu menu = menu(activity);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Menu titles must equal the tap exactly, with no normalisation.
			if (tap.equals(item.getTitle().toString())) {
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		throw new IllegalArgumentException("nothing on the screen is called " + tap);
	}

	private static void print(MainActivity activity) {
		View root = activity.getWindow().getDecorView();
		List<EditText> fields = views(root, EditText.class);
		List<ListView> lists = views(root, ListView.class);
		List<WebView> pages = views(root, WebView.class);
		// The screen is inferred from the first view type found in this order: an edit field means
		// the main screen, otherwise a list, otherwise a web page; nothing but a toast is printed
		// for a tree with none of them.
		if (!fields.isEmpty()) {
			System.out.println("式：" + fields.get(0).getText());
			System.out.println("出目：" + result(root).getText());
			List<String> disabled = new ArrayList<String>();
			for (Button button : views(root, Button.class)) {
				if (!button.isEnabled()) {
					disabled.add(label(button.getText()));
				}
			}
			System.out.println("disabled: " + (disabled.isEmpty() ? "none" : String.join(", ", disabled)));
		} else if (!lists.isEmpty()) {
			ListView list = lists.get(0);
			for (int position = 0; position < list.getCount(); position++) {
				System.out.println(list.getItemAtPosition(position));
			}
		} else if (!pages.isEmpty()) {
			WebView page = pages.get(0);
			System.out.println("page: " + shadowOf(page).getLastLoadedUrl());
			System.out.println("JavaScript: " + (page.getSettings().getJavaScriptEnabled() ? "on" : "off"));
		}
		// ShadowToast keeps the latest toast of the whole run, so this may come from any earlier
		// tap, not just the last.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The main screen's result: the text beside "出目：". */
	static TextView result(View root) {
		List<TextView> texts = views(root, TextView.class);
		// Stopping one short guarantees a view after the label, and the value is taken to be the
		// next view in depth-first order.
		for (int i = 0; i + 1 < texts.size(); i++) {
			if ("出目：".equals(texts.get(i).getText().toString())) {
				return texts.get(i + 1);
			}
		}
		return null;
	}

	static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The walk is preorder: a matching view comes before its matching descendants, and
		// children come in index order, which fixes the order every caller sees.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(views(group.getChildAt(i), type));
			}
		}
		return found;
	}
}
