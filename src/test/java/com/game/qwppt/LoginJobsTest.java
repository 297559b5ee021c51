package com.game.qwppt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;

public class LoginJobsTest extends AppTest {
    @Test
    public void loginTypeZero_endsInGame() throws Exception {
        Activity game = startGame();
        assertEquals(AppActivity.class, game.getClass());
    }
}
