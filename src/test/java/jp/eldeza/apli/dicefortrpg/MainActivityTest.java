/*
 * Checks MainActivity's main screen, saved-expression list and web pages by tapping through
 * Launch's helpers on a fresh activity built before each test. Each tap runs the main looper until
 * idle, so work the activity posts at once is done before the next assertion, but delayed work
 * waits until a test runs the looper again. Expressions are set directly in the field, with the
 * cursor at the end, and then rolled with the roll button. Results are read from the view beside
 * the 出目： label. Saved slots are checked in the shared preferences file dicefortrpg under keys
 * such as expression4.
 */
package jp.eldeza.apli.dicefortrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The toast text expected for every malformed expression.
	 */
	private static final String ERROR = "式に誤りがあります";

	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private View root() {
		return activity.getWindow().getDecorView();
	}

	private EditText field() {
		return Launch.views(root(), EditText.class).get(0);
	}

	private String result() {
		return Launch.result(root()).getText().toString();
	}

	/**
	 * Unlike Launch.run, no sleep follows the idle, so a delayed reset of the result's highlight
	 * may still be pending.
	 */
	private void tap(String... taps) {
		for (String tap : taps) {
			Launch.tap(activity, tap);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Button button(String label) {
		return Launch.button(root(), label);
	}

	/**
	 * The cursor is placed at the end, as after typing, and the result comes back as shown, such
	 * as 7.0.
	 */
	private String roll(String expression) {
		field().setText(expression);
		field().setSelection(expression.length());
		tap("サイコロを振る");
		return result();
	}

	private void assertBanner() {
		// With the stub AdSize, which has no equals, this passes only when the banner holds the
		// BANNER instance itself.
		assertEquals(AdSize.BANNER, Launch.views(root(), AdView.class).get(0).getAdSize());
	}

	private List<String> menuTitles() {
		Menu menu = Launch.menu(activity);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	@Test
	public void startShowsTheMainScreenWithItsKeysAndBanner() {
		assertEquals("", field().getText().toString());
		// 未 is what the result shows before any roll.
		assertEquals("未", result());
		List<String> labels = new ArrayList<String>();
		for (Button button : Launch.views(root(), Button.class)) {
			labels.add(Launch.label(button.getText()));
		}
		// Labels come in depth-first layout order after normalisation, so this also pins the order
		// of the keys.
		assertEquals(Arrays.asList("Back Space", "All Clear", "式一覧", "式保存", "1", "2", "3", "+", "4", "5",
				"6", "-", "7", "8", "9", "×", "0", ".", "D", "÷", "サイコロを振る", "(", ")"), labels);
		assertBanner();
	}

	@Test
	public void keysInsertTheirCharactersAtTheCursor() {
		tap("1", "×", "2", "÷", "3", "0", ".", "-", "(", ")", "+");
		// The × and ÷ keys insert * and /, and each key goes in at the cursor, which then moves
		// past it.
		assertEquals("1*2/30.-()+", field().getText().toString());
		field().setSelection(1);
		tap("D");
		// D goes in at cursor 1, and the cursor moves past it to 2.
		assertEquals("1D*2/30.-()+", field().getText().toString());
		assertEquals(2, field().getSelectionStart());
	}

	@Test
	public void backSpaceRemovesTheCharacterBeforeTheCursor() {
		tap("1", "2", "3");
		field().setSelection(2);
		tap("Back Space");
		assertEquals("13", field().getText().toString());
		assertEquals(1, field().getSelectionStart());
		// With the cursor at 0 there is nothing before it, so Back Space leaves the text as it is.
		field().setSelection(0);
		tap("Back Space");
		assertEquals("13", field().getText().toString());
	}

	@Test
	public void allClearEmptiesTheExpressionAndResult() {
		tap("4", "サイコロを振る");
		// A plain number rolls to itself and shows as a double, so 4 gives 4.0.
		assertEquals("4.0", result());
		tap("All Clear");
		assertEquals("", field().getText().toString());
		assertEquals("未", result());
	}

	@Test
	public void rollShowsTheValueHighlightedThenWhite() throws InterruptedException {
		// Clicked without running the looper, so the posted reset to white has not run yet.
		field().setText("(1+2)*3-4/2");
		// performClick runs the handler directly, so only what the handler does synchronously has
		// happened at this point.
		button("サイコロを振る").performClick();
		assertEquals("7.0", result());
		ColorDrawable background = (ColorDrawable) Launch.result(root()).getBackground();
		assertEquals(Color.YELLOW, background.getColor());
		// Waits at most 200 rounds of 10 ms, about 2 s, running the looper each round until the
		// posted reset turns the background white.
		for (int wait = 0; wait < 200 && background.getColor() != Color.WHITE; wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Color.WHITE, background.getColor());
		for (int i = 0; i < 20; i++) {
			double value = Double.parseDouble(roll("2D6+1"));
			// 2D6 gives 2 to 12, so with +1 every result must be a whole number from 3 to 13.
			assertTrue(value >= 3 && value <= 13 && value == Math.floor(value));
		}
	}

	@Test
	public void rollFollowsTheExpressionRules() {
		// Subtraction groups to the left: (5-2)-1 is 2, whereas 5-(2-1) would be 4.
		assertEquals("2.0", roll("5-2-1"));
		// 2D1 always comes to 2, so the leading minus makes -2.0.
		assertEquals("-2.0", roll("-2D1"));
		// The sum is expected to show as 0.3, not as the raw double sum 0.30000000000000004.
		assertEquals("0.3", roll("0.1+0.2"));
		assertEquals("12.5", roll("12.5"));
	}

	@Test
	public void malformedExpressionsShowTheErrorAndKeepTheResult() {
		// A first valid roll sets the result to 1.0, so each failure below can be seen to leave it
		// unchanged.
		roll("1");
		for (String expression : new String[] {"", "(1+2", "(1)2", "2(3)", "4/0", "2D0", "1.5D6",
				"2D6.5", "1+", "1.2.3", "1)+(2"}) {
			int toasts = ShadowToast.shownToastCount();
			assertEquals(expression, "1.0", roll(expression));
			// Each bad expression must show exactly one toast.
			assertEquals(expression, toasts + 1, ShadowToast.shownToastCount());
			assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void saveStoresTheExpressionInTheChosenSlot() {
		tap("2", "D", "6", "式保存");
		// In save mode the operator and roll keys are off while the digit keys stay on, and the
		// save key's red text marks the mode.
		assertFalse(button("+").isEnabled());
		assertFalse(button("サイコロを振る").isEnabled());
		assertTrue(button("0").isEnabled());
		assertEquals(Color.RED, button("式保存").getCurrentTextColor());
		tap("4");
		// The digit tapped in save mode picks the slot, here key expression4.
		assertEquals("2D6", activity.getSharedPreferences("dicefortrpg", 0).getString("expression4", null));
		assertEquals("式を保存しました", ShadowToast.getTextOfLatestToast());
		// Saving ends the mode and leaves the field as it was.
		assertTrue(button("+").isEnabled());
		assertEquals("2D6", field().getText().toString());

		// Tapping the save key twice turns the mode on and then off, so 0 is keyed into the field,
		// giving 2D60.
		tap("式保存", "式保存", "0");
		assertTrue(button("+").isEnabled());
		assertEquals("2D60", field().getText().toString());
	}

	@Test
	public void listShowsTheSlotsAndRecallsOne() {
		// commit writes slot 3 at once, before the list reads the slots.
		activity.getSharedPreferences("dicefortrpg", 0).edit().putString("expression3", "1+2").commit();
		tap("式一覧");
		ListView list = Launch.views(root(), ListView.class).get(0);
		// Eleven rows: the heading, then slots 0 to 9, where an empty slot shows only 式:.
		assertEquals(11, list.getCount());
		assertTrue(list.getItemAtPosition(0).toString().startsWith("《保存されている式の一覧》"));
		assertEquals("No.0    式:", list.getItemAtPosition(1));
		assertEquals("No.3    式:1+2", list.getItemAtPosition(4));
		assertEquals("No.9    式:", list.getItemAtPosition(10));
		assertBanner();
		// The heading row matches 《 by prefix; tapping it leaves the list screen up, with no edit
		// field.
		tap("《");
		assertTrue(Launch.views(root(), EditText.class).isEmpty());
		tap("No.3");
		assertEquals("1+2", field().getText().toString());
		// Recall puts the cursor after the recalled text, whose length is 3.
		assertEquals(3, field().getSelectionStart());
		assertBanner();
	}

	@Test
	public void backFromTheListKeepsTheExpression() {
		// 戻る is offered only while the list is shown.
		assertFalse(menuTitles().contains("戻る"));
		tap("5", "式一覧");
		assertEquals(Arrays.asList("戻る", "プライバシーポリシー", "Sample Apps Home Page"), menuTitles());
		tap("戻る");
		assertEquals("5", field().getText().toString());
		assertFalse(menuTitles().contains("戻る"));
	}

	@Test
	public void privacyPolicyOpensItsPage() {
		tap("プライバシーポリシー");
		WebView page = activity.findViewById(R.id.webview);
		assertEquals("https://apps.example/android_appli/ex/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void homePageOpensWithJavaScript() {
		tap("Sample Apps Home Page");
		WebView page = activity.findViewById(R.id.webview);
		assertEquals("https://apps.example/home/", shadowOf(page).getLastLoadedUrl());
		// JavaScript is expected to be on for this page; the privacy policy test does not check
		// it.
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}
}
