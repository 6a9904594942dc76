/*
 * Declares an empty class with no fields or methods.
 */
package com.belroria.roadleader.entity.inter;

public class LiveRoomBean {
}
