/*
 * Invitation poster screen. onCreate fills a layout from AppConfig's user info: invitation code,
 * avatar loaded with Picasso, nickname, game name, and a ZXing QR code of the inviter URL. The
 * buttons then share or save an image of photoContainer. Share and save both take that image with
 * AdViewLoader.captureView at click time, so they use whatever has loaded by then; an avatar still
 * downloading will be missing. Saving needs storage permissions on Android M and above. Without
 * them it only requests the permissions, and the user has to tap again.
 */
package com.beldafen.activity;

import app.wechat.AdViewLoader;
import app.wechat.Logger;
import app.wechat.WxAuthManager;
import app.game.config.AppConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldafen.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SharePosterActivity extends Activity {
    /**
     * Set at field initialisation to the activity itself, so it is valid before onCreate runs.
     */
    public Context appContext = this;//当前界面的context

    public ImageButton shareWxButton;    //微信分享按钮
    public ImageButton sharePyqButton;    //微信朋友圈分享按钮
    public ImageButton downloadButton;    //下载到相册按钮
    public TextView invitationCodeView;   //邀请码口令
    public TextView resultView;           //关闭界面结果
    public ImageView headImageView;        //海报分享页头像
    public TextView nicknameView;          //海报分享页昵称文本控件
    public ImageView posterView;          //海报分享页背景图片控件
    public ImageView qrCodeView;          //海报分享页二维码
    /**
     * The region that is captured as the poster image for sharing and saving.
     */
    public FrameLayout photoContainer; //截图区域
    public TextView gameNameView; //游戏名称

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_poster);

        invitationCodeView = findViewById(R.id.invitationCode);
        invitationCodeView.setText(AppConfig.getInstance().userInfo.invitationCode);

        resultView = findViewById(R.id.sharePosterResult);
        headImageView = findViewById(R.id.headPortrait);
        nicknameView = findViewById(R.id.nickname);
        posterView = findViewById(R.id.posterImage);
        shareWxButton = findViewById(R.id.shareWX);
        sharePyqButton = findViewById(R.id.sharePYQ);
        downloadButton = findViewById(R.id.downloadPhoto);
        photoContainer = findViewById(R.id.bgPhotoSize);
        gameNameView = findViewById(R.id.gameName);

        //加载海报背景图
        Bitmap bitmap = AdViewLoader.loadAssetBitmap("image/poster.png", appContext);
        // If the asset cannot be loaded, the image from the layout stays in place.
        if (bitmap != null)
            posterView.setImageBitmap(bitmap);

        //加载头像
        if (!TextUtils.isEmpty(AppConfig.getInstance().userInfo.header)) {
            Picasso.with(appContext)
                    .load(AppConfig.getInstance().userInfo.header)
                    .into(headImageView);
        }

        //加载昵称
        if (!TextUtils.isEmpty(AppConfig.getInstance().userInfo.nickName)) {
            nicknameView.setText("Hi,我是" + AppConfig.getInstance().userInfo.nickName);
        }

        if (!TextUtils.isEmpty(AdViewLoader.getGameName(appContext))) {
            gameNameView.setText(AdViewLoader.getGameName(appContext));
        }

        //创建二维码图片
        if (!TextUtils.isEmpty(AppConfig.getInstance().userInfo.inviterUrl)) {
            String content = AppConfig.getInstance().userInfo.inviterUrl;

            Bitmap qrCodeBitmap = null;
            if (!TextUtils.isEmpty(content)) {
                try {
                    //二维码编码
                    Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                    // Lowest error-correction level and a two-module quiet zone, which keeps the
                    // modules as large as possible for a long URL.
                    hints.put(EncodeHintType.ERROR_CORRECTION, "L");
                    hints.put(EncodeHintType.MARGIN, "2");

                    QRCodeWriter writer = new QRCodeWriter();
                    //编码为 360x360 的点阵
                    BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 360, 360, hints);

                    int width = 360;
                    int height = 360;
                    // Row-major buffer: pixel (x, y) sits at y * width + x; for example, x=5, y=2
                    // gives index 725.
                    int[] pixels = new int[width * height];

                    //二维码生成
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            if (matrix.get(x, y)) {
                                pixels[y * width + x] = Color.BLACK;
                            } else {
                                pixels[y * width + x] = Color.WHITE;
                            }

                        }
                    }

                    //生成二维码bitmap
                    qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Stride equals width because rows are packed with no padding.
                    qrCodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                } catch (WriterException e) {
                    // On an encoding failure qrCodeBitmap stays null, and the view below is
                    // cleared.
                    e.printStackTrace();
                }
            }
            //显示二维码
            qrCodeView = findViewById(R.id.qrCode);
            qrCodeView.setImageBitmap(qrCodeBitmap);
        }

        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //微信分享按钮点击事件
        shareWxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(SharePosterActivity.this, SendMessageToWX.Req.WXSceneSession);
            }
        });

        //朋友圈分享按钮点击事件
        sharePyqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(SharePosterActivity.this, SendMessageToWX.Req.WXSceneTimeline);
            }
        });

        /**
         * 下载到相册截图按钮点击事件
         */
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(appContext, "下载至手机", Toast.LENGTH_SHORT).show();
                SharePosterActivity activity = SharePosterActivity.this;
                // The capture happens before the permission check, even on a click that ends up
                // requesting permissions.
                Bitmap bitmap = AdViewLoader.captureView(photoContainer);
                boolean saveSuccess = false;
                // The toasts and the media-scan broadcast below go through this static field, so
                // it is pointed at this screen first.
                AdViewLoader.currentActivity = activity;
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                boolean hasPermission = true;
                // Below Android M permissions are granted at install, so hasPermission stays true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //缺少任一权限即需要申请
                    for (String str : permissions) {
                        int state = ContextCompat.checkSelfPermission(activity, str);
                        if (state != PackageManager.PERMISSION_GRANTED) {
                            hasPermission = false;
                            break;
                        }
                    }
                }

                if (hasPermission) {
                    // With a null capture nothing is saved, and only the first toast appears.
                    if (null != bitmap) {
                        // Before Android Q the file is written directly to a folder at the
                        // external storage root; Q and later use AdViewLoader.saveImageToGallery.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            String albumPath = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + File.separator + "dearxy";
                            Logger.log("dearxy");
                            File file = new File(albumPath);
                            if (!file.exists()) {
                                // The mkdir result is not checked. If the folder is still missing,
                                // the FileOutputStream below throws a FileNotFoundException, which
                                // is an IOException, so saveSuccess ends up false.
                                file.mkdir();
                            }
                            // A millisecond timestamp name gives each save a new file.
                            String fileName = System.currentTimeMillis() + ".jpg";

                            File savePath = new File(file, fileName);
                            try (FileOutputStream fos = new FileOutputStream(savePath)) {
                                // JPEG at quality 60. compress returns false when encoding fails,
                                // and that counts as a failed save.
                                saveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                                fos.flush();
                                fos.close();
                                Uri contentUri = Uri.fromFile(savePath);
                                // Asks the media scanner to index the new file so it appears in
                                // the gallery.
                                AdViewLoader.currentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                            } catch (IOException e) {
                                saveSuccess = false;
                                e.printStackTrace();
                            }

                        } else {
                            saveSuccess = AdViewLoader.saveImageToGallery(activity, bitmap);
                        }

                        Toast toast;
                        if (saveSuccess) {
                            Logger.log("保存图片成功");
                            toast = Toast.makeText(AdViewLoader.currentActivity,"保存图片成功",Toast.LENGTH_SHORT);
                        } else {
                            Logger.log("保存图片失败");
                            toast = Toast.makeText(AdViewLoader.currentActivity,"保存图片失败，请稍后重试",Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    }
                } else {
                    // Request code 0. Nothing is saved on this click.
                    ActivityCompat.requestPermissions(activity, permissions, 0);
                }
            }
        });
    }


    /**
     * 分享图片
     *
     * @param activity 当前activity
     * @param shareScene 分享场景。0=微信好友、1=微信朋友圈
     */
    public static void shareImage(SharePosterActivity activity, int shareScene) {
        // Captures the poster at the moment of sharing and hands it to WeChat as an image message
        // through the SDK handle kept by WxAuthManager. The scene value chooses the chat or the
        // timeline, and the transaction tag is always "img".
        Bitmap bitmap = AdViewLoader.captureView(activity.photoContainer);
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        IWXAPI wxApi = WxAuthManager.getInstance(activity).wxApi;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = msg;
        req.scene = shareScene;
        wxApi.sendReq(req);
    }
}
