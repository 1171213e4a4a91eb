/*
 * Shows a per-device entry screen for video playback and manages the cloud account login and
 * device binding that playback needs. onCreate reads the device's product key and name from the
 * "cab_info" extra, then wires four buttons: login/logout, bind/unbind, live playback and recorded
 * playback. After a login or a successful bind, getDevIsBinded lists the account's bindings and
 * sets bound and iotId on the UI thread, while unbindDev and logout clear them. The player buttons
 * open LivePlayerActivity or VodPlayerActivity only when logged in with iotId set, passing on the
 * original extra and the iotId.
 */
package com.garvatec.mnhd.ops.aliplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.garvatec.mnhd.ops.R;

import java.util.HashMap;
import java.util.Map;

public class PlayerOverviewActivity extends Activity {

    /**
     * Product key parsed from the extra in onCreate; bindDev sends it, and getDevIsBinded matches
     * it against each binding.
     */
    private String pk;
    /**
     * Device name parsed alongside pk and used the same way in binding and matching.
     */
    private String dn;
    /**
     * True only after a binding lookup found this pk/dn pair; it chooses between the unbind and
     * bind dialogs.
     */
    private boolean bound;
    /**
     * Id of the matching binding, or null when the device is not known to be bound; the player
     * buttons need it, and unbindDev sends it.
     */
    private String iotId;
    /**
     * Non-cancelable loading dialog that getDevIsBinded shows and dismisses in either callback, so
     * it blocks input while the lookup runs.
     */
    private AlertDialog dialog;
    private TextView loginBtnTitle;
    private TextView bindBtnTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The cast expects the SerializableMap that RKCPlayerModule stores; cabInfo is final so
        // the player listeners can forward it unchanged.
        final SerializableMap cabInfo = (SerializableMap) intent.getSerializableExtra("cab_info");
        Map<String, Object> map = cabInfo.getMap();
        String iotIdStr = String.valueOf(map.get("iotId"));
        // The key and name are the second and third "="-separated pieces, each cut short by three
        // characters; e.g. "x=ab123=cd456" gives pk "ab" and dn "cd", and fewer pieces or shorter
        // pieces throw.
        String[] array = iotIdStr.split("=");
        String pkTmp = array[1];
        this.pk = pkTmp.substring(0,pkTmp.length()-3);
        String dnTmp = array[2];
        this.dn = dnTmp.substring(0,dnTmp.length()-3);
        // The loading dialog must exist before getDevIsBinded runs below, because that method
        // shows it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(R.layout.layout_loading_dialog);
        dialog = builder.create();
        // The layout must be set before the findViewById calls, or they return null.
        setContentView(R.layout.activity_player_overview);
        LinearLayout livePlayerBtn = findViewById(R.id.live_player_btn);
        LinearLayout vodPlayerBtn = findViewById(R.id.vod_player_btn);
        LinearLayout loginBtn = findViewById(R.id.login_btn);
        final LinearLayout bindBtn = findViewById(R.id.bind_btn);
        Toolbar toolbar = findViewById(R.id.overview_toolbar);
        loginBtnTitle = findViewById(R.id.login_btn_title);
        bindBtnTitle = findViewById(R.id.bind_btn_title);
        initToolbar(toolbar);
        // Initial state follows any existing login session; the bind button stays hidden while
        // logged out because the binding requests use account auth.
        if (LoginBusiness.isLogin()) {
            loginBtnTitle.setText("退出登录");
            // The lookup is asynchronous; the "绑定设备" title set below is only a default that the
            // lookup's result replaces once it arrives.
            getDevIsBinded();
            bindBtn.setVisibility(View.VISIBLE);
            bindBtnTitle.setText("绑定设备");
        } else {
            loginBtnTitle.setText("登录阿里云");
            bindBtn.setVisibility(View.GONE);
        }

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles: a logged-in user is asked to confirm logout, and anyone else
                // starts the login flow.
                if (LoginBusiness.isLogin()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayerOverviewActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("是否退出登录云账号?");
                    builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginBusiness.logout(new ILogoutCallback() {
                                @Override
                                public void onLogoutSuccess() {
                                    Toast.makeText(PlayerOverviewActivity.this,"已退出登录",Toast.LENGTH_SHORT).show();
                                    loginBtnTitle.setText("登录阿里云");
                                    // Clearing iotId and bound makes the player buttons refuse and
                                    // makes the bind button offer binding again.
                                    iotId = null;
                                    bound = false;
                                    bindBtn.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLogoutFailed(int code, String msg) {
                                    Toast.makeText(PlayerOverviewActivity.this,"退出登录失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    LoginBusiness.login(new ILoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            // A new login refreshes binding state the same way onCreate does for
                            // an existing session.
                            Toast.makeText(PlayerOverviewActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                            loginBtnTitle.setText("退出登录");
                            getDevIsBinded();
                            bindBtn.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onLoginFailed(int code, String msg) {
                            Toast.makeText(PlayerOverviewActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bound stays false until a lookup finds a match, so before the first lookup
                // returns, this button offers binding.
                if (bound) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayerOverviewActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("是否解除绑定该设备？");
                    builder.setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            unbindDev();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayerOverviewActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("是否需要绑定该设备？");
                    builder.setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bindDev();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        livePlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: the login gate comes first, and iotId is non-null only
                // after a lookup matched this device.
                if (LoginBusiness.isLogin()) {
                    if (iotId != null) {
                        Intent intent = new Intent(PlayerOverviewActivity.this,LivePlayerActivity.class);
                        intent.putExtra("cab_info",cabInfo);
                        intent.putExtra("iotId",iotId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(PlayerOverviewActivity.this,"尚未绑定摄像头，请绑定",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PlayerOverviewActivity.this,"尚未登录阿里云账号",Toast.LENGTH_LONG).show();
                }
            }
        });

        vodPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginBusiness.isLogin()) {
                    if (iotId != null) {
                        Intent intent = new Intent(PlayerOverviewActivity.this,VodPlayerActivity.class);
                        intent.putExtra("cab_info",cabInfo);
                        intent.putExtra("iotId",iotId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(PlayerOverviewActivity.this,"尚未绑定摄像头，请绑定",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PlayerOverviewActivity.this,"尚未登录阿里云账号",Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Gives the toolbar a back arrow that finishes this activity; a missing toolbar is skipped.
     */
    protected void initToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void getDevIsBinded() {
        dialog.show();
        Map<String, Object> map = new HashMap<>();
        // Only the first page of up to 100 bindings is requested, so a device past the hundredth
        // binding is not found and counts as unbound.
        map.put("pageNo", 1);
        map.put("pageSize", 100);
        IoTRequest listBindingByAccountRequest = new IoTRequestBuilder().setScheme(Scheme.HTTPS)
                .setPath("uc/listBindingByAccount")
                .setApiVersion("1.0.8")
                .setParams(map)
                .setAuthType("iotAuth")
                .build();
        IoTAPIClient apiClient = new IoTAPIClientFactory().getClient();
        apiClient.send(listBindingByAccountRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                dialog.dismiss();
                PlayerOverviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayerOverviewActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                dialog.dismiss();
                // On a non-200 code the message is shown and bound and iotId keep their previous
                // values.
                if (ioTResponse.getCode() != 200) {
                    final String msg = ioTResponse.getLocalizedMsg();
                    PlayerOverviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlayerOverviewActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                Object data = ioTResponse.getData();
                if (data == null) {
                    PlayerOverviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlayerOverviewActivity.this,"数据为空，请重试", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                // The payload is read as a JSON object with a "data" array; if that array is
                // missing, the runnable below changes nothing.
                JSONObject jsonObject = JSON.parseObject(data.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // bound, iotId and the title are set on the UI thread, which reads bound and iotId
                // and owns the title.
                PlayerOverviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonArray != null) {
                            boolean bFind = false;
                            for(int i=0; i< jsonArray.size(); ++i) {
                                JSONObject value = jsonArray.getJSONObject(i);
                                String productKey = value.getString("productKey");
                                String deviceName = value.getString("deviceName");
                                // deviceName is the receiver of equals here, so every entry must
                                // carry a deviceName, or this call throws.
                                if ((deviceName.equals(PlayerOverviewActivity.this.dn)) && (productKey.equals(PlayerOverviewActivity.this.pk))) {
                                    PlayerOverviewActivity.this.bound = true;
                                    // If several entries match, the last match's iotId is kept.
                                    PlayerOverviewActivity.this.iotId = value.getString("iotId");
                                    bFind = true;
                                }
                            }
                            if (bFind) {
                                bindBtnTitle.setText("解绑设备");
                            } else {
                                bindBtnTitle.setText("绑定设备");
                                PlayerOverviewActivity.this.bound = false;
                                PlayerOverviewActivity.this.iotId = null;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 解绑设备
     */
    private void unbindDev() {
        // Only the bound branch of the bind button calls this, where iotId was set by the same
        // lookup that set bound.
        final Map<String, Object> map = new HashMap<>();
        map.put("iotId", iotId);
        IoTRequest unbindRequest = new IoTRequestBuilder().setScheme(Scheme.HTTPS)
                .setPath("uc/unbindAccountAndDev")
                .setApiVersion("1.0.9")
                .setParams(map)
                .setAuthType("iotAuth")
                .build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(unbindRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                PlayerOverviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayerOverviewActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                final int code = ioTResponse.getCode();
                PlayerOverviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, state is cleared locally without listing the bindings again;
                        // on failure it is left as it was.
                        if (code == 200) {
                            Toast.makeText(PlayerOverviewActivity.this, "解绑成功", Toast.LENGTH_LONG).show();
                            PlayerOverviewActivity.this.bound = false;
                            bindBtnTitle.setText("绑定设备");
                            PlayerOverviewActivity.this.iotId = null;
                        } else {
                            Toast.makeText(PlayerOverviewActivity.this, ioTResponse.getLocalizedMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 绑定设备
     */
    private void bindDev() {
        final Map<String, Object> map = new HashMap<>();
        // Binding uses product key and device name, because the iotId is only learned from the
        // lookup after binding.
        map.put("productKey", pk);
        map.put("deviceName", dn);
        IoTRequest bindDevRequest = new IoTRequestBuilder().setScheme(Scheme.HTTPS)
                .setPath("awss/time/window/user/bind")
                .setApiVersion("1.0.8")
                .setParams(map)
                .setAuthType("iotAuth")
                .build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(bindDevRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                PlayerOverviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayerOverviewActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                final int code = ioTResponse.getCode();
                PlayerOverviewActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (code == 200) {
                            Toast.makeText(PlayerOverviewActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                            // After a successful bind, the lookup runs again to fetch the new
                            // iotId and set bound and the title.
                            getDevIsBinded();
                        } else {
                            Toast.makeText(PlayerOverviewActivity.this, ioTResponse.getLocalizedMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
