/*
 * Fills a borrowing-record row from a LibraryBean: the book title, the student name, the borrow
 * date and the return date. A null or empty field is replaced by placeholder text, so each label
 * always has a value after it.
 */
package cc.leme.jf.mt.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cc.leme.jf.mt.client.bean.LibraryBean;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class LibraryAdapter extends CommonAdapter<LibraryBean> {

    public LibraryAdapter(Context context, List<LibraryBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, LibraryBean item) {

        TextView tv_book_name = helper.getView(R.id.tv_book_name);
        TextView tv_nickname = helper.getView(R.id.tv_nickname);
        TextView tv_borrow_date = helper.getView(R.id.tv_borrow_date);
        TextView tv_return_date = helper.getView(R.id.tv_return_date);

        if (!TextUtils.isEmpty(item.bookname)) {
            // For bookname "X" the text reads 《X》. Empty or null gives the not-set label instead.
            tv_book_name.setText("《" + item.bookname + "》");
        } else {
            tv_book_name.setText("书名：未设置");
        }
        String nickname = TextUtils.isEmpty(item.nickname)?"未设置":item.nickname;
        tv_nickname.setText("学生姓名：" + nickname);

        // An empty or null borrow date shows the not-borrowed placeholder.
        String borrow_date = TextUtils.isEmpty(item.borrowdate)?"未借阅":item.borrowdate;
        tv_borrow_date.setText("借阅时间：" + borrow_date);
        // An empty or null return date shows the not-returned placeholder.
        tv_return_date.setText("返还时间：" + (TextUtils.isEmpty(item.returndate)?"未返还":item.returndate));
    }

    @Override
    public void onItemClick(int rId, LibraryBean data, int position) {

    }
}
