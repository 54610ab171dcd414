/*
 * Fetches a JSON array of books from a server on a worker thread, hands the text to the main
 * thread through DownloadHandler, and shows it as a checkable list. The OK button sends the
 * selected FileInfo objects and the url to DownloadingActivity; when that screen returns, the
 * progress, state and saved path it reports are copied back onto the matching entries of
 * fileInfoList by id. fileInfoList and mAdapter are replaced together once the list arrives, and
 * the adapter works on that same list.
 */
package com.prilevo.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solroria.reader.BaseActivity;
import com.solroria.reader.ui.MainActivity;
import com.prilevo.download.entities.FileInfo;
import com.normeren.xxreader.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Get book list from specified home net and download books from it.
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Message codes posted from the worker thread to DownloadHandler.
     */
    private static final int MSG_GETBOOKS = 1;
    private static final int MSG_CONNECT_ERROR = 2;
    private static final int MSG_NO_BOOKS = 3;

    private ListView lvBookList;
    private ImageButton ibBack, ibBookShelf;        // 返回按钮

    private TextView tvSelectAll;
    private TextView tvSelectReverse;
    private TextView tvOk;

    DownloadListAdapter mAdapter;
    /**
     * Built during construction on the main thread, so its messages are handled there and the
     * worker's results can touch views.
     */
    private final DownloadHandler mHandler = new DownloadHandler(this);
    private String url;
    List<FileInfo> fileInfoList;

    List<FileInfo> downloadingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shared_list);

        lvBookList = (ListView) findViewById(R.id.lvDownload);

        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBookShelf = (ImageButton) findViewById(R.id.ib_bookshelf);

        tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        tvSelectReverse = (TextView) findViewById(R.id.tv_select_reverse);
        tvOk = (TextView) findViewById(R.id.tv_ok);

        url = getIntent().getStringExtra("url");
        // The extra holds only a host; the port and path are appended, so host h becomes
        // h:8080/download, and this full string is what DownloadingActivity later receives.
        url += ":" + "8080" + "/download";

        // empty until the book list arrives, so a tap before that finds nothing selected
        fileInfoList = new ArrayList<>();
        // Not attached to the ListView until the book list is parsed; setAdapter() replaces it
        // then.
        mAdapter = new DownloadListAdapter(this, fileInfoList);
        new Thread(mRunnable).start();

        ibBack.setOnClickListener(this);
        ibBookShelf.setOnClickListener(this);

        tvSelectAll.setOnClickListener(this);
        tvSelectReverse.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * Runs on a background thread; getBookJsonString() yields an empty string on failure. An empty
     * JSON array posts MSG_NO_BOOKS and is still followed by MSG_GETBOOKS, so the empty list is
     * installed as well.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String booksJsonStr = getBookJsonString(url);
            if (booksJsonStr.equals("[]")) {
                Message msgNoBooks = mHandler.obtainMessage(MSG_NO_BOOKS);
                msgNoBooks.sendToTarget();
            }
            Message msgBooks = mHandler.obtainMessage(MSG_GETBOOKS, booksJsonStr);
            msgBooks.sendToTarget();
        }
    };

    /**
     * Runs on the main thread from DownloadHandler. It replaces both fileInfoList and mAdapter,
     * and the adapter holds that same list, so selections made through either are what
     * getSelectedBooks() reads.
     */
    private void setAdapter(String booksJsonStr) {
        fileInfoList = getFileInfoList(booksJsonStr);
        mAdapter = new DownloadListAdapter(DownloadActivity.this, fileInfoList);
        lvBookList.setAdapter(mAdapter);
        lvBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row checkbox and the model flag are toggled separately, so the visible state
                // changes at once without a full refresh.
                DownloadListAdapter.ViewHolder holder = (DownloadListAdapter.ViewHolder) view.getTag();
                holder.cbSelected.toggle();
                mAdapter.toggleChecked(position);
            }
        });
    }

    /**
     * Keeps list order and returns a zero-length array when nothing is selected, which onClick()
     * rejects with a toast.
     */
    private FileInfo[] getSelectedBooks() {
        List<FileInfo> selectedBooks = new ArrayList<>();
        for (FileInfo temp : fileInfoList) {
            if (temp.getSelected()) {
                selectedBooks.add(temp);
            }
        }

        FileInfo[] array = new FileInfo[selectedBooks.size()];
        selectedBooks.toArray(array);
        return array;
    }

    /**
     * A JSONException is only logged; any other failure also posts MSG_CONNECT_ERROR. Both cases
     * return the empty string.
     */
    private String getBookJsonString(String url) {
        String jsonStr = "";
        try {
            jsonStr = JSONUtil.getJsonString(url);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = mHandler.obtainMessage(MSG_CONNECT_ERROR);
            msg.sendToTarget();
        }
        return jsonStr;
    }

    /**
     * Expects a top-level JSON array; entries parsed before a JSONException are kept and returned.
     */
    private List<FileInfo> getFileInfoList(String booksJsonStr) {
        List<FileInfo> fileInfoList = new ArrayList<>();
        try {
            JSONArray desArray = (JSONArray) new JSONTokener(booksJsonStr).nextValue();

            for (int i = 0; i < desArray.length(); i++) {
                //解析出desArray中的json字符串
                FileInfo fileInfo = new FileInfo(desArray.getJSONObject(i));
                // A path with no extension gets .txt appended, e.g. books/a becomes books/a.txt.
                if (FileInfo.getExtensionName(fileInfo.getPath()).length() < 1)
                    fileInfo.setPath(fileInfo.getPath() + ".txt");
                fileInfoList.add(fileInfo);
            }
            return fileInfoList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileInfoList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_bookshelf:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_select_all:
                mAdapter.selectAll();
                break;
            case R.id.tv_select_reverse:
                mAdapter.selectReverse();
                break;
            case R.id.tv_ok:
                // Selected FileInfo objects travel as a Parcelable array together with the
                // port-suffixed url; request code 1 is matched in onActivityResult().
                FileInfo[] data = getSelectedBooks();
                if (data.length < 1) {
                    Toast.makeText(this, getString(R.string.select_none), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intentNew = new Intent(this, DownloadingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putParcelableArray("books", data);
                intentNew.putExtras(bundle);
                startActivityForResult(intentNew, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 该方法是父类里面的方法

        switch (requestCode) {

            case 1:
                // the downloading screen may close without a result
                if (data == null) {
                    break;
                }
                Parcelable[] pBooks = data.getParcelableArrayExtra("downloadingList");
                // The Parcelable array is copied element by element into a FileInfo array to
                // recover the element type.
                FileInfo[] books = new FileInfo[pBooks.length];
                System.arraycopy(pBooks, 0, books, 0, pBooks.length);

                // Entries are matched by id, and only finished, download state and saved path are
                // copied onto the objects in fileInfoList; the first match ends the inner search.
                for (FileInfo temp : books) {
                    for (FileInfo fileInfo : fileInfoList) {
                        if (temp.getId().equals(fileInfo.getId())) {
                            fileInfo.setFinished(temp.getFinished());
                            fileInfo.setDownloadState(temp.getDownloadState());
                            fileInfo.setSavedPath(temp.getSavedPath());
                            break;
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static with a WeakReference so queued messages do not keep a closed activity alive; messages
     * arriving after it is collected are logged and dropped.
     */
    private static class DownloadHandler extends Handler {
        private final WeakReference<DownloadActivity> mActivity;

        public DownloadHandler(DownloadActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadActivity activity = mActivity.get();
            if (activity == null) {
                Log.e("DownloadActivity", "Activity is null.");
                return;
            }

            switch (msg.what) {
                case MSG_GETBOOKS:
                    String booksJsonStr = msg.obj.toString();
                    activity.setAdapter(booksJsonStr);
                    break;
                case MSG_CONNECT_ERROR:
                    Toast.makeText(activity, activity.getString(R.string.connect_error), Toast.LENGTH_LONG).show();
                    break;
                case MSG_NO_BOOKS:
                    Toast.makeText(activity, activity.getString(R.string.share_none), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

}
