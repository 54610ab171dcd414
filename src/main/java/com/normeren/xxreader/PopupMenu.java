/*
 * Builds and runs a full-screen reading-settings popup over the reader activity. It has a main
 * bar, three switchable panels (font size and line spacing, page-turn animation, brightness and
 * background colour) and a navigation slider whose range is the offsets of the book's TxtPlugin
 * cache. getInstance keeps one instance per activity. Every button routes to onClick, which either
 * opens a panel through ShowViewByID or writes a reader option and redraws the page through
 * refreshView. Holding a font-size button starts a Timer whose tasks post messages to
 * FontSizeTimerHandler, which repeats the size step on the handler's thread.
 */
package com.normeren.xxreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.fbreader.formats.txt.TxtPlugin;
import org.geometerplus.fbreader.formats.txt.TxtPlugin.pagerefreshreason;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The popup registers itself as the click listener for nearly every control in the content view,
 * so onClick tells them apart by view id alone.
 */
public class PopupMenu extends PopupWindow implements OnClickListener{

    /**
     * Shared instance handed out by getInstance; it is replaced whenever a different activity asks
     * for it.
     */
    private static PopupMenu popup_menu_instance = null;
    private Activity mactivity = null;
    private View mcontentView = null;
    public static long currentBookId = 0;
    /**
     * The animation choice is written here and read back by ShowViewByID to highlight the option
     * that is currently active.
     */
    final PageTurningOptions pageTurningOptions = new PageTurningOptions();
    private ZLTextBaseStyle textBaseStyle = null;
    private volatile boolean myIsInProgress; //是否正在拖动翻页条的标志
    private final SeekBar brightness_slider;
    private ViewOptions myViewOptions = null; // 视图选项（首行缩进、文字样式等）
    /**
     * Line-spacing values written by the three radio buttons; setLineSpaceButtonState maps
     * arbitrary stored values back onto these three buttons.
     */
    final int LINE_SPACE_BROAD = 20,
    		  LINE_SPACE_MEDIUM = 15,
    		  LINE_SPACE_NARROW = 10;
    final int TIMER_MSG_FONT_SIZE_ENLARGE = 1001, //接收到名为TIMER_MSG_FONT_SIZE_ENLARGE的消息时，处理定时任务
	  		  TIMER_MSG_FONT_SIZE_NARROW = 1002;   //接收到名为TIMER_MSG_FONT_SIZE_NARROW的消息时，处理定时任务
    private Timer font_size_enlarge_timer = null,//字体放大按钮定时器
			      font_size_narrow_timer = null;//字体缩小按钮定时器
    /**
     * Created in the constructor, so timer messages are handled on the thread that built the menu.
     */
    Handler font_size_timer_handler = null;
    
    final SeekBar navigation_slider;
    private TextView navigationTextTop = null;
	private TextView navigationTextBottom = null;
	private ImageButton slideGoBackButton = null;
	/**
	 * Offset saved by getCurrentPageOffset; slide_go_back jumps back to it after the user has
	 * browsed with the slider.
	 */
	private int primaryOffset = 0;
    
