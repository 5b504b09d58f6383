/*
 * Edits one note held by the content provider: onCreate checks the launch _id against the stored
 * notes, init and initList bind the views and load text, color, size, alarm and mode, and saveNote
 * or the widget branch of onPause writes them back. The text lives either in et_content or, when
 * list_mode is "yes", in checkbox rows inside linearlayout_et, converted to and from a flat text
 * whose lines start with √ or □. Text edits, font size, mode, alarm and box changes are handed to
 * an Action as before/after strings, and undo and redo come back through the ActionInterface
 * methods, which reapply one of the two sides. Voice notes are recorded to .amr files whose names
 * sit in the text as [record_...] markers, drawn as tappable icons that play the file, and
 * removing a marker moves its file to a recycle folder. A sliding option grid stands in for the
 * system menu and hides the banner ad area while it is open.
 */
package com.jalvetra.note;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.adroi.sdk.AdSize;
import com.adroi.sdk.AdView;
import com.adroi.sdk.AdViewListener;
import com.jalvetra.note.alarm.Alarms;
import com.jalvetra.note.common.Util;
import com.jalvetra.note.edit.Action;
import com.jalvetra.note.edit.ActionData;
import com.jalvetra.note.edit.ActionInterface;
import com.jalvetra.note.edit.Utils;
import com.jalvetra.note.provider.AdSwitchUtil;
import com.jalvetra.note.provider.ConstantsUtil;
import com.jalvetra.note.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ActionInterface so that the Action history can call back into this screen for undo
 * and redo, and handles its own clicks, keys, focus changes, checkbox changes and playback
 * completion.
 */
