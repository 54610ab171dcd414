/*
 * Fills one file-browser row from a File and caches the per-file details that need disk or
 * database access. Both file adapters call renderItem with their cached FileInfo for the position.
 * When that is null, it derives the icon from the extension, a date-and-size description, and
 * shelf membership from the FBReader book collection, then returns the info for the adapter to
 * keep. Directories and paths without a dot get a bare row and a null result. Books already on the
 * shelf show a marker instead of a checkbox.
 */
package com.solroria.reader.ui.adapter.itemview;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.normeren.xxreader.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.book.IBookCollection;

/**
 *         此类为item的显示与数据存储
 */
public class FileItemViewRender {

	//文件后缀
	private final String[] ext_str = { "txt", "epub" };
	
	//文件对应的图标id
	private final int[] ext_icon =
										{ 
											R.drawable.file_type_txt,
											R.drawable.file_type_epub
										};

	private CompoundButton.OnCheckedChangeListener check_listener;//checkbox选择事件
	
	private SimpleDateFormat date_format;       // file time formater
	private IBookCollection  book_collection;   // book collection

	public FileItemViewRender(CompoundButton.OnCheckedChangeListener check_listener) {
		this.check_listener = check_listener;
		book_collection = BookCollection.getInstance();//FBReader中的
		date_format = new SimpleDateFormat("yyyy-MM-dd");
	}

	// Render a file or directory Infomation to an item view
	public FileInfo renderItem(View v, File file, FileInfo file_info, 
			boolean select_flag, long check_id) {
		
		TextView view_desc = (TextView) v.findViewById(R.id.desc);
		TextView view_title = (TextView) v.findViewById(R.id.title);
		ImageView view_icon = (ImageView) v.findViewById(R.id.icon);
		TextView view_inshelf = (TextView) v.findViewById(R.id.inshelf);
		CheckBox view_check = (CheckBox) v.findViewById(R.id.check);

		view_title.setText(file.getName());//设置文字

		//如果是文件夹
		if (file.isDirectory()) {
			view_desc.setText(null);
			view_icon.setImageResource(R.drawable.file_type_folder);//设置图片
			view_inshelf.setVisibility(View.GONE);
			view_check.setVisibility(View.GONE);
			return null;
		}

		if (file_info == null) {
			
			int dot_pos = file.getPath().lastIndexOf('.');
			
			// A path with no dot is not cached; its row shows no icon, size or checkbox.
			if (dot_pos < 0) {
				view_desc.setText(null);
				view_icon.setImageResource(0);
				view_inshelf.setVisibility(View.GONE);
				view_check.setVisibility(View.GONE);
				return null;    //不要这个类型
			}

			file_info = new FileInfo();
			
			String ext = file.getPath().substring(dot_pos + 1);
			// Lowercasing makes "Book.EPUB" match "epub"; an extension not in ext_str leaves
			// icon_res_id at 0, so the row shows no icon.
			ext = ext.toLowerCase(Locale.ENGLISH);
			
			for (int i = 0; i < ext_str.length; i++)
				if (ext.equals(ext_str[i]))
					file_info.icon_res_id = ext_icon[i];

			Date last_modified = new Date(file.lastModified());
			
			file_info.desc = date_format.format(last_modified)+ "    " + 
					getFileSizeString(file.length());

			file_info.in_shelf = isFileInShelf(file.getPath());
		}
		
		view_icon.setImageResource(file_info.icon_res_id);
		view_desc.setText(file_info.desc);

		// Detaching first keeps setChecked on a recycled view from firing the listener with this
		// row's state as if the user had clicked.
		view_check.setOnCheckedChangeListener(null);

		view_check.setChecked(select_flag);

		// The row view takes the adapter's id for its position: a plain position in the flat
		// adapter, or a packed group and child index in the grouped one.
		v.setId((int) check_id);
		
		if (file_info.in_shelf) {
			view_inshelf.setVisibility(View.VISIBLE);
			view_check.setVisibility(View.GONE);
		} else {
			view_inshelf.setVisibility(View.GONE);
			view_check.setVisibility(View.VISIBLE);
			// The listener is attached only for rows that show a checkbox, so shelf rows never
			// report selection changes.
			view_check.setOnCheckedChangeListener(check_listener);
		}

		return file_info;
	}


	// convert file size to string for display
	public String getFileSizeString(long size) {
		
	String	ret_str; //字符串
		
		// The boundaries are strict, so exactly 1024 bytes prints "1024 字节", while 1536 prints
		// 1.50 KB right-aligned in ten characters.
		if (size > 1024*1024*1024) {
			double  tmp ;
			tmp = size/(1024*1024*1024.0); 
			ret_str = String.format(Locale.ENGLISH, "%1$10.2f GB", (float)tmp);
		} else if (size > 1024*1024) {
			double  tmp ;
			tmp = size/(1024*1024.0);
			ret_str = String.format(Locale.ENGLISH, "%1$10.2f MB", (float)tmp);
		} else if (size > 1024) {
			double  tmp ;
			tmp = size/1024.0;
			ret_str = String.format(Locale.ENGLISH, "%1$10.2f KB", (float)tmp);
		} else {
			ret_str = String.format(Locale.ENGLISH, "%1$d 字节", size);
		}
		return ret_str;
	}

	/* 是否在书架上*/
	public boolean isFileInShelf(String file_path) {
		// Each uncached call queries the book collection by path, which is why renderItem stores
		// the result in FileInfo.
		return (book_collection.getBookByFile(file_path) != null);
	}

	public class FileInfo {
		public String desc; //描述 关于大小还有时间
		public int icon_res_id; //文件所对应的图片
		public boolean in_shelf; //是否在书架上
	}

}
