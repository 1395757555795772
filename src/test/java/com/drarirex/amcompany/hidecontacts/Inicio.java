/*
 * Launches MainActivity with the package's own launch intent, prints the visible texts of the
 * front-most screen and saves a PNG picture of it. After idling, a dialog that is showing takes
 * the place of the activity's decor view. printTexts walks that view tree depth first. The screen
 * is measured and laid out by hand when it is a dialog or has no width yet, then drawn onto a
 * white ARGB bitmap and compressed to target/inicio.png.
 */
package com.drarirex.amcompany.hidecontacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): launches the launcher activity as Android would, prints the texts on the
 * first screen and writes a picture of it to target/inicio.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void start() throws Exception {
        TestSupport.registerHostProviders();
        TestSupport.grantContacts();
        // Asking the package manager for the launch intent gives MainActivity the same action and
        // category it gets when started from the home screen.
        Intent launcher = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        TestSupport.idle();
        Dialog dialog = TestSupport.latestDialog();
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle() + " ==");
        printTexts(screen);
        // Bitmap.createBitmap throws for a zero width or height. Measuring at the display width
        // with an unspecified height lets the view take its full content height, for example 480
        // wide by however tall the dialog content is.
        if (screen != activity.getWindow().getDecorView() || screen.getWidth() == 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Without the white fill, transparent areas would come out transparent in the PNG.
        bitmap.eraseColor(Color.WHITE);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/inicio.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: target/inicio.png)");
    }

    /**
     * An invisible or gone view is skipped together with its whole subtree. TextView subclasses
     * such as buttons and edit fields are printed too, and only non-empty texts are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