    private PopupMenu(Activity activity, View contentView, ViewOptions viewOptions) 
    {
        // set content view

        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
 
        // The activity is kept so that getInstance can detect an activity change, and so it can
        // later be cast to FBReader when rotation is locked.
        mactivity = activity;
        mcontentView = contentView;
        
        // 初始化各个数据属性
        myViewOptions = viewOptions;
        // The base style holds the font-size and line-spacing options that this menu edits
        // directly.
        textBaseStyle = viewOptions.getTextStyleCollection().getBaseStyle();
        
        //获取显示当前书籍名称的组件
        final FBReaderApp FbReaderApp = (FBReaderApp)FBReaderApp.Instance();
        // The title shown in the top bar comes from the book the reader was opened with.
        final Book book = FbReaderApp.getIntentBook();
        TextView book_title=(TextView) contentView.findViewById(R.id.book_title);
        book_title.setText(book.getTitle());

        //关闭
        contentView.findViewById(R.id.goback).setOnClickListener(this);
        //锁定屏幕旋转
        contentView.findViewById(R.id.lock_screen_rotation).setOnClickListener(this);
        //显示设置
        contentView.findViewById(R.id.view).setOnClickListener(this);
        /////////底部菜单项///////////////////////////
        //进度
        contentView.findViewById(R.id.setting_progress).setOnClickListener(this);
        //目录书签
        contentView.findViewById(R.id.setting_bottom).setOnClickListener(this);
        //字号
        contentView.findViewById(R.id.setting_font_attributes).setOnClickListener(this);
        //翻页方式
        contentView.findViewById(R.id.setting_pageturn).setOnClickListener(this);
        //亮度/背景色
        contentView.findViewById(R.id.setting_brightness).setOnClickListener(this);
        //夜间模式按钮
        contentView.findViewById(R.id.night_mode).setOnClickListener(this);

        //进度条菜单下的上一章、下一章按钮对应的事件
        contentView.findViewById(R.id.lastchapter).setOnClickListener(this);
        contentView.findViewById(R.id.nextchapter).setOnClickListener(this);
        
        /////////目录和书签菜单//////////////////////////
        contentView.findViewById(R.id.book_catalog).setOnClickListener(this);
        
        /////////亮度、翻页方式、字号面板切换按钮///////////////////////////
        contentView.findViewById(R.id.book_brightness).setOnClickListener(this);        
        contentView.findViewById(R.id.book_animate).setOnClickListener(this);
        contentView.findViewById(R.id.book_setting).setOnClickListener(this);
        contentView.findViewById(R.id.slide_go_back).setOnClickListener(this);
        ////////翻页方式菜单项///////////////////////
        final CheckBox pt_1 =(CheckBox) contentView.findViewById(R.id.pt_1);
        final CheckBox pt_2 =(CheckBox) contentView.findViewById(R.id.pt_2);
        final CheckBox pt_3 =(CheckBox) contentView.findViewById(R.id.pt_3);
        final CheckBox pt_4 =(CheckBox) contentView.findViewById(R.id.pt_4);
        final CheckBox pt_5 =(CheckBox) contentView.findViewById(R.id.pt_5);
        pt_1.setOnClickListener(this);
        pt_2.setOnClickListener(this);
        pt_3.setOnClickListener(this);
        pt_4.setOnClickListener(this);
        pt_5.setOnClickListener(this);
        // A single touch listener serves all five page-turn boxes; it picks the animation on
        // touch-down, and the click that follows then dismisses the popup.
        final OnPageturnBtnTouchListener pt_btn_touch_listener = new OnPageturnBtnTouchListener();
        pt_1.setOnTouchListener(pt_btn_touch_listener);
        pt_2.setOnTouchListener(pt_btn_touch_listener);
        pt_3.setOnTouchListener(pt_btn_touch_listener);
        pt_4.setOnTouchListener(pt_btn_touch_listener);
        pt_5.setOnTouchListener(pt_btn_touch_listener);
        contentView.findViewById(R.id.bg_gray).setOnClickListener(this);
        contentView.findViewById(R.id.bg_green).setOnClickListener(this);
        contentView.findViewById(R.id.bg_black).setOnClickListener(this);
        contentView.findViewById(R.id.bg_paper).setOnClickListener(this);
        contentView.findViewById(R.id.bg_blue).setOnClickListener(this);
        contentView.findViewById(R.id.btn_brighten).setOnClickListener(this);
        contentView.findViewById(R.id.btn_darken).setOnClickListener(this);
        contentView.findViewById(R.id.checkFirstLineIndent).setOnClickListener(this);
        contentView.findViewById(R.id.radioLineSpacingBroad).setOnClickListener(this);
        contentView.findViewById(R.id.radioLineSpacingMedium).setOnClickListener(this);
        contentView.findViewById(R.id.radioLineSpacingNarrow).setOnClickListener(this);
        contentView.findViewById(R.id.btnSizeEnlarge).setOnClickListener(this);
        contentView.findViewById(R.id.btnSizeNarrow).setOnClickListener(this);
        
        //为“字号放大”按钮设置onTouch事件监听
        final BtnSizeEnlargeTouchListener btn_size_enlarge_touch_listener = new BtnSizeEnlargeTouchListener();
        // The size buttons have both a click listener (one step per tap) and a touch listener
        // (repeating steps while held).
        contentView.findViewById(R.id.btnSizeEnlarge).setOnTouchListener(btn_size_enlarge_touch_listener);
        
        //为“字号缩小”按钮设置onTouch事件监听
        final BtnSizeNarrowTouchListener btn_size_narrow_touch_listener = new BtnSizeNarrowTouchListener();
        contentView.findViewById(R.id.btnSizeNarrow).setOnTouchListener(btn_size_narrow_touch_listener);
        
        //为“字号放大”、“字号缩小”按钮的onTouch事件创建handler
        font_size_timer_handler = new FontSizeTimerHandler();
        
		// These two texts and the back button make up the overlay shown while the navigation
		// slider is dragged; hidePopupText and setNavTextAndPercentage toggle them as a group.
		navigationTextTop = (TextView) mcontentView.findViewById(R.id.navigation_text_top);
		navigationTextBottom = (TextView) mcontentView.findViewById(R.id.navigation_text_bottom);
		slideGoBackButton = (ImageButton) mcontentView.findViewById(R.id.slide_go_back);
		
		//初始化亮度调节条
		brightness_slider = (SeekBar) contentView.findViewById(R.id.brightness_slider);
		brightness_slider.setOnSeekBarChangeListener(new BrightnessSliderOnSeekBarChangeListener());
		// Fixes the slider range at 0 to 100, which is also the value that ShowViewByID and
		// onBrightnessChanged copy from the brightness option.
		brightness_slider.setMax(100); 

		//初始化翻页条
		navigation_slider = (SeekBar) contentView.findViewById(R.id.navigation_slider);
		// The jump happens only when the drag is released; while dragging, the listener only
		// previews the chapter title and percentage for the thumb position.
		navigation_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                myIsInProgress = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            	navigationTextTop.invalidate();
            	navigationTextBottom.invalidate();
            	myIsInProgress = false;
            	// The thumb's final progress is taken as a book offset and converted to a page by
            	// gotoPageByOffset.
            	gotoPageByOffset(seekBar.getProgress());
            }

            // Only user drags update the preview, so setProgress calls made from code (chapter
            // buttons, setupNavigation) never show the overlay.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                	TxtPlugin txtbookcache = getReader().getIntentBook().bookcache;
            		String chapterTitle = txtbookcache.getChapterByOffset(progress);
            		
