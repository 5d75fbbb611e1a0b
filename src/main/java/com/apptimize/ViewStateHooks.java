/*
 * Registers three view properties with the given reader, each looked up through a getter named by
 * its string: the selected flag of any View, the checked flag of a CompoundButton and the progress
 * of a ProgressBar.
 */
package com.apptimize;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

/**
 * Registers the states of views: selected, checked and progress.
 */
class ViewStateHooks {
    static void register(ViewPropertyReader reader) {
        reader.add(PropertyDescriptor.create("selected", PropertyType.BOOLEAN, IdentityConverter.of(Boolean.class), MethodAccessor.forGetter(View.class, Boolean.TYPE, "isSelected")));
        reader.add(PropertyDescriptor.create("checked", PropertyType.BOOLEAN, IdentityConverter.of(Boolean.class), MethodAccessor.forGetter(CompoundButton.class, Boolean.TYPE, "isChecked")));
        // Progress is an int, so it goes through NumberConverter rather than the identity
        // converter used for the two boolean flags.
        reader.add(PropertyDescriptor.create("progress", PropertyType.INT, new NumberConverter(), MethodAccessor.forGetter(ProgressBar.class, Integer.TYPE, "getProgress")));
    }
}
