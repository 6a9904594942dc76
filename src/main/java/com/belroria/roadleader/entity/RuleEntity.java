/*
 * A read-only rule set filled by parsing, holding a list and three numbers.
 */
package com.belroria.roadleader.entity;

import java.util.ArrayList;

/**
 * The exchange rules (Gson reads them): the rule texts, the fee rate and the bounds of an amount.
 */
public class RuleEntity {
    /**
     * Declared as ArrayList rather than List, so the parser builds that concrete class.
     */
    private ArrayList<String> list;
    /**
     * Nothing here applies cost or checks that an amount lies within the minM to maxM range; any
     * such check must be done by the caller.
     */
    private float cost;
    private int minM;
    private int maxM;

    public ArrayList<String> getList() {
        return list;
    }

    public float getCost() {
        return cost;
    }

    public int getMinM() {
        return minM;
    }

    public int getMaxM() {
        return maxM;
    }
}
