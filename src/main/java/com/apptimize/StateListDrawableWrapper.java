/*
 * Wraps a StateListDrawable and reads its states through three methods looked up by reflection
 * once, when the class loads. stateCount, stateSetAt and drawableAt give indexed access and throw
 * ReflectionException when any method is missing; getDrawables and loadInto are built on them.
 * mergeWith creates a new StateListDrawable: for each state set this wrapper was given, it takes
 * the matching drawable from the other wrapper, then appends all of this wrapper's own states.
 * Reflection failures come back as WrappedException.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StateListDrawableWrapper extends BaseDrawableWrapper {
    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Used as the log tag in loadInto.
     */
    private static final String className = StateListDrawableWrapper.class.getSimpleName();

    private StateListDrawable stateDrawable;
    /**
     * Holds the state sets whose drawables mergeWith takes from the other wrapper. The list is
     * copied and made unmodifiable, but the int arrays inside are shared with the caller.
     */
    private List<int[]> stateSets;

    private static Method stateCountMethod;
    private static Method stateSetMethod;
    private static Method drawableMethod;

    static {
        // The lookups run in order, so if one fails, the ones after it are not attempted and stay
        // null along with it.
        try {
            stateCountMethod = StateListDrawable.class.getMethod(decode(""));
            stateSetMethod = StateListDrawable.class.getMethod(decode(""), int.class);
            drawableMethod = StateListDrawable.class.getMethod(decode(""), int.class);
        } catch (NoSuchMethodException e) {
            // methods that were not found stay null; callers check methodsAvailable()
        }
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static boolean methodsAvailable() {
        // All three methods must be present, because every reflective accessor uses one of them
        // and getDrawables needs two.
        if (stateCountMethod == null || stateSetMethod == null || drawableMethod == null) {
            return false;
        }

        return true;
    }

    public StateListDrawableWrapper(DrawableContext context, StateListDrawable drawable, List<int[]> stateSets) {
        super(context);
        this.stateDrawable = drawable;
        this.stateSets = Collections.unmodifiableList(new ArrayList<int[]>(stateSets));
    }

    /**
     * Returns one drawable per state, in index order. stateCount and drawableAt run their own
     * checks, but this method checks first so a missing method fails before any invocation.
     */
    public List<Drawable> getDrawables() {
        if (!methodsAvailable()) {
            throw new ReflectionException();
        }
        List<Drawable> drawables = new ArrayList<>();

        int stateCount = stateCount();

        for (int i = 0; i < stateCount; i++) {
            drawables.add(drawableAt(i));
        }

        return drawables;
    }

    @Override
    public void loadInto(Target target) {
        try {
            // Every drawable is loaded into the same target in turn; a WrappedException ends the
            // loop and is logged as a warning, and the drawables after it are not loaded.
            for (Drawable drawable : getDrawables()) {
                Loader.load(drawable).into(target);
            }
        } catch (WrappedException e) {
            Logger.warn(className, strings[2]);
        }
    }

    public int stateCount() {
        int stateCount;

        try {
            if (!methodsAvailable()) {
                throw new ReflectionException();
            }
            // The invoke result is a boxed Integer that is unboxed here. Access errors and
            // exceptions thrown by the target method are rethrown as WrappedException.
            stateCount = (Integer) stateCountMethod.invoke(stateDrawable);
        } catch (IllegalAccessException e) {
            throw new WrappedException(e);
        } catch (InvocationTargetException e) {
            throw new WrappedException(e);
        }
        return stateCount;
    }

    public Drawable drawableAt(int i) {
        Drawable drawable;
        try {
            if (!methodsAvailable()) {
                throw new ReflectionException();
            }
            drawable = (Drawable) drawableMethod.invoke(stateDrawable, i);
        } catch (IllegalAccessException e) {
            throw new WrappedException(e);
        } catch (InvocationTargetException e) {
            throw new WrappedException(e);
        }
        return drawable;
    }

    public int[] stateSetAt(int i) {
        int[] stateSet;
        try {
            if (!methodsAvailable()) {
                throw new ReflectionException();
            }
            stateSet = (int[]) stateSetMethod.invoke(stateDrawable, i);
        } catch (IllegalAccessException e) {
            throw new WrappedException(e);
        } catch (InvocationTargetException e) {
            throw new WrappedException(e);
        }
        return stateSet;
    }

    @Override
    public String getTypeName() {
        return strings[3];
    }

    @Override
    public Drawable mergeWith(BaseDrawableWrapper newDrawable) {
        // With no requested state sets, this wrapper's own drawable is returned unchanged and
        // newDrawable's type is never checked.
        if (stateSets.isEmpty()) {
            return stateDrawable;
        }

        if (!(newDrawable instanceof StateListDrawableWrapper)) {
            throw new UnsupportedTypeException(strings[0] + newDrawable);
        }

        StateListDrawableWrapper newState = (StateListDrawableWrapper) newDrawable;

        final StateListDrawable drawable = new StateListDrawable();

        // Each requested state set is matched against the other wrapper's states by exact array
        // equality, so order counts: {1,2} does not match {2,1}. The first match wins, and a set
        // with no match throws. For example, with requested sets [{A}] and other states {A},{},
        // the new drawable gets {A} from the other wrapper, followed by this wrapper's own states.
        for (int[] stateSet : stateSets) {
            boolean foundState = false;
            // stateCount is invoked again by reflection on every pass of the loop.
            for (int i = 0; i < newState.stateCount(); i++) {
                if (Arrays.equals(newState.stateSetAt(i), stateSet)) {
                    drawable.addState(stateSet, newState.drawableAt(i));
                    foundState = true;
                    break;
                }
            }

            if (!foundState) {
                throw new UnsupportedTypeException(strings[1] + Arrays.toString(stateSet));
            }
        }
        return buildStateDrawable(drawable);
    }

    // The existing states go after the merged ones, which match first.
    private StateListDrawable buildStateDrawable(StateListDrawable drawable) {
        // This wrapper's states are appended in their original index order, so StateListDrawable
        // tries them only when no merged state matched first.
        for (int j = 0; j < stateCount(); j++) {
            drawable.addState(stateSetAt(j), drawableAt(j));
        }
        return drawable;
    }
}
