/*
 * A runtime-retained annotation for types that carries one required table name. RUNTIME retention
 * is what lets reflection see it; with CLASS or SOURCE retention it would be invisible at run
 * time.
 */
package com.belroria.roadleader.entity.inter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the SQLite table an entity class is stored in; PersistenceHelper reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String value();
}
