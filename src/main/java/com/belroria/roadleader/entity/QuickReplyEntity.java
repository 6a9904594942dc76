package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;

/**
 * 快速回复
 */
@Table(value = "t_quick_reply")
public class QuickReplyEntity extends BaseEntity {
    //回复内容
    @Column
    public String content;
    //在列表数据的位置
    @Column
    public int position;
}
