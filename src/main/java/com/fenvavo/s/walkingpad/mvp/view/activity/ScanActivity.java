/*
 * Shows nearby Bluetooth LE devices in a list and connects to the one the user taps. Before
 * scanning, checkBluetoothState checks the client's state and asks for the location permission,
 * for Bluetooth to be switched on, or for location services. Each answer comes back through
 * onRequestPermissionsResult or onActivityResult, which run the check again until the state is
 * READY and startScan feeds results into the adapter. A tap goes to selectScanResult, which
 * connects, disconnects or swaps the shared WalkingPadDevice. A successful connection reads the
 * device, syncs its properties and closes the screen with RESULT_OK.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.data.DeviceInfo;
import com.fenvavo.s.walkingpad.data.PermissionUtils;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.sdk.walkingpad.core.KsDeviceState;
import com.fenvavo.sdk.walkingpad.core.ResultCallback;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.s.walkingpad.mvp.view.adapter.ScanResultsAdapter;
import com.fenvavo.s.walkingpadandroid.R;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ScanActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBar topbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Built by showLocationDialog the first time it is needed and reused after that; it is
     * dismissed before a scan or a permission request starts.
     */
    private QMUIDialog locationDialog;

    private RxBleClient bleClient;
    /**
     * Kept so that onDestroy can stop the scan when the screen closes.
     */
    private Subscription scanSubscription;
    private ScanResultsAdapter adapter;
    /**
     * Tracks the single connection attempt. connectDevice cancels any earlier attempt first, and
     * every failure or disconnect sets this back to null so that later null checks skip it.
     */
    private Subscription connectionSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initDialog() {
        // The loading dialog cannot be cancelled, so the user cannot close it while a connection
        // is in progress; only the hideLoading calls in the connect and sync callbacks close it.
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.scan_connecting))
                .create();
        loadingDialog.setCancelable(false);
    }

    @Override
    public void initTopBar(QMUITopBar topBar, boolean hasBackBtn, boolean hasTab, String title) {
        topBar.setTitle(title);
        topBar.getTitleView(false).setTextColor(getResources().getColor(R.color.text_color2));
        topBar.addLeftImageButton(R.drawable.std_tittlebar_main_device_back_normal1, R.id.topbar_left_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Bluetooth enable prompt from checkBluetoothState: declining it
        // closes the screen, and any other result runs the state check again. Request code 2 is
        // the location settings screen; its result code is not looked at, and the state is checked
        // again either way.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                checkBluetoothState();
            }
        } else if (requestCode == 2) {
            checkBluetoothState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before checkBluetoothState below, which reads the client's state.
        bleClient = WalkingPadApplication.getRxBleClient(this);
        initTopBar(topbar, true, false, getString(R.string.device_searching));
        // initRecyclerView creates the adapter, so it must run before the adapter is used on the
        // next lines.
        initRecyclerView();
        // If a shared device instance already exists, its scan result is pinned at the top of the
        // list so that the user can pick it to disconnect.
        if (WalkingPadDevice.getInstance(null) != null) {
            adapter.addTopScanResult(WalkingPadDevice.getInstance(null).getScanResult());
        }
        checkBluetoothState();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the BLE scan and drops pending connection callbacks, so they cannot
        // act on a finished activity.
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
            scanSubscription = null;
        }
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
            connectionSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. On grant, the state check resumes, and it starts the
        // scan if nothing else is missing.
        if (requestCode == 1) {
            if (PermissionUtils.hasLocationPermission(ScanActivity.this)) {
                checkBluetoothState();
            } else {
                WalkingPadApplication.showToast(getString(R.string.location_permission_refused));
            }
        }
    }

    // ---------------Bluetooth start---------------
    public void startScan() {
        // Reaching the scan means the state is READY, so a location prompt that is still showing
        // is closed.
        if (locationDialog != null) {
            locationDialog.dismiss();
        }
        // Low-latency mode scans most aggressively. Each result is delivered on the main thread
        // because the adapter updates views. Errors are only printed, so a failed scan leaves the
        // list as it is without telling the user.
        scanSubscription = bleClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build()
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<ScanResult>() {
                            @Override
                            public void call(ScanResult scanResult) {
                                adapter.addScanResult(scanResult);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    private void selectScanResult(final ScanResult scanResult) {
        // Three cases. With no shared device, connect straight away. If the tapped result is the
        // current device or is already connected, offer to disconnect it. Otherwise, ask to switch
        // from the current device's name to the tapped one.
        if (WalkingPadDevice.getInstance(null) == null) {
            connectDevice(scanResult);
        } else if (scanResult.equals(WalkingPadDevice.getInstance(null).getScanResult()) || scanResult.getBleDevice().getConnectionState() ==
                RxBleConnection.RxBleConnectionState.CONNECTED) {
            new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(getString(R.string.scan_disconnect_device))
                    .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            // Disconnects, removes the pinned top row and sets RESULT_OK, while
                            // the screen stays open.
                            disconnectDevice();
                            adapter.deleteTopScanResult();
                            setResult(RESULT_OK);
                        }
                    }).show();
        } else {
            new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(getString(R.string.scan_connect_other_device,
                            WalkingPadDevice.getInstance(null).getScanResult().getBleDevice().getName(),
                            scanResult.getBleDevice().getName()))
                    .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // The old device is disconnected and reset before connectDevice asks
                            // getInstance for the new scan result.
                            disconnectDevice();
                            adapter.deleteTopScanResult();
                            connectDevice(scanResult);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void connectDevice(final ScanResult scanResult) {
        // Cancel any earlier attempt first, so that only one connection subscription is live.
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
            connectionSubscription = null;
        }
        // onTerminateDetach drops the stream's references to this subscriber once it ends or is
        // unsubscribed, so the anonymous subscriber, which holds this activity, is not kept alive.
        connectionSubscription = WalkingPadDevice.getInstance(scanResult).getConnectionObservable()
                .onTerminateDetach()
                .subscribe(new Subscriber<RxBleConnection>() {
                    @Override
                    public void onStart() {
                        Log.e("ScanActivity", "showLoading...");
                        showLoading();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the subscription is cancelled, the device is told to
                        // disconnect and the shared instance is reset, so the next tap starts
                        // fresh. The toast's format argument is filled with an empty string.
                        hideLoading();
                        connectionSubscription.unsubscribe();
                        connectionSubscription = null;
                        WalkingPadDevice.getInstance(scanResult).triggerDisconnect();
                        WalkingPadDevice.reset();
                        e.printStackTrace();
                        WalkingPadApplication.showToast(getString(R.string.scan_connect_failed, ""));
                    }

                    @Override
                    public void onNext(RxBleConnection rxBleConnection) {
                        // A connection can be emitted while the device's state is not CONNECTED,
                        // and that case is handled like a failure. Otherwise the device is read
                        // and its properties are synced, and the sync callback decides whether the
                        // screen closes.
                        if (scanResult.getBleDevice().getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
                            WalkingPadDevice.getInstance(null).read();
                            syncDeviceProperties();
                        } else {
                            connectionSubscription.unsubscribe();
                            connectionSubscription = null;
                            WalkingPadDevice.getInstance(null).triggerDisconnect();
                            WalkingPadDevice.reset();
                            WalkingPadApplication.showToast(getString(R.string.scan_connect_failed, ""));
                            hideLoading();
                        }

                    }
                });

    }
    // ---------------Bluetooth end---------------

    private void checkBluetoothState() {
        // Each case either starts the scan or opens a prompt whose answer calls this method again,
        // so it may run several times before scanning begins. BLUETOOTH_NOT_AVAILABLE only shows a
        // toast, and nothing further happens.
        RxBleClient.State state = bleClient.getState();
        switch (state) {
            case READY:
                startScan();
                break;
            case BLUETOOTH_NOT_AVAILABLE:
                WalkingPadApplication.showToast("Bluetooth not available");
                break;
            case LOCATION_PERMISSION_NOT_GRANTED:
                if (locationDialog != null) {
                    locationDialog.dismiss();
                }
                PermissionUtils.requestLocationPermissions(ScanActivity.this);
                break;
            case BLUETOOTH_NOT_ENABLED:
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 routes the user's answer to onActivityResult.
                startActivityForResult(enableBtIntent, 1);
                break;
            case LOCATION_SERVICES_NOT_ENABLED:
                showLocationDialog();
                break;
        }
    }

    private void showLocationDialog() {
        // Prompts only when requiresLocationPermission is true; otherwise nothing is shown and no
        // scan starts from this path.
        if (requiresLocationPermission()) {
            if (locationDialog != null) {
                // Shows the dialog built earlier instead of creating another one.
                locationDialog.show();
            } else {
                locationDialog = new QMUIDialog.MessageDialogBuilder(ScanActivity.this)
                        .setMessage(getString(R.string.scan_6_0))
                        .addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // Cancel closes the scan screen as well as the dialog.
                                finish();
                            }
                        })
                        .addAction(R.string.confirm, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Request code 2 makes onActivityResult check the state again
                                // after the user returns from settings. The dialog stays open
                                // here, and startScan dismisses it once scanning can begin.
                                startActivityForResult(intent, 2);
                            }
                        })
                        .show();
            }
        }
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScanResultsAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnAdapterItemClickListener(new ScanResultsAdapter.AdapterViewClickListener() {
            @Override
            public void onAdapterViewClick(View view) {
                // Maps the clicked row's view back to its adapter position to find the scan
                // result. A tap while Bluetooth is off only shows a toast.
                int position = recyclerView.getChildAdapterPosition(view);
                ScanResult scanResult = adapter.getItemAtPosition(position);
                if (bleClient.getState() == RxBleClient.State.BLUETOOTH_NOT_ENABLED) {
                    WalkingPadApplication.showToast(getString(R.string.scan_turn_on_ble));
                } else {
                    selectScanResult(scanResult);
                }
            }
        });
    }

    private boolean requiresLocationPermission() {
        // True only on Android 6.0 (M) or later, and only when the manufacturer matches neither of
        // two names, compared case-insensitively. A device from the second maker is exempt only
        // when DeviceInfo.isEmui is true. Example: SDK 22 always gives false, and SDK 23 from any
        // other maker gives true.
        return !Build.MANUFACTURER.equalsIgnoreCase("xiaomi") &&
                (!Build.MANUFACTURER.equalsIgnoreCase("huawei") || !DeviceInfo.isEmui()) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void disconnectDevice() {
        // Cancelling first stops this subscription's callbacks before the teardown. Both callers
        // run only while a shared device exists, since getInstance(null) is dereferenced below.
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
            connectionSubscription = null;
        }
        WalkingPadDevice.getInstance(null).triggerDisconnect();
        WalkingPadDevice.reset();
    }

    private void syncDeviceProperties() {
        // updateProperty reports through the callback. Success finishes the screen with RESULT_OK;
        // failure disconnects and keeps the screen open for another try.
        WalkingPadDevice.getInstance(null).updateProperty(new ResultCallback<KsDeviceState>() {
            @Override
            public void onSuccess(KsDeviceState ksDeviceState) {
                //同步成功. 切换界面
                setResult(RESULT_OK);
                hideLoading();
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                disconnectDevice();
                hideLoading();
                WalkingPadApplication.showToast(getString(R.string.scan_connect_failed, ""));
            }
        });
    }
}
