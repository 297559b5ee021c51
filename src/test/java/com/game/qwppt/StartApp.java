/*
 * Starts the app and checks that it rests on the login activity, with the login view visible,
 * after an activation request reached the server. It then draws the window's decor view into a
 * bitmap and saves it as a PNG.
 */
package com.game.qwppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.beldafen.R;
import com.beldafen.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the app under Robolectric against the stand-in server, resting on
 * the login screen; its picture goes to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start_restsOnLoginScreen() throws Exception {
        Activity screen = start();
        assertEquals(LoginActivity.class, screen.getClass());
        // The space after the path makes the prefix match only this path, not a longer one that
        // begins with it.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/game/activation ")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login).getVisibility());
        View root = screen.getWindow().getDecorView();
        // The window must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
