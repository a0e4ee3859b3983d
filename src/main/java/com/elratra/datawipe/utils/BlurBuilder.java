/*
 * Produces a blurred, downscaled copy of a bitmap, or of a view's current drawing, with
 * RenderScript's intrinsic blur. The view overload first renders the view into an ARGB_8888
 * bitmap; both paths then shrink to a tenth and blur.
 */
package com.elratra.datawipe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.1f;
    private static final float BLUR_RADIUS = 7.5f;

    public static Bitmap blur(View v) {
        return blur(v.getContext(), getScreenshot(v));
    }

    public static Bitmap blur(Context ctx, Bitmap image) {
        // For example a 1080x1920 image becomes 108x192, so the blur runs on far fewer pixels and
        // the fixed 7.5 radius covers a larger share of the picture.
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap bitImage = Bitmap.createScaledBitmap(image, width, height, false);

        // A separate same-size bitmap receives the result, so the input and output allocations
        // differ.
        Bitmap outputBitmap = Bitmap.createBitmap(bitImage);
        final RenderScript rs = RenderScript.create(ctx);
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Allocation tmpIn = Allocation.createFromBitmap(rs, bitImage);
        final Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Every RenderScript object is destroyed after the copy, since each call creates a new
        // context.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }


    private static Bitmap getScreenshot(View v) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(),  v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
}
