/*
 * Serializable pair of a position and an image URL, exposed as public fields for code working with
 * Item.
 */
package com.belroria.roadleader.view;

import com.belroria.roadleader.view.inter.Item;

import java.io.Serializable;

public class ItemFlipper implements Item,Serializable {
    public int nPos;
    public String sUrl;


    public ItemFlipper(int pos,String url){
        this.sUrl = url;
        this.nPos = pos;
    }

    public ItemFlipper() {
    }
}
