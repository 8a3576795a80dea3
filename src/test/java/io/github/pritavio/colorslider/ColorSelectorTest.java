/*
 * Robolectric tests of ColorSelector's hue, saturation and value sliders and its preset colour
 * chips. Each colour the listener receives is appended to mFired, so the tests can check which
 * changes fire and in what order. Slider moves and chip taps are expected to fire. setColor is
 * expected to move the sliders without firing.
 */
package io.github.pritavio.colorslider;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorSelectorTest {
    private ColorSelector mSelector;
    /**
     * JUnit makes a new test instance per method, so this list starts empty in each test.
     */
    private final List<Integer> mFired = new ArrayList<Integer>();

    @Before
    public void setUp() {
        mSelector = new ColorSelector(Robolectric.buildActivity(Activity.class).setup().get());
        mSelector.setOnColorChangedListener(new ColorSelector.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mFired.add(color);
            }
        });
    }

    private ColorSlider slider(int id) {
        return (ColorSlider) mSelector.findViewById(id);
    }

    @Test
    public void eachChannelSetsOnlyItsPartOfTheColour() {
        mSelector.setColor(Color.RED);
        // Hue 180 with red's full saturation and value gives cyan.
        slider(R.id.colorslider_h).setValue(180, false);
        assertEquals(Color.CYAN, slider(R.id.colorslider_h).getColor());
        slider(R.id.colorslider_s).setValue(50, false);
        // A slider value of 50 is checked against a saturation of 0.5.
        int halfS = Color.HSVToColor(new float[]{180, 0.5f, 1});
        assertEquals(halfS, slider(R.id.colorslider_s).getColor());
        slider(R.id.colorslider_v).setValue(50, false);
        int halfV = Color.HSVToColor(new float[]{180, 0.5f, 0.5f});
        assertEquals(halfV, slider(R.id.colorslider_v).getColor());
        // Three changes give three firings, in the order the sliders were moved.
        assertEquals(Arrays.asList(Color.CYAN, halfS, halfV), mFired);
    }

    @Test
    public void chipTapMovesTheSelection() {
        mSelector.setColor(Color.RED);
        mSelector.setPresetColors(new int[]{Color.RED, Color.GREEN, Color.BLUE});
        ViewGroup chips = mSelector.findViewById(R.id.preset_color_container);
        assertTrue(chips.getChildAt(0).isSelected());
        chips.getChildAt(2).performClick();
        // The second tap is on the chip that is already selected, and only one firing is expected
        // for both taps.
        chips.getChildAt(2).performClick();
        assertFalse(chips.getChildAt(0).isSelected());
        assertTrue(chips.getChildAt(2).isSelected());
        assertEquals(Arrays.asList(Color.BLUE), mFired);
        assertEquals(Color.BLUE, mSelector.getColor());
    }

    @Test
    public void sliderKeepsOnlyTheChipOfTheResultingColourSelected() {
        mSelector.setColor(Color.GRAY);
        mSelector.setPresetColors(new int[]{Color.GREEN, Color.GRAY, Color.RED});
        ViewGroup chips = mSelector.findViewById(R.id.preset_color_container);
        // Gray has zero saturation, so changing the hue leaves the colour gray and its chip
        // selected.
        slider(R.id.colorslider_h).setValue(90, false);
        assertTrue(chips.getChildAt(1).isSelected());

        mSelector.setColor(Color.RED);
        chips.getChildAt(2).performClick();
        // Starting from red (hue 0, full saturation and value), hue 120 gives green, so only chip
        // 0 should stay selected.
        slider(R.id.colorslider_h).setValue(120, false);
        assertTrue(chips.getChildAt(0).isSelected());
        assertFalse(chips.getChildAt(1).isSelected());
        assertFalse(chips.getChildAt(2).isSelected());
    }

    @Test
    public void setColorMovesSlidersWithoutFiring() {
        mSelector.setColor(Color.GREEN);
        assertEquals(Color.GREEN, slider(R.id.colorslider_v).getColor());
        // setColor moved the sliders but fired nothing.
        assertTrue(mFired.isEmpty());
    }
}
