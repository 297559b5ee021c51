/*
 * Validates the entered name and ID number on a tap. Both checks always run, so each bad field is
 * cleared with its own toast; only when both pass are the verification views hidden,
 * whetherCertification saved as true in config and the game started.
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import app.wechat.ConfigReader;
import app.wechat.Logger;

import com.beldafen.activity.LoginActivity;
import com.beldafen.util.TTToast;

public class RealNameVerifyListener implements View.OnClickListener {
    public final LoginActivity loginActivity;
    public final Activity activity;
    public RealNameVerifyListener(LoginActivity loginActivity, Activity activity) {
        this.loginActivity = loginActivity;
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        String name = loginActivity.certificationNameInput.getText() + "";
        String idNumber = loginActivity.idNumberInput.getText() + "";
        boolean pass = true;
        boolean nameIsOK = name.matches("^[\u4e00-\u9fa5]{2,6}$");
        if (!nameIsOK) {
            pass = false;
            loginActivity.certificationNameInput.setText("");
            TTToast.show(activity, "请正确输入您的真实姓名");
        }

        // Accepts either 18 characters with a year beginning 18, 19 or 20 and a final digit, x or
        // X, or 15 digits with a two-digit year; both shapes need a month from 01 to 12.
        boolean idNumberIsOk =idNumber.matches("(^[1-8]{2}[0-9]{4}(18|19|20)[0-9]{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)[0-9]{3}[0-9xX]$)|(^[1-8]{2}[0-9]{4}[0-9]{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)[0-9]{3}$)");
        if (!idNumberIsOk) {
            pass = false;
            loginActivity.idNumberInput.setText("");
            TTToast.show(activity, "请正确输入身份证号码");
        }

        if (pass) {
            TTToast.show(activity, "认证成功");
            Logger.log("实名认证成功");
            loginActivity.certificationLayout.setVisibility(View.GONE);
            loginActivity.remindImage.setVisibility(View.GONE);
            ConfigReader.getInstance(loginActivity.context).putBoolean("whetherCertification", true);
            loginActivity.startGame();
        }
    }
}
