/*
 * Maps to the `t_dict_data` table as one key/value row. The `KEY_` constants are string values
 * that `dictKey` can hold.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;

/**
 * Description: 用来存放各种key value的 字典
 */
@Table("t_dict_data")
public class DictData extends BaseEntity {

    public static final String KEY_BOOK_ID = "KEY_BOOK_ID";
    public static final String KEY_BOOK_PG = "KEY_BOOK_PG";
    public static final String KEY_SOMETHING = "KEY-NAME";

    @Column
    public String dictKey;
    @Column
    public String dictValue;
}
