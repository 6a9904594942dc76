/*
 * Shows the episodes of one book as list rows with title, size, length in minutes and download
 * state, and highlights the episode equal to the book's current one. Download state is read from
 * each Play. The overridden notifyDataSetChanged refreshes it by checking the cache directory for
 * a finished or ".temp" file before redrawing. Tapping the download icon of an episode with status
 * 1 requests its URL through GetBookUrlNet and switches the row to a progress bar.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.entity.PlayEntity;
import com.belroria.roadleader.net.GetBookUrlNet;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class BookPlayAdapter extends BaseAdapter {

	private static final String TAG = BookPlayAdapter.class.getSimpleName();
	private List<PlayEntity.Play> mQueue;
	private Context mContext;
	private BookEntity bookEntity;


	public BookEntity getBookEntity() {
		return bookEntity;
	}

	public BookPlayAdapter(Context context, PlayEntity playEntity) {
		this.mQueue = playEntity.getList();
		this.mContext = context;
		this.bookEntity = playEntity.getBookEntity();
	}

	/**
	 * Replaces the episode list and the book but does not redraw; callers follow it with
	 * notifyDataSetChanged, which also rescans the download files.
	 */
	public void setData(PlayEntity playEntity) {
		this.mQueue = playEntity.getList();
		this.bookEntity = playEntity.getBookEntity();
	}

	@Override
	public int getCount() {
		return mQueue == null ? 0 : mQueue.size();
	}

	@Override
	public Object getItem(int i) {
		return mQueue == null ? null : mQueue.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {

		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_book_list, null);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			vh.tv_download = (TextView) convertView
					.findViewById(R.id.tv_download);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
			vh.iv_download = (ImageView) convertView
					.findViewById(R.id.iv_download);
			vh.pgBar = (ProgressBar) convertView.findViewById(R.id.pgBar);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final PlayEntity.Play play = mQueue.get(i);
		// Each title is the bullet, the book name, "-" and the episode label from getP.
		vh.tv_title.setText("· " + bookEntity.getName() + "-" + play.getP());
		vh.tv_size.setText(play.getS() + "M");
		// The length is divided by 60 to show minutes to two decimal places; e.g. 150 becomes 2.5
		// before formatting.
		String time= StringUtils.getMoneyFromDouble(play.getL()*1.0/60,2);
		vh.tv_time.setText(time);
		// Status 3 shows the downloaded label, 2 the progress bar, and any other value the
		// download icon.
		if (play.getDownloadStatus() == 3) {
			vh.tv_download.setVisibility(View.VISIBLE);
			vh.pgBar.setVisibility(View.GONE);
			vh.iv_download.setVisibility(View.GONE);
		}else if (play.getDownloadStatus() == 2) {

			vh.tv_download.setVisibility(View.GONE);
			vh.iv_download.setVisibility(View.GONE);
			vh.pgBar.setVisibility(View.VISIBLE);
		}
		else {
			vh.pgBar.setVisibility(View.GONE);
			vh.tv_download.setVisibility(View.GONE);
			vh.iv_download.setVisibility(View.VISIBLE);
			vh.iv_download.setImageResource(R.drawable.icon_download);
		}
		final ViewHolder holder = vh;
		vh.iv_download
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only status 1 starts a download. The episode number is parsed from getP,
						// falling back to 0 when it is not numeric, and the row index i is sent
						// along. Only the row's views change here; the Play's status field is left
						// as it is.
						if (play.getDownloadStatus() == 1) {
							int pg= NumberUtil.parseInt(play.getP(),0);
							RoadApplication mApplication = RoadApplication.getInstance();
							new GetBookUrlNet(mApplication.mUser.getUid(), bookEntity, pg, false, 2, true, i).execute(true);
							holder.tv_download.setVisibility(View.GONE);
							holder.iv_download.setVisibility(View.GONE);
							holder.pgBar.setVisibility(View.VISIBLE);
						}
					}
				});
		// The current episode is found by string equality between getP and the book's getCp, so
		// both must be written the same way.
		if (play.getP().equals(bookEntity.getCp())) {
			vh.tv_title.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
			vh.iv_play.setImageResource(R.drawable.icon_is_playing);
		} else {
			vh.tv_title.setTextColor(mContext.getResources().getColor(
					R.color.black_33));
			vh.iv_play.setImageResource(R.drawable.icon_play_book);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;// 标题
		TextView tv_size;// 大小
		TextView tv_time;// 时间
		TextView tv_download;// 已下载
		ImageView iv_play;// 播放或暂停
		ImageView iv_download;// 下载和下载进度
		ProgressBar pgBar;// 下载进度
	}

	/**
	 * Before redrawing, marks each episode 3 if "<VIDEO_MUSICDATA><bookId>_<n>" exists, else 2 if
	 * the same path plus ".temp" exists; otherwise its status is left unchanged, so this never
	 * sets a status back to 1. E.g. book 7, episode "3" checks ".../7_3" and then ".../7_3.temp".
	 */
	@Override
	public void notifyDataSetChanged() {
		if (mQueue != null)
		for (PlayEntity.Play play : mQueue) {
			if (FileUtils.isExist(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + NumberUtil.parseInt(play.getP(),0))) {
				play.setDownloadStatus(3);
			}else {
				if(FileUtils.isExist(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + NumberUtil.parseInt(play.getP(),0)+".temp")){
					play.setDownloadStatus(2);
				}
			}
		}
		super.notifyDataSetChanged();
	}
}
