package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Registers the images of views as the URIs of images the image loader has fetched: the image of
 * an image view and the background of every view. A drawable the loader didn't make reads as
 * null; the resources give the image its display density.
 */
class LoaderPropertyHooks {
    static void register(ViewPropertyReader reader, Resources res, ImageLoader imageLoader) {
        reader.add(PropertyDescriptor.create("image", PropertyType.IMAGE, images(res, imageLoader), MethodAccessor.of(ImageView.class, Drawable.class, "getDrawable", "setImageDrawable")));
        reader.add(PropertyDescriptor.create("background", PropertyType.IMAGE, images(res, imageLoader), MethodAccessor.of(View.class, Drawable.class, "getBackground", "setBackground")));
    }

    /** Converts between the URI of a fetched image and a drawable of it. */
    static Binding<String, Drawable> images(final Resources res, final ImageLoader imageLoader) {
        return new Binding<String, Drawable>() {
            @Override
            public String toValue(Drawable drawable) {
                synchronized (imageLoader) {
                    URI uri = imageLoader.uriByDrawable.get(drawable);
                    return uri == null ? null : uri.toString();
                }
            }

            @Override
            public Drawable fromValue(String value) {
                Drawable drawable;
                try {
                    synchronized (imageLoader) {
                        drawable = imageLoader.bitmaps.get(new URI(value));
                    }
                } catch (URISyntaxException e) {
                    throw new UnsupportedTypeException(value);
                }
                if (drawable == null) {
                    throw new UnsupportedTypeException(value);
                }
                Drawable copy = drawable.getConstantState().newDrawable(res);
                synchronized (imageLoader) {
                    imageLoader.uriByDrawable.put(copy, imageLoader.uriByDrawable.get(drawable));
                }
                return copy;
            }

            @Override
            public Class<String> getSourceType() {
                return String.class;
            }

            @Override
            public Class<Drawable> getTargetType() {
                return Drawable.class;
            }
        };
    }
}
