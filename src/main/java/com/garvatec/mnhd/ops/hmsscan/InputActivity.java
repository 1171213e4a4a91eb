/*
 * Lets the user type codes by hand and returns them to the caller as an activity result. The
 * "DECODE_MODE" extra picks the layout in onCreate: NORMAL_QR_CODE gets one device-code field, and
 * any other value, including the default -1 when the extra is absent, gets cabinet and battery
 * fields. confirm checks the fields for the current mode and finishes with RESULT_OK and the text,
 * while the toolbar back icon finishes with RESULT_CANCELED. On Android M and later the status bar
 * turns white with dark icons.
 */
package com.garvatec.mnhd.ops.hmsscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.garvatec.mnhd.ops.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputActivity extends Activity {
    /**
     * Value of the DECODE_MODE extra; read again by confirm to choose which fields to check and
     * which result keys to send.
     */
    private int mode;
    private Toolbar toolbar;
    private EditText codeField;
    /**
     * Only set by the give-back layout; stays null in NORMAL_QR_CODE mode, where confirm never
     * reads it.
     */
    private EditText batField;
    private LinearLayout confirmBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set status bar
        setStatusBar(Color.WHITE);
        mode = getIntent().getIntExtra("DECODE_MODE",-1);
        // NORMAL_QR_CODE: device code input; otherwise cabinet and battery input
        if(mode == RKScannerModule.NORMAL_QR_CODE){
            setContentView(R.layout.activity_input_code);
            initView();
        }else{
            setContentView(R.layout.activity_input_give_back);
            initViewGiveBack();
        }
        // Runs after the init methods, which are the only places the toolbar field is set.
        initToolbar(toolbar);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Set the back icon and return a cancel result when it is tapped.
     */
    protected void initToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cancel", "cancel");
                intent.putExtras(bundle);
                // The "cancel" extra goes back with RESULT_CANCELED.
                InputActivity.this.setResult(RESULT_CANCELED, intent);
                InputActivity.this.finish();
            }
        });
    }

    private void initView(){
        codeField = findViewById(R.id.machineCode);
        confirmBtn = findViewById(R.id.confirmBtn);
        toolbar = findViewById(R.id.toolbar);
    }

    private void initViewGiveBack(){
        codeField = findViewById(R.id.cabCode);
        batField = findViewById(R.id.batCode);
        confirmBtn = findViewById(R.id.confirmBtn);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Checks run in order and stop at the first failure with a toast, leaving the activity open;
     * the result is set and the activity finished only when every check passes.
     */
    public void confirm(View view) {
        if(mode == RKScannerModule.NORMAL_QR_CODE){
            if(codeField.getText() == null || codeField.getText().length() == 0){
                Toast.makeText(InputActivity.this,"请输入设备号",Toast.LENGTH_SHORT).show();
                return;
            }
            // The whole text must be one or more ASCII letters or digits: "AB12" passes, while
            // "AB-12" or a trailing space fails.
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
            Matcher matcher = pattern.matcher(codeField.getText().toString());
            if(!matcher.matches()){
                Toast.makeText(InputActivity.this,"设备号输入不正确，请重新输入！",Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // In this mode the single code goes back under the key "result".
            bundle.putString("result", codeField.getText().toString());
            intent.putExtras(bundle);
            InputActivity.this.setResult(RESULT_OK, intent);
            InputActivity.this.finish();
        }else{
            if(codeField.getText() == null || codeField.getText().length() == 0){
                Toast.makeText(InputActivity.this,"请输入电柜号",Toast.LENGTH_SHORT).show();
                return;
            }
            // The leading group matches no characters, so with matches() the text must be one of
            // c, g, p, b, d, e, h, f, z in either case or 0, then 9 to 27 letters or digits:
            // "C123456789" (10 characters) passes, "A123456789" and "C12345678" fail.
            Pattern pattern = Pattern.compile("(^|(?!\\s))[cCgGpPbBdDeEhHfFzZ0][a-zA-Z0-9]{9,27}");
            Matcher matcher = pattern.matcher(codeField.getText().toString());
            if(!matcher.matches()){
                Toast.makeText(InputActivity.this,"电柜号输入不正确，请重新输入！",Toast.LENGTH_SHORT).show();
                return;
            }
            if(batField.getText() == null || batField.getText().length() == 0){
                Toast.makeText(InputActivity.this,"请输入电池号",Toast.LENGTH_SHORT).show();
                return;
            }
            // The battery code must pass the same rule as the cabinet code.
            Pattern pattern1 = Pattern.compile("(^|(?!\\s))[cCgGpPbBdDeEhHfFzZ0][a-zA-Z0-9]{9,27}");
            Matcher matcher1 = pattern1.matcher(batField.getText().toString());
            if(!matcher1.matches()){
                Toast.makeText(InputActivity.this,"电池号输入不正确，请重新输入！",Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // In this mode the two codes go back under "cabResult" and "batResult".
            bundle.putString("cabResult", codeField.getText().toString());
            bundle.putString("batResult", batField.getText().toString());
            intent.putExtras(bundle);
            InputActivity.this.setResult(RESULT_OK, intent);
            InputActivity.this.finish();
        }
    }

    /**
     * Set the color to which the status bar needs to be changed when the activity is opened.
     */
    protected void setStatusBar(int statusBarColor) {
        // Below API 23 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // set bg
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear TRANSLUCENT
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(statusBarColor);
            if (isLightColor(statusBarColor)) {
                // setSystemUiVisibility replaces the whole flag set rather than adding to it.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private boolean isLightColor(int color) {
        // Relative luminance runs from 0 for black to 1 for white; white gives 1.0, so the light
        // status bar flag is chosen.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Returns the same white that onCreate passes to setStatusBar.
     */
    protected int getStatusBarColor() {
        return Color.WHITE;
    }
}
