/*
 * Holds one comment with its type, text or image reference, head image and creation time. Two
 * factories stamp the current time, and `compareTo` sorts entries newest first.
 */
package com.belroria.roadleader.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.utils.DateUtil;

public class CommentEntity implements Comparable<CommentEntity>{

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMG = 2;
    public long time;
    public int type;
    public String comment;
    public String headImage;
    public String address;
    public LatLng latLng;
    /**
     * Stamps the time from `DateUtil.getNowTime` and marks the entry `TYPE_TEXT`; `address` and
     * `latLng` stay null.
     */
    public static CommentEntity createTextComment(String headImage,String comment){
        CommentEntity commentEntity=new CommentEntity();
        commentEntity.time= DateUtil.getNowTime();
        commentEntity.type=TYPE_TEXT;
        commentEntity.comment=comment;
        commentEntity.headImage=headImage;
        return commentEntity;
    }
    /**
     * Same as the text factory, except the image reference is stored in the `comment` field under
     * `TYPE_IMG`.
     */
    public static CommentEntity createImgComment(String headImage,String img){
        CommentEntity commentEntity=new CommentEntity();
        commentEntity.time= DateUtil.getNowTime();
        commentEntity.type=TYPE_IMG;
        commentEntity.comment=img;
        commentEntity.headImage=headImage;
        return commentEntity;
    }

    @Override
    public int compareTo(CommentEntity another) {
        if(time>another.time){
            return -1;
        }else{
            return 1;
        }
    }


}
