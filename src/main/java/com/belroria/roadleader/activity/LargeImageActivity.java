/*
 * Declares an empty class with no fields or methods.
 */
package com.belroria.roadleader.activity;

public class LargeImageActivity {

}
