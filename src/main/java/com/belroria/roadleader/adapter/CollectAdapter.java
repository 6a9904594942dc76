/*
 * Shows books from BookEntity items in item_collect rows: cover, title, score, play count, class
 * and author, description and a collect control. Rows are recycled through a ViewHolder kept in
 * the view tag, and each bind rewrites every field, so a recycled row does not keep an old book.
 * getFav decides whether the collected label or the collect icon shows. A tap on the icon starts a
 * CollectNet call with the current user's uid, the book id and the row position. setData swaps the
 * list reference without notifying, so the caller refreshes the list afterwards.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.net.CollectNet;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
    private static final String TAG = CollectAdapter.class.getSimpleName();
    private Context mContext;
    private List<BookEntity> bookEntityList;

    public CollectAdapter(Context mContext,List<BookEntity> bookEntityList){
        this.mContext = mContext;
        this.bookEntityList = bookEntityList;
    }

    public void setData(List<BookEntity> bookEntityList){
        this.bookEntityList = bookEntityList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return bookEntityList == null?0:bookEntityList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when no list is set. Otherwise List.get throws IndexOutOfBoundsException
        // for a position outside 0..size-1.
        return bookEntityList ==null?null:bookEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_collect,null);
            viewHolder.iv_book = (SimpleDraweeView) view.findViewById(R.id.iv_book);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_score = (TextView) view.findViewById(R.id.tv_score);
            viewHolder.tv_play_num = (TextView) view.findViewById(R.id.tv_play_num);
            viewHolder.tv_type = (TextView) view.findViewById(R.id.tv_type);
            viewHolder.tv_collect = (TextView) view.findViewById(R.id.tv_collect);
            viewHolder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            viewHolder.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // Read straight from the list rather than through getItem. The final local is what the
        // click listener below captures.
        final BookEntity bookEntity = bookEntityList.get(i);
        viewHolder.iv_book.setImageURI(bookEntity.getTu());
        viewHolder.tv_title.setText(bookEntity.getName());
        // The score is shown with a suffix appended, so a score of 8.5 shows as "8.5分".
        viewHolder.tv_score.setText(bookEntity.getScore()+"分");
        viewHolder.tv_play_num.setText("网络播放量："+bookEntity.getPv());

        bookEntity.getTags();
        // Joins getClasss and getAuthor with " | ", so values A and B show as "A | B".
        String tagStr = bookEntity.getClasss()+" | "+bookEntity.getAuthor();
        viewHolder.tv_type.setText(tagStr);
        // Only a getFav of exactly 1 shows the collected text and hides the icon. Any other value
        // shows the icon, so only those rows offer the tap below.
        if (bookEntity.getFav()==1){
            viewHolder.tv_collect.setVisibility(View.VISIBLE);
            viewHolder.iv_collect.setVisibility(View.GONE);
        }else{
            viewHolder.tv_collect.setVisibility(View.GONE);
            viewHolder.iv_collect.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_desc.setText(bookEntity.getSm());
        // Each bind sets a new listener, replacing the one left by the row's previous item, so i
        // and bookEntity always refer to the row now shown. The uid comes from
        // RoadApplication.getInstance().mUser, which must be non-null when the tap happens.
        viewHolder.iv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CollectNet(RoadApplication.getInstance().mUser.getUid(),bookEntity.getId(),i).execute(true);
            }
        });
        return view;
    }

    /**
     * Holds the views found once at inflation so later binds skip findViewById.
     */
    class ViewHolder{
        SimpleDraweeView iv_book;
        TextView tv_title;
        TextView tv_score;
        TextView tv_play_num;
        TextView tv_type;
        TextView tv_collect;
        TextView tv_desc;
        ImageView iv_collect;
    }
}
