/*
 * CountDownTimer that writes the remaining whole seconds into timeText on each tick. When it
 * finishes it hides that text, enables playVideoButton and shows redDot. Nothing here disables the
 * button or hides the dot at the start; that is left to whoever starts the timer.
 */
package app.wechat;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Counts down the wait for the next cash video, then gives the button and its red dot back.
 */
public class VideoCountdownTimer extends CountDownTimer {
    public final TextView timeText;
    public final ImageButton playVideoButton;
    public final View redDot;

    public VideoCountdownTimer(long millisInFuture, long countDownInterval, TextView timeText, ImageButton playVideoButton, View redDot) {
        super(millisInFuture, countDownInterval);
        this.timeText = timeText;
        this.playVideoButton = playVideoButton;
        this.redDot = redDot;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms left shows "4s" and 1000 ms shows "1s".
        timeText.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        timeText.setVisibility(View.GONE);
        playVideoButton.setEnabled(true);
        redDot.setVisibility(View.VISIBLE);
    }
}
