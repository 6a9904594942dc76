/*
 * Draws a horizontal card gallery in which each card is scaled and faded by its distance from the
 * centre. Gallery asks getChildStaticTransformation for every child on each layout or scroll, and
 * the scale and alpha are computed there. Selection goes through one internal listener set in the
 * constructor. That listener fans out first to the FancyCoverFlowItemChange and then to whatever
 * listener the caller set through the overridden setOnItemSelectedListener.
 */
package com.belroria.roadleader.nav.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A gallery of cards: the centred card is shown full size and its neighbours smaller. The card
 * that comes to the centre is told to the FancyCoverFlowItemChange and to the item-selected
 * listener.
 */
public class FancyCoverFlow extends Gallery {
    /**
     * These are the scale and alpha a card has once its centre is one card width or more from the
     * gallery's centre.
     */
    private static final float UNSELECTED_SCALE = 0.85f;
    private static final float UNSELECTED_ALPHA = 0.6f;

    private FancyCoverFlowItemChange itemChange;
    private OnItemSelectedListener selectedListener;

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, Gallery never calls getChildStaticTransformation and every card would be
        // drawn at full size.
        setStaticTransformationsEnabled(true);
        // The internal listener is installed through super, and the override below only stores the
        // caller's listener, so a caller can never replace this dispatcher.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When no child view is passed, one is built from the adapter so that neither
                // callback ever receives null; that view is not attached to the gallery.
                if (view == null) {
                    view = getAdapter().getView(position, null, FancyCoverFlow.this);
                }
                if (itemChange != null) {
                    itemChange.onFlowItemChange(view, position);
                }
                if (selectedListener != null) {
                    selectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (selectedListener != null) {
                    selectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    /**
     * Replaces any earlier itemChange; passing null stops the notifications.
     */
    public void setonFlowItemChange(FancyCoverFlowItemChange itemChange) {
        this.itemChange = itemChange;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.selectedListener = listener;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // Worked example: with width 1000 the centre is 500. A card from 700 to 900 has centre 800
        // and width 200, so offset is min(1, 300/200) = 1, giving scale 0.85 and alpha 0.6. At
        // half a card's width away, offset 0.5 gives scale 0.925 and alpha 0.8.
        int center = getWidth() / 2;
        int childCenter = (child.getLeft() + child.getRight()) / 2;
        // Clamping the width to 1 avoids a division by zero for a child that has not yet been
        // measured.
        int childWidth = Math.max(1, child.getWidth());
        float offset = Math.min(1f, Math.abs(childCenter - center) / (float) childWidth);
        float scale = 1f - (1f - UNSELECTED_SCALE) * offset;
        // Transformation objects are reused between children, so clearing drops the previous
        // child's matrix and alpha.
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - UNSELECTED_ALPHA) * offset);
        Matrix matrix = t.getMatrix();
        // The pivot at the child's own centre makes the card shrink in place rather than toward
        // its top-left corner.
        matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        // Returning true tells Gallery to apply t to this child.
        return true;
    }

    /**
     * This lets Gallery layout params be built from any ViewGroup.LayoutParams.
     */
    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
