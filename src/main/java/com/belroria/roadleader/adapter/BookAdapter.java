/*
 * Lists a user's books in a ListView and handles deleting one. getView binds a recycled row
 * through ViewHolder and attaches a delete handler that asks for confirmation. On confirm it sends
 * a delete request, removes the entry from the adapter's list, and posts event 10285 with the book
 * id. It then deletes the book's cached files on a background thread and refreshes the list.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.net.FindScanNet;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookAdapter extends BaseAdapter {

	private static final String TAG = BookAdapter.class.getSimpleName();
	/**
	 * Stored as passed in, with no copy made, so a deletion removes the entity from the caller's
	 * list object as well.
	 */
	private List<BookEntity> bookEntityList;
	private Context mContext;
	/**
	 * Holds the most recently built confirmation dialog so that its negative button can dismiss
	 * it.
	 */
	private android.support.v7.app.AlertDialog backdialog;

	public BookAdapter(Context context, List<BookEntity> bookEntityList) {
		this.mContext = context;
		this.bookEntityList = bookEntityList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is asked only for rows that exist.
		return bookEntityList == null ? 0 : bookEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookEntityList == null ? null : bookEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A row is inflated only when there is no view to recycle; its child views are cached in a
		// ViewHolder tag so reused rows only rebind data.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_book, null);
			vh.iv_book = (SimpleDraweeView) convertView.findViewById(R.id.iv_book);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			vh.tv_play_num = (TextView) convertView
					.findViewById(R.id.tv_play_num);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			vh.tv_listener_num = (TextView) convertView.findViewById(R.id.tv_listener_num);
			vh.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			vh.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
			vh.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final BookEntity bookEntity = bookEntityList.get(position);
		vh.iv_book.setImageURI(bookEntity.getTu());
		vh.tv_title.setText(bookEntity.getName());
		vh.tv_score.setText(bookEntity.getScore() + "分");
		// For example, current episode 11 is shown as "第11集".
		vh.tv_play_num.setText("第" + bookEntity.getCp() + "集");
		String subTitle = bookEntity.getClasss() + " | " + bookEntity.getAuthor();
		vh.tv_type.setText(subTitle);
		vh.tv_listener_num.setText(bookEntity.getPv());
		vh.tv_desc.setText(bookEntity.getSm());
		// The listener is reattached on every bind and captures this row's bookEntity, so a
		// recycled row deletes the book it currently shows.
		vh.tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.support.v7.app.AlertDialog.Builder backBuilder = new android.support.v7.app.AlertDialog.Builder(mContext);
				backdialog = backBuilder.setTitle("你确定要删除本书及缓存内容？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						backdialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Integer.valueOf throws NumberFormatException for a non-numeric book id, and
					// the remaining steps of this handler then do not run.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 上传到后台删除
						new FindScanNet(RoadApplication.getInstance().mUser.getUid(), Integer.valueOf(bookEntity.getId()), 12, bookEntity.getTags(), -1).execute(true);
						// 本地数据源删除 特别要注意，一定要先删除本地数据源，再删除本地的本， 不然会因为找不到音乐（因为本地已删除，维护的数据源却未删除），报错
						bookEntityList.remove(bookEntity);
						// 告诉播放控制那边本地有删除了，及时维护播放列表
						BaseEvent event = new BaseEvent();
						// Event 10285 carries the deleted book's id as its tag.
						event.setEventId(10285);
						event.setTag(bookEntity.getId());
						EventBus.getDefault().post(event);
						// File deletion runs off the UI thread; a failed delete is only logged,
						// and the loop goes on to the remaining files.
						new Thread() {
							@Override
							public void run() {
								// The files are those getFilter_book returns from
								// Local.VIDEO_MUSICDATA for the prefix "<id>_", e.g. "42_" for
								// book 42; a null result leaves nothing to delete.
								java.util.List<String> downList = FileUtils.getFilter_book(new java.io.File(Local.VIDEO_MUSICDATA), bookEntity.getId() + "_");
								if (downList != null) {
									for (String url : downList) {
										try {
											FileUtils.forceDelete(new File(url));
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							};
						}.start();
						// The list redraws at once without waiting for the deletion thread to
						// finish.
						notifyDataSetChanged();
					}
				}).create();
				backdialog.show();
			}
		});
		return convertView;
	}

	class ViewHolder {
		SimpleDraweeView iv_book;// 图片
		TextView tv_title;// 书名(书的标题)
		TextView tv_score;// 分数
		TextView tv_play_num;// 播放期数(书的播放期数)	第11集
		TextView tv_type;// 类型 |作者	小说 | 圣传
		TextView tv_listener_num;// 收听人数
		TextView tv_desc;// 介绍
		TextView tv_del;// 删除

		ImageView iv_play;// 播放，暂停
	}

}
