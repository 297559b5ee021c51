/*
 * Runs the launch screen. On Android versions below Q it first asks for READ_PHONE_STATE and
 * builds the views once that is granted; on newer versions it builds them at once. initViews binds
 * the layout, shows a blocking progress dialog and calls BeldaFenSDK.init, whose callbacks post
 * message 1 or 2 to a main-looper handler. Message 1 either shows the real-name form or calls
 * startGame, and message 2 offers a retry. The login button's path depends on
 * UserSession.loginType and can set pendingStart, so that onResume calls startGame when the screen
 * returns after WxAuthManager.login.
 */
package com.beldafen.activity;

import app.core.callback.LoginCallback;
import app.core.callback.SdkInitCallback;
import app.game.session.UserSession;
import app.ads.CancelClickListener;
import app.ads.PermissionRationaleListener;
import app.ads.RealNameVerifyListener;
import app.game.net.ServerApi;
import app.wechat.AdViewLoader;
import app.wechat.ConfigReader;
import app.wechat.Logger;
import app.wechat.WxAuthManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldafen.R;
import com.beldafen.sdk.BeldaFenSDK;
import com.beldafen.util.TTToast;

public class LoginActivity extends Activity {

    public static final int DEFAULT_CODE = 0;
    public Button loginButton;
    public ProgressDialog progressDialog;
    public FrameLayout loginBackground;
    public EditText certificationNameInput;
    public EditText idNumberInput;
    public Button certificationConfirmButton;
    public LinearLayout certificationLayout;
    /**
     * Starts empty, is set in initViews from preferences with default "0", and is read again in
     * handler message 1; only the value "1" turns the real-name check on.
     */
    public String certificationType = "";
    public ImageView remindImage;
    /**
     * Set during construction to this activity; the handler uses it for the retry dialog and for
     * ConfigReader.
     */
    public Context context = this;
    public TextView healthGameText;
    public LinearLayout healthyGameCounselLayout;

    /**
     * Bound to the main looper, so the SDK init callbacks can post here from any thread while the
     * view and dialog work below still runs on the UI thread. Message 1 means init succeeded and
     * message 2 means it failed.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    certificationType = ConfigReader.getInstance(LoginActivity.this).getString("certificationType");

                    // A missing or null value, like any value other than "1", skips the check and
                    // goes straight to startGame.
                    if ("1".equals(certificationType)) {
                        // The returned instance is discarded; the next line reads the static
                        // ConfigReader.preferences field directly.
                        ConfigReader.getInstance(context);
                        //没实名过
                        if (! ConfigReader.preferences.getBoolean("whetherCertification", false)) {
                            Logger.log("需要实名认证");
                            certificationLayout.setVisibility(View.VISIBLE);
                            remindImage.setVisibility(View.VISIBLE);
                            certificationConfirmButton.setOnClickListener(new RealNameVerifyListener(LoginActivity.this, LoginActivity.this));
                            // Leaves the switch before startGame, so on this path the screen stays
                            // on the real-name form.
                            break;
                        }
                        else {
                            Logger.log("客户端告诉我不需要实名认证");
                        }
                    }
                    else {
                        Logger.log("服务器告诉我不需要实名认证");
                    }

                    // Reached when the check is off or already passed; startGame either opens the
                    // game or reveals the login button.
                    startGame();
                break;

                // Retry calls initViews again, which rebinds the views, shows a new progress
                // dialog and runs BeldaFenSDK.init once more. Cancel closes the screen.
                case 2:
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("初始化失败，请重试");
                    builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            initViews();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                break;
            }
        }
    };

    /**
     * Called from onCreate, from a granted permission result and from the retry button. Each call
     * makes a new progress dialog and click listener and starts BeldaFenSDK.init again, and the
     * dialog stays up until the handler gets message 1 or 2.
     */
    public final void initViews() {
        progressDialog = new ProgressDialog(this);
        // Neither back nor an outside touch closes the dialog, so the user waits for the init
        // result.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在初始化...");
        progressDialog.show();

        loginButton = findViewById(R.id.login);
        loginBackground = findViewById(R.id.loginImage);
        certificationNameInput = findViewById(R.id.certificationName);
        idNumberInput = findViewById(R.id.idNumber);
        certificationConfirmButton = findViewById(R.id.certificationConfirm);
        certificationLayout = findViewById(R.id.certificationLin);
        remindImage = findViewById(R.id.remindImg);
        // This is only a starting value. Handler message 1 reads certificationType again through
        // getString before deciding.
        certificationType = ConfigReader.getInstance(this).preferences.getString("certificationType", "0");
        healthGameText = findViewById(R.id.health_game);
        healthyGameCounselLayout = findViewById(R.id.healthy_game_counsel);
        healthGameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        healthGameText.setOnClickListener((v) -> showHealthCounsel(v));


        Bitmap loginBitmap = AdViewLoader.loadAssetBitmap("image/poster.png", this);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // A missing poster leaves the layout's own background in place.
        if (loginBitmap != null) {

            // The poster is stretched to the exact screen size in pixels without keeping its
            // aspect ratio; for example, a 720x1280 poster on a 1080x2340 screen is scaled 1.5
            // times wide and about 1.83 times high.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(loginBitmap, screenWidth, screenHeight, true);

            BitmapDrawable loginBitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);

            loginBackground.setBackground(loginBitmapDrawable);
        }
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断是否激活成功
                boolean hasActiveOk = AdViewLoader.isInitialized();
                // The activation check runs before any login type is read, and failing it only
                // shows a toast.
                if (hasActiveOk == false) {
                    Logger.log("激活失败");

                    TTToast.show(LoginActivity.this, "激活没有成功，请重新打开应用");
                    return;
                }

