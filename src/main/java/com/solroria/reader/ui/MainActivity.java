/*
 * Shows a bookshelf grid of up to nine recently opened books from the shared book collection. Taps
 * route to the reader, the introduction screen or a file picker. A long press or the delete menu
 * item enters shelf edit mode: the grid allows multiple checks and a delete bar appears.
 * Confirming through a popup leads to onDialogDone, which removes the checked books, with or
 * without their files, then leaves edit mode and reloads the grid. onCreate wires the listeners
 * and starts a background copy of bundled fonts, and onResume refreshes the collection and the
 * grid whenever the screen returns.
 */
package com.solroria.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.solroria.reader.ui.adapter.itemview.BookItemAdapter;
import com.solroria.reader.ui.view.BookGridView;
import com.prilevo.happyreader.BookCityActivity;
import com.prilevo.happyreader.Dialog4DeleteConfirm;
import com.prilevo.happyreader.FunctionActivity;
import com.prilevo.happyreader.OnDialogDoneListener;
import com.prilevo.happyreader.ReaderUtil;
import com.normeren.xxreader.IntroduceActivity;
import com.normeren.xxreader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class MainActivity extends Activity implements OnClickListener,OnDialogDoneListener
{
	// 全局变量
	public static MainActivity app = null;

	/**
	 * Created in onCreate; setData skips its refresh while this is still null.
	 */
	BookItemAdapter adapter;
	public BookGridView gv;
	
	public MainActivity()
	{
		app = this;
	}
	
	public static MainActivity getMainActivity()
	{
		return app;
	}

	// Copies the bundled fonts from assets into the app's files directory
	private class SetupFontsThread implements Runnable  
	 {  
	        /**
	         * Runs on a separate thread started from onCreate, so copying assets doesn't block the
	         * UI. Each font under the assets folder "fonts" is first written to a ".part" file and
	         * renamed only after a full copy. A copy that fails midway therefore leaves nothing
	         * under the final name, and the existence check below will retry that font on a later
	         * launch.
	         */
	        public void run()  
	        {  
	              Context cont =getApplicationContext();
	              AssetManager assetManager = getAssets();
	              File dir = new File(cont.getFilesDir() + "/Fonts");  
	                if (!dir.exists())  
	               {  
	                       dir.mkdirs();  
	                 }  

	               try  
	               {  
	                  String[] fontNames = assetManager.list("fonts");  
	                   for (String filename : fontNames)  
	                    {  
	                         File file = new File(cont.getFilesDir() + "/Fonts/" + filename);  
	                           // Fonts already present under their final name are skipped, so
	                           // repeated launches copy only what is missing.
	                           if (file.exists())  
	                            {  
	                             continue;  
	                      }  
	                        File part = new File(file.getPath() + ".part");  
	                         InputStream is = assetManager.open("fonts/" + filename);  
	                         FileOutputStream fos = new FileOutputStream(part);  
	                          byte[] buffer = new byte[1024];  
	                          int len = -1;  
	                            while ((len = is.read(buffer)) != -1)  
	                          {  
	                             fos.write(buffer, 0, len);  
	                            }  
	                          is.close();  
	                          fos.close();  
	                          part.renameTo(file);  
	                   }  
	              }  
	            catch (Exception e)  
	            {  
	                // Any failure ends the whole loop, so fonts after the failing one wait for a
	                // later launch.
	                e.printStackTrace();  
	             }  

	        }  

	 }
	/**
	 * True between BeginShelfEdit and EndShelfEdit; item clicks, long clicks, the head bar and the
	 * back key all branch on it.
	 */
	boolean shelf_edit_flag = false;
	
	/**
	 * Switches the grid to multiple choice with nothing checked and shows the delete bar with the
	 * delete-file toggle reset to off, so each edit session starts from a clean selection.
	 */
	public void BeginShelfEdit()
	{
		shelf_edit_flag = true;
		gv.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		gv.clearChoices();
		View view_del_bar = findViewById(R.id.del_bar);
		view_del_bar.findViewById(R.id.del_file).setSelected(false);
		view_del_bar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns the grid to no-choice mode, which drops the visible checks, and hides the delete
	 * bar.
	 */
	public void EndShelfEdit()
	{
		gv.setChoiceMode(GridView.CHOICE_MODE_NONE);
		findViewById(R.id.del_bar).setVisibility(View.GONE);
		shelf_edit_flag = false;
	}
	
	public boolean GetShelfEditFlag()
	{
		return shelf_edit_flag;
	}
	
	/**
	 * Reads the "show_where_help" flag from the "userInfo" preferences, giving true when it was
	 * never written; app must already be set.
	 */
	public static boolean IsWhereHelpVisible()
	{
		return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("show_where_help", true);
	}
	
	/**
	 * Stores false permanently; commit writes synchronously before returning.
	 */
	public static void HideWhereHelp()
	{
		SharedPreferences mSharedPreferences = app.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("show_where_help", false);
    	editor.commit();
	}
	
	/**
	 * Shared by the head bar and the delete bar's cancel button: a tap there leaves edit mode and
	 * otherwise does nothing.
	 */
	private OnClickListener whitespace_click_listener = new OnClickListener() 
	{
		public void onClick(View v)
		{
			if( GetShelfEditFlag() )
				EndShelfEdit();
		}
	};
	
	/**
	 * Counts the checked grid positions and, with none, shows a toast raised 20% from the bottom
	 * and stops. Otherwise it opens the confirmation popup, whose message depends on whether the
	 * delete-file toggle is selected; the actual removal happens later in onDialogDone.
	 */
	private OnClickListener del_click_listener = new OnClickListener() 
	{
		public void onClick(View v)
		{
			if( !GetShelfEditFlag() )
				return;
			
			int delete_count = 0;
			for( int i = gv.getCount()-1; i >= 0; --i)
				if( gv.isItemChecked(i) )
					delete_count += 1;
			if( delete_count <= 0 )
			{	
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.delete_without_file), Toast.LENGTH_SHORT);
				toast.setMargin(0, 0.2f);
				toast.show();
				return;
			}
			
			boolean delete_file = 
				findViewById(R.id.del_bar).findViewById(R.id.del_file).isSelected();
			getFragmentManager().beginTransaction();
			
			dialog_delete_confirm =new Dialog4DeleteConfirm(MainActivity.this,
					(delete_file ? R.string.delete_confirm_book_and_file : R.string.delete_confirm_book), R.layout.dialog_delete_confirm);
			dialog_delete_confirm.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
		}
	};
	
	/**
	 * Kept so the back key can dismiss it; cleared in onDialogDone and onKeyDown.
	 */
	public PopupWindow dialog_delete_confirm = null;

	public PopUpPrompt popUpPrompt = null;
	
	/**
	 * In edit mode a tap syncs the item's check box with the grid's checked state. Otherwise a
	 * book opens in the reader if its file exists, or is removed from the collection (files kept)
	 * with a toast if the file is gone. A null item at the second-to-last position opens the
	 * introduction, and any other null item opens the file picker.
	 */
	private AdapterView.OnItemClickListener grid_item_click_listener
	= new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if( GetShelfEditFlag() )
			{
				boolean checked = gv.isItemChecked(position);
				gv.setItemChecked(position, checked);
				CheckBox check_box = (CheckBox) view.findViewById(R.id.check);
				check_box.setChecked(checked);
			}
			else
			{
				Book book = (Book) adapter.getItem(position);
				if(book != null)
				{
					final File bfile = new File(book.File.getPath());
					if( bfile.exists() )
					{
						// The shared reader app instance carries the chosen book to the FBReader
						// activity, which is started without extras.
						FBReaderApp myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
						myFBReaderApp.setIntentBook(book);
						Intent intent = new Intent(MainActivity.this, FBReader.class);
						MainActivity.this.startActivity(intent);	
					}
					else
					{
						myCollection.removeBook(book, false);
						Toast.makeText(MainActivity.this, 
							MainActivity.this.getResources().getString(R.string.book_not_found), 
							Toast.LENGTH_SHORT).show();
					}
				}
				else if( position == adapter.getCount()-2 )
				{
					Intent intent = new Intent(MainActivity.this, IntroduceActivity.class);
					MainActivity.this.startActivity(intent);	
				}
				else
				{
					ReaderUtil.StartActivity_File(MainActivity.this);
				}
			}

		}
	};
	
	/**
	 * Outside edit mode, a long press on a book or on the introduction entry enters edit mode with
	 * that item pre-checked, and other entries open the file picker. Returning true consumes the
	 * long press so it doesn't also fire a normal click.
	 */
	private AdapterView.OnItemLongClickListener grid_item_longclick_listener
	= new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			if( !MainActivity.this.GetShelfEditFlag() )
			{
				Book book = (Book) adapter.getItem(position);
				if( book != null )
				{
					MainActivity.this.BeginShelfEdit();
					MainActivity.this.gv.setItemChecked(position, true);
				}
				else if( position == adapter.getCount()-2 )
				{//引导使用
					MainActivity.this.BeginShelfEdit();
					MainActivity.this.gv.setItemChecked(position, true);
				}
				else
				{
					ReaderUtil.StartActivity_File(MainActivity.this);
				}
			}
			return true;
		}
	};
    
    /**
     * Order matters: FBReaderApp gets this activity as its context, and myCollection is fetched
     * before setData reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	
    	new Thread(new SetupFontsThread()).start();
    	
        setContentView(R.layout.activity_main);
        findViewById(R.id.head_bar).setOnClickListener( whitespace_click_listener );
    	
        if( FBReaderApp.Instance() == null )
        	new FBReaderApp(this);
        else
        {
			FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
        	app.setContext(this);
        }
        
        findViewById(R.id.del_file).setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The delete-file toggle keeps its state in the view's selected flag, which the
				// delete listener and onDialogDone read later.
				v.setSelected(!v.isSelected());
			}
		});
        
        if (myCollection == null)
            myCollection = BookCollection.getInstance();
        
        gv = (BookGridView) findViewById(R.id.gv);
        adapter = new BookItemAdapter(this);
        gv.setAdapter(adapter);
        
        setData();
        
        gv.setOnItemClickListener(grid_item_click_listener);
        gv.setOnItemLongClickListener(grid_item_longclick_listener);
        
        findViewById(R.id.nav_func).setOnClickListener(this);
        findViewById(R.id.nav_bookcity).setOnClickListener(this);

        View del_bar = findViewById(R.id.del_bar);
        del_bar.findViewById(R.id.cancel).setOnClickListener(whitespace_click_listener);
        del_bar.findViewById(R.id.del).setOnClickListener(del_click_listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Set to BookCollection's instance in onCreate and again in each onResume.
     */
    private IBookCollection myCollection = null;
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
			case R.id.menu_set:
				{
			    	ReaderUtil.StartActivity_Function(this);
				}
				break;
			case R.id.menu_del:
				this.BeginShelfEdit();
				break;
				
			case R.id.menu_exit:
				this.finish();
				break;
        	// Unhandled items return false so the framework can process them.
        	default:
        		return false;
        }
        
        return true;
    }
    
    /**
     * Refetches the collection and reloads the grid, so books opened in the reader show up on
     * return.
     */
    @Override
    public void onResume()
    {
    	super.onResume();

        myCollection = BookCollection.getInstance();
        
        setData();
    }
    
    
	/**
	 * Reacts only to the delete confirmation layout's id. Walks positions from last to first and
	 * removes each checked book, deleting its file too if the toggle is on. A checked null entry
	 * at the last position instead hides the help through HideWhereHelp. Then it leaves edit mode
	 * and reloads the grid.
	 */
	public void onDialogDone(int id, String result)
	{
		if( R.layout.dialog_delete_confirm == id )
		{
			dialog_delete_confirm = null;
			boolean delete_file = 
				findViewById(R.id.del_bar).findViewById(R.id.del_file).isSelected();
			
			int delete_count = 0;
			for( int i = gv.getCount()-1; i >= 0; --i)
			{
				if( gv.isItemChecked(i) )
				{
					Book book = (Book) gv.getItemAtPosition(i);
					if( book == null )
					{
						if( i == gv.getCount()-1 )
							HideWhereHelp();
					}
					else
					{
						myCollection.removeBook(book, delete_file);
						delete_count += 1;
					}
				}
			}
			
			EndShelfEdit();
			setData();
		}
	}
	
	/**
	 * Loads at most 9 recently opened books into the adapter and redraws; does nothing before
	 * onCreate has built the adapter.
	 */
	private void setData()
	{
		if( this.adapter != null )
		{
			adapter.data = myCollection.recentlyOpenedBooks(9);
			adapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Bottom navigation: opens the function screen or the book city screen, and ignores other ids.
     */
    @Override
    public void onClick( View v)
    {
		switch (v.getId())
		{
			case R.id.nav_func:
			{
				Intent intent = new Intent(this, FunctionActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.nav_bookcity:
			{
				Intent intent = new Intent(this, BookCityActivity.class);
				startActivity(intent);
				break;
			}
		}
    }

/**
 * Reuses the cached prompt when it belongs to this activity; the prompt ends edit mode whenever it
 * is dismissed.
 */
public void popupMyPrompt()
{
	View view = LayoutInflater.from(this).inflate(R.layout.popupprompt, null);
	this.popUpPrompt = PopUpPrompt.getInstance(this, view, null);
	// A background drawable is set so that touches outside the popup dismiss it.
	this.popUpPrompt.setBackgroundDrawable(new BitmapDrawable());
	this.popUpPrompt.setOutsideTouchable(true);
	this.popUpPrompt.setFocusable(true);
	this.popUpPrompt.showAtLocation((View) findViewById(R.id.main_activity_view), Gravity.CENTER, 0, 0);
	this.popUpPrompt.setOnDismissListener(new PopupWindow.OnDismissListener()
	{
		
		
		public void onDismiss()
		{
			if( GetShelfEditFlag() )
				EndShelfEdit();
		}

		
	});

}
	/**
	 * Back first dismisses any open prompt or confirmation popup, then leaves edit mode if it is
	 * active. Outside edit mode it exits only on a second press within 2000 ms. Since mExitTime
	 * starts at 0, the first press always shows a toast and records the time; a press 1500 ms
	 * later finishes the activity and ends the process.
	 */
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
    	boolean consumed = false; 
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) ) 
    	{ 
			if( this.popUpPrompt != null )
			{
				this.popUpPrompt.dismiss();
				this.popUpPrompt = null;
			}
    		if (this.dialog_delete_confirm != null)
    		{
    			this.dialog_delete_confirm.dismiss();
    			this.dialog_delete_confirm = null;
    		}
    		if( GetShelfEditFlag() )
    		{
    			this.EndShelfEdit();
    		}
    		else if ((System.currentTimeMillis() - this.mExitTime) > 2000L)
    		{
    		    String appname = this.getResources().getString(com.zbar.lib.R.string.app_name);
    			Toast.makeText(this.getApplicationContext(), "再按一次退出"+appname, Toast.LENGTH_SHORT).show();   
    		    this.mExitTime = System.currentTimeMillis();   
    		}
    		else
    		{
    			finish();
    			System.exit(0);
    		}
    		
    		
    		
    	   // Every back press is consumed, even one that only closed a popup.
    	   return true; 
    	} 
    	else 
    	{ 
    		consumed = super.onKeyDown(keyCode, event); 
    	} 
    	return consumed; 
    } 
	private long mExitTime = 0;
	
}
