/*
 * Picks photos from the device's image store: loadImages queries MediaStore and marks items
 * already in the shared Bimp.tempSelectBitmapList, the grid adapter draws each thumbnail with a
 * check mark, and a tap runs toggle, which adds to or removes from that shared list within
 * selectMax. The list is static, so it outlives this screen and persists between visits. The
 * activity stays in PublicWay.activityList from onCreate until onDestroy.
 */
package cc.leme.jf.photo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;
import cc.leme.jf.photo.util.PublicWay;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册选图片：最多选selectMax张（默认PublicWay.num），选中的放入Bimp.tempSelectBitmapList，
 * 点完成以RESULT_OK返回。
 */
public class AlbumActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "AlbumActivity";

    private GridView gv_album;
    private Button btn_album_ok;
    /**
     * Every image found on the device, in query order; grid positions index straight into it.
     */
    private List<ImageItem> images = new ArrayList<ImageItem>();
    private AlbumAdapter adapter;
    private int selectMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        PublicWay.activityList.add(this);
        selectMax = getIntent().getIntExtra("selectMax", PublicWay.num);

        gv_album = (GridView) findViewById(R.id.gv_album);
        btn_album_ok = (Button) findViewById(R.id.btn_album_ok);
        findViewById(R.id.back).setOnClickListener(this);
        btn_album_ok.setOnClickListener(this);

        // Images are loaded before the adapter is set, so the first draw already has the full
        // list.
        loadImages();
        adapter = new AlbumAdapter(this);
        gv_album.setAdapter(adapter);
        gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });
        // Shows the selected/limit count on the OK button from the start.
        showCount();
    }

    /** 读取手机里的图片，已选过的标为选中 */
    private void loadImages() {
        images.clear();
        Cursor cursor = null;
        try {
            // Column 0 is _ID and column 1 is DATA because of this projection order; DATE_ADDED
            // DESC puts the newest photos first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.imageId = cursor.getString(0);
                    item.setImagePath(cursor.getString(1));
                    // Matching by path against the shared list restores check marks from an
                    // earlier visit.
                    item.isSelected = indexOfSelected(item.getImagePath()) >= 0;
                    images.add(item);
                }
            }
        } catch (Exception e) {
            // A failed query is only logged and leaves whatever rows were already read; finally
            // closes the cursor either way.
            LogUtil.d(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Linear search by path; returns the list index or -1, and a null path never matches.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < Bimp.tempSelectBitmapList.size(); i++) {
            if (path != null && path.equals(Bimp.tempSelectBitmapList.get(i).getImagePath())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(ImageItem item) {
        int index = indexOfSelected(item.getImagePath());
        // Three cases: a selected item is removed, a new item is refused with a toast once the
        // list holds selectMax items, otherwise it is added. Example: with selectMax 9 and 9
        // chosen, a tenth tap only shows the toast and nothing is redrawn.
        if (index >= 0) {
            Bimp.tempSelectBitmapList.remove(index);
            item.isSelected = false;
        } else if (Bimp.tempSelectBitmapList.size() >= selectMax) {
            Util.toast(getString(R.string.album_select_max, selectMax));
            return;
        } else {
            Bimp.tempSelectBitmapList.add(item);
            item.isSelected = true;
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        btn_album_ok.setText(getString(R.string.album_finish, Bimp.tempSelectBitmapList.size(), selectMax));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_album_ok:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves the shared activity list so it holds no reference once the screen is gone.
        PublicWay.activityList.remove(this);
        super.onDestroy();
    }

    private class AlbumAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        AlbumAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_photo_album, parent, false);
            }
            ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_album_image);
            ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_album_check);
            ImageItem item = images.get(position);
            ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), iv_image);
            // The check mark follows item.isSelected, which toggle keeps in step with the shared
            // list.
            iv_check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
