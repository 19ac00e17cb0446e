/*
 * Hosts the game screen: it goes fullscreen, checks the phone-state permission, and then starts a
 * MicroClientManager whether or not that permission was granted. The activity registers itself as
 * the manager's status listener, and when the manager reports status 5 it sets up third-party
 * statistics through TeaAgent. Pause and resume are forwarded to TeaAgent, and every TeaAgent call
 * is gated by Const.isThirdLogreport. Permission results from the system are routed back into
 * PermissionsUtil, which in turn calls the listener passed in checkPermission.
 */
package com.games.hywl;

import android.Manifest;
import android.os.Bundle;
import android.view.WindowManager;

import com.games.hywl.sdk.GameBaseActivity;
import com.games.hywl.sdk.permission.PermissionListener;
import com.games.hywl.sdk.permission.PermissionsUtil;
import com.games.hywl.sdk.util.Const;
import com.games.hywl.sdk.util.LOG;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.applog.TeaConfigBuilder;

public class MainActivity extends GameBaseActivity implements MicroClientManager.MicroClientStatusChangeListener {

    private MicroClientManager mMicroClientManager;

    @Override
    public void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        // Runs after setContentView, so the layout exists before the client starts; init is
        // reached either directly or from the permission listener.
        checkPermission(this);

    }

    /**
     * 检测权限
     *
     * @param activity
     */
    private void checkPermission(final MainActivity activity) {
        // 检测是否有读取手机状态的权限，无论授权与否都继续初始化
        if (PermissionsUtil.hasPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE)) {
            init(activity);
        } else {
            // Both listener outcomes call init, so a denial only means the later code runs without
            // the phone-state permission.
            PermissionsUtil.requestPermission(this,
                    new PermissionListener() {

                        @Override
                        public void permissionGranted(String[] permissions) {
                            init(activity);
                        }

                        @Override
                        public void permissionDenied(String[] permissions) {
                            init(activity);
                        }
                    }, Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void init(MainActivity activity) {
        mMicroClientManager = new MicroClientManager(activity);
        mMicroClientManager.setMicroClientStatusChangeListener(activity);
        mMicroClientManager.startMicroClient();

    }

    /**
     * 权限申请回调接口
     * @param requestCode 请求Code，与请求时设置的一致
     * @param permissions 请求的权限
     * @param grantResults 请求权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 权限请求回调
        if (requestCode == PermissionsUtil.REQUEST_CODE && PermissionsUtil.isGranted(grantResults)
                && PermissionsUtil.hasPermission(this, permissions)) {
            // PermissionsUtil delivers the granted callback only when the request code matches and
            // the grant check passes. Any other result goes to the tip dialog or straight to
            // denied, depending on PermissionsUtil.showTip.
            PermissionsUtil.permissionsGranted();
        } else {
            if (PermissionsUtil.showTip) {
                PermissionsUtil.showMissingPermissionDialog();
            } else {
                PermissionsUtil.permissionsDenied();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        thirdReportOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        thirdReportOnResume();
    }

    @Override
    public void onMicroClientStatusChange(int status) {
        switch (status) {
            // Only status 5 starts third-party statistics; every other status value is ignored.
            case 5:
                thirdReportInit();
                break;
            default:
                break;
        }
    }

    /**
     * 第三方统计初始化
     */
    private void thirdReportInit() {
        if (Const.isThirdLogreport) {
            LOG.i("thirdlog init..");
            // Integer.parseInt throws NumberFormatException if the configured app id is not a
            // plain decimal integer, and nothing here catches it.
            int appid = Integer.parseInt(Const.thirdLogreportAppid);
            // The channel is taken from the MC config's app id, so reports are grouped under
            // whatever app id that config holds.
            TeaConfig config = TeaConfigBuilder.create(this)
                    .setAppName(Const.thirdLogreportAppname)
                    .setChannel(MCConfig.getInstance().getMcAppId())
                    .setAid(appid)
                    .createTeaConfig();
            TeaAgent.init(config);
        }
    }

    private void thirdReportOnResume() {
        if (Const.isThirdLogreport) {
            LOG.i("thirdlog resume..");
            // Runs on every resume whenever the flag is set, independent of whether
            // thirdReportInit has run yet.
            TeaAgent.onResume(this);
        }
    }

    private void thirdReportOnPause() {
        if (Const.isThirdLogreport) {
            LOG.i("thirdlog pause..");
            TeaAgent.onPause(this);
        }
    }

}
