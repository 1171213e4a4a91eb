/*
 * Runs a camera scanner screen that returns decoded code text to its caller through setResult and
 * finish. The DECODE_MODE extra picks one of two flows. In the plain mode, the first non-empty
 * decode is returned under "result". In any other mode, a cabinet code and then a battery code are
 * collected, each checked against regexp, and both are returned under "cabResult" and "batResult".
 * The camera callback and the album-picture path in onActivityResult run the same two-step logic
 * and share cabNum, so a cabinet scanned by camera can be followed by a battery picked from the
 * album.
 */
package com.garvatec.mnhd.ops.hmsscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.garvatec.mnhd.ops.R;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Pattern;

public class NormalScannerActivity extends Activity {

    public static final String SCAN_RESULT = "scanResult";
    /**
     * Request codes for the album picker and for InputActivity. onActivityResult tells the two
     * replies apart by these values, so they must stay distinct from each other.
     */
    public static final int REQUEST_CODE_PHOTO = 0X1113;
    public static final int INPUT_CODE =0X1114;
    private static final String TAG = "NormalScannerActivity";
    private RemoteView remoteView;
    /**
     * Converted to pixels in onCreate by multiplying by the screen density, so the box keeps the
     * same physical size on different displays.
     */
    final int SCAN_FRAME_SIZE = 240; // 扫描框大小 单位dp
    int mScreenWidth;
    int mScreenHeight;
    private FrameLayout frameLayout;
    /**
     * Holds -1 when the launching intent has no DECODE_MODE extra. Every check here tests only for
     * NORMAL_QR_CODE, so -1 follows the two-step path like SPECIFIC_QR_CODE.
     */
    private int mode;// NORMAL_QR_CODE 扫普通二维码 ; SPECIFIC_QR_CODE 扫电柜和电池的二维码
    private ImageView  cabBot, cabLine,batBot,batLine;
    private TextView cabText,batText;
    /**
     * cabNum marks the step of the two-step flow. While it is null or empty, a decode is taken as
     * the cabinet code; once it is set, every later decode is taken as the battery code. Nothing
     * in this class clears it again.
     */
    private String cabNum,batNum;
    // ^ -- 非法字符不能出现在"行"的头部 | 指定位置是否  | (不是一个空白字符 \n?所有类型的水平和垂直空格)
    private final String regexp = "(^|(?!\\s))[cCgGpPbBdDeEhHfFzZ0][a-zA-Z0-9]{9,27}";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_layout);

        frameLayout = findViewById(R.id.rim);
        Intent intent = getIntent();
        mode  = intent.getIntExtra("DECODE_MODE",-1);
        cabBot = findViewById(R.id.cab_bot);
        cabLine = findViewById(R.id.cab_line);
        cabText = findViewById(R.id.cab_text);
        batBot = findViewById(R.id.bat_bot);
        batLine = findViewById(R.id.bat_line);
        batText = findViewById(R.id.bat_text);

        // Only the plain mode hides the cabinet and battery step indicators. Every other mode
        // value leaves them visible for the two-step flow.
        if(mode == RKScannerModule.NORMAL_QR_CODE){
            cabBot.setVisibility(View.GONE);
            cabLine.setVisibility(View.GONE);
            cabText.setVisibility(View.GONE);
            batBot.setVisibility(View.GONE);
            batLine.setVisibility(View.GONE);
            batText.setVisibility(View.GONE);
        }
        // obtain screen properties
        float density = getResources().getDisplayMetrics().density;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        // set the size of the scanning frame
        int scanFrameSize = (int) (SCAN_FRAME_SIZE * density);
        // Centres a square of scanFrameSize pixels on the screen. With density 3.0 the side is 720
        // px, so on a 1080 x 2340 screen the box spans left 180, right 900, top 810, bottom 1530.
        // Halving with integers makes the box one pixel narrower than scanFrameSize when that size
        // is odd.
        Rect scanFrameRect = new Rect();
        scanFrameRect.left = mScreenWidth / 2 - scanFrameSize / 2;
        scanFrameRect.right = mScreenWidth / 2 + scanFrameSize / 2;
        scanFrameRect.top = mScreenHeight / 2 - scanFrameSize / 2;
        scanFrameRect.bottom = mScreenHeight / 2 + scanFrameSize / 2;

        //Init the RemoteView object, and calling the lifecycle methods of remoteView to implement resumeContinuouslyScan and pauseContinuouslyScan in the lifecycle.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(scanFrameRect).setFormat(HmsScan.ALL_SCAN_TYPE).build();
        // Set the result call back.
        remoteView.setOnResultCallback(new OnResultCallback() {
            // Called for decodes while continuous scanning runs. Only the first array element is
            // used, and a null or empty result is ignored without pausing the scanner.
            @Override
            public void onResult(HmsScan[] result) {
                // Determine the decoding result.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    //pauseContinuouslyScan 暂停后必须恢复
                              if(mode == RKScannerModule.NORMAL_QR_CODE){
                                  // Plain mode hands the raw text back under "result", the key
                                  // RKScannerModule reads for REQ_NORMAL_QR_CODE, and closes the
                                  // screen.
                                  Intent intent = new Intent();
                                  Bundle bundle = new Bundle();
                                  bundle.putString("result",result[0].getOriginalValue());
                                  intent.putExtras(bundle);
                                  setResult(RESULT_OK, intent);
                                  finish();
                              }else{
                                  // The cabinet step uses matches(), so the whole value must fit
                                  // regexp: one leading character from the listed set, then 9 to
                                  // 27 letters or digits, 10 to 28 characters in all. For example
                                  // "C123456789" passes, while "X123456789" and "C12345678" fail.
                                  if(cabNum == null || TextUtils.isEmpty(cabNum) || cabNum.length() == 0){
                                      // 先暂停扫码，在弹框确认后恢复
                                      remoteView.pauseContinuouslyScan();
                                      // 非法字符是否包含在匹配字符串
                                      if(!result[0].getOriginalValue().matches(regexp)){
                                          // After a bad cabinet code cabNum stays unset, so once
                                          // the user confirms and scanning resumes, the next
                                          // decode is again tried as a cabinet code.
                                          AlertDialog.Builder builder = new AlertDialog.Builder(NormalScannerActivity.this);
                                          builder.setTitle("提示");
                                          builder.setMessage("扫描了错误的电柜号，是否重新扫描?");
                                          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialogInterface, int i) {
                                                  remoteView.resumeContinuouslyScan();
                                              }
                                          });
                                          builder.show();
                                      }else{
                                          // Setting cabNum moves the flow to the battery step and
                                          // the cabinet indicator is highlighted. Scanning stays
                                          // paused until the dialog's confirm button resumes it,
                                          // so no battery decode arrives before the user has seen
                                          // the prompt.
                                          cabNum = result[0].getOriginalValue();
                                          cabBot.setImageResource(R.drawable.bots_highlight);
                                          cabLine.setImageResource(R.drawable.edittext_cursor);
                                          cabText.setTextColor(Color.parseColor("#FDA051"));
                                        AlertDialog.Builder builder = new AlertDialog.Builder(NormalScannerActivity.this);
                                        builder.setTitle("提示");
                                        builder.setMessage("已扫描电柜号，是否继续扫描电池?");
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                remoteView.resumeContinuouslyScan();
                                            }
                                        });
                                        builder.show();
                                      }
                                  }else{
                                      // Battery step. find() accepts the value if any part of it
                                      // matches the pattern, so it is looser than the whole-string
                                      // matches() used for the cabinet. The cabinet code itself,
                                      // decoded again, is refused.
                                      if(!result[0].getOriginalValue().equals(cabNum) && Pattern.compile(regexp).matcher(result[0].getOriginalValue()).find()){
                                          // For example "ab-C123456789" is accepted as a battery
                                          // code because find() locates "C123456789" inside it,
                                          // though it would fail the cabinet check. No resume is
                                          // needed here, since both values are returned together
                                          // and the activity finishes.
                                          batNum = result[0].getOriginalValue();
                                          batBot.setImageResource(R.drawable.bots_highlight);
                                          batText.setTextColor(Color.parseColor("#FDA051"));
                                          cabLine.setImageResource(R.drawable.edittext_cursor);
                                          batLine.setImageResource(R.drawable.edittext_cursor);
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("cabResult",cabNum);
                                          bundle.putString("batResult",batNum);
                                        intent.putExtras(bundle);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                      }else {
                                          // The pause is taken only on failure; the success branch
                                          // finishes the activity instead.
                                          remoteView.pauseContinuouslyScan();
                                          AlertDialog.Builder builder = new AlertDialog.Builder(NormalScannerActivity.this);
                                          builder.setTitle("提示");
                                          builder.setMessage("扫描了错误的电池号，是否重新扫描?");
                                          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialogInterface, int i) {
                                                  remoteView.resumeContinuouslyScan();
                                              }
                                          });
                                          builder.show();
                                      }
                                  }
                              }
                }
            }
        });
        // Load the customized view to the activity.
        remoteView.onCreate(savedInstanceState);
        // Specify layout parameters.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Add the customized view to the activity
        frameLayout.addView(remoteView, params);
    }

    // Handle the onClick event for the button.
    public void btn(View v) {
        // Dispatches on the clicked view's id; an id not listed below does nothing.
        int i = v.getId();
        if (i == R.id.torch_btn) {
            remoteView.switchLight();
        }else if(i == R.id.back_img){
            // Cancelling returns RESULT_CANCELED with a "cancel" extra. RKScannerModule builds its
            // own cancel map and does not read this intent.
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("cancel","cancel");
            returnIntent.putExtras(bundle);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }else if(i == R.id.input_btn){
            // Manual entry runs InputActivity in the same mode. Its reply comes back through
            // onActivityResult under INPUT_CODE and is forwarded as this activity's result.
            Intent intent =  new Intent(this, InputActivity.class);
            intent.putExtra("DECODE_MODE",mode);
            startActivityForResult(intent,INPUT_CODE);
        }else if(i == R.id.img_btn){
            // The picked image is decoded in onActivityResult under REQUEST_CODE_PHOTO, not by the
            // live scanner.
            Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentGallery, REQUEST_CODE_PHOTO);
        }

    }

    // Call the lifecycle management method of the remoteView activity.
    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then the matching remoteView method,
        // keeping the scanner view in step with this activity's lifecycle.
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    // 从相册扫码：Obtain the data of the photo selected from an album.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo and manual-entry checks are separate ifs. Their request codes differ, so at
        // most one of them runs for a given reply.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHOTO) {
            try {
                // data.getData() is the picked image's URI. getBitmap can throw IOException, which
                // is caught below and leaves the screen open with no result set.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                // setPhotoMode(true) decodes the one still image. The pause and resume calls below
                // still act on remoteView, so the live scanner does not report decodes while a
                // dialog is shown.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
                // Determine the decoding result.
                if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                    // 普通二维码
                    if(mode == RKScannerModule.NORMAL_QR_CODE){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result",hmsScans[0].getOriginalValue());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    // These are the same cabinet and battery rules as the camera callback, reading
                    // and writing the shared cabNum. A change to one copy of this logic needs the
                    // same change in the other to keep both paths consistent.
                    if(cabNum == null || TextUtils.isEmpty(cabNum) || cabNum.length() == 0){
                        // 先暂停扫码，在弹框确认后恢复
                        remoteView.pauseContinuouslyScan();
                        // 非法字符是否包含在匹配字符串
                        if(!hmsScans[0].getOriginalValue().matches(regexp)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(NormalScannerActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("扫描了错误的电柜号，是否重新扫描?");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    remoteView.resumeContinuouslyScan();
                                }
                            });
                            builder.show();
                        }else{
                            cabNum = hmsScans[0].getOriginalValue();
                            cabBot.setImageResource(R.drawable.bots_highlight);
                            cabLine.setImageResource(R.drawable.edittext_cursor);
                            cabText.setTextColor(Color.parseColor("#FDA051"));
                            AlertDialog.Builder builder = new AlertDialog.Builder(NormalScannerActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("已扫描电柜号，是否继续扫描电池?");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    remoteView.resumeContinuouslyScan();
                                }
                            });
                            builder.show();
                        }
                    }else{
                        // The battery value is again accepted only when it differs from cabNum and
                        // find() locates a regexp match somewhere inside it.
                        if(!hmsScans[0].getOriginalValue().equals(cabNum) && Pattern.compile(regexp).matcher(hmsScans[0].getOriginalValue()).find()){
                            batNum = hmsScans[0].getOriginalValue();
                            batBot.setImageResource(R.drawable.bots_highlight);
                            batText.setTextColor(Color.parseColor("#FDA051"));
                            cabLine.setImageResource(R.drawable.edittext_cursor);
                            batLine.setImageResource(R.drawable.edittext_cursor);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("cabResult",cabNum);
                            bundle.putString("batResult",batNum);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            remoteView.pauseContinuouslyScan();
                            AlertDialog.Builder builder = new AlertDialog.Builder(NormalScannerActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("扫描了错误的电池号，是否重新扫描?");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    remoteView.resumeContinuouslyScan();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The extras from InputActivity are copied unchanged as this activity's own result, so the
        // keys it sets reach RKScannerModule as they are. requireNonNull throws if the reply
        // carried no extras.
        if(resultCode == RESULT_OK && requestCode == INPUT_CODE){
            Bundle bundle = data.getExtras();
            Intent intent = new Intent();
            intent.putExtras(Objects.requireNonNull(bundle));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
