/*
 * Shows a score table in a RecyclerView, where each row is one course and its six score band
 * counts. Row 0 is taken as the header: its fields are shown as they are, while later rows add "人"
 * after each count. The list is held by reference; addItem and deleteItem change it and notify the
 * view of the single row affected. A click listener can be stored through setItemClickListener.
 */
package com.norneren.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneren.home.bean.ScorePeriodBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class ScorePeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<ScorePeriodBean> mDatas;

	public ScorePeriodAdapter(List<ScorePeriodBean> mDatas) {
		this.mDatas = mDatas;
	}

	/**
	 * Only replaces the list reference and sends no change notice, so rows already bound stay as
	 * they are until the view is refreshed.
	 */
	public void setDatas(List<ScorePeriodBean> datas) {
		this.mDatas = datas;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates against the parent with attachToRoot false, so the layout params fit the
		// RecyclerView while the RecyclerView does the attaching.
		View imageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score_period, parent, false);
		return new ScoreViewHolder(imageView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

		// Both branches fill the same seven cells and differ only in the suffix: a count of 12
		// shows as "12人" in row 2 but as "12" in row 0.
		if(position == 0){
			ScoreViewHolder scoreViewHolder = (ScoreViewHolder) holder;
			scoreViewHolder.tv_row_one.setText(mDatas.get(position).getCourse());
			scoreViewHolder.tv_row_two.setText(mDatas.get(position).getEq100());
			scoreViewHolder.tv_row_three.setText(mDatas.get(position).getLt100());
			scoreViewHolder.tv_row_four.setText(mDatas.get(position).getLt90());
			scoreViewHolder.tv_row_five.setText(mDatas.get(position).getLt80());
			scoreViewHolder.tv_row_six.setText(mDatas.get(position).getLt70());
			scoreViewHolder.tv_row_seven.setText(mDatas.get(position).getLt60());
		}else{
			ScoreViewHolder scoreViewHolder = (ScoreViewHolder) holder;
			scoreViewHolder.tv_row_one.setText(mDatas.get(position).getCourse());
			scoreViewHolder.tv_row_two.setText(mDatas.get(position).getEq100()+"人");
			scoreViewHolder.tv_row_three.setText(mDatas.get(position).getLt100()+"人");
			scoreViewHolder.tv_row_four.setText(mDatas.get(position).getLt90()+"人");
			scoreViewHolder.tv_row_five.setText(mDatas.get(position).getLt80()+"人");
			scoreViewHolder.tv_row_six.setText(mDatas.get(position).getLt70()+"人");
			scoreViewHolder.tv_row_seven.setText(mDatas.get(position).getLt60()+"人");
		}
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows instead of failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	/**
	 * The position must lie between 0 and the list size, or List.add throws; inserting at 0 makes
	 * the new bean the header, since the header is chosen by position.
	 */
	public void addItem(int position,ScorePeriodBean bean) {
		mDatas.add(position,bean);
		notifyItemInserted(position);
	}

	/**
	 * Removing row 0 makes the next bean the header row by position.
	 */
	public void deleteItem(int position) {
		mDatas.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Finds the seven cells once for each holder created.
	 */
	class ScoreViewHolder extends RecyclerView.ViewHolder{
		private TextView tv_row_one;
		private TextView tv_row_two;
		private TextView tv_row_three;
		private TextView tv_row_four;
		private TextView tv_row_five;
		private TextView tv_row_six;
		private TextView tv_row_seven;

		public ScoreViewHolder(View itemView) {
			super(itemView);
			tv_row_one = (TextView) itemView.findViewById(R.id.tv_row_one);
			tv_row_two = (TextView) itemView.findViewById(R.id.tv_row_two);
			tv_row_three = (TextView) itemView.findViewById(R.id.tv_row_three);
			tv_row_four = (TextView) itemView.findViewById(R.id.tv_row_four);
			tv_row_five = (TextView) itemView.findViewById(R.id.tv_row_five);
			tv_row_six = (TextView) itemView.findViewById(R.id.tv_row_six);
			tv_row_seven = (TextView) itemView.findViewById(R.id.tv_row_seven);
		}
	}

	/**
	 * 设置事件
	 */
	private OnItemClickListener mOnItemClickListener;
	public void setItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	//回调接口
	public interface OnItemClickListener
	{
		void onItemClick(View view, ScorePeriodBean bean, int position, RecyclerView.ViewHolder holder);
		void onLongClick(View view, ScorePeriodBean bean, int position, RecyclerView.ViewHolder holder);
	}

}
