/*
 * A dice-rolling calculator screen for tabletop games, built entirely in code. A custom keypad
 * inserts characters at the cursor of a text field that the soft keyboard cannot edit. The roll
 * button checks parentheses, then evaluates the text with a static recursive-descent parser
 * (expression, term, factor, number), where "NdM" adds N random rolls of 1 to M. Save mode turns
 * the digit keys into slot pickers that store the text in preferences; the list screen shows the
 * ten slots and loads a picked one back into the main screen. Menu items swap in a WebView layout.
 */
package jp.eldeza.apli.dicefortrpg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Widgets are kept in fields so listeners, the list screen and the save routine can reach them
 * after dspScrnMain has built them.
 */
public class MainActivity extends Activity {

	// メインレイアウトのレイアウト
	private TableLayout mainLayout = null;
	/**
	 * Reassigned to three different tables while the main screen is built; afterwards it points to
	 * the last one, holding the dice and parenthesis row.
	 */
	private TableLayout subLayout = null;


	private EditText etExpression = null;
	private TextView tvDeme = null;
	private Button btSikiSave = null;
	private TextView tvExpression = null;
	private TextView tvDemeLabel = null;

	/**
	 * Controls disabled while save mode is on. The digit keys 0 to 9 and the save button are never
	 * added, so they stay usable for picking a slot.
	 */
	private ArrayList<Button> buttons = null;

	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;


	/**
	 * Width of the default display in pixels; the expression field takes this width minus 260
	 * pixels.
	 */
	private int SCREEN_WIDTH = 0;

	// ボタン関連、変数
	private final int MENU_RETURN = Menu.FIRST;
	/**
	 * Counter advanced once per digit key while the 3x3 digit block is built, so each key captures
	 * 1 to 9 in row order.
	 */
	private int num = 0;

	/**
	 * While true, digit keys save the current expression into the slot of that digit instead of
	 * inserting it.
	 */
	private boolean sikiSaveFlg = false;

	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor = null;

	// ListView 関連
	private ArrayList<String> expressions = null;
	/**
	 * True while the saved-expression list is on screen; onPrepareOptionsMenu reads it to decide
	 * whether to offer the back item.
	 */
	private boolean menuflg = false;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the roll handler's worker
	 * thread touch views on the UI thread.
	 */
	private Handler handler = null;

	//広告
	private AdView mainAdView = null;
	/**
	 * Ad unit used for both the main-screen banner and the list-screen banner.
	 */
	private final String unitID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	// 乱数
	Random rnd = new Random();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//ステータスバーを消し、フルスクリーンできる機能を追加
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTheme(android.R.style.Theme_Holo);
		// Input only comes from the on-screen keypad, so the system keyboard is kept hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowManager.getDefaultDisplay();
		SCREEN_WIDTH = disp.getWidth();

		// Private preferences file that holds the saved expressions under keys expression0 to
		// expression9.
		sharedPreferences = getSharedPreferences("dicefortrpg",MODE_PRIVATE);
		editor = sharedPreferences.edit();

		handler = new Handler();

