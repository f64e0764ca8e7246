/*
 * Shows a centered confirmation dialog asking the user to accept the user agreement and privacy
 * terms. onCreate inflates the layout and then binds views, which makes two phrases in the
 * description open web pages, sets the window to 90% of screen width and attaches the button
 * handlers. Each button closes the dialog and then reports the choice to the listener, if one is
 * set.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaychang.st.SimpleText;
import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.ui.tool.WebViewNormalActivity;
import com.sk.weichat.util.ScreenUtils;

public class AgreementDialog extends Dialog {
    /**
     * Read only when a button is clicked, so it may be set before or after show(); when null, the
     * buttons just dismiss.
     */
    private AgreementDialogListener listener;
    private TextView cancelButton; // 取消按钮
    private TextView confirmButton; // 确定按钮
    private TextView describeText; // 描述


    public AgreementDialog(Context context) {
        super(context, R.style.BottomDialog);
    }

    public void setListener(AgreementDialogListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_layout);
        setCanceledOnTouchOutside(false);
        // Must run after setContentView, or findViewById would not find the description and button
        // views.
        bindViews();
    }

    private void bindViews() {
        describeText = findViewById(R.id.describe);
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);


        // 协议与隐私条款两处文字可点击，打开对应网页
        SimpleText simpleText = SimpleText.from("请你务必审慎阅读、充分理解\"用户协\n议\"和隐私条款\"各条款,包括但不限于:\n为了向你提供内容分享等服务,我们常要收集你的设备信息,操作日志等个人信息。你可以在\"设置”中查看,变更删除除个人信息并管理你的授权。你可阅读《用户协议》和《隐私条款》了解详细信息。")
                .first("《用户协议》").textColor(R.color.blue).onClick(describeText,
                        (text, range, tag) -> {
                            // replace strips every "/config" from the base URL, so a base ending
                            // in /config gets this page path appended in its place. first() links
                            // the bracketed title near the end of the text, not the earlier quoted
                            // phrase, which has a line break inside it.
                            WebViewNormalActivity.start(getContext(), AppConfig.CONFIG_URL.replace("/config", "") + "/pages/chat/agreement.html",
                                    "用户协议");
                        })
                .first("《隐私条款》").textColor(R.color.blue).onClick(describeText,
                        (text, range, tag) -> {
                            WebViewNormalActivity.start(getContext(), AppConfig.CONFIG_URL.replace("/config", "") + "/pages/chat/PrivacyAgreement.html",
                                    "隐私条款");
                        });
        describeText.setText(simpleText);


        /*================= 调整宽高位置 start =================*/
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        double screenWidth = ScreenUtils.getScreenWidth(getContext());
        // For example, a 1080 px wide screen gives 972 px; the cast drops any fraction.
        lp.width = (int) (0.9 * screenWidth);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        /*================= 调整宽高位置 end =================*/

        bindClickListeners();
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so the listener sees it already
                // dismissed.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Callbacks for the two buttons; neither is called when the dialog closes any other way.
     */
    public interface AgreementDialogListener {
        void onConfirm();//确定

        void onCancel();//取消
    }
}