                UserSession session = UserSession.getInstance();
                String type = session.loginType;

                // A null or empty loginType makes the tap do nothing.
                if (!TextUtils.isEmpty(type)) {

                    switch (type) {
                        // On failure the toast carries the error code, and the user can tap again.
                        case "0":
                            ServerApi.login(LoginActivity.this, new LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    Logger.log("登录成功");
                                    startGame();
                                }

                                @Override
                                public void onFailed(int errCode) {
                                    TTToast.show(LoginActivity.this, "登录失败：" + errCode);
                                }
                            });

                            break;
                        case "1":

                            // If no login exists yet, WxAuthManager.login starts and pendingStart
                            // lets onResume call startGame when this screen comes back to the
                            // foreground.
                            boolean loggedIn = AdViewLoader.isLoggedIn();
                            if (loggedIn) {
                                startGame();
                            }
                            else {
                                WxAuthManager.getInstance(LoginActivity.this).login();

                                pendingStart = true;
                            }
                            break;
                        default:
                            TTToast.show(LoginActivity.this, "未知登录方式");
                            break;
                    }
                }

            }
        });

        // Both callbacks only post to the handler, so the result is handled on the main thread.
        BeldaFenSDK.init(getApplication(), new SdkInitCallback() {
            @Override
            public void onSuccess() {
                Logger.log("初始化成功");
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onFailed(int errCode) {
                handler.sendEmptyMessage(2);
                Logger.log("初始化失败" + "errCode = " + errCode);

            }
        });

    }

    /**
     * Set only by the type "1" login path and cleared by onResume before it calls startGame.
     */
    public boolean pendingStart = false;

    /**
     * The game opens only when AdViewLoader.isLoggedIn() is true. Otherwise the login button
     * is made visible so the user can log in by tapping it.
     */
    public void startGame() {
        boolean loggedIn = AdViewLoader.isLoggedIn();

        if (loggedIn) {
            Logger.log("登录成功，打开游戏主Activity");
            // The target activity class comes from WxAuthManager's targetClass; finish removes
            // this screen, so back does not return to it.
            Intent intent = new Intent(LoginActivity.this, WxAuthManager.getInstance(LoginActivity.this).targetClass);
            startActivity(intent);
            finish();

            // The method keeps running after finish, so the SDK timer starts after the game
            // activity has been requested.
            BeldaFenSDK.startTimer();

        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("LoginActivity onCreate");
        setContentView(R.layout.activity_login);

        // Only versions below Android 10 (API 29) ask for READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            Logger.log("requestPermission");

            // 检查权限是否授权
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 未授权，请求权限
                Logger.log("checkSelfPermission");

                // Both branches make the same request with code 123 and differ only in what they
                // log; initViews then waits for onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {

                    Logger.log("shouldShowRequestPermissionRationale");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            123);

                } else {
                    Logger.log("requestPermissions");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            123);
                }
            } else {
                // 已授权
                initViews();

            }

        } else {
            initViews();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions, int[] grantResults) {

        // Code 123 matches the request made in onCreate; other codes are ignored.
        if (requestCode == 123) {
            // An empty grantResults array is treated as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已被授权
                Logger.log("onRequestPermissionsResult granted");
                initViews();

            } else {
                // 权限被拒绝
                Logger.log("onRequestPermissionsResult denied");
                // This path does not call initViews, so SDK init does not start; the dialog cannot
                // be cancelled and is left through one of its two buttons.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("警告！")
                        .setMessage("请前往设置权限中打开相关权限，否则功能无法正常运行！")
                        .setPositiveButton("确定", new PermissionRationaleListener(this))
                        .setNeutralButton("取消", new CancelClickListener(this))
                        .show();

            }
        }
    }

    private void showHealthCounsel(View v) {
        // INVISIBLE keeps the link's space in the layout while the counsel layout is shown.
        healthGameText.setVisibility(View.INVISIBLE);
        healthyGameCounselLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before startGame so a later onResume does not start the game again.
        // On the first resume after onCreate it is false and nothing happens.
        if (pendingStart) {
            pendingStart = false;
            startGame();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
