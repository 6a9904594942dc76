/*
 * Records, in `t_entity_version`, one version string per class name. `TableName` is public so the
 * annotation and callers share one name.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;

/**
 * 这个主要是跟数据库相关的TAG
 */
@Table(EntityVersion.TableName)
public class EntityVersion {

    public static final String TableName="t_entity_version";
    @Column
    public String className;
    @Column
    public String tableVersion;
}