public class NoteActivity extends Activity implements View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener,
        ActionInterface, MediaPlayer.OnCompletionListener{

    private static final boolean OPTION_SHOW_DIALOG_WHEN_UNDO_REC_FILE = false;

	/**
	 * The five color swatches; each has a matching overlay in the next line, and onClick makes
	 * only the overlay for the current bg_color visible.
	 */
	ImageView iv_bg_yellow, iv_bg_blue, iv_bg_brown, iv_bg_green, iv_bg_red;
	ImageView iv_bg_yellow_select, iv_bg_blue_select, iv_bg_brown_select, iv_bg_green_select, iv_bg_red_select;
	/**
	 * Assigned by onKey to the row field it is handling; other methods use local variables with
	 * the same name instead.
	 */
	EditText et;
	/**
	 * The plain-mode text field. In list mode it is detached from linearlayout_et but still holds
	 * the flattened list text written by flattenListMode, which onResume and recreation read back.
	 */
	EditText et_content;
	private LinearLayout note_bg_color_selector;
	private ImageView bg_btn_set_color;
	
	/**
	 * scroll_bg carries the note background; linearlayout_et holds either et_content alone or the
	 * list rows, and view is scratch for the row last looked up.
	 */
	ScrollView scroll_bg;
	LinearLayout linearlayout_et;
	View view;
	String c, s;

	private ImageView title_alert;
    private RelativeLayout adlayout;
    private AdView bannerAdView;
    
	SharedPreferences preferences;
	
	/**
	 * 0 means the note is not tied to a home screen widget. It comes from the launch extras first,
	 * and initList overwrites it with the value stored in the note's row.
	 */
	private int mAppWidgetId = 0;
	final String mPerfName = "com.freeme.activity.NoteActivity";
	
	/**
	 * -1 until the note has a row; every insert in this class stores the new id parsed from the
	 * returned Uri.
	 */
	public int _id;
	/**
	 * Launch extra; the value 8 selects the widget branch of onPause, and any other value makes
	 * onPause call saveNote.
	 */
	private int isWidget = 0;
	/**
	 * bg_color holds the current color code 1 to 5 and bg_color_db the stored one, so saveNote can
	 * tell whether the color changed.
	 */
	public int bg_color_db;
	public int bg_color = 1;
	
	TextView tv_note_date_time, tv_note_alarm_time;
	ImageView mImageView;
	
	/**
	 * "yes" shows checkbox rows and "no" the plain field; list_mode_db keeps the stored mode for
	 * saveNote's change test.
	 */
	private String list_mode = "no";
	private String list_mode_db;
	public boolean falg = true;
	private Cursor queryOneNote;
	
	/**
	 * Folder of the note from the "FolderId" extra, -1 when absent; written with every insert and
	 * update.
	 */
	private int folderId = -1;
	
	static int menuState = +1;

	int nyear, nmonth, nday, nhour, nmunite;
	/**
	 * Copy of alertTime taken by showDialog before it fills the calendar.
	 */
	static long nalertTime;

	/**
	 * Alarm time in epoch milliseconds, 0 for none. Being static, it is shared by all instances of
	 * this activity; initList sets it to 0 for a new note and loads it for a stored one.
	 */
	static long alertTime;

	Context context;
	Calendar calendar;

	public static HashMap map = new HashMap();

	private Intent intent ;
	/**
	 * Launcher broadcast action used by addShortCut.
	 */
	private final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * Preferences file holding "text_size", the default size level for new notes.
	 */
	private final String PREFERENCE_NAME = "wangs";
	
	/**
	 * Ids of all stored non-folder notes, read once in onCreate; hasId records whether the launch
	 * _id is among them.
	 */
	ArrayList arrayAllId = new ArrayList();
	private boolean hasId;
	
	private boolean hasAlarm = false;
	
	/**
	 * Creation date and time of the note, shown under the title and written back unchanged on each
	 * save.
	 */
	private String cdate;
	private String ctime;
	/**
	 * Text as last loaded or saved; saveNote compares against it to decide whether the text
	 * changed.
	 */
	private String oldContent;
	
	/**
	 * Size level 1 to 4, not sp; text_size_db is the stored level for saveNote's change test.
	 */
	public int text_size;
	public int text_size_db;
	public int widget_type = 4;
	/**
	 * Loaded from the note's row and written back only by the widget branch of onPause.
	 */
	public int widgetType = 0;
	
	private ContentResolver contentResolver;

	/**
	 * True unless the launch _id names a stored note; selects the insert-or-update logic in
	 * saveNote.
	 */
	private boolean newNote = true;
	
	/**
	 * Set by addShortCut after it saved the note; makes saveNote and onPause take their update
	 * branch instead of inserting.
	 */
	private boolean hasShortCut;
	
	/**
	 * Set when a widget note is deleted, so the widget branch of onPause does not refresh the
	 * widget again.
	 */
	private boolean hasDelete = false;
	
	private PowerManager pm;
	/**
	 * Dims but keeps the screen on and wakes the device while a recording runs; acquired in
	 * showRecDialog and released by stopRecord, recordFailed or cancleRecDialog.
	 */
	private PowerManager.WakeLock wl;

	/**
	 * Set when a new note is deleted so saveNote does not insert it again; saveNote resets it at
	 * its end.
	 */
	private boolean newNoteIsDelted = false;

    /**
     * The option items in a fixed order; reCheckOptionMenu shows and hides them by index 4, 5, 7
     * and 8.
     */
    private List<OptionItem> mItems = new ArrayList<OptionItem>();

    /**
     * Undo/redo history. While its enable flag is off, MyTextWatcher records nothing for one
     * change and then switches it back on, so code that sets text itself turns it off first.
     */
    private Action mAction;
    
    private LinearLayout    mOptionParent;
    private View            mOptionView;
    private View            mOptionOther;
    private GridView        mOptionGv;
    private OptionAdapter   mOptionAdapter;
    
    /**
     * Height of the option grid in pixels, 0 until it has been measured; used as the slide
     * distance of both menu animations.
     */
    private int             mOptionListHeight = 0;
    
    /**
     * Name returned by startRecord, without ".amr"; the stop handlers insert it into the text as
     * "[name]".
     */
    private String mCurrRecFileName = "";
    
    private CommonDialog    mRecPlayDialog = null;
    private CommonDialog    mRecDialog = null;
    private MediaPlayer     mPlayer;
    private ClipboardManager mClipManager = null;
    private MyTextWatcher   mContentWatcher = null;
    /**
     * Set when a record icon is tapped and cleared when playback ends or is stopped, so a second
     * tap does not open another playback dialog.
     */
    private boolean         mIsPlayed = false;

    /**
     * Whether the color selector is currently visible; flipped by the color button and cleared by
     * each swatch.
     */
    boolean isColor = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pan mode moves the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_edit);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.note_title));

		// An ALARM_IS_PLAY broadcast saves the note and closes the editor.
		registerReceiver(broadcast, new IntentFilter("ALARM_IS_PLAY"));
        adlayout = (RelativeLayout) findViewById(R.id.adViewParent);
		// The answer arrives in mAdHandler: message 1 builds the banner, anything else hides the
		// ad area.
		AdSwitchUtil.getAdSwitch(this, mAdHandler);

		contentResolver = this.getContentResolver();

		mAction = new Action(this);

		context = this;
		
		intent = getIntent();
		 // -1 when no note id was passed; the checks below decide whether a given id still exists.
		 _id = intent.getIntExtra("_id", -1);

		setResult(RESULT_CANCELED);
		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// AppWidgetManager.INVALID_APPWIDGET_ID is 0, so a launch without this extra leaves
			// mAppWidgetId at 0, the value meaning no widget.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			isWidget = extras.getInt("isWidget");
		}
		
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP keeps the screen dimly on and turns it
		// on when acquired.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "note_tyd");

		// Linear scan; for example with stored ids 3, 7 and 9 and _id 7, hasId becomes true and
		// the note opens as stored.
		arrayAllId = getAllId();
		for (int i = 0; i < arrayAllId.size(); i++) {
			if (_id == Integer.parseInt(arrayAllId.get(i).toString())) {
				hasId = true;
				break;
			}
		}
		if (hasId) {
			newNote = false;
		} else {
			newNote = true;
		}
		
		// A widget whose note was deleted opens a fresh note in its place, so the next save
		// inserts a new row.
		if (!hasId && _id != -1 && mAppWidgetId != 0) {
			newNote = true;
			_id  = -1;
		}
		// An _id that no longer exists without a widget, such as from a shortcut made by
		// addShortCut, goes back to MainActivity with a message.
		if (!hasId && _id != -1 && mAppWidgetId == 0) {
			startActivity(new Intent(this, MainActivity.class));
			Toast.makeText(this, getString(R.string.shortcut_no_note), Toast.LENGTH_SHORT).show();
			finish();
		} else {

			folderId = intent.getIntExtra("FolderId", -1);
			// For a new note this asks for "_id=-1" and initList does not read it. The cursor
			// stays open until onDestroy.
			queryOneNote = contentResolver.query(ConstantsUtil.CONTENT_URI,
					ConstantsUtil.all, "_id=?", new String[] { "" + _id },
					null);

			preferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);

			// Order matters: init binds the views that initList fills, and initList sets
			// alertTime, which the alarm check below reads.
			init();
			setClick();
			initList();
			
			
			// Shows the alarm row only for a stored note that has an alarm.
			if (alertTime != 0) {
				title_alert.setVisibility(View.VISIBLE);
				tv_note_alarm_time.setVisibility(View.VISIBLE);
				tv_note_alarm_time.setText(Alarms.formatTime(this, alertTime, System.currentTimeMillis()));
			}
		}
		// After recreation, _id, list_mode and the flattened text come from the bundle. onResume
		// rebuilds the rows from that text when list_mode is "yes".
		if (savedInstanceState != null) {

			_id = savedInstanceState.getInt("_id", _id);
			list_mode = savedInstanceState.getString("list_mode");
			String tempstr = savedInstanceState.getString("et_content");

			setformatString(et_content, tempstr);
		}
	}

	/**
	 * Parses column 0 of each row whose isfolder is "no" as an int; the sort order is irrelevant
	 * to onCreate, which only tests membership.
	 */
	private ArrayList getAllId() {
		ArrayList list = new ArrayList();
		Cursor allId = contentResolver.query(ConstantsUtil.CONTENT_URIS,
				ConstantsUtil.all, "isfolder=?", new String[] { "no" },
				"isfolder  desc , cdate desc , ctime desc");
		// With no rows moveToFirst fails, isAfterLast is already true, and an empty list comes
		// back.
		allId.moveToFirst();
		while (allId.isAfterLast() == false) {
			int id = Integer.parseInt(allId.getString(0));
			list.add(id);
			allId.moveToNext();
		}
		allId.close();

		return list;

	}

	/**
	 * Binds the views by id and wires the key listener, option menu and clipboard watch; must run
	 * before initList, which uses these views.
	 */
	public void init() {
		note_bg_color_selector = (LinearLayout) findViewById(R.id.note_bg_color_selector);
		linearlayout_et=(LinearLayout)findViewById(R.id.linearlayout_et);
		bg_btn_set_color= (ImageView) findViewById(R.id.bg_btn_set_color);
		title_alert= (ImageView) findViewById(R.id.title_alert);
		iv_bg_yellow = (ImageView) findViewById(R.id.iv_bg_yellow);
		iv_bg_blue = (ImageView) findViewById(R.id.iv_bg_blue);
		iv_bg_brown = (ImageView) findViewById(R.id.iv_bg_brown);
		iv_bg_green = (ImageView) findViewById(R.id.iv_bg_green);
		iv_bg_red = (ImageView) findViewById(R.id.iv_bg_red);

		iv_bg_yellow_select = (ImageView) findViewById(R.id.iv_bg_yellow_select);
		iv_bg_blue_select = (ImageView) findViewById(R.id.iv_bg_blue_select);
		iv_bg_brown_select = (ImageView) findViewById(R.id.iv_bg_brown_select);
		iv_bg_green_select = (ImageView) findViewById(R.id.iv_bg_green_select);
		iv_bg_red_select = (ImageView) findViewById(R.id.iv_bg_red_select);

        scroll_bg = (ScrollView) findViewById(R.id.scroll_bg);
		et_content = (EditText) findViewById(R.id.et_content);
		// Routes Enter and Del to onKey; in plain mode onKey only changes tracking when list_mode
		// is "yes", so it has no effect there.
		et_content.setOnKeyListener(this);
		mImageView = (ImageView) findViewById(R.id.title_bg);
		tv_note_date_time = (TextView) findViewById(R.id.tv_note_date_time);
		tv_note_alarm_time = (TextView) findViewById(R.id.tv_note_alarm_time);



        initOptionMenu();
        
        mClipManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Cleans the clipboard once now and again on every later change; the listener is removed
        // in onDestroy.
        checkClipBoardContainRecord();
        mClipManager.addPrimaryClipChangedListener(mClipListener);
	}

    private final ClipboardManager.OnPrimaryClipChangedListener mClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            checkClipBoardContainRecord();
        }
    };
    
    // Strips [record_...] markers from the clipboard text
    private void checkClipBoardContainRecord() {
        // Only plain clipboard text is examined; a clip without text is left as it is.
        if (mClipManager.getText() != null) {
            String s = mClipManager.getText().toString();
            String ret = "";
            SpannableString ss = new SpannableString(s); 
            // \w matches letters, digits and underscore, the characters of names such as
            // "record_7_123". Example: "a[record_7_123]b" becomes "ab".
            Pattern p = Pattern.compile("\\[record_\\w*\\]");
            Matcher m = p.matcher(ss);
            boolean need = false;
            int start = 0;
            while (m.find()) {
                int end = m.start();
                String temp = s.substring(start, end);
                ret += temp;
                start = m.end();
                need = true;
            }
            
            ret += s.substring(start);
            // The clipboard is rewritten only when a marker was found; the rewrite fires the
            // listener again, and that second pass finds no marker, so it stops.
            if (need) {
                mClipManager.setText(ret);
            }
        }
    }
   
    /**
     * Builds the sliding option panel inside option_parent, hidden at first, with a grid of ten
     * items.
     */
    private void initOptionMenu() {
        
        mOptionParent = (LinearLayout) findViewById(R.id.option_parent);
        mOptionParent.setVisibility(View.GONE);
        mOptionView = View.inflate(this, R.layout.option_menu, mOptionParent);
        mOptionOther = mOptionView.findViewById(R.id.option_menu_other);    
        // Tapping the area outside the grid closes the panel with its slide-out animation.
        mOptionOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseOptionMenu();
            }
        });
        // The insertion order fixes the indices reCheckOptionMenu relies on: 4 list mode, 5 normal
        // mode, 7 set alarm, 8 clear alarm.
        OptionItem item = new OptionItem(R.drawable.ic_menu_undo, R.string.undo);
        mItems.add(item);
        OptionItem item1 = new OptionItem(R.drawable.ic_menu_redo, R.string.redo);
        mItems.add(item1);
        OptionItem item2 = new OptionItem(R.drawable.ic_menu_delete, R.string.menu_delete);
        mItems.add(item2);
        OptionItem item3 = new OptionItem(R.drawable.menu_change_font_size, R.string.menu_font_size);
        mItems.add(item3);
        OptionItem item4 = new OptionItem(R.drawable.menu_check_list, R.string.menu_list_mode);
        mItems.add(item4);
        OptionItem item5 = new OptionItem(R.drawable.menu_check_list, R.string.menu_normal_mode);
        mItems.add(item5);
        OptionItem item6 = new OptionItem(R.drawable.ic_menu_share, R.string.menu_share);
        mItems.add(item6);
        OptionItem item7 = new OptionItem(R.drawable.menu_alert, R.string.menu_alert);
        mItems.add(item7);
        OptionItem item8 = new OptionItem(R.drawable.menu_alert, R.string.menu_clean_alert);
        mItems.add(item8);
        OptionItem item9 = new OptionItem(R.drawable.ic_menu_record, R.string.record);
        mItems.add(item9);
        
        mOptionAdapter = new OptionAdapter(this, mItems);
        
        mOptionGv = (GridView) mOptionView.findViewById(R.id.option_menu_list);
        mOptionGv.setAdapter(mOptionAdapter);
        mOptionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // position is looked up in the adapter's current item list, and the action is
                // chosen by the item's text resource rather than by position.
                List<OptionItem> items = mOptionAdapter.getCurrItems();
                
                if (items.get(position).getTextId() == R.string.undo) {
                    // Undo and redo leave the panel open so they can be pressed repeatedly; every
                    // other item closes it at once.
                    undo();
                } else if (items.get(position).getTextId() == R.string.redo) {
                    redo();
                } else if (items.get(position).getTextId() == R.string.menu_delete) {
                    deleteNote();
                    CloseOptionMenu(false);
                } else if (items.get(position).getTextId() == R.string.menu_font_size) {
                    showFontChange();
                    CloseOptionMenu(false);
                } else if (items.get(position).getTextId() == R.string.menu_list_mode) {
                    // Both mode entries flip list_mode the same way; reCheckOptionMenu shows just
                    // one of them, labelled for the mode the user can switch to.
                    if (list_mode.equals("no")) {
                        list_mode = "yes";
                    } else {
                        list_mode = "no";
                    }
                    onCheckListModeChanged(list_mode);
                    CloseOptionMenu(false);
                } else if (items.get(position).getTextId() == R.string.menu_normal_mode) {
                    if (list_mode.equals("no")) {
                        list_mode = "yes";
                    } else {
                        list_mode = "no";
                    }
                    onCheckListModeChanged(list_mode);
                    CloseOptionMenu(false);
                } else if (items.get(position).getTextId() == R.string.menu_share) {
                    shareNote();
                    CloseOptionMenu(false);
                } else if (items.get(position).getTextId() == R.string.menu_alert) {
                    showDialog();
                    CloseOptionMenu(false);
                } else if (items.get(position).getTextId() == R.string.menu_clean_alert) {
                   cleanAlert();
                   CloseOptionMenu(false);
                } else if (items.get(position).getTextId() == R.string.record) {
                   showRecDialog();
                   CloseOptionMenu(false);
                }
                // The ad area follows the panel: hidden while it is open, shown once it is gone or
                // invisible.
                if(mOptionParent.getVisibility() == View.VISIBLE){
                     adlayout.setVisibility(View.GONE);
                 }else if(mOptionParent.getVisibility() == View.GONE || mOptionParent.getVisibility() == View.INVISIBLE){
                     adlayout.setVisibility(View.VISIBLE);
                 }
            }
            
        });
        
    }
    
    /**
     * Refreshed before each menu opening. Example: alertTime set and list_mode "no" shows list
     * mode (4) and clear alarm (8) and hides normal mode (5) and set alarm (7); the two mode tests
     * leave items unchanged for any other list_mode value.
     */
    private void reCheckOptionMenu() {
        if (alertTime != 0) {
            if (list_mode.equals("no")) {
                mItems.get(4).show(true);
                mItems.get(5).show(false);
                mItems.get(7).show(false);
                mItems.get(8).show(true);
            } else if (list_mode.equals("yes")) {
                mItems.get(4).show(false);
                mItems.get(5).show(true);
                mItems.get(7).show(false);
                mItems.get(8).show(true);
            }
        } else {
            if (list_mode.equals("no")) {
                mItems.get(4).show(true);
                mItems.get(5).show(false);
                mItems.get(7).show(true);
                mItems.get(8).show(false);
            } else if (list_mode.equals("yes")) {
                mItems.get(4).show(false);
                mItems.get(5).show(true);
                mItems.get(7).show(true);
                mItems.get(8).show(false);
            }
        }
        mOptionAdapter.notify(mItems, 4);
    }
	/**
	 * A new note gets today's date and time, color 1, the preferred size level and no alarm; a
	 * stored note loads all of these from the cursor, and an empty cursor leaves the defaults.
	 */
	public void initList() {
		if (newNote) {
			cdate = ConstantsUtil.getDate();
			ctime = ConstantsUtil.getTime();

			bg_color = 1;
            mImageView.setBackgroundResource(Util.getEditTitleId(1));
			scroll_bg.setBackgroundResource(Util.getEditBgId(1));
			
			// Level 2 is the default when onDestroy has never stored a size.
			text_size = preferences.getInt("text_size", 2);
			
			
			// The level times 10 gives the sp size, 20 for level 2 and 30 for level 3, and level 1
			// is raised from 10 to 15.
			et_content.setTextSize(text_size*10);
			if (text_size == 1) {
				et_content.setTextSize(15);
			}
			
			alertTime = 0;
		} else {
			// Each getColumnIndex lookup needs the column to be part of ConstantsUtil.all.
			if (queryOneNote.moveToFirst()) {
				oldContent = queryOneNote.getString(queryOneNote.getColumnIndex("content"));
				alertTime = queryOneNote.getLong(queryOneNote.getColumnIndex("atime"));
				cdate = queryOneNote.getString(queryOneNote.getColumnIndex("cdate"));
				ctime = queryOneNote.getString(queryOneNote.getColumnIndex("ctime"));
				bg_color = queryOneNote.getInt(queryOneNote.getColumnIndex("gbcolor"));
				bg_color_db = bg_color;
				
				text_size = queryOneNote.getInt(queryOneNote.getColumnIndex("size"));
				text_size_db = text_size;

				mAppWidgetId = queryOneNote.getInt(queryOneNote.getColumnIndex("mAppWidgetId"));

				widgetType = queryOneNote.getInt(queryOneNote
						.getColumnIndex("widgetType"));
				list_mode = queryOneNote.getString(queryOneNote.getColumnIndex("listMode"));
				list_mode_db = list_mode;
				
				// Tracking starts off for a note opened in list mode; the next watcher or checkbox
				// callback switches it back on.
				if (list_mode.equals("no")) {
				    mAction.enableUpdate(true);
				} else {
                    mAction.enableUpdate(false);
				}
				
				// et_content has no text watcher until onResume, so loading the note here leaves
				// the undo history empty.
				setformatString(et_content, oldContent);
				int len = oldContent.length();
				if (len < 0) {
					len = 0;
				}

				et_content.setSelection(len);
                mImageView.setBackgroundResource(Util.getEditTitleId(bg_color_db));

				scroll_bg.setBackgroundResource(Util.getEditBgId(bg_color_db));
				// These sizes are set after setformatString and override the size it applied,
				// using the same level-times-10 rule with level 1 as 15.
				et_content.setTextSize(text_size_db*10);
				
				if (text_size_db == 1) {
					et_content.setTextSize(15);
				}
			}

		}
		// Two spaces separate the stored creation date from the time.
		tv_note_date_time.setText(cdate + "  " + ctime);

	}

	/**
	 * Only the color controls use this click handler; the text fields get their key listeners
	 * elsewhere.
	 */
	public void setClick() {
		bg_btn_set_color.setOnClickListener(this);
		iv_bg_yellow.setOnClickListener(this);
		iv_bg_blue.setOnClickListener(this);
		iv_bg_brown.setOnClickListener(this);
		iv_bg_green.setOnClickListener(this);
		iv_bg_red.setOnClickListener(this);
	}
	
	/**
	 * The dialog preselects index text_size - 1, and choice i sets size i + 1. The change is
	 * recorded as a font-size action with the old and new sizes. The text is reformatted so record
	 * icons take the new size.
	 */
	private void showFontChange() {
        // The single-choice index is the level minus one, so level 2 preselects the second label.
        new CommonDialog.Builder(this).setTitle(R.string.menu_font_size)
                .setSingleChoiceItems(R.array.fontsize_labels,
                        (text_size - 1)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,  int whichButton) {
                        int id = ((CommonDialog)dialog).getCurrSeleted();
                        int prev = text_size;
                        text_size = id + 1;
                        int now = text_size;
                        mAction.enableUpdate(true);
                        mAction.updateData(Action.ACT_SETTING_FONT_SIZE, String.valueOf(prev), String.valueOf(now));
                        // Reformatting resizes the record icons; setting the same text fires the
                        // watcher, but its before and after texts match, so only the font-size
                        // action is recorded.
                        setformatString(et_content,et_content.getText().toString());
                        
                        // Rows are reformatted separately because et_content is detached in list
                        // mode.
                        if (list_mode.equals("yes")) {
                            setListModeSize(text_size);
                        }
                        dialog.dismiss();
                    }
                })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                       dialog.dismiss();
                   }
               })
               .create().show();
    }

	/**
	 * The color button toggles the selector; a swatch sets its code (1 blue, 2 green, 3 red, 4
	 * yellow, 5 brown) and hides the selector. The checks after the switch run for every click and
	 * apply the title and body backgrounds for bg_color.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bg_btn_set_color:
			if(isColor){
				note_bg_color_selector.setVisibility(View.INVISIBLE);
                isColor=false;
			}else {
				note_bg_color_selector.setVisibility(View.VISIBLE);
                isColor = true;
			}

			break;
		case R.id.iv_bg_blue:
			bg_color = 1;
            isColor=false;
			note_bg_color_selector.setVisibility(View.INVISIBLE);
			break;
		case R.id.iv_bg_green:
			bg_color = 2;
            isColor=false;
			note_bg_color_selector.setVisibility(View.INVISIBLE);

			break;
		case R.id.iv_bg_red:
			bg_color = 3;
            isColor=false;
			note_bg_color_selector.setVisibility(View.INVISIBLE);

			break;

		case R.id.iv_bg_yellow:
			bg_color = 4;
            isColor=false;
			note_bg_color_selector.setVisibility(View.INVISIBLE);

			break;
		case R.id.iv_bg_brown:
			bg_color = 5;
            isColor=false;
			note_bg_color_selector.setVisibility(View.INVISIBLE);

			break;
		default:
			break;
		}


		// Each branch shows its swatch's overlay and applies its backgrounds only when bg_color
		// matches, so exactly one overlay is visible for codes 1 to 5.
		if (bg_color == 4) {
			iv_bg_yellow_select.setVisibility(View.VISIBLE);
            mImageView.setBackgroundResource(Util.getEditTitleId(4));
			scroll_bg.setBackgroundResource(Util.getEditBgId(4));
		} else {
			iv_bg_yellow_select.setVisibility(View.INVISIBLE);
		}

		if (bg_color == 1) {
			iv_bg_blue_select.setVisibility(View.VISIBLE);
			mImageView.setBackgroundResource(Util.getEditTitleId(1));
			scroll_bg.setBackgroundResource(Util.getEditBgId(1));
		} else {
			iv_bg_blue_select.setVisibility(View.INVISIBLE);
		}

		if (bg_color == 5) {
			iv_bg_brown_select.setVisibility(View.VISIBLE);
			mImageView.setBackgroundResource(Util.getEditTitleId(5));
			scroll_bg.setBackgroundResource(Util.getEditBgId(5));
		} else {
			iv_bg_brown_select.setVisibility(View.INVISIBLE);
		}

		if (bg_color == 2) {
			iv_bg_green_select.setVisibility(View.VISIBLE);
			mImageView.setBackgroundResource(Util.getEditTitleId(2));
			scroll_bg.setBackgroundResource(Util.getEditBgId(2));
		} else {
			iv_bg_green_select.setVisibility(View.INVISIBLE);
		}

		if (bg_color == 3) {
			iv_bg_red_select.setVisibility(View.VISIBLE);
			mImageView.setBackgroundResource(Util.getEditTitleId(3));
			scroll_bg.setBackgroundResource(Util.getEditBgId(3));
		} else {
			iv_bg_red_select.setVisibility(View.INVISIBLE);
		}

		if(note_bg_color_selector.isFocusable()) {
			note_bg_color_selector.setVisibility(View.INVISIBLE);
		}
        // The ad area copies the note background so it blends in; onResume does the same.
        adlayout.setBackgroundDrawable(scroll_bg.getBackground());
	}

	/**
	 * Reformats every row with the current level; setformatString sets the sp size and resizes
	 * each record icon to it.
	 */
	private void setListModeSize(int size){

		for (int i = 0;i < linearlayout_et.getChildCount(); i++) {
			View localView = linearlayout_et.getChildAt(i);
			EditText et = (EditText)localView.findViewById(R.id.et_edit_text);
			String s = et.getText().toString();
			setformatString(et, s);
		}
	}


    CheckBox cb;
    /**
     * Receives the ad switch result; message 1 preloads, builds a banner view and replaces any
     * earlier content of adlayout, and the listener callbacks only log.
     */
    private Handler mAdHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("AdSwitchUtil", "msg:" + msg.what);
            if (msg.what == 1) {
                AdView.preLoad(NoteActivity.this);
                adlayout.setVisibility(View.VISIBLE);
                bannerAdView = new AdView(NoteActivity.this, AdSize.Banner, "YOUR_AD_SLOT_ID");
                bannerAdView.setListener(new AdViewListener() {

                    @Override
                    public void onAdSwitch() {
                        Log.d("adbanner", "banner onAdSwitch()");
                    }

                    @Override
                    public void onAdShow() {
                        Log.d("adbanner", "banner onAdShow()");
                    }

                    @Override
                    public void onAdReady() {
                        Log.d("adbanner", "banner onAdReady()");
                    }

                    @Override
                    public void onAdFailed(String arg0) {
                        Log.d("adbanner", "banner onAdFailed()" + arg0);
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.d("adbanner", "banner onAdDismissed()");

                    }

                    @Override
                    public void onAdClick() {
                        Log.d("adbanner", "banner onAdClick()");
                    }
                });
                adlayout.removeAllViews();
                adlayout.addView(bannerAdView);
            } else {
                adlayout.setVisibility(View.GONE);
            }
        }

    };


	/**
	 * Opening the first time, the grid height is unknown until layout, so the panel is made
	 * visible and a pre-draw listener measures the grid and starts the slide-in once the height is
	 * non-zero. Later openings show it without animation; closing hides it at once and shows the
	 * ad area.
	 */
	private void ToggleOptionMenu() {
        if (mOptionParent.getVisibility() == View.GONE) {
            adlayout.setVisibility(View.GONE);
            if (mOptionListHeight == 0) {
                final ViewTreeObserver vto = mOptionParent.getViewTreeObserver();  
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {    
                    public boolean onPreDraw() {  
                        // The listener stays attached after the height is known and then only
                        // returns true, letting each draw go ahead.
                        if (mOptionListHeight == 0) {
                            mOptionListHeight = mOptionGv.getHeight();
                            if (mOptionListHeight != 0) {
                                OptionMenuShowAni();
                            } 
                        }
                        return true;  
                    }  
                });
                mOptionParent.setVisibility(View.VISIBLE);
            } else {
                OpenOptionMenu(false);
            }
        } else {
            CloseOptionMenu(false);
            adlayout.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Animates the close only when the panel is visible; the panel is hidden when the slide-out
	 * ends.
	 */
	private void CloseOptionMenu() {
        if (mOptionParent.getVisibility() == View.VISIBLE) {
            OptionMenuHideAni();
        }
    }
	/**
	 * false hides the panel at once without touching the ad area; callers that need the ad area
	 * back set it themselves.
	 */
	private void CloseOptionMenu(boolean ani) {
	    if (ani) {
	        CloseOptionMenu();
	    } else {
	        mOptionParent.setVisibility(View.GONE);
	    }
	}
	
	private void OpenOptionMenu(boolean ani) {
        if (ani) {
            OptionMenuShowAni();
        } else {
            mOptionParent.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Slides the panel content up from mOptionListHeight pixels below to its place in 100 ms; the
	 * panel becomes visible when the animation starts.
	 */
	private void OptionMenuShowAni() {
	    TranslateAnimation animation = new TranslateAnimation(0, 0, mOptionListHeight,0);
	    animation.setInterpolator(new DecelerateInterpolator());
	    animation.setDuration(100);
	    animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                adlayout.setVisibility(View.GONE);
                mOptionParent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOptionView.clearAnimation();
            }
	    });
	    mOptionView.startAnimation(animation);
	}
	
	/**
	 * Slides the content down by its height in 100 ms; the panel is hidden and the ad area shown
	 * only when the slide ends.
	 */
	private void OptionMenuHideAni() {
	    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, mOptionListHeight);
	    animation.setInterpolator(new AccelerateInterpolator());
	    animation.setDuration(100);
	    animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOptionView.clearAnimation();
                mOptionParent.setVisibility(View.GONE);
                adlayout.setVisibility(View.VISIBLE);
            }
        });
        mOptionView.startAnimation(animation);
	}

	    @Override
	    public boolean onMenuOpened(int featureId, Menu menu) {
	        // the custom option panel replaces the system menu
	        ToggleOptionMenu();
	        // Returning false keeps the system menu from opening, so only the custom panel
	        // appears.
	        return false;
	    }
	    
        @Override
        public boolean onCreateOptionsMenu(final Menu menu) {
            // One placeholder item keeps the menu from being empty.
            menu.add("menu"); 
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
            reCheckOptionMenu();
            hideSoftInput();           
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            hideSoftInput(); 
            return super.onOptionsItemSelected(item);
        }    
        
        /**
         * In list mode the token is taken from the focused row's field.
         */
        private void hideSoftInput() {
            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (list_mode.equals("no")) {
                m.hideSoftInputFromWindow(et_content.getApplicationWindowToken(), 0);
            } else {
                int focusIndex = getFocusIndex(linearlayout_et);
                view = linearlayout_et.getChildAt(focusIndex);
                EditText et =(EditText)view.findViewById(R.id.et_edit_text);
                 m.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
            }
        }
      

    /**
     * Rebuilds the rows from et_content when list_mode is "yes", then applies the size level to
     * every row.
     */
    public void setListMode() {
		String et_string = et_content.getText().toString();
		if (list_mode.equals("yes")) {
			switchToListMode(et_string);
			
		}
		
		setListModeSize(text_size);
	}
	
	
	/**
	 * A lone "\n" counts as empty, so switching gives one blank row. The switch is recorded as
	 * a list-mode action with the old and new mode.
	 */
	public void onCheckListModeChanged(String s) {
		if (s.equals("yes")) {
			String etString = et_content.getText().toString();
			if (etString.equals("\n")) etString = "";
			switchToListMode(etString);
			setListModeSize(text_size);
			mAction.updateData(Action.ACT_SETTING_LIST_MODE, "no", "yes");
		} else {
			switchToNormalMode();
			mAction.updateData(Action.ACT_SETTING_LIST_MODE, "yes", "no");
		}

	}
	
	/**
	 * Example: rows "a" checked and "b" unchecked give "√a\n□b\n"; the final newline is cut,
	 * leaving "√a\n□b" in et_content with the caret at 5. The √ and □ marks stay in the plain text
	 * so that switching back restores the boxes.
	 */
	public void switchToNormalMode() {
		String listModeText = getListModeViewText();
		listModeText = deleteEnter(listModeText);
		linearlayout_et.removeAllViews();
		linearlayout_et.addView(et_content);
		
		// With no rows the text is empty and len would be -1, so it is held at 0.
		int len = listModeText.length() - 1;
		if (len < 0) {
			len = 0;
		}
		
		listModeText = listModeText.substring(0, len);
		setformatString(et_content, listModeText);
		et_content.setSelection(len);
	}

	/**
	 * Example: "√milk\n\n□eggs" becomes "√milk\n□eggs\n" after deleteEnter, so two rows are built:
	 * "milk" checked and "eggs" unchecked.
	 */
	public void switchToListMode(String str) {
		linearlayout_et.removeAllViews();
		
		// split drops trailing empty strings, so deleteEnter's final newline adds no empty entry.
		String[] arrayStr = deleteEnter(str).split("\n");
		
		int j = arrayStr.length;
		// An empty note gives a single blank row to type into.
		if(j == 1 && arrayStr[0].equals("")){
			View mView = getListItem("");
			linearlayout_et.addView(mView);
		}else {
		 // Every entry here is non-empty after deleteEnter, so child i is always the row just
		 // added for entry i.
		 for (int i = 0; i < j; i++) {
			if (!arrayStr[i].equals("")) {
				View mView = getListItem(deleteFlag(arrayStr[i]));
				linearlayout_et.addView(mView);
				CheckBox cb=(CheckBox)linearlayout_et.getChildAt(i).findViewById(R.id.cb_edit_item);
				cb.setOnCheckedChangeListener(this);	
				EditText et =(EditText)linearlayout_et.getChildAt(i).findViewById(R.id.et_edit_text);
                et.addTextChangedListener(new MyTextWatcher(""+i));
				// A line starting with √ becomes a checked row; □ or no mark gives an unchecked
				// one.
				if (arrayStr[i].substring(0,1).equals("√")) {					
                    mAction.enableUpdate(false);
					cb.setChecked(true);
				}
				
			  }
			}
		}


	}

	/**
	 * Inflates one row with the marks already stripped; the row takes focus, so after a rebuild
	 * the last row added holds it.
	 */
	public View getListItem(String str) {

		View localView = LayoutInflater.from(this).inflate( R.layout.list_mode, null);
		EditText  localNoteEditText = (EditText) localView.findViewById(R.id.et_edit_text);
		CheckBox cb= (CheckBox) localView.findViewById(R.id.cb_edit_item);
		cb.setOnCheckedChangeListener(this);	
		setformatString(localNoteEditText, str);
		localNoteEditText.setFocusable(true);
		localNoteEditText.requestFocus();
		localNoteEditText.setOnKeyListener(this);

		return localView;
	}

	/**
	 * Example: rows "a" checked, "" and "b" unchecked give "√a\n□b\n". Empty rows are skipped,
	 * each kept line ends with a newline, and no rows give "".
	 */
	private String getListModeViewText() {
		int j = linearlayout_et.getChildCount();
		String listText = "";

		for (int i = 0; i < j; i++) {
			View localView = linearlayout_et.getChildAt(i);
			EditText localNoteEditText = (EditText) localView.findViewById(R.id.et_edit_text);
			CheckBox cb=(CheckBox) localView.findViewById(R.id.cb_edit_item); 
			// Only the row text is tested, so a row that is empty apart from its box adds no line.
			if (!localNoteEditText.getText().toString().equals("")) {
				String str = getCheckBox(cb) + localNoteEditText.getText().toString() + "\n";
				listText = listText + str;
			}
		}

		return listText;
	}
	
	/**
	 * √ for a checked box, □ for an unchecked one; these are the marks switchToListMode reads
	 * back.
	 */
	private String getCheckBox(CheckBox  cb) {
		String check;
		if (cb.isChecked()) {
			check = "√";
		} else {
			check = "□" ;
		}

		return check;
	}

	/**
	 * Removes every √ and □ in the line, not only the leading mark.
	 */
	private String deleteFlag(String str) {
		return str.replace("√", "").replace("□", "");
	}
	
	/**
	 * Drops empty lines and ends each kept line with a newline: "a\n\nb" gives "a\nb\n" and ""
	 * gives "".
	 */
	private String deleteEnter(String str) {
		String ss = "";
		String[] arrayStr = str.split("\n");
		int size = arrayStr.length;
		for (int i = 0; i < size; i++) {
			if (!arrayStr[i].equals("")) {
				ss = ss + arrayStr[i] + "\n";
			}
		}

		return ss;
	}
	
	/**
	 * Clears atime in the database, cancels the alarm for _id, and records an alarm action from the
	 * old time to 0.
	 */
	private void cleanAlert() {
		// Confirmation comes first; only the OK button changes anything.
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.menu_clean_alert);
		builder.setMessage(R.string.message_clean_alert);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				long prev = alertTime;
				tv_note_alarm_time.setVisibility(View.INVISIBLE);
				title_alert.setVisibility(View.INVISIBLE);
				alertTime = 0;
				ContentValues values = new ContentValues();
				values.put("atime", alertTime);
				contentResolver.update(ConstantsUtil.CONTENT_URI, values,
						"_id=?", new String[] { "" + _id });
				Alarms.disableAlert(NoteActivity.this, _id);
                mAction.updateData(Action.ACT_SETTING_ALARM, String.valueOf(prev), String.valueOf(0));
                
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	private void showDialog() {

		// The calendar starts at the current alarm, or at now when none is set, and the date
		// picker later writes into this same calendar.
		calendar = Calendar.getInstance();

		
		nalertTime = alertTime;
		if (nalertTime != 0) {
			 calendar.setTimeInMillis(nalertTime) ;
		}
		
		nyear = calendar.get(Calendar.YEAR);
		nmonth = calendar.get(Calendar.MONTH);
		nday = calendar.get(Calendar.DAY_OF_MONTH);
		nhour = calendar.get(Calendar.HOUR_OF_DAY); 
		nmunite = calendar.get(Calendar.MINUTE);
		
		View view = LayoutInflater.from(context).inflate(R.layout.datapicker,
				null);
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		// The button shows the chosen date and time and opens the date picker; the label is
		// refreshed after each date choice.
		final Button button = (Button) view.findViewById(R.id.go_DatePicker);
		String text = DateFormat.format("yyyy-MM-dd hh:mm E", calendar).toString();
		button.setText(text);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatapicker(button);
			}
		});
		
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
		
		Time t = new Time();
		t.setToNow();
		int currentHour = t.hour;
		timePicker.setCurrentHour(currentHour);
		
		// Only the time picker's changes update nhour and nmunite; without a change they keep the
		// hour and minute read from the calendar above.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				 nhour = hourOfDay;
				 nmunite = minute;
			}
		});
		
		builder.setContentView(view);
		builder.setTitle(R.string.set_time_tips);
		builder.setPositiveButton(R.string.set_tiem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Seconds and milliseconds are zeroed, so choosing the current minute already
				// counts as past and is rejected below.
				calendar.set(Calendar.HOUR_OF_DAY, nhour);
				calendar.set(Calendar.MINUTE, nmunite);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				
				if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
					Toast.makeText(context, R.string.str_alert_set_error_time_pass, Toast.LENGTH_LONG).show(); 
				} else if (et_content.getText().length() == 0 && (!list_mode.equals("yes") || getListModeViewText().equals(""))) {
					Toast.makeText(context, R.string.str_alert_set_error_content_empty, Toast.LENGTH_LONG).show(); 
				} else {
				    String content = et_content.getText().toString();
				    if (list_mode.equals("yes")) {
				        content = getListModeViewText();
				    }
	                long prev = alertTime;
	                alertTime = calendar.getTimeInMillis();
                    
                    long now = alertTime;
                    mAction.updateData(Action.ACT_SETTING_ALARM, String.valueOf(prev), String.valueOf(now));
                   
				    // The note is written before the alarm is set so the alarm can use its row id;
				    // a new note is inserted here.
				    if (_id == -1) {
                        Uri uri = contentResolver.insert(ConstantsUtil.CONTENT_URI,
                                            ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                                            , "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)));
                        _id = Integer.parseInt(uri.getPathSegments().get(1));
                        Log.i("id",""+_id);
                    } else {
                        contentResolver.update(ConstantsUtil.CONTENT_URI,
                                            ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                                            , "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)),
                                            "_id=?", new String[] { "" + _id });
                    }
					
					// Schedules the alarm for this note's id at alertTime.
					Alarms.enableAlert(context, _id, alertTime);
					if (alertTime != 0) {
						title_alert.setVisibility(View.VISIBLE);
						tv_note_alarm_time.setVisibility(View.VISIBLE);
						tv_note_alarm_time.setText(Alarms.formatTime(NoteActivity.this, alertTime, System.currentTimeMillis()));
					}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CommonDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Only year, month and day change here; the time of day still comes from the time picker when
	 * the alarm is confirmed.
	 */
	private void showDatapicker(final Button button) {
		
		final DatePicker mDatePicker = new DatePicker(NoteActivity.this);
		mDatePicker.setCalendarViewShown(false);
		
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.set_data);
		builder.setContentView(mDatePicker);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					     // DatePicker months count from 0, the same as Calendar.MONTH, so the
					     // value is stored as it is.
					     nyear = mDatePicker.getYear();
						 nmonth = mDatePicker.getMonth() ;
						 nday = mDatePicker.getDayOfMonth();
						 
						 calendar.set(Calendar.YEAR, nyear);
						 calendar.set(Calendar.MONTH, nmonth);
						 calendar.set(Calendar.DAY_OF_MONTH, nday);
						 
						 String text = DateFormat.format("yyyy-MM-dd hh:mm E", calendar).toString();
						 button.setText(text);
						dialog.dismiss();
					}
		});
		builder.create().show();
	}
	
	/**
	 * Saves changed text, then asks the launcher for a shortcut named after the note text that
	 * reopens this activity with the note's _id, and closes the editor. Empty text only shows a
	 * message.
	 */
	private void addShortCut() {
		String  content = et_content.getText().toString();
		if (list_mode.equals("yes")) {
		    content = getListModeViewText();
		}
		
		if (!content.equals("")) {
		// Unchanged text is not written again, but the shortcut is still created for the existing
		// _id.
		if (content.length() > 0 &&  content != null
				&&!content.equals(oldContent)) {
			if (_id == -1) {
				Uri uri = contentResolver.insert(
						ConstantsUtil.CONTENT_URI,
						ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                , "" + text_size, list_mode, ""+mAppWidgetId, "no", "" + folderId
                                ));
				_id = Integer.parseInt(uri.getPathSegments().get(1));

			} else {

				contentResolver.update(ConstantsUtil.CONTENT_URI, ConstantsUtil
						.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                , "" + text_size, list_mode, ""+mAppWidgetId, "no", "" + folderId)
						, "_id=?", new String[] { "" + _id });
			}
			
		}

		// "duplicate" false asks the launcher not to add a second shortcut with the same name.
		Intent addShortCut = new Intent(ACTION_ADD_SHORTCUT);
		
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_app));

		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, content);
		addShortCut.putExtra("duplicate", false); 
		Intent shortCutIntent = new Intent(Intent.ACTION_MAIN);
		shortCutIntent.putExtra("_id", _id);
		shortCutIntent.putExtra("Open_Type", "editNote");
		ComponentName comp = new ComponentName(this, NoteActivity.class);
		shortCutIntent.setComponent(comp);

		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
		sendBroadcast(addShortCut);
		hasShortCut =true;
		
		finish();
		}else{
			Toast.makeText(this, getString(R.string.shotcut_no_string), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * After confirmation the alarm and the row are removed and the editor closes; the pause that
	 * follows runs the save path with this state.
	 */
	private void deleteNote() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.delete_note_title);
		builder.setMessage(R.string.delete_note);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Alarms.disableAlert(NoteActivity.this, _id);
				contentResolver.delete(ConstantsUtil.CONTENT_URIS, "_id=?", new String[] { "" + _id });
				// Keeps saveNote from inserting the just-deleted new note again.
				if (newNote) {
				    newNoteIsDelted = true;
                }
				
				// A widget note is reset on the widget to a placeholder text and color 1, and
				// hasDelete stops the widget branch of onPause from refreshing it again.
				if (mAppWidgetId != 0) {
					bg_color = 1;

					Util.updateWidget(getString(R.string.widget_no_notes),mAppWidgetId,  bg_color, _id,  NoteActivity.this);
					et_content.setText("");
					hasDelete = true;
				}
				Utils.deleteAllNotes(_id);
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

	/**
	 * In list mode the shared text is the flattened form, with a √ or □ mark starting each line.
	 */
	public void shareNote() {
		String strContent = et_content.getText().toString();
		if (list_mode.equals("yes")) {
		    strContent = getListModeViewText();
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, strContent);
		
		startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_email_client)));
	}


	/**
	 * Saves the note and closes the editor when an ALARM_IS_PLAY broadcast arrives.
	 */
	private BroadcastReceiver broadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			saveNote();
			finish();
		}
	};
	
	/**
	 * The current size is stored as the default for the next new note. A screen that finished
	 * before reading a size (text_size 0) leaves the stored default as it is.
	 */
	@Override
	protected void onDestroy() {
		// The same preferences file that initList reads for new notes.
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (text_size != 0) {
			editor.putInt("text_size", text_size);
		}
		editor.commit();
		
		// The cursor opened in onCreate is closed only here.
		if (queryOneNote != null) {
			queryOneNote.close();
		}
		// Matches the registration made in onCreate.
		unregisterReceiver(broadcast);
		if (mClipManager != null) {
			mClipManager.removePrimaryClipChangedListener(mClipListener);
		}
        if (bannerAdView != null) {
            bannerAdView.onDesroyAd();
        }
        Log.i("gchk","ondestory");
		super.onDestroy();
	}
	
	/**
	 * A first back press only closes an open option panel; otherwise the note is saved, a linked
	 * widget gets the current text, and the history is cleared before leaving.
	 */
	@Override
	 public void onBackPressed() {
	    if (mOptionParent.getVisibility() == View.VISIBLE) {
	        CloseOptionMenu();
	    } else {
	        Log.e("mAppWidgetId", "----mAppWidgetId="+mAppWidgetId);
	        String content = et_content.getText().toString();
	        if (list_mode.equals("yes")) {
	            content = getListModeViewText();
	        }
	        saveNote();
	        if (mAppWidgetId != 0) {
	            Util.updateWidget(content,mAppWidgetId,  bg_color, _id,  context);
	        }
	        // Undo history does not outlive the screen.
	        mAction.clear();
	        super.onBackPressed();   
	    }
	 }
	
    /**
     * New note: the first non-empty save inserts a row and stores its id, unless the note was
     * deleted; later saves update that row. Stored note: updates only when mode, color, size or
     * text changed. Empty text then deletes the row and its alarm.
     */
    private void saveNote() {
      String content = et_content.getText().toString();
      if (list_mode.equals("yes")) {
          content = getListModeViewText();
      }
      int color = bg_color;
      int size = text_size;
	   // Any content already counts as a change for a new note.
	   if (newNote) {
            if (content.length() > 0 && content != null && !newNoteIsDelted) {
                if (_id == -1 && !hasShortCut) {
                    if (_id == -1) {
                        Uri uri = contentResolver.insert(ConstantsUtil.CONTENT_URI,
                                    ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                                            , "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)));
                        _id = Integer.parseInt(uri.getPathSegments().get(1));
                    }
                } else {
                    contentResolver.update(ConstantsUtil.CONTENT_URI,
                        ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                                 , "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)),
                                                 "_id=?", new String[] { "" + _id });
                }
            }
        } else {
            // need update to db
            if (list_mode != list_mode_db || bg_color_db != color || text_size_db != size
                    || (!content.equals(oldContent) && (content.length() >= 0) && (content != null)) ) {

                // All columns are rewritten, not just the changed ones.
                contentResolver.update(ConstantsUtil.CONTENT_URI,
                        ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color,
                                        "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)),
                                        "_id=?", new String[] { "" + _id });
            }
        }
	   
    	// oldContent follows only non-empty text, so later saves compare against the last text
    	// that was kept.
    	if (!content.equals(oldContent) && content.length() > 0 && content != null) {
    		oldContent = content;
    	}
    	// Clearing all text deletes the stored note and cancels its alarm; _id keeps its old
    	// value.
    	if (content.equals("")&&_id != -1) {
    		Alarms.disableAlert(this, _id);
    		contentResolver.delete(ConstantsUtil.CONTENT_URI, "_id=?",new String[] { "" + _id });
    	}
    	// The stored snapshots catch up so the next save sees no change in color or size.
    	if (bg_color_db != color) {
    	    bg_color_db = color;
    	}
    	if (text_size_db != size) {
            text_size_db = size;
        }
    	
    	newNoteIsDelted = false;
    	
    	// Runs at the end of each save, after the note row is written or removed.
    	Utils.DeleteRecycleFile();
    }
	
	/**
	 * Playback and recording are stopped first, the rows are flattened into et_content for
	 * onResume, then the note is written by the widget branch or by saveNote.
	 */
	@Override
	protected void onPause() {
	    // A running recording is finished here and its marker inserted, so the text read below for
	    // saving already contains it.
	    cancleRecDialog();
		String content = et_content.getText().toString();
		if (list_mode.equals("yes")) {
            content = getListModeViewText();
        }
		
		// onResume rebuilds the rows from this flattened text.
		flattenListMode();
		// Launches marked isWidget 8 insert or update, delete an emptied note, refresh the widget
		// and write again with widgetType; all other launches use saveNote.
		if (isWidget == 8) {


			if (content.length() > 0 &&  content != null) {

				if (_id == -1 && !hasShortCut) {
					if (_id == -1) {
                        Uri uri = contentResolver.insert(ConstantsUtil.CONTENT_URI,
                                    ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                                            , "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)));
                        _id = Integer.parseInt(uri.getPathSegments().get(1));
					}
				}else {
					contentResolver.update(ConstantsUtil.CONTENT_URI,
							ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color,
									"" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)),
									"_id=?", new String[] { "" + _id });
				}
			}


		    
		    // Clearing all text deletes the note and cancels its alarm, as in saveNote.
		    if (content.equals("")) {
                Alarms.disableAlert(this, _id);
                contentResolver.delete(ConstantsUtil.CONTENT_URI, "_id=?",
                        new String[] { "" + _id });
            }

			if (mAppWidgetId != 0  && !hasDelete ) {
				Util.updateWidget(content,mAppWidgetId,  bg_color, _id,  context);
			}


			// This second write uses the shorter getValues overload, which also takes widgetType.
			contentResolver.update(ConstantsUtil.CONTENT_URI,
					ConstantsUtil.getValues(content, cdate, ctime, alertTime,  "" + bg_color,
					"" + text_size,  ""+mAppWidgetId, "" + widgetType ),
					"_id=?", new String[] { "" + _id });
		} else {
            saveNote();
		}
		super.onPause();
	}

	
	/**
	 * In list mode Enter adds a row after the focused one and Del removes an empty focused row;
	 * returning false lets the field still handle the key itself.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_UP) {

			// A fresh row is inflated for every key release, but it is used only for Enter in list
			// mode.
			View localView = LayoutInflater.from(this).inflate( R.layout.list_mode, null);
			EditText  localNoteEditText = (EditText) localView.findViewById(R.id.et_edit_text);
			CheckBox  cb= (CheckBox) localView.findViewById(R.id.cb_edit_item);

			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
					if (list_mode.equals("yes")) {
					    
						// The new row goes right after the focused row; when no row has focus
						// getFocusIndex gives -1 and the row goes first.
						linearlayout_et.addView(localView, getFocusIndex(linearlayout_et)+1);
						Log.e("focus", "changekey");
						int j = linearlayout_et.getChildCount();
						cb.setOnCheckedChangeListener(this);	
						localNoteEditText.setFocusable(true);
						localNoteEditText.requestFocus();
						localNoteEditText.setSelection(0);
						localNoteEditText.setOnKeyListener(this);
	                    localNoteEditText.setOnFocusChangeListener(this);
						// Removes the newline that Enter typed into the rows. Tracking is switched
						// off so the cleanup is not recorded. Only the new row gets a new text
						// watcher.
						for (int i = 0; i < j; i++) {
							view = linearlayout_et.getChildAt(i);
							et = (EditText)view.findViewById(R.id.et_edit_text);
							if (view == localView) {
	                            et.addTextChangedListener(new MyTextWatcher(""+i));
							}
							
						    CheckBox   cb1=(CheckBox)view.findViewById(R.id.cb_edit_item);
							String ss=et.getText().toString().replace("\n", "");
					        mAction.enableUpdate(false);
							setformatString(et,ss);
						}

						setListModeSize(text_size);
					}
				 break;
			case KeyEvent.KEYCODE_DEL:
				if (list_mode.equals("yes")) {
					int focusIndex = getFocusIndex(linearlayout_et);
					view = linearlayout_et.getChildAt(focusIndex);
					et = (EditText) view.findViewById(R.id.et_edit_text);
					String s = et.getText().toString();
					// A row is removed only if it is already empty when Del is released and it is
					// not the only row. Example: rows A, B, C with an empty B focused: B is
					// removed and A gets focus. If the first row is removed, focusIndex becomes 1,
					// so focus moves to the new first row.
					if (!(linearlayout_et.getChildCount() == 1)) {
						if (s.equals("")) {
							linearlayout_et.removeViewAt(focusIndex);
							if (focusIndex == 0) {
								focusIndex = 1;
							}
							linearlayout_et.getChildAt(focusIndex - 1).findViewById(R.id.et_edit_text).requestFocus();
							linearlayout_et.getChildAt(focusIndex - 1).findViewById(R.id.et_edit_text).setFocusable(true);
						}
					}
				}
				break;
			}

		} else if(event.getAction() == KeyEvent.ACTION_DOWN){

            // Enter is pressed before the field types its newline, so tracking is turned off here
            // and the newline is not recorded as an edit.
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                Log.i("gchk","KEYCODE_ENTER down");
                if (list_mode.equals("yes")) {
                    mAction.enableUpdate(false);
                }
                break; 
            }
		}
		return false;
	}

	/**
	 * Returns the index of the child whose et_edit_text has focus, or -1 when none has; the view
	 * must be a ViewGroup of list rows.
	 */
	private int getFocusIndex(View view) {
		int index = -1;
		int j = ((ViewGroup)view).getChildCount();
		
		for (int i = 0; i < j; i++) {
			if (((ViewGroup)view).getChildAt(i).findViewById(R.id.et_edit_text).isFocused()) {
				index = i;
				break;
			}
		}

		return index;
	}
	
	/**
	 * Set only on rows added by Enter. Each row's text is rewritten without newlines, with
	 * tracking turned off before each rewrite, and the box is hidden on empty rows without focus
	 * and shown on the focused row.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	    
	     int j = linearlayout_et.getChildCount();

	        for (int i = 0; i < j; i++) {
	          View view = linearlayout_et.getChildAt(i);
	          EditText et = (EditText) view.findViewById(R.id.et_edit_text);
	          CheckBox cb = (CheckBox) view.findViewById(R.id.cb_edit_item);
	          // Rows hold single lines; a newline left in a row would split into two rows on the
	          // next rebuild.
	          String ss= et.getText().toString().replace("\n", "");
	          mAction.enableUpdate(false);
	          et.setText(ss);
	          if(ss.equals("")&&!et.isFocused()){
	              cb.setVisibility(View.INVISIBLE);
	             }
	          if(et.isFocused()){
	          cb.setVisibility(View.VISIBLE);
	          }
	        }
	}
	
	 /**
	  * Flips the changed box back, reads the list text as it was, then sets the new state again.
	  * This way the undo entry holds both the before and the after text. CompoundButton
	  * does not notify listeners again for setChecked calls made inside its own callback, so these
	  * calls do not recurse.
	  */
	 @Override
	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    // curr_sel is the index of the row whose box fired this callback.
	    int j = linearlayout_et.getChildCount();
	    int i = 0;
	    int curr_sel = -1;
	    for (i = 0; i < j; i++) {
	      View view = linearlayout_et.getChildAt(i);
	      CheckBox cb = (CheckBox) view.findViewById(R.id.cb_edit_item);
	      if (cb == buttonView) {
	          curr_sel = i;
	          // revert temporarily so the previous text can be captured for undo
	          cb.setChecked(!isChecked);
	      }
	    }
	    
	    
	    String prev = getListModeViewText();
	    
	    View view1 = linearlayout_et.getChildAt(curr_sel);
	     CheckBox cb1 = (CheckBox) view1.findViewById(R.id.cb_edit_item);
	     cb1.setChecked(isChecked);
	     
        // Each row's caret is moved to its text's end.
        for (i = 0; i < j; i++) {
          View view = linearlayout_et.getChildAt(i);
          EditText et = (EditText) view.findViewById(R.id.et_edit_text);
          CheckBox cb = (CheckBox) view.findViewById(R.id.cb_edit_item);
          String str = et.getText().toString();
                if (cb.isChecked()) {
                    et.setSelection(0);
                    et.setSelection(et.getText().length());
                } else {
                    et.setSelection(0);
                    et.setSelection(et.getText().length());
                }
        }
        
        // The before and after texts differ only in one row's √ or □ mark.
        String now = getListModeViewText();

        mAction.updateData(Action.ACT_LIST_MODE_SEL, prev , now);
        mAction.enableUpdate(true);
      }
	
	/**
	 * Re-registers the alarm receiver, rebuilds the rows in list mode, replaces the text watcher
	 * and asks for the keyboard.
	 */
	@Override
	protected void onResume() {
		
		registerReceiver(broadcast, new IntentFilter("ALARM_IS_PLAY"));
		// et_content holds the text flattened by onPause or restored in onCreate.
		if (list_mode.equals("yes")) {
            setListMode();
        }
		 // The watcher of the last resume is replaced, so each edit is recorded once.
		 et_content.removeTextChangedListener(mContentWatcher);
		 mContentWatcher = new MyTextWatcher("et_content");
		 et_content.addTextChangedListener(mContentWatcher);
		 super.onResume();
	     	adlayout.setBackgroundDrawable(scroll_bg.getBackground());
        // After a 200 ms pause on a separate thread, the keyboard is requested for et_content with
        // SHOW_FORCED.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
            }
        }).start();
	}
   
	/**
	 * The rows are flattened before et_content is read, so the saved text includes the list;
	 * onCreate restores it and onResume rebuilds the rows.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("list_mode", list_mode);
		savedInstanceState.putInt("_id", _id);
		flattenListMode();
		savedInstanceState.putString("et_content", et_content.getText().toString());
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Flattens the rows into et_content, from which onResume and recreation rebuild them.
	 */
	private void flattenListMode() {
		if (list_mode.equals("yes")) {
			String listModeText = getListModeViewText();
			listModeText = deleteEnter(listModeText);
			// Drops the final newline: "√a\n□b\n" becomes "√a\n□b", and no rows give "".
			int len = listModeText.length() - 1;
			if (len < 0) {
				len = 0;
			}
			listModeText = listModeText.substring(0, len);
			setformatString(et_content, listModeText);
		}
	}
	
	/**
	 * Null whenever no recording is running.
	 */
	private MediaRecorder      mRecorder = null;
	/**
	 * Writes the note first so a new one gets an _id, then records from the microphone to
	 * "record_<id>_<millis>.amr" in the record folder and returns the name without ".amr". Returns
	 * null when a recorder already exists.
	 */
	private final String startRecord() throws IllegalStateException, IOException{
	    if (mRecorder == null) {
            String content = "";
            if (list_mode.equals("no")) {
                content = et_content.getText().toString();
            } else {
                content = getListModeViewText();
            }
            // A new note is inserted here, before any marker is in its text.
            if (_id == -1) {
                Uri uri = contentResolver.insert(ConstantsUtil.CONTENT_URI,
                            ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                                    , "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)));
                _id = Integer.parseInt(uri.getPathSegments().get(1));
                Log.i("id",""+_id);
            } else {
                contentResolver.update(ConstantsUtil.CONTENT_URI,
                                ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                                , "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)),
                                                "_id=?", new String[] { "" + _id });
            }
  
            // Letters, digits and underscores only, so the name fits the [record_\w*] pattern once
            // wrapped in brackets.
            String file_name = "record_"+_id + "_" + System.currentTimeMillis()+".amr";
            
            mRecorder = new MediaRecorder();      
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);      
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);      
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);      
            mRecorder.setOutputFile(Utils.getRecordPath()+file_name);      
            mRecorder.prepare();      
            mRecorder.start();  
            
            // Example: "record_7_123.amr" gives "record_7_123"; the four characters removed are
            // ".amr".
            return file_name.substring(0, file_name.length() - 4);
        }
	    return null;
	}
	
	private void stopRecord() {
	    // Does nothing when no recording runs; otherwise the recorder is stopped and freed and the
	    // wake lock dropped.
	    if (mRecorder != null) {      
            mRecorder.stop();      
            mRecorder.release();      
            mRecorder = null;
            if (wl != null) {
                // With reference counting off, one release drops the lock no matter how often it
                // was acquired. The lock is kept for the next recording.
                wl.setReferenceCounted(false);
                wl.release();
                Log.i("gchk","note(off) wl !=null ,release");
            } else {
                Log.i("gchk","note(off) wl ==null ,error check");
            }
           
        } 
	}
	
	/**
	 * Blocks the calling thread for 500 ms; an interrupt is only logged.
	 */
	private void delay500() {
	    try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}
	
	// Shows [record_...] markers as record icons
	private String setformatString(final EditText et, String s) {
	    // Builds styled text from s: each [record_...] marker gets a record icon sized to the
	    // current level, the icons become tappable, the caret goes to the end and the sp size is
	    // applied. Setting the text fires the field's text watcher, so callers that must not
	    // record turn tracking off first. Always returns null.
	    SpannableString ss = new SpannableString(s); 
        Pattern p = Pattern.compile("\\[record_\\w*\\]");
        Matcher m = p.matcher(ss);
        while(m.find()){
            Drawable drawable = getResources().getDrawable(R.drawable.record) ; 
            // Example: in "a[record_7_123]" the 14-character marker spans 1 to 15 and gets one
            // square icon of Utils.getCurrTextSize(text_size) on each side.
            drawable.setBounds(0, 0, Utils.getCurrTextSize(text_size, this), Utils.getCurrTextSize(text_size, this)); 
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE); 
            ss.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        } 
        // Replaces the field's text; the field's text watchers see this as one change.
        et.setText(ss);
        setSpanClickable(et);
        et.setSelection(s.length());
        et.setTextSize(Utils.getCurrTextSizeSp(text_size));
        return null;
    }
	
	private void setSpanClickable(final EditText eText) {
	    Spanned s = eText.getText();
	    // Taps on spans only reach ClickableSpan.onClick with a link movement method set on the
	    // field.
	    eText.setMovementMethod(LinkMovementMethod.getInstance());
        ImageSpan[] imageSpans = s.getSpans(0, s.length(), ImageSpan.class);
        
        for (ImageSpan span : imageSpans) {  
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // record name without the surrounding brackets
            final String rec = s.subSequence(start + 1, end - 1).toString();
            ClickableSpan click_span = new ClickableSpan() {  
              @Override  
              public void onClick(View widget) { 
                  Log.i("gchk", "click_span , onClick , "+eText.getSelectionStart());
                  if (rec.startsWith("record") && !mIsPlayed) {
                      mIsPlayed = true;
                      showRecPlayDialog(rec);
                  }
              }
              
             };  
             // Any earlier click span on the same range is removed first, so calling this again
             // does not stack spans.
             ClickableSpan[] click_spans = s.getSpans(start, end,ClickableSpan.class);  
             if (click_spans.length != 0) {  
                 for (ClickableSpan c_span :click_spans) {  
                     ((Spannable) s).removeSpan(c_span);  
                 }  
             }
             ((Spannable) s).setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        }
	}
  
	/**
	 * Snapshots the whole note before and after each edit, as the plain text or as the flattened
	 * list text, and reports the pair for undo. ACT_INPUT_TEXT is an ordinary text edit. ACT_RECORD
	 * is used when the first differing part begins with a record marker. When a marker is removed,
	 * its audio file moves to the recycle folder at once so that undo can bring it back.
	 */
	private class MyTextWatcher implements TextWatcher {
	    /**
	     * prev is taken in beforeTextChanged and now in afterTextChanged, both as whole-note
	     * texts.
	     */
	    private String prev;
	    private String now;
	   
	    private String tag = "";

	    public MyTextWatcher(String name) {
	        tag = name;
        }

        @Override
	    public void afterTextChanged(Editable editable) {
	    	   Log.i("gchk","得到剪贴板内容 "+mClipManager.hasText());
	        // The whole note is read, not only the field that changed, so edits in any row give
	        // whole-list snapshots.
	        if (list_mode.equals("no"))
	            now = et_content.getText().toString();
	        else {
	            now = getListModeViewText();
            }
	        
	        if (!prev.equals(now)) {
	            if(mAction.isEnable()) {
	                Log.i("gchk", tag +" prev ="+prev.length() + " now =" + now.length());
	                int action = Action.ACT_INPUT_TEXT;
	                // A shorter text with a marker at the first difference means a marker was
	                // removed; its file goes to the recycle folder right away.
	                if (prev.length() > now.length()) {
	                    String rec = finddifferent(prev, now);
	                    if (rec.startsWith("[record_")) {
	                        action = Action.ACT_RECORD;
	                        moveRecToRecycle(rec);
	                    }
                    } else if (prev.length() < now.length()) {
                        String rec = finddifferent(now, prev);
                        if (rec.startsWith("[record_")) {
                            action = Action.ACT_RECORD;
                            // Matches the space the record handlers insert after a new marker with
                            // tracking off, so the stored after-text equals the final text.
                            now += " "; 
                        }
                    }
                    mAction.updateData(action, prev, now);
                }
            }
	        // Tracking is on again after every change, so one enableUpdate(false) silences only
	        // the next change.
	        mAction.enableUpdate(true);
	    }

	    @Override
	    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	        
	        // Reads the text before the field applies the change, giving the before side of the
	        // pair.
	        if (list_mode.equals("no"))
                prev = et_content.getText().toString();
            else {
                prev = getListModeViewText();
            }
	    }

	    @Override
	    public void onTextChanged(CharSequence text, int start, int before, int count) { }
	}
	    
	    // Returns the record marker at the first point where the two texts differ, or ""
	    private String finddifferent(String _long, String _short) {
            // Newlines are ignored on both sides. Example: long "ab[record_1]c" and short "abc"
            // agree in their first 2 characters, so start becomes 2. The rest is "[record_1]c", and
            // the method returns "[record_1]". It returns "" when the rest does not start with a
            // marker, or when no "]" follows.
            String s_long = _long;
            String s_short = _short;
            s_long = s_long.replace("\n", "");
            s_short = s_short.replace("\n", "");
            int start = 0;
            // Counts the matching leading characters up to the shorter text's length; the caller
            // passes the longer text first.
            for (int i=0; i<s_short.length(); i++) {
                if (s_long.charAt(i) == s_short.charAt(i)) {
                    start = i + 1;
                } else {
                    break;
                }
            }
            // Example: long "ab[record_1]c" and short "abc" match for 2 characters, leaving
            // "[record_1]c".
            if (s_long.length() != 0) s_long = s_long.substring(start);
            Log.i("gchk", start + "  " + s_long);
            String ret = "";
            if (s_long.startsWith("[record_")) { 
                // When the rest starts with "[record_" but holds no "]", end is -1 and ret becomes
                // "".
                int end = s_long.indexOf("]");
                ret = s_long.substring(0, end+1);
                Log.i("gchk", start + "  " + s_long + "  " + end+"  "+ret);
            }
            
            return ret;
        }

	
	/**
	 * Runs moveFile(params[0], params[1]) on a background thread behind a wait dialog that cannot
	 * be cancelled, and closes the dialog when the move ends.
	 */
	private class MoveFileTask extends AsyncTask<Object, Object, String>{
	    private CommonDialog dialog = null;
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // A task object is built per run, so the dialog is normally created here; it is nulled
	        // again after the move.
	        if (dialog == null) {
	            CommonDialog.Builder builder = new CommonDialog.Builder(NoteActivity.this);
	            builder.setTitle("请稍候");
	            builder.setMessage("正在移动录音文件，时间根据文件大小而定");
	            builder.setCancelable(false);
	            dialog = builder.create();
	            dialog.show();
	        } else {
	            dialog.show();
	        }  
        }

        @Override
        protected String doInBackground(Object... params) {
            File s = (File) params[0]; 
            File d = (File) params[1];  
            moveFile(s, d);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
	}

    /**
     * Called from onPause. mPlayStatus 0 stops playback and closes its dialog; 1 finishes a
     * running recording the way its stop button does, including the marker insert.
     */
    private void cancleRecDialog() {
        if (mPlayStatus == 0) {
            if (mPlayer != null) {
                try {
                    mPlayer.setOnCompletionListener(null);
                    mPlayer.stop();
                    mPlayer.reset();
                    mPlayer.release();
                } catch (Exception e) {
                    Log.i("gchk","mplay error +" + e.getMessage());
                }
                mPlayer = null;
                if (mRecPlayDialog != null && mRecPlayDialog.isShowing()) {
                    mRecPlayDialog.dismiss();
                }
                mRecPlayDialog = null;
                mIsPlayed = false;
            }
        } else {
            // Nothing happens when the recording dialog was opened but no recorder exists.
            if (mPlayStatus == 1) {
                if (mRecorder != null) {
                    try {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;
                    } catch (Exception e) {
                        Log.i("gchk","mRecorder error +" + e.getMessage());
                    }
                    if (wl != null) {
                        wl.setReferenceCounted(false);
                        wl.release();
                        Log.i("gchk","note(off) wl !=null ,release");
                    } else {
                        Log.i("gchk","note(off) wl ==null ,error check");
                    }
                    
                    if (mRecDialog != null && mRecDialog.isShowing()) {
                        mRecDialog.dismiss();
                        mRecDialog = null;
                    }
                    // In list mode the marker goes into the focused row at its caret; with no
                    // focused row, no marker is inserted.
                    if (!list_mode.equals("no")) {
                        for (int i=0; i<linearlayout_et.getChildCount(); i++) {
                            EditText et = (EditText) linearlayout_et.getChildAt(i).findViewById(R.id.et_edit_text);
                            if (et.isFocused()) {
                                String imgStr = "["+mCurrRecFileName + "]";
                                SpannableString ss = new SpannableString(imgStr); 
                                Drawable drawable = getResources().getDrawable(R.drawable.record) ; 
                                drawable.setBounds(0, 0, Utils.getCurrTextSize(text_size, this), Utils.getCurrTextSize(text_size, this)); 
                                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE); 
                                ss.setSpan(imageSpan, 0, imgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                                
                                // Inserting the marker is tracked by the row's watcher and
                                // recorded as a record action; the space that follows is inserted
                                // with tracking off.
                                int nowLocation = et.getSelectionStart();
                                et.getText().insert(nowLocation, ss);
                                setSpanClickable(et);
                                
                                mAction.enableUpdate(false);
                                et.getText().insert(et.getSelectionEnd(), " ");
                                break;
                            }
                        }
                    } else {
                        // Plain mode inserts the marker at et_content's caret, then a space with
                        // tracking off.
                        String imgStr = "["+mCurrRecFileName + "]";
                        SpannableString ss = new SpannableString(imgStr); 
                        Drawable drawable = getResources().getDrawable(R.drawable.record) ; 
                        drawable.setBounds(0, 0, Utils.getCurrTextSize(text_size, this), Utils.getCurrTextSize(text_size, this)); 
                        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE); 
                        ss.setSpan(imageSpan, 0, imgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                        
                        int nowLocation = et_content.getSelectionStart();
                        if (ss != null) {
                            et_content.getText().insert(nowLocation,ss);
                        }
                        setSpanClickable(et_content);
                        mAction.enableUpdate(false);
                        et_content.getText().insert(et_content.getSelectionEnd(), " ");
                    }
                }
                
            }
            
        }
        
         
    }
    
    /**
     * When AudioManager reports active music, broadcasts the music service command "stop";
     * otherwise it only logs.
     */
    private void stopSystemMusic() {
        AudioManager am =(AudioManager)getSystemService(AUDIO_SERVICE);
        if (am.isMusicActive()) {
            Log.i("gchk","send stop cmd to system music");
            Intent freshIntent = new Intent();
            freshIntent.setAction("com.android.music.musicservicecommand.stop");
            freshIntent.putExtra("command", "stop");
            sendBroadcast(freshIntent);
         } else {
             Log.i("gchk","no music active");
         }
    }

    /**
     * 0 after the playback dialog was shown, 1 after the recording dialog; cancleRecDialog reads
     * it to choose what to tear down.
     */
    private int mPlayStatus = 0;
    /**
     * Plays "<record path><rec>.amr" in a dialog that cannot be cancelled; the stop button or
     * completion releases the player and clears mIsPlayed.
     */
    private void showRecPlayDialog(String rec) {
        String file_name = Utils.getRecordPath()+rec + ".amr";
        File f = new File(file_name);
        // A missing file only shows a message and no dialog opens.
        if (!f.exists()) {
            Toast.makeText(this, R.string.record_file_exsit, Toast.LENGTH_SHORT).show();
        } else {
            stopSystemMusic();
            mPlayStatus = 0;
            ImageView  iv = new ImageView(this);
            iv.setImageResource(R.drawable.record_large);
            iv.setPadding(28, 45, 28, 45);
            // The dialog is titled with the record name taken from the marker.
            mRecPlayDialog = new CommonDialog.Builder(this)
                .setTitle(rec)
                .setCancelable(false)
                .setContentView(iv)
                .setPositiveButton(R.string.record_stop, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPlayer != null) {
                            mPlayer.stop();
                            mPlayer.reset();
                            mPlayer.release();
                            mPlayer.setOnCompletionListener(null);
                            mPlayer = null;
                            dialog.dismiss();
                            mRecPlayDialog = null;
                            mIsPlayed = false;
                        }
                    }
                })
                .create();
            mRecPlayDialog.show();
            // Errors from setting the source, preparing or starting are only printed; the dialog
            // then stays open until its stop button is used.
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(file_name);
                mPlayer.prepare();
                mPlayer.start();
                // The completion listener is set after start, so onCompletion closes the dialog
                // when playback ends.
                mPlayer.setOnCompletionListener(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Refuses when Utils.canRecord() is false, showing the limit in MB. Otherwise it silences
     * music, holds the wake lock, shows the recording dialog and starts recording; its stop button
     * inserts the marker at the caret.
     */
    private void showRecDialog() {
        if (!Utils.canRecord()) {
            Toast.makeText(this,  getString(R.string.record_limit)+Utils.LIMIT_SPACE+"MB", Toast.LENGTH_SHORT).show();
        } else {
            stopSystemMusic();
            
            // Held for the whole recording; each stop or failure path turns off reference counting
            // and releases it.
            if (wl != null) {
                wl.acquire();
                Log.i("gchk","note(on) wl acquire");
            } else {
                Log.i("gchk","note(on) wl is null");
            }
            
            // Tells cancleRecDialog that a pause during this dialog must finish the recording.
            mPlayStatus = 1;
            ImageView  iv = new ImageView(this);
            iv.setImageResource(R.drawable.record_large);
            iv.setPadding(28, 45, 28, 45);
            mRecDialog = new CommonDialog.Builder(this)
                .setTitle(R.string.record_now)
                .setCancelable(false)
                .setContentView(iv)
                .setPositiveButton(R.string.record_stop, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The recorder is stopped before the marker is inserted, so the file is
                        // complete when its icon appears.
                        stopRecord();
                        if (!list_mode.equals("no")) {
                            for (int i=0; i<linearlayout_et.getChildCount(); i++) {
                                EditText et = (EditText) linearlayout_et.getChildAt(i).findViewById(R.id.et_edit_text);
                                if (et.isFocused()) {
                                    String imgStr = "["+mCurrRecFileName + "]";
                                    SpannableString ss = new SpannableString(imgStr); 
                                    Drawable drawable = getResources().getDrawable(R.drawable.record) ; 
                                    drawable.setBounds(0, 0, Utils.getCurrTextSize(text_size, NoteActivity.this), Utils.getCurrTextSize(text_size, NoteActivity.this)); 
                                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE); 
                                    ss.setSpan(imageSpan, 0, imgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                                    
                                    int nowLocation = et.getSelectionStart();
                                    et.getText().insert(nowLocation, ss);
                                    setSpanClickable(et);
                                    
                                    mAction.enableUpdate(false);
                                    et.getText().insert(et.getSelectionEnd(), " ");
                                    break;
                                }
                            }
                        } else {
                            String imgStr = "["+mCurrRecFileName + "]";
                            SpannableString ss = new SpannableString(imgStr); 
                            Drawable drawable = getResources().getDrawable(R.drawable.record) ; 
                            drawable.setBounds(0, 0, Utils.getCurrTextSize(text_size, NoteActivity.this), Utils.getCurrTextSize(text_size, NoteActivity.this)); 
                            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE); 
                            ss.setSpan(imageSpan, 0, imgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                            
                            int nowLocation = et_content.getSelectionStart();
                            if (ss != null) {
                                et_content.getText().insert(nowLocation,ss);
                            }
                            setSpanClickable(et_content);
                            mAction.enableUpdate(false);
                            et_content.getText().insert(et_content.getSelectionEnd(), " ");
                        }
                        dialog.dismiss();
                    }
                })
                .create();
            // The dialog is shown before recording starts so recordFailed has a dialog to close.
            mRecDialog.show();
            
            // On success this fills mCurrRecFileName; a failure drops the recorder and the lock
            // without inserting any marker.
            try {
                mCurrRecFileName = startRecord();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                recordFailed();
            } catch (IOException e) {
                e.printStackTrace();
                recordFailed();
            }
        }
    }

    /**
     * A recording that could not start: the recorder and the wake lock are released and the
     * dialog closes with a message, so no marker is inserted.
     */
    private void recordFailed() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        wl.setReferenceCounted(false);
        wl.release();
        mRecDialog.dismiss();
        mRecDialog = null;
        Toast.makeText(this, R.string.record_fail, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Runs the last recorded action backwards; when nothing can be undone the panel closes and a
     * message is shown.
     */
    private void undo() {
        if (mAction.canUndo()) {
            mAction.doUndo();
        } else {
            CloseOptionMenu(false);
            Toast.makeText(this, R.string.can_not_undo, Toast.LENGTH_SHORT).show();
        }
    }

    private void redo() {
        if (mAction.canRedo()) {
            mAction.doRedo();
        } else {
            CloseOptionMenu(false);
            Toast.makeText(this, R.string.can_not_redo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stored strings are the size levels from showFontChange, so parsing gives the level to
     * apply.
     */
    @Override
    public void undoFontSize(ActionData data) {
       doFontSize(Integer.parseInt(data.mPrevData));
    }

    @Override
    public void redoFontSize(ActionData data) {
        doFontSize(Integer.parseInt(data.mNowData));
    }

    /**
     * Maps the level to sp: 1 gives 15, 2 gives 20, 3 gives 30 and 4 gives 40; other values change
     * text_size but leave the field's size. Rows are resized in list mode.
     */
    private void doFontSize(int size) {
        text_size = size;
        switch (text_size) {
            case 1:
                et_content.setTextSize(15);
                break;
            case 2:
                et_content.setTextSize(20);
                break;
            case 3:
                et_content.setTextSize(30);
                break;
            case 4:
                et_content.setTextSize(40);
                break;
        }
        if (list_mode.equals("yes")) {
            setListModeSize(text_size);
        }
    }

    @Override
    public void undoAlarm(ActionData data) {
        doAlarm(Long.parseLong(data.mPrevData));        
    }

    @Override
    public void redoAlarm(ActionData data) {
        doAlarm(Long.parseLong(data.mNowData));  
    }

    /**
     * Reapplies an alarm value from the history without adding a new entry: 0 clears it as
     * cleanAlert does, any other value saves the note and schedules the alarm as showDialog does.
     */
    private void doAlarm(long alarm) {
        alertTime = alarm;
        // Only the atime column is written when clearing.
        if (alertTime == 0) {
            tv_note_alarm_time.setVisibility(View.INVISIBLE);
            title_alert.setVisibility(View.INVISIBLE);
            ContentValues values = new ContentValues();
            values.put("atime", alertTime);
            contentResolver.update(ConstantsUtil.CONTENT_URI, values,
                            "_id=?", new String[] { "" + _id });
            Alarms.disableAlert(this, _id);
       } else {
           String content = et_content.getText().toString();
           if (list_mode.equals("yes")) {
               content = getListModeViewText();
           }
           if (_id == -1) {
               Uri uri = contentResolver.insert(ConstantsUtil.CONTENT_URI,
                                    ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                                    , "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)));
               _id = Integer.parseInt(uri.getPathSegments().get(1));
               Log.i("id",""+_id);
           } else {
               contentResolver.update(ConstantsUtil.CONTENT_URI,
                                    ConstantsUtil.getValues(content, cdate, ctime, alertTime, "" + bg_color
                                                            , "" + text_size, list_mode, "" + mAppWidgetId, "no", String.valueOf(folderId)),
                                                            "_id=?", new String[] { "" + _id });
           }
           // The time is not checked against now, so a past value from the history is scheduled as
           // it is.
           Alarms.enableAlert(context, _id, alertTime);
           if (alertTime != 0) {
               title_alert.setVisibility(View.VISIBLE);
               tv_note_alarm_time.setVisibility(View.VISIBLE);
               tv_note_alarm_time.setText(Alarms.formatTime(NoteActivity.this, alertTime, System.currentTimeMillis()));
           }
       }       
    }

    @Override
    public void undoChangeMode(ActionData data) {
        doChangeMode(data.mPrevData);     
    }

    @Override
    public void redoChangeMode(ActionData data) {
        doChangeMode(data.mNowData);
    }

    /**
     * Switches the display to the given mode like onCheckListModeChanged but adds no history
     * entry.
     */
    private void doChangeMode(String mode) {
        list_mode = mode;
        if (list_mode.equals("yes")) {
            String etString = et_content.getText().toString();
            if (etString.equals("\n")) etString = "";
            switchToListMode(etString);
            setListModeSize(text_size);
        } else {
            switchToNormalMode();
        }
    }
    
    @Override
    public void undoListModeSeleted(ActionData data) {
        doListModeSeleted(data.mPrevData);
    }

    @Override
    public void redoListModeSeleted(ActionData data) {
        doListModeSeleted(data.mNowData);
    }

    /**
     * Rebuilds the rows from a stored flattened list; ignored in plain mode.
     */
    private void doListModeSeleted(String content) {
        if (list_mode.equals("yes")) {
            String etString = content;
            if (etString.equals("\n")) etString = "";
            switchToListMode(etString);
            setListModeSize(text_size);
        }
    }
    
    @Override
    public void undoTextContent(ActionData data) {
        doTextContent(data.mPrevData);
    }

    @Override
    public void redoTextContent(ActionData data) {
        doTextContent(data.mNowData);
    }

    /**
     * List mode rebuilds the rows from the text; plain mode sets it with tracking off so the
     * restore is not recorded as a new edit.
     */
    private void doTextContent(String content) {
        if (list_mode.equals("yes")) {
            String etString = content;
            if (etString.equals("\n")) etString = "";
            switchToListMode(etString);
            setListModeSize(text_size);
        } else {
            // One disable covers the single change setformatString makes to et_content.
            mAction.enableUpdate(false);
            setformatString(et_content, content);
        }
    }

    /**
     * Moves the record file opposite to the original edit. Undoing an added marker sends its file
     * to the recycle folder, and undoing a removal brings it back. The marker is found where the
     * two texts first differ, as the text watcher finds it.
     */
    @Override
    public void undoRecord(ActionData data) {
        String prev = data.mPrevData;
        String now = data.mNowData;
        String rec = "";
        
        // A removed marker's file is brought back from the recycle folder; an added marker's file
        // is sent there.
        if (prev.length() > now.length()) {
            rec = finddifferent(prev, now);
            if (rec.startsWith("[record_")) {
                moveRecFromRecycle(rec);
            }
        } else if (prev.length() < now.length()) {
            rec = finddifferent(now, prev);
            if (rec.startsWith("[record_")) {
                moveRecToRecycle(rec);
            }
        }
        doTextContent(data.mPrevData);
    }

    /**
     * Repeats the original file move: a removed marker's file goes back to the recycle folder and
     * an added marker's file returns, then the after-text is shown.
     */
    @Override
    public void redoRecord(ActionData data) {
        String prev = data.mPrevData;
        String now = data.mNowData;
        String rec = "";
        
        if (prev.length() > now.length()) {
            rec = finddifferent(prev, now);
            if (rec.startsWith("[record_")) {
                moveRecToRecycle(rec);
            }
        } else if (prev.length() < now.length()) {
            rec = finddifferent(now, prev);
            if (rec.startsWith("[record_")) {
                moveRecFromRecycle(rec);
            }
        }
        doTextContent(data.mNowData);
    }

    private void doRecord(ActionData data) {
    }
    
    /**
     * Strips the brackets, so "[record_7_123]" becomes "record_7_123", and moves that .amr file
     * from the recycle folder back to the record folder.
     */
    private void moveRecFromRecycle(String name) {
        String s = name.substring(1,name.length());
        String s1 = s.substring(0,s.length()-1);
        
        File targetLocation = new File(Utils.getRecordPath()+s1+".amr"); 
        File sourceLocation = new File(Utils.getRecordRecyclePath()+s1+".amr");  

        if (moveFile(sourceLocation, targetLocation)) {
            Log.v("gchk", "恢复 successful.");
        } else {
            Log.v("gchk", "恢复Move file failed."); 
        }
    }
    
    /**
     * Same name handling as moveRecFromRecycle, with the file moved from the record folder to the
     * recycle folder.
     */
    private void moveRecToRecycle(String name) {
        String s = name.substring(1,name.length());
        String s1 = s.substring(0,s.length()-1);
        
        File sourceLocation = new File(Utils.getRecordPath()+s1+".amr"); 
        File targetLocation = new File(Utils.getRecordRecyclePath()+s1+".amr");  

        if (moveFile(sourceLocation, targetLocation)) {
            Log.v("gchk", "备份Move file successful."); 
        } else {
            Log.v("gchk", "备份Move file failed."); 
        }
    }
    
    /**
     * Copies source to dest in 4 KB chunks and then deletes source; returns false when source does
     * not exist or any step throws.
     */
    private boolean moveFile(File source,File dest){
        boolean moved=false;
        int bytesum = 0;
        int byteread = 0; 
        try {
            if (source.exists()) { 
                InputStream inStream = new FileInputStream(source); 
                FileOutputStream fs = new FileOutputStream(dest);
                // FileOutputStream truncates an existing dest, so the target is overwritten.
                byte[] buffer = new byte[4096]; 
                while ( (byteread = inStream.read(buffer)) != -1) { 
                    bytesum += byteread;  
                    System.out.println(bytesum); 
                    fs.write(buffer, 0, byteread); 
                } 
                inStream.close(); 
                fs.close();
                // The source is deleted only after the whole copy has been written and both
                // streams closed.
                source.delete();
                moved = true;
            }  
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错"); 
            Log.e("gchk","移动文件错误 "+e.getMessage());
            e.printStackTrace();
        }
        return moved;
    }

    /**
     * Frees the finished player and closes the playback dialog; mIsPlayed is cleared so the next
     * tap can play again.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        player.stop();
        player.reset();
        player.release();
        player.setOnCompletionListener(null);
        if (mRecPlayDialog != null && mRecPlayDialog.isShowing()) {
            mRecPlayDialog.dismiss();
        }
        mIsPlayed = false;
    }
}
