package com.alnovo.codehospitality;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.login.LoginActivity;
import com.alnovo.codehospitality.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command, not part of the test run (mvn -B test -Dtest=StartApp): starts the local
 * backend, launches the app from the launcher intent as Android would, lets the splash run, then
 * prints the texts of the screen shown and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        TestBackend.restart();
        AppRunner.launch();
        AppRunner.runUntil(() -> {
            Activity shown = AppRunner.current();
            return shown instanceof MainActivity || shown instanceof LoginActivity && !shown.isFinishing()
                    && !shown.getIntent().getBooleanExtra("withTimer", true)
                    && ((LoginActivity) shown).getSupportFragmentManager().findFragmentById(R.id.container) != null;
        });
        AppRunner.runUntil(() -> true);
        Activity shown = AppRunner.current();
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen shown: " + shown.getClass().getSimpleName());
        for (String text : AppRunner.visibleTexts(root)) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
