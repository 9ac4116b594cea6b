/*
 * Base for activities: onCreate inflates getLayoutId() unless it is -1, binds views with
 * ButterKnife, builds a loading dialog and registers the activity with ActivityStack, and
 * onDestroy removes it again. The create, resume, pause, stop and destroy callbacks push events
 * into a BehaviorSubject, so RxLifecycle transformers from bindUntilEvent can end a stream when a
 * chosen event arrives. Subclasses also get helpers that style a QMUITopBar with a back button
 * that finishes the activity, swap fragments, and turn an AVException code into a localized toast
 * through BaseApplication.
 */
package com.fenvavo.s.walkingpad.base.activity;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.fenvavo.s.app.ActivityStack;
import com.fenvavo.s.walkingpad.base.BaseApplication;
import com.fenvavo.s.walkingpadandroid.R;
import com.vise.log.ViseLog;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * A BehaviorSubject replays the latest event to new subscribers. This class only emits
     * ON_CREATE, ON_RESUME, ON_PAUSE, ON_STOP and ON_DESTROY; ON_START is never emitted.
     */
    private final BehaviorSubject<Lifecycle.Event> lifecycleSubject = BehaviorSubject.create();

    /**
     * Layout resource for onCreate; returning -1 skips both setContentView and ButterKnife
     * binding.
     */
    protected abstract int getLayoutId();//页面布局

    /**
     * Empty by default; subclasses may override it.
     */
    public void showException(Throwable throwable) {
    }

    /**
     * Built in onCreate by initDialog, so it is normally non-null; showLoading still builds it on
     * demand if it is missing.
     */
    protected QMUITipDialog loadingDialog;//等待框

    /**
     * Presets for initTopBar: GREEN makes the background opaque without a divider, TRANSLATE makes
     * it fully transparent without a divider, and TRANSLATE_WITH_DIVIDER leaves the bar's
     * background settings as they were.
     */
    public enum TopBarStyle {
        GREEN, TRANSLATE, TRANSLATE_WITH_DIVIDER
    }

    /**
     * 显示等待框
     */
    public void showLoading() {
        // Covers the case where loadingDialog is still null by creating it before show.
        if (loadingDialog == null) {
            initDialog();
        }
        loadingDialog.show();
    }

    /**
     * 隐藏等待框
     */
    public void hideLoading() {
        // A null dialog is skipped, so this can be called before any dialog exists.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * 初始化加载框
     */
    public void initDialog() {
        // Each call assigns a new dialog to the field; a dialog that is already showing is not
        // dismissed first.
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.loading))
                .create();
    }

    /**
     * A null bar returns at once. Otherwise it sets the title and adds a back button under the id
     * topbar_left_back_button that finishes the activity, and only then applies the style.
     */
    public void initTopBar(QMUITopBar topBar, String topBarTittle, TopBarStyle style) {
        if (topBar == null) {
            return;
        }
        topBar.setTitle(topBarTittle);
        topBar.addLeftImageButton(R.drawable.std_tittlebar_main_device_back_white, R.id.topbar_left_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // TRANSLATE_WITH_DIVIDER and the default branch change nothing, leaving alpha and divider
        // as the bar already had them.
        switch (style){
            case GREEN:
                topBar.setBackgroundAlpha(255);
                topBar.setBackgroundDividerEnabled(false);
                break;
            case TRANSLATE:
                topBar.setBackgroundAlpha(0);
                topBar.setBackgroundDividerEnabled(false);
                break;
            case TRANSLATE_WITH_DIVIDER:
                break;
            default:
        }
    }

    public void initTopBar(QMUITopBar topBar, String topBarTittle, TopBarStyle style, int resId) {
        initTopBar(topBar,topBarTittle,style);
        // The three-argument form above has already added the default back button, so this adds a
        // second left button with resId under the same view id; a click on either one finishes the
        // activity.
        topBar.addLeftImageButton(resId, R.id.topbar_left_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initTopBar(QMUITopBar topBar, boolean isShown, boolean isTransparent, String thisTitle) {
        // isShown 为 false 时隐藏顶部条
        // isTransparent 为 true 时顶部条背景透明
        if (topBar == null){
            return;
        }
        if (isShown) {
            if (isTransparent) {
                topBar.setBackgroundAlpha(0);
            } else {
                topBar.setBackgroundAlpha(255);
            }
            topBar.addLeftImageButton(R.drawable.std_tittlebar_main_device_back_white, R.id.topbar_left_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            topBar.setTitle(thisTitle);
            topBar.setBackgroundDividerEnabled(false);
        } else {
            // INVISIBLE hides the bar but keeps its space in the layout.
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the sentinel for "no layout"; getLayoutId() is called twice, so it should return
        // the same value each time.
        if (getLayoutId() != -1) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        }
        // Built eagerly here, so showLoading normally finds it ready.
        initDialog();
        // Paired with popOneActivity in onDestroy.
        ActivityStack.getInstance().pushOneActivity(this);
        // Emitted after setup, so a subscriber bound at this point sees ON_CREATE as the latest
        // replayed event.
        lifecycleSubject.onNext(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy are emitted before the super call, so streams bound to them end
        // before the framework tears the activity down; resume is emitted after super.onResume.
        lifecycleSubject.onNext(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
        // Removal from ActivityStack happens after super.onDestroy and after ON_DESTROY has been
        // emitted.
        ActivityStack.getInstance().popOneActivity(this);
    }

    /**
     * Raw Observable of lifecycle events; because it is a BehaviorSubject, a new subscriber
     * receives the latest event immediately.
     */
    public Observable lifecycle() {
        return lifecycleSubject;
    }

    public LifecycleTransformer bindUntilEvent(Object event) {
        // event is cast to Lifecycle.Event, so passing any other type throws ClassCastException;
        // the bound stream stops when that exact event is emitted.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, (Lifecycle.Event) event);
    }

    public LifecycleTransformer bindToLifecycle() {
        return RxLifecycle.bind(lifecycleSubject);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(Lifecycle.Event.ON_RESUME);
    }


    /**
     * Code 0 shows the check-network toast. Every other code is logged, then mapped on the UI
     * thread to its string resource, and any code without a case is shown as "ErrorCode:" plus the
     * number, so 999 gives "ErrorCode:999". All messages go through BaseApplication.showToast, so
     * the same text shown again within 2000 ms is dropped.
     */
    public void doWithException(final AVException exception) {
        switch (exception.getCode()) {//网络问题
            case 0:
                // runOnUiThread runs the toast at once when already on the UI thread, and posts it
                // there otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseApplication.showToast(getString(R.string.toast_check_net));
                    }
                });
                break;
            default:
                // The try covers only the logging and the posting of the Runnable; an exception
                // thrown later inside the Runnable runs on the UI thread and is not caught here.
                try {
                    // Logging is turned off in BaseApplication.onCreate, so this writes nothing
                    // unless it is switched on there.
                    ViseLog.i("失败" + exception.getCode() + exception.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getCode() is read again inside the Runnable; the listed codes each
                            // select their own string resource.
                            switch (exception.getCode()) {
                                case 1:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_1));
                                    break;
                                case 100:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_100));
                                    break;
                                case 101:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_101));
                                    break;
                                case 107:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_107));
                                    break;
                                case 124:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_124));
                                    break;
                                case 125:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_125));
                                    break;
                                case 126:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_126));
                                    break;
                                case 139:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_139));
                                    break;
                                case 140:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_140));
                                    break;
                                case 200:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_200));
                                    break;
                                case 201:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_201));
                                    break;
                                case 202:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_202));
                                    break;
                                case 203:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_203));
                                    break;
                                case 204:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_204));
                                    break;
                                case 205:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_205));
                                    break;
                                case 210:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_210));
                                    break;
                                case 211:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_211));
                                    break;
                                case 216:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_216));
                                    break;
                                case 217:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_217));
                                    break;
                                case 218:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_218));
                                    break;
                                case 219:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_219));
                                    break;
                                case 301:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_301));
                                    break;
                                case 303:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_303));
                                    break;
                                case 304:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_304));
                                    break;
                                case 305:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_305));
                                    break;
                                case 401:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_401));
                                    break;
                                case 403:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_403));
                                    break;
                                case 429:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_429));
                                    break;
                                case 430:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_430));
                                    break;
                                case 502:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_502));
                                    break;
                                case 511:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_511));
                                    break;
                                case 529:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_529));
                                    break;
                                case 700:
                                    BaseApplication.showToast(BaseActivity.this.getString(R.string.toast_error_code_700));
                                    break;
                                default:
                                    BaseApplication.showToast("ErrorCode:" + exception.getCode());
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                }
        }
    }

    /**
     * A null fragment does nothing. Otherwise the fragment replaces whatever is in containerViewId
     * and is tagged with its simple class name; with addToBack the back-stack entry uses the same
     * name, so the tag and entry can be found again by that name.
     */
    protected void replaceFragment(int containerViewId, Fragment fragment, boolean addToBack) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(containerViewId, fragment, fragment.getClass().getSimpleName());
            if (addToBack) {
                fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
            }

            // commit() schedules the transaction rather than applying it immediately, and it
            // throws IllegalStateException if called after the activity has saved its state.
            fragmentTransaction.commit();
        }
    }
}
