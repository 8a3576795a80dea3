/*
 * A fixed palette of nine color ints, parsed from hex strings when the class loads. randomColor
 * picks one entry uniformly with a fresh Random, so two picks in a row may give the same color.
 */
package com.symezo.app.shoppinglist.models;

import android.graphics.Color;

import java.util.Random;

public class Colors {
    public static int[] colors = new int[]{
            Color.parseColor("#455a64"),    //blue grey 700
            Color.parseColor("#607d8b"),    //blue grey 500
            Color.parseColor("#3f51b5"),    //indigo 500
            Color.parseColor("#ff7043"),    //deep orange 400
            Color.parseColor("#E91E63"),    //pink 500
            Color.parseColor("#9C27B0"),    //purple 500
            Color.parseColor("#673AB7"),    //deep purple 500
            Color.parseColor("#009688"),    //teal 500
            Color.parseColor("#5D4037"),    //brown 700
    };
    public static int randomColor() {
        Random r = new Random();
        // nextInt(9) gives 0 to 8, so the index is always within the array.
        return colors[r.nextInt(colors.length)];
    }
}
