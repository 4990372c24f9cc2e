/*
 * Previews the images in the shared Bimp.tempSelectBitmapList page by page and lets the user
 * delete the current one. location follows the shown page through the page listener and is the
 * index used by both the title and delete; the adapter reads the shared list directly, so a
 * removal plus notifyDataSetChanged rebuilds the pages. Closing, by back or by deleting the last
 * image, returns RESULT_OK.
 */
package cc.leme.jf.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.PublicWay;

import com.teltaria.mxteacher.gardener.R;

/**
 * 浏览已选的图片（Bimp.tempSelectBitmapList），从第ID张开始；可删除当前这张。
 * 调用方传position为"1"表示来自发布界面。
 */
public class GalleryActivity extends Activity implements View.OnClickListener {

    private ViewPager vp_gallery;
    private TextView tv_gallery_title;
    private GalleryAdapter adapter;
    private int location = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        PublicWay.activityList.add(this);

        vp_gallery = (ViewPager) findViewById(R.id.vp_gallery);
        tv_gallery_title = (TextView) findViewById(R.id.tv_gallery_title);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_gallery_del).setOnClickListener(this);

        adapter = new GalleryAdapter();
        vp_gallery.setAdapter(adapter);
        vp_gallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                location = position;
                showTitle();
            }
        });
        location = getIntent().getIntExtra("ID", 0);
        // An out-of-range start index falls back to the first page.
        if (location >= Bimp.tempSelectBitmapList.size()) {
            location = 0;
        }
        vp_gallery.setCurrentItem(location);
        showTitle();
    }

    private void showTitle() {
        int size = Bimp.tempSelectBitmapList.size();
        // Example: page 2 of 3 shows "2/3"; an empty list shows "0/0" rather than "1/0".
        tv_gallery_title.setText(size == 0 ? "0/0" : (location + 1) + "/" + size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gallery_del:
                if (location < Bimp.tempSelectBitmapList.size()) {
                    Bimp.tempSelectBitmapList.remove(location);
                    // Bimp.max follows the new list size after every delete.
                    Bimp.max = Bimp.tempSelectBitmapList.size();
                }
                if (Bimp.tempSelectBitmapList.isEmpty()) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                // Deleting the last page moves to the new last one, e.g. deleting page 3 of 3
                // leaves location 1, shown as "2/2".
                if (location >= Bimp.tempSelectBitmapList.size()) {
                    location = Bimp.tempSelectBitmapList.size() - 1;
                }
                adapter.notifyDataSetChanged();
                vp_gallery.setCurrentItem(location);
                showTitle();
                break;
            case R.id.back:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        PublicWay.activityList.remove(this);
        super.onDestroy();
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Bimp.tempSelectBitmapList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The bitmap comes from the list entry at this position.
            imageView.setImageBitmap(Bimp.tempSelectBitmapList.get(position).getBitmap());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so pages after a deleted image show the right bitmaps.
            return POSITION_NONE;
        }
    }
}
