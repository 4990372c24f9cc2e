/*
 * Draws a horizontal bar chart as list rows. Each row shows a name, a bar whose width is scaled
 * from the row's count, and the count as text. The scale comes from row 0, whose count maps to the
 * 200dp maximum width, and other rows are sized in proportion. Bars stay within that width only if
 * row 0 is bound first and has the largest count. typeRange chooses which name field is shown.
 */
package cc.leme.jf.mt.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.bean.LibraryStatisticBean;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书统计柱形图适配器
 */
public class LibraryStatisticsBarAdapter extends BaseAdapter {

    //inner variable
    private String TAG = LibraryStatisticsBarAdapter.class.getSimpleName();

    private List<LibraryStatisticBean> data = new ArrayList<LibraryStatisticBean>();

    private Context context;

    /**
     * Maximum bar width in pixels, converted from 200dp.
     */
    private int width = 0;
    /**
     * Count per pixel, set when row 0 is bound. While it is 0, every bar is 1 pixel wide.
     */
    private float dpValue = 0;

    /**
     * 0 shows the book name, 1 the nickname, and any other value cname.
     */
    private int typeRange = 0;
    
    public void setTypeRange(int typeRange){
    	this.typeRange = typeRange;
    }

    public LibraryStatisticsBarAdapter(Context context,
                                       List<LibraryStatisticBean> data) {
        super();
        //init valuable
        this.context = context;
        this.data = data;
        this.width = Util.dip2px(context, 200);//统计柱形图表默认最大宽度是200
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches views only for new rows; recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_statistics_bar, null);
            holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.tv_course_bar = (TextView) convertView.findViewById(R.id.tv_course_bar);
            holder.tv_course_value = (TextView) convertView.findViewById(R.id.tv_course_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LibraryStatisticBean bean = data.get(position);
        String name = "";
        if (typeRange == 0) {
            name = (bean.getBookname() == null ? "" : bean.getBookname());
        } else if (typeRange == 1) {//按照学生姓名
            name = (bean.getNickname() == null ? "" : bean.getNickname());
        }else{
            name = (bean.getCname() == null ? "" : bean.getCname());
        }
        holder.tv_course_name.setText(name);

        int num = 0;
        String count = bean.getCount();
        // A count that fails Util.isNumberString is drawn as 0 but still shown as text.
        if (Util.isNumberString(count)) {
            num = Integer.parseInt(count);
        }
        // Example: a width of 600 px with a row-0 count of 30 gives dpValue 0.05. A row with count
        // 12 then gets 12 / 0.05 = 240 px.
        if (position == 0) {
            dpValue = (float)num / (float)width;//计算换算比例
            LogUtil.i(TAG, "dpValue=" + dpValue);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_course_bar.getLayoutParams();
        // If row 0 has count 0, dpValue is 0 and all bars fall back to 1 pixel.
        if (dpValue > 0) {
            params.width = (int) (num / dpValue);
        } else {
            params.width = 1;
        }
        holder.tv_course_bar.setLayoutParams(params);
        holder.tv_course_value.setText(count);
        return convertView;
    }

    /**
     * Caches the three row views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        TextView tv_course_name;
        TextView tv_course_bar;
        TextView tv_course_value;
    }
}