		// Builds the main screen on first call; later calls reuse the same layout.
		dspScrnMain();

	}

	/**
	 * Short toast used for every parse error and for the save confirmation.
	 */
	public void displayMessage(String message){
		Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
	}


	/**
	 * メインウィンドウ描画
	 */
	@SuppressLint("ShowToast")
	public void dspScrnMain(){

		// Returning to the main screen always clears the list flag, which drops the back item from
		// the menu.
		menuflg = false;
		// Reuses the layout built earlier, so the typed expression and last result survive a trip
		// to the list screen. The banner is removed and re-added so it stays the last child.
		if (mainLayout != null) {
			mainLayout.removeView(mainAdView);
			mainLayout.addView(mainAdView);
			setContentView(mainLayout);
			return;
		}
		mainLayout = new TableLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setGravity(Gravity.CENTER);
		buttons = new ArrayList<Button>();

		// 一行目
		TableRow row1 = new TableRow(this);
		row1.setGravity(Gravity.CENTER);

		tvExpression = new TextView(this);
		tvExpression.setText("式：");
		tvExpression.setGravity(Gravity.LEFT);
		tvExpression.setSingleLine();
		tvExpression.setBackgroundColor(Color.WHITE);
		tvExpression.setTextColor(Color.BLACK);
		tvExpression.setTextSize(16);
		row1.addView(tvExpression);

		etExpression = new EditText(this);
		etExpression.setText("");
		etExpression.setGravity(Gravity.LEFT);
		etExpression.setSingleLine();
		etExpression.setBackgroundColor(Color.LTGRAY);
		etExpression.setTextColor(Color.BLACK);
		etExpression.setTextSize(16);
		etExpression.setWidth(SCREEN_WIDTH-260);
		// TYPE_NULL stops text entry from the keyboard, but the field still keeps a cursor, which
		// pushEvent and Back Space use as the insertion point.
		etExpression.setInputType(InputType.TYPE_NULL);
		row1.addView(etExpression);

		Button btnBackSpace = new Button(this);
		buttons.add(btnBackSpace);
		btnBackSpace.setText("Back\nSpace");
		btnBackSpace.setOnClickListener(new Button.OnClickListener() {

			@SuppressLint("ShowToast")
			public void onClick(View v) {
				int select = etExpression.getSelectionStart();
				String inputText = etExpression.getText().toString();
				// Deletes the character left of the cursor, e.g. "1+2" with the cursor at 3
				// becomes "1+" with the cursor at 2. At position 0 nothing changes.
				if (select != 0) {
					String Before = inputText.substring(0, select - 1);
					String After = inputText.substring(select, inputText.length());
					etExpression.setText(Before + After);
					etExpression.setSelection(select - 1);
				}

			}

		});
		row1.addView(btnBackSpace);
		mainLayout.addView(row1);
		// 二行目
		TableRow row2 = new TableRow(this);
		row2.setGravity(Gravity.CENTER);

		tvDemeLabel = new TextView(this);
		tvDemeLabel.setText("出目：");
		tvDemeLabel.setGravity(Gravity.LEFT);
		tvDemeLabel.setSingleLine();
		tvDemeLabel.setBackgroundColor(Color.WHITE);
		tvDemeLabel.setTextColor(Color.BLACK);
		tvDemeLabel.setTextSize(16);
		row2.addView(tvDemeLabel);

		tvDeme = new TextView(this);
		tvDeme.setText("未");
		tvDeme.setGravity(Gravity.LEFT);
		tvDeme.setSingleLine();
		tvDeme.setBackgroundColor(Color.WHITE);
		tvDeme.setTextColor(Color.RED);
		tvDeme.setTextSize(20);
		row2.addView(tvDeme);

		Button btnAllClear = new Button(this);
		buttons.add(btnAllClear);
		btnAllClear.setText("All\nClear");
		btnAllClear.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				etExpression.setText("");
				// "未" marks that no roll has been made yet.
				tvDeme.setText("未");
			}

		});
		row2.addView(btnAllClear);
		mainLayout.addView(row2);


		/** 以下動的ボタンとの対応 **/

		final String strBtnArray[][] = {
				{ " １ ", " ２ ", " ３ ", " ＋ " },
				{ " ４ ", " ５ ", " ６ ", " － " },
				{ " ７ ", " ８ ", " ９ ", " × " },
				{ " ０ " ," ． ", " Ｄ ", " ÷ " }
		};

		final String strFnButtonArray[]={"式呼出","式一覧","式保存"};

		TableRow.LayoutParams lpkeyboard = new TableRow.LayoutParams(FP, WC);
		lpkeyboard.span = 3;

		//テーブルレイアウト3つの内1つ目
		subLayout = new TableLayout(this);
		subLayout.setBackgroundColor(Color.WHITE);
		subLayout.setGravity(Gravity.CENTER);

		TableRow rowKeyBoardFn = new TableRow(this);
		rowKeyBoardFn.setGravity(Gravity.CENTER);
		rowKeyBoardFn.addView(subLayout, lpkeyboard);
		mainLayout.addView(rowKeyBoardFn);

		TableRow trFnButtons = new TableRow(this);
		trFnButtons.setLayoutParams(new TableRow.LayoutParams(FP, WC));
		trFnButtons.setGravity(Gravity.CENTER);
		subLayout.addView(trFnButtons);

		Button btnSikiRead = new Button(this);
		buttons.add(btnSikiRead);
		// The list button shows the second label of the function array.
		btnSikiRead.setText(strFnButtonArray[1]);
		btnSikiRead.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// Reads all ten slots, with an empty string for any slot never saved; list
				// position i+1 later maps back to slot i.
				expressions = new ArrayList<String>();
				for(int count = 0; count < 10; count ++){
					expressions.add(sharedPreferences.getString("expression"+count, ""));
				}
				dspScrnList();
			}
		});
		trFnButtons.addView(btnSikiRead);

		btSikiSave = new Button(this);
		btSikiSave.setText(strFnButtonArray[2]);
		btSikiSave.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// Toggles save mode; red text marks it active, and every control in the buttons
				// list is disabled while it is on.
				if(sikiSaveFlg){
					sikiSaveFlg = false;
					btSikiSave.setTextColor(Color.BLACK);
				}
				else{
					sikiSaveFlg = true;
					btSikiSave.setTextColor(Color.RED);
				}
				useButton(! sikiSaveFlg);
			}
		});
		trFnButtons.addView(btSikiSave);

		/** ここまでFnボタン **/


		TableRow.LayoutParams lpKeyBoardButtons = new TableRow.LayoutParams(FP, WC);
		lpKeyBoardButtons.span = 3;

		// テーブルレイアウトの2つ目
		subLayout = new TableLayout(this);
		subLayout.setBackgroundColor(Color.WHITE);
		subLayout.setGravity(Gravity.CENTER);

		TableRow trKeyBoardButtons = new TableRow(this);
		trKeyBoardButtons.setGravity(Gravity.CENTER);
		trKeyBoardButtons.addView(subLayout, lpKeyBoardButtons);
		mainLayout.addView(trKeyBoardButtons);

		// The 4x4 grid: the bottom row holds 0, dot, D and divide, the right column plus, minus
		// and times, and the rest are digits 1 to 9.
		for (int i = 0; i < strBtnArray.length; i++) {
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(FP, WC));
			tr.setGravity(Gravity.CENTER);
			subLayout.addView(tr);

			for (int j = 0; j < strBtnArray[0].length; j++) {
				Button button = new Button(this);
				button.setText(strBtnArray[i][j]);

				// Labels are full-width characters, but the listeners insert the ASCII characters
				// the parser reads.
				if(i == 3){
					switch(j){
					case 0:	// ０ボタン
						button.setOnClickListener(new Button.OnClickListener(){
							public void onClick(View v){
								// Zero doubles as the key for slot 0 while save mode is on.
								if (sikiSaveFlg) {
									saveExpression("0");
								} else {
									pushEvent("0");
								}
							}
						});
						break;
					case 1: // ．ボタン
						buttons.add(button);
						button.setOnClickListener(new Button.OnClickListener(){
							public void onClick(View v){
								pushEvent(".");
							}
						});
						break;
					case 2: // Ｄボタン
						buttons.add(button);
						button.setOnClickListener(new Button.OnClickListener(){
							public void onClick(View v){
								pushEvent("D");
							}
						});
						break;
					case 3: // ÷ボタン
						buttons.add(button);
						button.setOnClickListener(new Button.OnClickListener(){
							public void onClick(View v){
								pushEvent("/");
							}
						});
						break;
					}
				}
				else if(j == 3){
					switch(i){
					case 0: // ＋ボタン
						buttons.add(button);
						button.setOnClickListener(new Button.OnClickListener(){
							public void onClick(View v){
								pushEvent("+");
							}
						});
						break;
					case 1: // －ボタン
						buttons.add(button);
						button.setOnClickListener(new Button.OnClickListener(){
							public void onClick(View v){
								pushEvent("-");
							}
						});
						break;
					case 2: // ×ボタン
						buttons.add(button);
						button.setOnClickListener(new Button.OnClickListener(){
							public void onClick(View v){
								pushEvent("*");
							}
						});
						break;
					}
				}
				else{
					// The field initializer runs when the listener is built, so it captures the
					// counter's value then, e.g. the first key of the second row keeps "4".
					num ++;
					button.setOnClickListener(new Button.OnClickListener(){
						String strNum = ""+num;
						public void onClick(View v){
							if (sikiSaveFlg) {
								saveExpression(strNum);
							} else {
								pushEvent(strNum);
							}

						}
					});
				}
				tr.addView(button);

			}
		}

		TableRow.LayoutParams lpkeybutton = new TableRow.LayoutParams(FP, WC);
		lpkeybutton.span = 3;

		//テーブルレイアウト3つの内3つ目
		subLayout = new TableLayout(this);
		subLayout.setBackgroundColor(Color.WHITE);
		subLayout.setGravity(Gravity.CENTER);

		TableRow row5 = new TableRow(this);
		row5.setGravity(Gravity.CENTER);
		row5.addView(subLayout, lpkeybutton);
		mainLayout.addView(row5);

		TableRow row5_button3 = new TableRow(this);
		row5_button3.setLayoutParams(new TableRow.LayoutParams(FP, WC));
		row5_button3.setGravity(Gravity.CENTER);
		subLayout.addView(row5_button3);

		// サイコロボタン
		final Button btnKeyboardDice = new Button(this);
		buttons.add(btnKeyboardDice);
		btnKeyboardDice.setText("サイコロを振る");
		btnKeyboardDice.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String inputText = etExpression.getText().toString();
				// Parentheses pre-check: counts opens minus closes and flags the character right
				// after each ")"; a digit, "(" or "D" there is rejected, e.g. "(1+2)3" fails while
				// "(1+2)*3" passes.
				int parentheses = 0;
				// The parser works on static fields, so they are reset before each roll.
				current = 0;
				index = 0;
				boolean err = false;
				for (int i = 0; i < inputText.length(); i++) {
					String t = inputText.substring(i,i+1);
					if("(".equals(t)) {
						parentheses++;
					}
					if(")".equals(t)) {
						parentheses--;
						err = true;
					} else if(err) {
						err = false;
						if(Character.isDigit(t.charAt(0)) || "(".equals(t) || "D".equals(t)) {
							displayMessage("式に誤りがあります");
							return;
						}
					}
				}
				// Any imbalance left after the scan, such as "(1+2", stops the roll before
				// parsing.
				if(parentheses != 0) {
					displayMessage("式に誤りがあります");
					return;
				}

				// The '=' that ends source is never consumed, so the parser stops on it only after
				// reading every character of the expression.
				source = inputText + "=";
				index = 0;
				// Loads the first character into current. Empty input leaves current at '=', so
				// number() throws and the error message shows.
				readCh();
				try{
					// Any exception from parsing or from nextInt lands in the catch below and
					// shows the same generic message.
					// The result is rounded to nine decimals too, so "0.1+0.2" shows 0.3.
					double res = new BigDecimal(String.valueOf(expression())).setScale(9, BigDecimal.ROUND_HALF_UP).doubleValue();
					// Characters left after a complete expression, as in "1.2.3", are an error.
					if(index != source.length()) throw new Exception();
					tvDeme.setText(Double.toString(res));
					// Yellow briefly highlights the new result so repeated identical rolls still
					// show a change.
					tvDeme.setBackgroundColor(Color.YELLOW);
					// The yellow highlight goes back to white about 100 ms later. The sleep runs
					// on the background thread, so the main thread draws the yellow meanwhile.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(100);
							} catch (Exception ex) {
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									tvDeme.setBackgroundColor(Color.WHITE);
								}
							});
						}
					});
					thread.start();
				}catch (Exception ex){
					displayMessage("式に誤りがあります");
				}
			}
		});
		row5_button3.addView(btnKeyboardDice);


		Button btnKeyboardKakkoS = new Button(this);
		btnKeyboardKakkoS.setText(" （ ");
		buttons.add(btnKeyboardKakkoS);
		btnKeyboardKakkoS.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				pushEvent("(");
			}
		});
		row5_button3.addView(btnKeyboardKakkoS);

		Button btnKeyboardKakkoE = new Button(this);
		btnKeyboardKakkoE.setText(" ） ");
		buttons.add(btnKeyboardKakkoE);
		btnKeyboardKakkoE.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				pushEvent(")");
			}
		});
		row5_button3.addView(btnKeyboardKakkoE);


		//広告の表示
		mainAdView = new AdView(this);
		mainAdView.setAdSize(AdSize.BANNER);
		mainAdView.setAdUnitId(unitID);
		// Starts the ads SDK and requests a banner for the bottom of the main screen; the
		// completion callback does nothing.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mainAdView.loadAd(adRequest);

		// Empty text row used as spacing above the banner.
		TextView tvSpc = new TextView(this);
		tvSpc.setBackgroundColor(Color.WHITE);
		tvSpc.setTextSize(20);

		// 画面にそれぞれのテーブルをAddしていく
		mainLayout.addView(tvSpc);
		mainLayout.addView(mainAdView);

		// ここからビュー
		setContentView(mainLayout);
	}

	/*
	 * リスト表示用画面
	 */
	public void dspScrnList(){

		List<String> listData = new ArrayList<String>();

		// Setting the flag makes the next menu opening include the back item that returns to the
		// main screen.
		menuflg = true;
		// Header occupies list position 0, which shifts every slot down by one.
		listData.add("《保存されている式の一覧》\n※MENUボタン押下、「戻る」選択で戻ります");
		int count = 0;

		for(String strexpression: expressions){
			// Each entry reads like "No.3    式:1D6+2"; empty slots show only the label.
			listData.add("No."+count+"    " + "式:" +strexpression);
			count ++;
		}

		ArrayAdapter<String> adpter = new ArrayAdapter<String>(this, R.layout.listview,listData);

		LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.TOP);
		layout.setScrollbarFadingEnabled(false);

		//広告の表示
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(unitID);
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		ScrollView sv = new ScrollView(this);
		sv.setFillViewport(true);

		TableRow.LayoutParams lpInnertable = new TableRow.LayoutParams(WC, WC);
		TableRow.LayoutParams lpInnerlv = new TableRow.LayoutParams(WC, FP);
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);

		// List height is the screen height in pixels minus six times the banner height that AdSize
		// reports, leaving room below for the spacer and the ad.
		lpInnerlv.height = point.y - (adView.getAdSize().getHeight() * 6);

		ListView listView = new ListView(this);
		listView.setAdapter(adpter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Taps on the header row are ignored.
				if(position == 0){
					return;
				}
				// Position 1 maps to slot 0; the text is loaded with the cursor at its end and the
				// reused main screen is shown again.
				String str = ""+expressions.get(position - 1);
				etExpression.setText(str);
				etExpression.setSelection(str.length());
				dspScrnMain();
			}
		});
		sv.addView(listView);
		layout.addView(sv, lpInnerlv);

		TextView tvSpc = new TextView(this);
		tvSpc.setBackgroundColor(Color.BLACK);
		tvSpc.setTextSize(20);
		layout.addView(tvSpc, lpInnertable);

		layout.addView(adView, lpInnertable);
		// 広告最下位

		setContentView(layout);

	}

	/*
	 * カーソル位置に文字を挿入
	 */

	public void pushEvent(String source){
		// Inserts at the cursor and moves it one place right, which matches the single-character
		// strings every caller passes, e.g. "1+3" with the cursor at 2 plus "2" gives "1+23" with
		// the cursor at 3.
		int select = etExpression.getSelectionStart();
		String inputText = etExpression.getText().toString();
		String Before = inputText.substring(0,select);
		String After = inputText.substring(select,inputText.length());
		etExpression.setText(Before+source+After);
		etExpression.setSelection(select+1);
	}

	/*
	 * 式保存
	 */
	public void saveExpression(String number){
		String strSaveExpression = etExpression.getText().toString();
		// Key format matches the loader in the list button: expression followed by the slot digit.
		editor.putString("expression"+number, strSaveExpression);
		// commit writes synchronously, so a list opened right after saving already sees the new
		// value.
		editor.commit();
		// Saving always leaves save mode and re-enables the keypad.
		sikiSaveFlg = false;
		btSikiSave.setTextColor(Color.BLACK);
		useButton(! sikiSaveFlg);
		displayMessage("式を保存しました");
	}

	/**
	 * 引数のflgによってtrueであれば
	 * 使用可、falseであれば使用不可にする
	 * @param flg
	 */
	public void useButton(boolean flg){
		// Enables or disables every control collected in the buttons list; the digit keys and save
		// button are not in it.
		for(Button button: buttons) {
			button.setEnabled(flg);
		}
	}

	public void br(ViewGroup layout){
		// Appends an empty single-line text view as a blank spacer row.
		TextView text = new TextView(this);
		text.setText("");
		text.setSingleLine();
		layout.addView(text);
	}

	/**
	 * メニュー作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if(menuflg){
			menu.add(0, MENU_RETURN, Menu.NONE,"戻る");
		}
		menu.add(0, Menu.FIRST + 1, Menu.NONE,"プライバシーポリシー");
		menu.add(0, Menu.FIRST + 2, Menu.NONE,"Sample Apps Home Page");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on every opening so the back item follows the current value of the list flag.
		menu.clear();
		if(menuflg){
			menu.add(0, MENU_RETURN, Menu.NONE,"戻る");
		}
		menu.add(0, Menu.FIRST + 1, Menu.NONE,"プライバシーポリシー");
		menu.add(0, Menu.FIRST + 2, Menu.NONE,"Sample Apps Home Page");
		return true;
	}

	/**
	 * メニューアイテム選択
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case Menu.FIRST + 1:
			// Both web items replace the whole content with the layout that holds the WebView;
			// only the home page gets JavaScript.
			setContentView(R.layout.main);
			WebView browser = findViewById(R.id.webview);
			browser.loadUrl("https://apps.example/android_appli/ex/privacy_policy.html");
			return true;
		case Menu.FIRST + 2:
			setContentView(R.layout.main);
			final WebView browser_home = findViewById(R.id.webview);
			browser_home.getSettings().setJavaScriptEnabled(true);
			browser_home.loadUrl("https://apps.example/home/");
			return true;
		case MENU_RETURN:
			// Goes back to the reused main layout.
			dspScrnMain();
			return true;
		}
		return false;

	}

	/**
	 * Parser state shared by all the static parse methods: source is the text with a trailing '=',
	 * index is the next position to read, current is the character last read.
	 */
	static String source;
	static int index;
	static int current;
	static void readCh(){
		// At the end the position does not move and current keeps its value, so the trailing '='
		// is returned again and every loop stops on it.
		if(source.length() == index) {
			return;
		}
		current = source.charAt(index);
		index++;
	}

	/**
	 * Adds or subtracts terms left to right, e.g. "1-2+3" gives -1 and then 2.
	 */
	static double expression() throws Exception{
		double ret = term();
		for (;;) {
			if (current == '+') {
				readCh();
				ret += term();
			} else if (current == '-') {
				readCh();
				ret -= term();
			} else {
				break;
			}
		}
		return ret;
	}

	/**
	 * Multiplies or divides factors left to right, e.g. "6/2*3" gives 9. A zero divisor throws,
	 * and the roll handler shows its error message.
	 */
	static double term() throws Exception{
		double ret = factor();
		for (;;) {
			if (current == '*') {
				readCh();
				ret *= factor();
			} else if (current == '/') {
				readCh();
				double f = factor();
				if(f == 0) throw new Exception();
				ret /= f;
			} else {
				break;
			}
		}

		return ret;
	}

	static double factor() throws Exception{

		double ret = 0.0;
		// A parenthesized expression must be followed by ")", otherwise an exception is thrown.
		if (current == '(') {
			readCh();
			ret = expression();
			if (current != ')') {
				throw new Exception();
			}
			readCh();
		} else {
			ret = number();
		}
		return ret;
	}

	static double number() throws Exception {
		double ret = 0.0;

		// A leading sign is allowed, so "-3" and "2*-3" parse; it is applied at the very end,
		// after any dice roll.
		int sign = current;
		if(sign == '+' || sign == '-') {
			readCh();
		} else {
			sign = '+';
		}

		// Every number must start with a digit, so "D6" with no count is rejected.
		if (!Character.isDigit(current)) {
			throw new Exception();
		}
		ret = current-'0';
		for (;;) {
			// 末尾では readCh が文字を進めないため、事前に判定する
			boolean atEnd = source.length() == index;
			readCh();
			// A "(" right after a digit, as in "2(3)", is rejected.
			if(current == '(') {
				throw new Exception();
			}
			if (Character.isDigit(current)) {
				if(atEnd) {
					break;
				}
				ret *= 10;
				ret += current - '0';
			} else {
				break;
			}
		}
		// Dice term: the digits after D give the number of sides, and a "." after D is rejected.
		// For "3D6" the count is 3 and the sides 6, each roll is nextInt(6)+1 in 1 to 6, and the
		// sum lies between 3 and 18.
		if(current == 'D') {
			double dicevalue = 0.0;
			for (;;) {
				readCh();
				if(current=='.') {
					throw new Exception();
				}
				if (Character.isDigit(current)) {
					dicevalue *= 10;
					dicevalue += current - '0';
				} else {
					break;
				}
				if(source.length() == index) {
					break;
				}
			}
			// A new Random is made for each dice term; a count of 0 sums nothing and gives 0.
			Random rnd = new Random();
			int sum=0;
			// Zero sides make nextInt throw, which the roll handler turns into the error message.
			for(int i=0;i<ret;i++){
				sum+=rnd.nextInt((int)dicevalue)+1;
			}
			ret = sum;
		} else if(current == '.') {
			double placeValue = 1.0;
			for (;;) {
				readCh();
				if(current=='D') {
					throw new Exception();
				}
				if (Character.isDigit(current)) {
					placeValue /= 10;
					ret += (current-'0')*placeValue;
				} else {
					break;
				}
				if(source.length() == index) {
					break;
				}
			}
			// Rounds to nine decimals through the string form, so binary noise from the
			// place-value sums is dropped.
			BigDecimal bd = new BigDecimal(String.valueOf(ret));
			ret = bd.setScale(9,BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		if(sign != '+'){
			ret = -ret;
		}

		return ret;
	}


	/**
	 * Returns a value from 0 to maxnum-1 from the shared generator; maxnum must be positive or
	 * nextInt throws.
	 */
	public int rand(int maxnum) {
		return rnd.nextInt(maxnum);
	}
}
