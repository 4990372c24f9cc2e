/*
 * Binds LibraryStatisticBean rows to a three-column header layout for borrowing history, using
 * only the second and third columns. The typeRange field, set through setTypeRange, decides what
 * those two columns show on each bind. Because the value is read only in convert, rows already
 * drawn keep their old content until they are bound again.
 */
package cc.leme.jf.mt.client.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.bean.LibraryStatisticBean;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 图书管理历史适配器
 */
public class LibraryHistoryAdapter extends CommonAdapter<LibraryStatisticBean> {

    /**
     * 0 shows nickname and borrow time. 1 shows book name and borrow time. Any other value shows
     * nickname and count.
     */
    private int typeRange = 0;

    public LibraryHistoryAdapter(Context context, List<LibraryStatisticBean> mDatas,
                                 int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setTypeRange(int typeRange) {
        this.typeRange = typeRange;
    }

    @Override
    public void convert(ViewHolder helper, LibraryStatisticBean item) {

        LinearLayout ll_head = helper.getView(R.id.ll_head);
        TextView tv_head_0 = helper.getView(R.id.tv_head_0);
        TextView tv_head_1 = helper.getView(R.id.tv_head_1);
        TextView tv_head_2 = helper.getView(R.id.tv_head_2);

        tv_head_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_head_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_head_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Gives the row the shared pressed-state background.
        ll_head.setBackgroundResource(R.drawable.selector_common_press);

        // The rank column is hidden and the name column gets layout weight 2. The params are set
        // back so the change takes effect.
        tv_head_0.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_head_1.getLayoutParams();
        params.weight = 2f;
        tv_head_1.setLayoutParams(params);

        String head1String = "";
        String head2String = "";
        if (typeRange == 0) {//按照学生统计
            // Null names become empty strings so a recycled row is cleared, not left with old
            // text.
            head1String = item.getNickname() == null ? "" : item.getNickname();
            head2String = Util.strToDate(0, item.getBorrowdate(), "yyyy-MM-dd HH:mm", true);
        } else if (typeRange == 1) {
            head1String = item.getBookname() == null ? "" : item.getBookname();
            head2String = Util.strToDate(0, item.getBorrowdate(), "yyyy-MM-dd HH:mm", true);
        } else {//按照借阅次数统计
            head1String = item.getNickname() == null ? "" : item.getNickname();
            // The count is shown as received, or empty when null.
            head2String = item.getCount() == null ? "" : item.getCount();
        }
        tv_head_1.setText(head1String);
        tv_head_2.setText(head2String);
    }

    @Override
    public void onItemClick(int rId, LibraryStatisticBean data, int position) {

    }
}
