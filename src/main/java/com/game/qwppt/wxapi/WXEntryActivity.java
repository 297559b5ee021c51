/*
 * Provides the wxapi entry activity; all of its behaviour comes from WXActivity.
 */
package com.game.qwppt.wxapi;

import com.beldafen.activity.WXActivity;

public class WXEntryActivity extends WXActivity {
}