					// The max is set to booksize in setupNavigation, so this is offset over
					// booksize+1; for example, progress 2500 with max 9999 gives 0.25, shown as
					// 25.00%.
					setNavTextAndPercentage(chapterTitle, progress*1.0/(seekBar.getMax()+1));
                }
            }
        });
		// Sets the slider range and position from the stored reading position as soon as the
		// slider exists.
		this.setupNavigation();
    }
    
    /**
     * Synchronized, so concurrent callers cannot each build a separate instance.
     */
    public static synchronized PopupMenu getInstance(Activity activity, View contentView, ViewOptions viewOptions)
    {
    	// When the activity is new, a fresh popup is built around the given contentView; otherwise
    	// the old one and its old content view are reused, and the passed contentView and
    	// viewOptions are ignored.
    	if(popup_menu_instance == null || !popup_menu_instance.mactivity.equals(activity)) 
    	{
    		popup_menu_instance = new PopupMenu(activity, contentView, viewOptions);
    	}
		// Runs on every call, so the slider reflects the latest stored position even when the
		// instance is reused.
		popup_menu_instance.setupNavigation();
    	return popup_menu_instance;
    }

    /**
     * 设置页面翻转效果选项
     * @param v --- 被触摸的页面翻转效果选项按钮
     * @param animateName --- 页面翻转效果的名称字符串, 取值范围[none, curl, slide, slideOldStyle, shift]
     */
    private void OnSelectPageTurnOptions(View v, String animateName) {
    	// 首先重置各选项按钮的状态
    	mcontentView.findViewById(R.id.pt_1).setSelected(false);
        // Clears all five options and then selects v, so exactly one option looks chosen. The name
        // is then turned into a constant of the current value's enum through Enum.valueOf, so it
        // must match a constant name exactly, or valueOf throws IllegalArgumentException.
        mcontentView.findViewById(R.id.pt_2).setSelected(false);
        mcontentView.findViewById(R.id.pt_3).setSelected(false);
        mcontentView.findViewById(R.id.pt_4).setSelected(false);
        mcontentView.findViewById(R.id.pt_5).setSelected(false);
        
        // 选中当前触摸的选项按钮
        v.setSelected(true);
        
        // 修改ZLViewOption值
        pageTurningOptions.Animation.setValue(Enum.valueOf(pageTurningOptions.Animation.getValue().getDeclaringClass(), animateName));
	}
    
    /**
     * 放大字体事件
     */
    private void fontSizeEnlarge() 
    {  
        // The increase happens only below MaxValue, so repeated timer ticks stop at the limit
        // instead of going past it.
        int font_size = textBaseStyle.FontSizeOption.getValue();    
        if (font_size < textBaseStyle.FontSizeOption.MaxValue){  
            onSetFontSize(font_size += 1);  
        }                     
    }
    
    /**
     * 缩小字体事件
     */
    private void fontSizeNarrow() 
    {
        // Mirrors fontSizeEnlarge: it steps down by one only while the size is above MinValue.
        int fontSize = textBaseStyle.FontSizeOption.getValue();
        if (fontSize > textBaseStyle.FontSizeOption.MinValue) //如果字体大小大于MinValue
        {
            onSetFontSize(fontSize-= 1);   
        }
    }
    
    /** 横、竖屏切换后收尾工作：重新显示当前对话框并恢复之前的焦点选项 */
    public void showingChangedOrientation()
    {
    	//记录切换屏幕方向之前的菜单状态
        final int visible_setting_main = mcontentView.findViewById(R.id.setting_main).getVisibility(),
        		  visible_setting_font_attributes = mcontentView.findViewById(R.id.setting_font_attributes).getVisibility(),
        		  visible_setting_pageturn = mcontentView.findViewById(R.id.setting_pageturn).getVisibility(),
        		  visible_setting_brightness = mcontentView.findViewById(R.id.setting_brightness).getVisibility();
    	//关闭当前弹出窗口
    	dismiss();
    	//重新显示弹出窗口在屏幕的0，0坐标处
    	showAtLocation((View) mactivity.findViewById(R.id.root_view), Gravity.TOP | Gravity.LEFT, 0, 0);
    	//恢复重建弹出对话框之前处于焦点状态的View
    	mcontentView.findViewById(R.id.setting_main).setVisibility(visible_setting_main);
    	// The visibilities were captured before dismiss because the overridden showAtLocation
    	// resets every panel to the main bar; restoring them afterwards reopens whichever panel
    	// was showing before rotation.
    	mcontentView.findViewById(R.id.setting_font_attributes).setVisibility(visible_setting_font_attributes);
    	mcontentView.findViewById(R.id.setting_pageturn).setVisibility(visible_setting_pageturn);
    	mcontentView.findViewById(R.id.setting_brightness).setVisibility(visible_setting_brightness);
    }
    
    /**
     * 判断当前阅读是否处于夜间模式
     * @return 是否处于夜间模式
     */
    private boolean isNightMode()
    {
    	// Night mode is inferred from the reader's action state: the "day" action must be both
    	// visible and enabled.
    	boolean result = false;
    	//“day”动作可见且可用时，表示当前处于夜间模式
    	if(this.getReader().isActionVisible("day") && 
    	  (this.getReader().isActionEnabled("day")))
    	{
    		result = true;
    	}
    	return result;
    }
    
    /**
     * 覆盖父类PopupWindow的对话框单位置显示函数
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) 
    {
        // 弹出popupWindow时，重置设置选项界面为最初的画面
    	mcontentView.findViewById(R.id.setting_main).setVisibility(View.VISIBLE);
    	// Each time the popup is shown it starts on the main bar with all three setting panels
    	// hidden.
    	mcontentView.findViewById(R.id.setting_font_attributes).setVisibility(View.GONE);
    	mcontentView.findViewById(R.id.setting_pageturn).setVisibility(View.GONE);
    	mcontentView.findViewById(R.id.setting_brightness).setVisibility(View.GONE);
        // 锁定屏幕旋转开关按钮初始化
        CheckBox lockScreenRotation = (CheckBox) mcontentView.findViewById(R.id.lock_screen_rotation);
        // The box is checked for any stored orientation other than "sensor", compared without
        // regard to case; a fixed orientation counts as locked.
        lockScreenRotation.setChecked(!((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).getOrientationOption().getValue().equalsIgnoreCase("sensor"));
        // 设定夜间模式按钮的状态
        mcontentView.findViewById(R.id.night_mode).setSelected(isNightMode());

        //调用父类方法，显示popupWindow
        super.showAtLocation(parent, gravity, x, y);
    }
    
    /**
     * 设置行间距选项
     * @param lineSpace ---行间距大小数值,一般为10（窄）、15（中）、20（宽）
     */
    private void setLineSpace(int lineSpace)
    {
    	// Stores the new spacing and then drops the cached pages with reason LineSpace so that the
    	// text is laid out again.
    	textBaseStyle.LineSpaceOption.setValue(lineSpace);
    	refreshView(pagerefreshreason.LineSpace);
    }
    
    /**
     * 设置行间距按钮的状态，该方法会根据当前行间距选项的数值自动选择对应的RadioButton按钮
     */
    private void setLineSpaceButtonState(){
    	// Values are bucketed: 16 to 20 selects Broad, 12 to 15 selects Medium ((10+15)/2 is 12 in
    	// integer division), and below 12 selects Narrow. For example, 13 selects Medium and 11
    	// selects Narrow; above 20 no button is checked.
    	int current_line_space = textBaseStyle.LineSpaceOption.getValue();
    	RadioButton radio_button = null;
    	if(current_line_space<=LINE_SPACE_BROAD && current_line_space>LINE_SPACE_MEDIUM)
    	{
    		radio_button = (RadioButton)mcontentView.findViewById(R.id.radioLineSpacingBroad);
    	}
    	else if(current_line_space<=LINE_SPACE_MEDIUM && current_line_space>=(LINE_SPACE_NARROW + LINE_SPACE_MEDIUM)/2)
    	{
    		radio_button = (RadioButton)mcontentView.findViewById(R.id.radioLineSpacingMedium);
    	}
    	else if(current_line_space<(LINE_SPACE_NARROW + LINE_SPACE_MEDIUM)/2)
    	{
    		radio_button = (RadioButton)mcontentView.findViewById(R.id.radioLineSpacingNarrow);
    	}
    	if(radio_button != null)
    	{
    		radio_button.setChecked(true);
    	}
    }
    
	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
    private int dip2px(float dip) 
    {
    	float scale = mcontentView.getResources().getDisplayMetrics().density;
    	return (int) (dip * scale + 0.5f); 
    }
    
    /**
     * 根据是否首行缩进选项联动设置行间距按钮的图形画面
     * @param first_line_indent 是否使用首行缩进
     */
    private void setLineSpaceBtnDrawableByFirstLineIndent(boolean first_line_indent)
    {
    	// Each spacing button has two drawable sets, a when indent is on and b when it is off, so
    	// the icons follow the indent setting.
    	mcontentView.findViewById(R.id.radioLineSpacingBroad)
    		.setBackgroundResource(first_line_indent?R.drawable.radio_line_spacing_broad_status_a:R.drawable.radio_line_spacing_broad_status_b);
	
    	mcontentView.findViewById(R.id.radioLineSpacingMedium)
    		.setBackgroundResource(first_line_indent?R.drawable.radio_line_spacing_medium_status_a:R.drawable.radio_line_spacing_medium_status_b);
	
    	mcontentView.findViewById(R.id.radioLineSpacingNarrow)
    		.setBackgroundResource(first_line_indent?R.drawable.radio_line_spacing_narrow_status_a:R.drawable.radio_line_spacing_narrow_status_b);
    }
    
    /**
     * 根据页面翻转动画效果名称获得相应的翻转效果选项TextView对象
     * @param aniName --- 翻转效果选项的名称
     * @return 被选中的翻转效果选项TextView对象，如果aniName有误，那么将返回null
     */
    private TextView getTextViewByAnimateName(String aniName) {
		// Inverse of the names passed by OnPageturnBtnTouchListener: pt_1 to pt_5 map to none,
		// curl, slide, slideOldStyle and shift. Any other name gives null, which the caller checks
		// for.
		return 
				//添加任意新选项的名称值（animateName）后在此处添加如下判断代码
				aniName.equals("none")?((TextView) mcontentView.findViewById(R.id.pt_1))://pt1对应的animateName值为none
    				aniName.equals("curl")?((TextView) mcontentView.findViewById(R.id.pt_2)):
    					aniName.equals("slide")?((TextView) mcontentView.findViewById(R.id.pt_3)):
    						aniName.equals("slideOldStyle")?((TextView) mcontentView.findViewById(R.id.pt_4)):
    							aniName.equals("shift")?((TextView) mcontentView.findViewById(R.id.pt_5)):
    						null;
	}
	
    /**
     * “亮度/背景色”:根据给定的背景颜色选中相应的背景颜色选项
     * @param color 当前背景颜色
     * @return 颜色选项控件（RadioButton）对象，如果color有误，那么该方法返回null
     */
    private RadioButton getRadioButtonByBackgroundColor(ZLColor color) {
    	// Each resource colour is wrapped in a ZLColor and compared with ZLColor.equals, in the
    	// order gray, green, paper, blue, black; the first match wins and no match gives null.
    	Resources res = mcontentView.getResources();
		return 
				color.equals(new ZLColor(res.getColor(R.color.bg_gray)))?((RadioButton) mcontentView.findViewById(R.id.bg_gray)):
    				color.equals(new ZLColor(res.getColor(R.color.bg_green)))?((RadioButton) mcontentView.findViewById(R.id.bg_green)):
    					color.equals(new ZLColor(res.getColor(R.color.bg_paper)))?((RadioButton) mcontentView.findViewById(R.id.bg_paper)):
    						color.equals(new ZLColor(res.getColor(R.color.bg_blue)))?((RadioButton) mcontentView.findViewById(R.id.bg_blue)):
    							color.equals(new ZLColor(res.getColor(R.color.bg_black)))?((RadioButton) mcontentView.findViewById(R.id.bg_black)):
    						null;
	}
    /**
     * 显示被点击按钮对应的面板界面
     * @param id --- 被点击按钮的id
     */
    private void ShowViewByID(int id) {
    	// Only the three panel buttons act here; other ids pass through with no effect, which lets
    	// onClick call this for every click.
    	if (id == R.id.book_setting|| id == R.id.book_animate|| 
    			id == R.id.book_brightness){
    		mcontentView.findViewById(R.id.setting_main).setVisibility(View.GONE);
    		// Exactly one of the three panels becomes visible, chosen by id, and the main bar is
    		// hidden.
    		mcontentView.findViewById(R.id.setting_font_attributes).setVisibility((id == R.id.book_setting)? View.VISIBLE : View.GONE);
    		mcontentView.findViewById(R.id.setting_pageturn).setVisibility((id == R.id.book_animate)? View.VISIBLE : View.GONE);
    		mcontentView.findViewById(R.id.setting_brightness).setVisibility((id == R.id.book_brightness)? View.VISIBLE : View.GONE);
    		//初始化设置选项的状态
    		//如果是“字号”、“行距”选项
    		if(id == R.id.book_setting){
    			//获得当前是否使用首行缩进 选项值
    			boolean use_lineindent = myViewOptions.SegmentIndent.getValue();
    			//根据当前行间距选项的数值自动选择对应的RadioButton按钮
    			setLineSpaceButtonState();
    			//当前是否使用首行缩进 选项值联动设置行间距按钮的图形画面
    			setLineSpaceBtnDrawableByFirstLineIndent(use_lineindent);
    			//是否使用首行缩进 选项按钮的状态联动
    			mcontentView.findViewById(R.id.checkFirstLineIndent).setSelected(use_lineindent);
    			
    			((TextView)mcontentView.findViewById(R.id.text_font_size)).setText(String.format("%d", textBaseStyle.FontSizeOption.getValue()));
    		}
    		
    		//如果是“亮度/背景色”选项
    		if(id == R.id.book_brightness)
    		{
    			//初始化亮度Slider的位置
    			brightness_slider.setProgress(((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).ScreenBrightnessLevelOption.getValue());
    			//选中当前背景色选项
    			ZLColor current_background_color = ColorProfile.get("defaultLight").BackgroundOption.getValue();
    			// The background read from the "defaultLight" profile is the one that
    			// OnSelectColorOptions writes, so the checked button matches the last colour
    			// picked.
    			RadioButton radio_button_of_background_color = getRadioButtonByBackgroundColor(current_background_color);
    			if(radio_button_of_background_color!=null)
    			{
    				radio_button_of_background_color.setChecked(true);
    			}
    		}
    		//如果是“翻页效果选项”
    		if(id == R.id.book_animate)
    		{
    			// The enum constant's name is looked up to find which page-turn box to mark as
    			// selected.
    			String animateName = pageTurningOptions.Animation.getValue().toString();
    			TextView aniTextView = getTextViewByAnimateName(animateName);
    			if(aniTextView != null)aniTextView.setSelected(true);
    		}
    	}
    }
    
    /**
     * 显示提示消息
     * @param str 提示消息
     */
    private void showMyToast(String str)
    {
         // Centred on screen with a short duration; used for the rotation-lock feedback.
         Toast toast = Toast.makeText(mactivity, str, Toast.LENGTH_SHORT);
         toast.setGravity(Gravity.CENTER, 0, 0);
         toast.show();
    }
    
    /**
     * 刷新View, 当阅读页面产生变化时 通知view 进行重绘
     */
    private void refreshView(pagerefreshreason refreshtype)
    {
    	// Pages cached in the TxtPlugin are dropped except for the current page index, and the
    	// reason tells the cache what changed.
    	TxtPlugin txtbookcache = getReader().getIntentBook().bookcache;
    	txtbookcache.DeleteAllPageExceptCurrent(getReader().BookTextView.viewcurrentpageindex,refreshtype);
     	// Text caches are cleared after the page cache is trimmed; the widget is then invalidated
     	// so the next draw lays the text out with the new option.
     	getReader().clearTextCaches();
    	((ZLAndroidWidget) getReader().getViewWidget()).invalidate();
    }
    /**
     * 根据当前系统竖屏Display的角度来获得匹配它的ZLibrary中的横竖屏类型
     * @return ZLibrary中的横竖屏类型：portrait、landscape、reversePortrait或reverseLandscape
     */
    private String getZLibraryRotationByCurrentDisplayRotation(){
    	// Default used if no rotation case assigns a value.
    	String result = "portrait";
    	int currentDisplayRotation = mactivity.getWindowManager().getDefaultDisplay()
                .getRotation();
		// Each Surface rotation maps to a ZLibrary orientation name; for example, ROTATION_90
		// gives "landscape".
		switch(currentDisplayRotation){
			case Surface.ROTATION_0:
				result = "portrait";
				break;
			case Surface.ROTATION_90:
				result = "landscape";
				break;
			case Surface.ROTATION_180:
				result = "reversePortrait";
				break;
			case Surface.ROTATION_270:
				result = "reverseLandscape";
				break;
			// For an unknown rotation value, the name falls back to the configuration's landscape
			// or portrait flag.
			default:
				// in normal, we don't step into below code
				if(mactivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					result = "landscape";
				else
					result = "portrait";
		}
		return result;
    }
    
    /**
	 * 锁定屏幕旋转事件
	 * @param newStatus --- 锁定屏幕旋转选项的状态: true: 锁定屏幕旋转, false: 开启屏幕旋转
	 */
    private void onLockScreenRotation(boolean newStatus)
    {
    	// Locking fixes the orientation the display is in right now; unlocking stores "sensor",
    	// which showAtLocation reads back as unlocked.
    	String newOrientation = "";
    	if(newStatus)
    	{
    		newOrientation = getZLibraryRotationByCurrentDisplayRotation();
    	}
    	else
    	{
    		newOrientation = "sensor";
    	}
    	((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).getOrientationOption().setValue(newOrientation);
    	((FBReader)this.mactivity).setOrientation(newOrientation);
    	// The option is stored before the activity applies it, then the user is told whether
    	// rotation is now closed or open.
    	this.showMyToast(this.mcontentView.getResources().getString(newStatus?R.string.close_screen_rotation:R.string.open_screen_rotation));
    }
    
    /**
	 * 手动调节字体大小
	 * @param font_size - 设定好的字体大小，该字体大小值必须在ZLTextBaseStyle.FontSizeOption.[MinValue,MaxValue]之内。
	 */
    private void onSetFontSize(int font_size){
    	// Callers check the bounds before this call, so the value written stays within MinValue
    	// and MaxValue.
    	textBaseStyle.FontSizeOption.setValue(font_size);
    	((TextView)mcontentView.findViewById(R.id.text_font_size)).setText(String.format("%d", font_size));

    	// The reason fontchanged is passed on to the TxtPlugin cache when pages are dropped.
    	refreshView(pagerefreshreason.fontchanged);
    }
    
    /**
     * 增加当前手机窗口亮度，每次增加5，不超过亮度选项的最大值
     */
    private void brighten(){
    	// The step is 5, capped at the option's MaxValue; for example, 97 with a max of 100 gives
    	// 100, not 102.
    	ZLIntegerRangeOption brightness_level_option = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).ScreenBrightnessLevelOption;
        int current_brightness = brightness_level_option.getValue();
        this.onBrightnessChanged((current_brightness+5<=brightness_level_option.MaxValue)?
        		(current_brightness+5):brightness_level_option.MaxValue);
    }
    
    /**
     * 降低当前手机窗口亮度，每次降低5，不低于亮度选项的最小值
     */
    private void darken(){
    	// The step is 5, floored at the option's MinValue; for example, 3 with a min of 0 gives 0.
    	ZLIntegerRangeOption brightness_level_option = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).ScreenBrightnessLevelOption;
        int current_brightness = brightness_level_option.getValue();
    	this.onBrightnessChanged((current_brightness-5>=brightness_level_option.MinValue)?
    			(current_brightness-5):brightness_level_option.MinValue);
    }
    
    /**
     * 窗口亮度改变事件处理函数
     * @param newLevel 改变后的亮度值
     */
    private void onBrightnessChanged(int newLevel) {
        //修改好亮度调节条的位置
    	SeekBar slider = (SeekBar)mcontentView.findViewById(R.id.brightness_slider);
        // setProgress from code does not count as a user change, so the slider listener does not
        // apply brightness again; the next line applies it.
        slider.setProgress(newLevel);
      //进行亮度调节
        ZLibrary.Instance().setScreenBrightness(newLevel);
    }
    
    /**
     * 底部视图面板中按钮的单击事件处理
     */
    @Override
    public void onClick(View v) {
    	// Clicks are sorted first by the switch and then by a chain of independent id checks in
    	// the default branch.
    	switch(v.getId()) {
    		//底部弹出图标
	    	   case R.id.setting_progress:
	    	   // Clicks on these ids are consumed with no action.
	    	   case R.id.setting_bottom:
	    	   case R.id.setting_font_attributes:
	    	   case R.id.setting_pageturn:
	    	   case R.id.setting_brightness:
	    		   break;
	    	   // With no break, execution continues into default after the dismiss; there this id
	    	   // matches nothing, so only ShowViewByID (no effect) and hidePopupText run.
	    	   case R.id.view:
	    	   {
	    		   this.dismiss();
	    	   }	           
	    	   default:
	    	   {
	    		   // Back leaves the reader entirely: the popup is dismissed first, and then the
	    		   // activity is finished.
	    		   if(v.getId()==R.id.goback){
	    			   this.dismiss();
	    			   this.mactivity.finish();
	    		   }else{
	    			   // Called for every remaining id; it only changes panels when the id is one
	    			   // of the three panel buttons.
	    			   this.ShowViewByID(v.getId());
	    		   
	    		   // The chapter list opens as a separate activity with the current chapter index
	    		   // and request code 1010; the early return skips hidePopupText and every check
	    		   // below.
	    		   if(v.getId() == R.id.book_catalog)
	    		   {
		    		        final TxtPlugin txtbookcache = getReader().getIntentBook().bookcache;
		    		        
							final Intent intent = new Intent(mactivity,
									ChaptersActivity.class);
							int currentChapter=txtbookcache.calcCurrentChapter();
							intent.putExtra("currentChapter",currentChapter);

							mactivity.startActivityForResult(intent,1010);
							return;
	    		   }else
		    	   if(v.getId() == R.id.checkFirstLineIndent)
				   {    			
				      	// The new state is the inverse of the box's current selected state; it is
				      	// written to the view, to SegmentIndent and to the spacing icons before
				      	// the re-layout.
				      	boolean first_line_indent = v.isSelected()?false:true; 
				      	v.setSelected(first_line_indent);
				      	myViewOptions.SegmentIndent.setValue(first_line_indent);
						setLineSpaceBtnDrawableByFirstLineIndent(first_line_indent);
						refreshView(pagerefreshreason.Indent);
				   }
		    	   // The CheckBox has already toggled itself by the time the click arrives, so
		    	   // isChecked gives the new state.
		    	   if(v.getId() == R.id.lock_screen_rotation)
		    	   {
		    		   onLockScreenRotation(((CheckBox)v).isChecked());
		    	   }
		           if(v.getId() == R.id.night_mode)
		           {
		        	   // Runs "night" or "day" depending on the button's current look, then reads
		        	   // the resulting state back from isNightMode instead of assuming that the
		        	   // action took effect.
		        	   boolean change_to_night_mode = v.isSelected()?false:true;
		        	   getReader().runAction(change_to_night_mode?"night":"day");
		        	   v.setSelected(isNightMode());
		           }
		           
		           // Selection was already done on touch-down by OnPageturnBtnTouchListener, so
		           // the click only closes the popup.
		           if (v.getId() == R.id.pt_1
		        	     || v.getId() == R.id.pt_2
		        	     || v.getId() == R.id.pt_3
		        	     || v.getId() == R.id.pt_4
		        	     ||v.getId() == R.id.pt_5)
	        		 {
		        	   this.dismiss();
	        	 }
		           // Each colour button pairs a text colour with a background colour from the
		           // resources and applies both together.
		           Resources res = mcontentView.getResources();
		           if(v.getId() == R.id.bg_black){
		        	   this.OnSelectColorOptions(res.getColor(R.color.text_black), res.getColor(R.color.bg_black));
		           }
		           if(v.getId() == R.id.bg_blue){
		        	   this.OnSelectColorOptions(res.getColor(R.color.text_blue), res.getColor(R.color.bg_blue));
		           }
		           if(v.getId() == R.id.bg_paper){
		        	   this.OnSelectColorOptions(res.getColor(R.color.text_paper), res.getColor(R.color.bg_paper));
		           }
		           if(v.getId() == R.id.bg_green){
		        	   this.OnSelectColorOptions(res.getColor(R.color.text_green), res.getColor(R.color.bg_green));
		           }
		           if(v.getId() == R.id.bg_gray){
		        	   this.OnSelectColorOptions(res.getColor(R.color.text_gray), res.getColor(R.color.bg_gray));
		           }
		           if(v.getId() == R.id.btn_brighten){
		        	   this.brighten();
		           }
		           if(v.getId() == R.id.btn_darken){
		        	   this.darken();
		           }
		           if(v.getId() == R.id.btnSizeEnlarge){
		        	   this.fontSizeEnlarge();
		           }
		           if(v.getId() == R.id.btnSizeNarrow){
		        	   this.fontSizeNarrow();
		           }
		           if(v.getId() == R.id.radioLineSpacingBroad){
		        	   this.setLineSpace(LINE_SPACE_BROAD);
		           }
		           if(v.getId() == R.id.radioLineSpacingMedium){
		        	   this.setLineSpace(LINE_SPACE_MEDIUM);
		           }
		           if(v.getId() == R.id.radioLineSpacingNarrow){
		        	   this.setLineSpace(LINE_SPACE_NARROW);
		           }
		           
		           // The chapter offset comes from the cache; the page jump happens first, and
		           // then the thumb is moved without showing the overlay, since setProgress from
		           // code is not treated as a user change.
		           if(v.getId() == R.id.lastchapter){
		        	   TxtPlugin txtbookcache = getReader().getIntentBook().bookcache;
		        	   long lastchapter_offset = txtbookcache.getLastChapterOffset();
		        	   gotoPageByOffset(lastchapter_offset);
		        	   // The long offset is narrowed to int to fit the slider, whose max is also
		        	   // booksize narrowed to int.
		        	   navigation_slider.setProgress((int)lastchapter_offset);
		           }
		           if(v.getId() == R.id.nextchapter){
		        	   TxtPlugin txtbookcache = getReader().getIntentBook().bookcache;
		        	   long nextchapter_offset = txtbookcache.getNextChapterOffset();
		        	   gotoPageByOffset(nextchapter_offset);
		        	   navigation_slider.setProgress((int)nextchapter_offset);
		           }
		           
		           // Runs after every handled click that reaches here, hiding the drag overlay.
		           this.hidePopupText();
		           // This check comes after hidePopupText, so the overlay that
		           // setNavTextAndPercentage shows again stays visible.
		           if(v.getId() == R.id.slide_go_back){
		        	   navigation_slider.setProgress(this.primaryOffset);
		        	   gotoPageByOffset(this.primaryOffset);
		        	   TxtPlugin txtbookcache = getReader().getIntentBook().bookcache;
		        	   String chapterTitle = txtbookcache.getChapterByOffset(this.primaryOffset);
		        	   // Uses booksize+1 as the divisor, matching onProgressChanged's max+1, so
		        	   // the percentage agrees with the one shown while dragging.
		        	   setNavTextAndPercentage(chapterTitle, this.primaryOffset * 1.0/(txtbookcache.booksize+1));
		           }
		           break;
    	       }
    	 }
    	}
  }
    
    
     /**
      * Both colours go into the "defaultLight" profile, which ShowViewByID reads when choosing the
      * checked colour button.
      */
     private void OnSelectColorOptions(int textcolor,int backcolor){
    	 // The text colour is stored alongside the background, so each choice sets a fixed pair.
    	 ColorProfile.get("defaultLight").BackgroundOption.setValue(new ZLColor(backcolor));
    	 ColorProfile.get("defaultLight").RegularTextOption.setValue(new ZLColor(textcolor));
    	 //处于夜间模式时切换回日间模式
    	 if(isNightMode())
    	 {
     		// Switches the reader to day mode and clears the night button when night mode is on.
     		// Unlike refreshView, the cached pages are then left alone; only the text caches are
     		// cleared before the redraw.
     		getReader().runAction("day");
        	mcontentView.findViewById(R.id.night_mode).setSelected(false);
    	 }
    	 //刷新View
         getReader().clearTextCaches();
         ((ZLAndroidWidget) getReader().getViewWidget()).invalidate();
    }

    /**
     * 获得FBReaderApp对象
     * @return FBReaderApp对象
     */
    protected final FBReaderApp getReader() {
        // The reader app is a process-wide singleton, so every call returns the same object.
        return (FBReaderApp)FBReaderApp.Instance();
    }

    
	private String makeProgressText(int page, int pagesNumber) {
		return page + "/" + pagesNumber;
	}

	public void setupNavigation() {
		// The slider range is the book cache size, and its position is the stored element index,
		// or 0 when no position has been saved.
		final TxtPlugin txtbookcache = this.getReader().getIntentBook().bookcache;
		final ZLTextFixedPosition position = BookCollection.getInstance().getStoredPosition(this.getReader().getIntentBook().getId());
		final long pkey = position != null ? position.getElementIndex() : 0;

		navigation_slider.setMax((int)txtbookcache.booksize);
		navigation_slider.setProgress((int) pkey);
	}
	
	private void hidePopupText(){
		// Hides the slide-back button and both overlay texts as a group; setNavTextAndPercentage
		// shows the same three again.
		slideGoBackButton.setVisibility(View.GONE);
		navigationTextTop.setVisibility(View.GONE);
		navigationTextBottom.setVisibility(View.GONE);
	}

	private void gotoPage(int page, double percentAtPage) {
		final ZLTextView textView = this.getReader().getTextView();
		textView.gotoProgress(page, (long)(this.getReader().only4intent.bookcache.booksize * percentAtPage));
		this.getReader().getViewWidget().reset();
		this.getReader().getViewWidget().repaint();
		this.getReader().storePosition();
	}
	
	/**
	 * Negative offsets are ignored. A positive offset is reduced by one before use, and the page
	 * is estimated as pageCount * offset / (booksize+1), cast to int. For example, 200 pages,
	 * booksize 9999 and offset 5001 give 200*5000/10000 = 100.
	 */
	private void gotoPageByOffset(long chapteroffset) {
		TxtPlugin txtcache = this.getReader().getIntentBook().bookcache;
		if (chapteroffset >= 0){			
			if(chapteroffset > 0)chapteroffset= chapteroffset -1;
			int page = (int) (txtcache.calcpagecount() * chapteroffset / (txtcache.booksize+1));
			final ZLTextView textView = this.getReader().getTextView();
			
			// After the jump, the widget is reset and repainted, and the new position is stored so
			// that setupNavigation and getCurrentPageOffset see it.
			textView.gotoProgress(page, chapteroffset);
			this.getReader().getViewWidget().reset();
			this.getReader().getViewWidget().repaint();
			this.getReader().storePosition();
		}
	}
	/**
	 * 为用于显示当前章节标题和当前阅读进度的TextView控件设置显示内容，并设置这两个textView使其可见
	 * @param bookChapter  --- 当前章节标题
	 * @param pagePercentage  --- 当前阅读进度（0到1之间的比例）
	 */
	private void setNavTextAndPercentage(String bookChapter, double pagePercentage) {
		// The chapter text, the percentage and the slide-back button are all made visible
		// together.
		navigationTextTop.setVisibility(View.VISIBLE);
		navigationTextBottom.setVisibility(View.VISIBLE);
		slideGoBackButton.setVisibility(View.VISIBLE);

		navigationTextTop.setText(bookChapter);
		// Setting the minimum fraction digits to 2 also raises the maximum to 2, so 0.123456 is
		// formatted as 12.35% in a locale that uses a percent suffix.
		NumberFormat nt = NumberFormat.getPercentInstance();
		nt.setMinimumFractionDigits(2);
		final String percentageString = nt.format(pagePercentage);
		navigationTextBottom.setText(percentageString);
	}

	/**
	 * 记录当前保存的阅读位置，供“返回”按钮使用
	 */
	public void getCurrentPageOffset() {
		// Reads the same stored position as setupNavigation, so the slide-back target is the
		// reading position at the time of the call.
		final ZLTextFixedPosition position = BookCollection.getInstance().getStoredPosition(
				this.getReader().getIntentBook().getId());
		this.primaryOffset = (int) (position != null ? position.getElementIndex() : 0);
	}
	
	/**
	* 字号放大按钮的onTouch事件监听器
	*/
	private class BtnSizeEnlargeTouchListener implements OnTouchListener
	{
		/**
		 * Keeps the enlarge timer in the outer field, so a release can cancel whatever the press
		 * started.
		 */
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// On the first press the timer is created and then reused; every press adds one
			// FontSizeEnlargeTask.
			if(event.getAction() == MotionEvent.ACTION_DOWN) //按下
			{
  					if(font_size_enlarge_timer == null){
  						font_size_enlarge_timer = new Timer(); //创建新定时器,延迟500毫秒后每隔100毫秒发送1次
  					}
  					// A new task is scheduled on each press. The timer is cancelled and dropped
  					// on ACTION_UP or ACTION_CANCEL.
  					font_size_enlarge_timer.schedule(new FontSizeEnlargeTask(), 500, 100);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) //抬起
			{
				// Cancelling stops every task scheduled on this timer, including tasks from
				// earlier presses.
				font_size_enlarge_timer.cancel(); //释放定时器
				font_size_enlarge_timer = null; //赋空值
			}
			// Returning false leaves the event to the click listener, so a quick tap still changes
			// the size once through onClick. Holding past 500 ms adds a further step every 100 ms
			// until ACTION_UP or ACTION_CANCEL.
			return false;
		}
	}
	
	/**
	* 字号缩小按钮的onTouch事件监听器
	*/
	private class BtnSizeNarrowTouchListener implements OnTouchListener
	{
		/**
		 * Same scheme as the enlarge listener, using the narrow timer and FontSizeNarrowTask.
		 */
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN) //按下
			{
				if(font_size_narrow_timer == null){
					font_size_narrow_timer = new Timer(); //创建新定时器,延迟500毫秒后每隔100毫秒发送1次
				}
				font_size_narrow_timer.schedule(new FontSizeNarrowTask(), 500, 100);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) //抬起
			{
				// Cancels all pending narrow tasks and clears the field, so the next press creates
				// a new Timer.
				font_size_narrow_timer.cancel(); //释放定时器
				font_size_narrow_timer = null; //赋空值
			}
			return false;
		}
	}
	
	/**
	 * Applies brightness live while the user drags; start and stop need no handling.
	 */
	private class BrightnessSliderOnSeekBarChangeListener implements OnSeekBarChangeListener{
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Changes made from code are skipped because the code that sets the progress also applies
         * the brightness itself.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
            	ZLibrary.Instance().setScreenBrightness(progress);
            }
        }
    }
	
	/**
	 * Picks the animation on touch-down and returns false, so the click listener still fires
	 * afterwards and dismisses the popup.
	 */
	private class OnPageturnBtnTouchListener implements OnTouchListener
	{
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Each box id maps to one animation name; the names must match the enum constants used
			// by OnSelectPageTurnOptions.
			if(event.getAction() == MotionEvent.ACTION_DOWN) //按下
			{
				int id = v.getId();
				if (id== R.id.pt_1) {
					OnSelectPageTurnOptions(v, "none");
	        	  }	           
				if (id == R.id.pt_2) {
					OnSelectPageTurnOptions(v, "curl");
	        	  }
	        	 
				if (id == R.id.pt_3) {
					OnSelectPageTurnOptions(v, "slide");
	        	 }
	        	 
				if (id == R.id.pt_4) {
					OnSelectPageTurnOptions(v, "slideOldStyle");
	        	 }
	        	 
				if (id == R.id.pt_5) {
					OnSelectPageTurnOptions(v, "shift");
	        	 }
			}
			// Not consuming the event lets the CheckBox's normal click handling continue.
			return false;
		}
	}
	
	/**
	 * Turns timer ticks into font-size steps on the handler's thread, so the option writes and the
	 * TextView update never run on the Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	private class FontSizeTimerHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Message codes 1001 and 1002 come from the two timer tasks; any other code is passed
			// to the base Handler unchanged.
			switch(msg.what)
			{
				case TIMER_MSG_FONT_SIZE_ENLARGE:
				{
					fontSizeEnlarge();
					break;
				}
				case TIMER_MSG_FONT_SIZE_NARROW:
				{
					fontSizeNarrow();
					break;
				}
			}
			// Hands every message to the base implementation after the size step.
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Runs on the Timer's background thread and only posts a message; the actual size change
	 * happens in FontSizeTimerHandler.
	 */
	private class FontSizeEnlargeTask extends TimerTask 
	{
		public void run() 
		{
			// A new Message per tick, because each sent message is handed over to the handler's
			// queue.
			final Message msg = new Message();
			msg.what = TIMER_MSG_FONT_SIZE_ENLARGE;
			font_size_timer_handler.sendMessage(msg);
		}
	}
	
	/**
	 * Counterpart of FontSizeEnlargeTask for shrinking; it posts TIMER_MSG_FONT_SIZE_NARROW on
	 * each tick.
	 */
	private class FontSizeNarrowTask extends TimerTask 
	{
		public void run() 
		{
			final Message msg = new Message();
			msg.what = TIMER_MSG_FONT_SIZE_NARROW;
			font_size_timer_handler.sendMessage(msg);
		}
	}
}
