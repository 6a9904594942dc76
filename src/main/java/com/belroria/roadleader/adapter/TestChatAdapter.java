/*
 * Fills list rows with quiz entries. Each row shows the quiz title, its participant count, a
 * result picture sized from the entry's "width×height" string, and the head picture of the single
 * UserInfoEntity passed to the constructor, which every row shares. Rows are recycled through a
 * ViewHolder kept in the view's tag, so everything getView sets on a row must be set again on each
 * call.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.FriendChatActivity;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class TestChatAdapter extends BaseAdapter{

    private Context context;
    private List<UserInfoEntity.QuizBean> list;
    private UserInfoEntity userInfoEntity;


    /**
     * The list is kept by reference, so getCount and getView read any change to it on the next
     * refresh.
     */
    public TestChatAdapter(Context context,List<UserInfoEntity.QuizBean> list,UserInfoEntity userInfoEntity) {
        this.context = context;
        this.list = list;
        this.userInfoEntity = userInfoEntity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        // A new row is inflated and its child views looked up once. A recycled row reuses the
        // holder stored in its tag.
        if (view == null){

            viewHolder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_test_chat,null);

            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_result = (TextView) view.findViewById(R.id.tv_result);
            viewHolder.tv_result_content = (TextView) view.findViewById(R.id.tv_result_content);
            viewHolder.tv_people = (TextView) view.findViewById(R.id.tv_people);
            viewHolder.iv_result = (SimpleDraweeView) view.findViewById(R.id.iv_result);
            viewHolder.iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
            viewHolder.ll_test = (LinearLayout) view.findViewById(R.id.ll_test);

            view.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        UserInfoEntity.QuizBean quizBean = list.get(position);
        viewHolder.tv_title.setText(quizBean.getTitle());
        viewHolder.tv_people.setText(quizBean.getPerson_time() + "人参与");
        String result = quizBean.getContent_pic_size();
        int width ;
        int height;

        // The size string is split at the "×" sign, and each part is treated as dp, converted to
        // pixels and halved. For example, "400×300" at a density of 2 gives 400 by 300 px.
        if (StringUtils.isValid(result) && result.contains("×")){

            width = DensityUtil.dip2px(context,NumberUtil.parseInt(result.substring(0,result.indexOf("×")),0))/2;
            height = DensityUtil.dip2px(context,NumberUtil.parseInt(result.substring(result.indexOf("×") + 1,result.length()),0))/2;
            // The context must be a FriendChatActivity, or this cast fails. The picture may be at
            // most the screen width minus 124 dp. A wider picture is scaled down keeping its
            // aspect ratio: on a 1080 px screen at density 3 the limit is 708, so 900 by 600
            // becomes 708 by 472.
            if(width > DensityUtil.getScreenWidth((FriendChatActivity) context) - DensityUtil.dip2px(context,124)){
                int scaledWidth = DensityUtil.getScreenWidth((FriendChatActivity) context)  - DensityUtil.dip2px(context,124);
                // Height must be scaled before width is overwritten, because it needs the old
                // width. Multiplying before dividing keeps integer division from losing precision.
                height = scaledWidth * height / width;
                width = scaledWidth;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            viewHolder.iv_result.setLayoutParams(layoutParams);

            viewHolder.iv_result.setImageURI(quizBean.getContent_pic());
        }else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            viewHolder.iv_result.setLayoutParams(layoutParams);
            viewHolder.iv_result.setImageURI(quizBean.getContent_pic());
        }

        // Without a valid size string the picture is given a 0 by 0 size, so recycled rows do not
        // keep the previous item's picture size.
        viewHolder.iv_head.setImageURI(userInfoEntity.getHead());

        return view;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is inflated.
     */
    class ViewHolder {

        TextView tv_title,tv_result, tv_result_content,tv_people;
        LinearLayout ll_test;


        SimpleDraweeView iv_result,iv_head;


    }
}
