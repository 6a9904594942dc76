/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.belroria.roadleader.view.inter;

public interface Item {

}
