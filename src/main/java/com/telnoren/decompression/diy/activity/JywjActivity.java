/*
 * Extracts one archive, named by the path intent extra, into an output target. initViews reads the
 * path, sets the default target, creates a single-thread executor and wires the back, extract,
 * location-picker and banner views. initData posts a check that either shows the password dialog
 * or starts extraction at once. Each extraction builds a command with CommandBuilder and runs it
 * through P7ZipApi on the executor. The exit code is then posted back to the UI thread, where a
 * toast appears, a ChangeModel row is saved on success, and the loading indicator is hidden.
 */
package com.telnoren.decompression.diy.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.base.BaseActivity;
import com.telnoren.decompression.diy.base.ToolbarActivity;
import com.telnoren.decompression.diy.command.CommandBuilder;
import com.telnoren.decompression.diy.entity.ChangeModel;
import com.telnoren.decompression.diy.util.ArchiveChecker;
import com.telnoren.decompression.diy.util.FileUtils;
import com.telnoren.decompression.diy.util.PathUtils;
import com.hzy.libp7zip.P7ZipApi;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import com.qmuiteam.qmui.skin.QMUISkinManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class JywjActivity extends BaseActivity {
    /**
     * Created in initViews and shut down in onDestroy. While it is null, runCommand submits
     * nothing and no result callback runs.
     */
    private ExecutorService executor;
    /**
     * Archive path from the intent. String.valueOf turns a missing extra into the text null rather
     * than a null reference.
     */
    private String path = "";
    /**
     * Output target passed to CommandBuilder. It starts as PathUtils.getFileNameNoExt(path), is
     * replaced by any path SelectActivity returns, and is saved as the ChangeModel path.
     */
    private String fileName = "";
    private final int themeResId = R.style.QMUI_Dialog;
    private HashMap viewCache;

    /**
     * These static forwarders let the anonymous listeners reach private and inherited members of
     * the activity.
     */
    public static final ToolbarActivity getActivity(JywjActivity activity) {
        return activity.mActivity;
    }

    public static final void dismissProgress(JywjActivity activity) {
        activity.hideLoading();
    }

    public static final void callExtractWithoutPassword(JywjActivity activity) {
        activity.extractWithoutPassword();
    }

    public static final void callExtractWithPassword(JywjActivity activity, String password) {
        activity.extractWithPassword(password);
    }

    public static final void callShowPasswordDialog(JywjActivity activity) {
        activity.showPasswordDialog();
    }

    public static final void callRequestPermission(JywjActivity activity, boolean askStorage, boolean withAd) {
        activity.requestPermission(askStorage, withAd);
    }

    /**
     * Shows the loading indicator before queueing the job; runCommand's result callback hides it
     * again.
     */
    private final void extractWithoutPassword() {
        showLoading("解压中");
        String cmd = CommandBuilder.buildExtract(this.path, this.fileName);
        this.runCommand(cmd);
    }

    private final void extractWithPassword(String password) {
        showLoading("解压中");
        String cmd = CommandBuilder.buildExtractWithPassword(this.path, this.fileName, password);
        this.runCommand(cmd);
    }

    /**
     * Runs the command off the main thread. Because the executor has one thread, a second request
     * waits until the first extraction returns.
     */
    private final void runCommand(String command) {
        ExecutorService executor = this.executor;
        if (executor != null) {
            executor.submit(new Runnable() {
                public final void run() {
                    // Blocks this worker thread until the native call returns its exit code.
                    final int executeCommand = P7ZipApi.executeCommand(command);

                    ((QMUIAlphaImageButton) JywjActivity.this.findViewCached(com.telnoren.decompression.diy.ViewIds.btn_extract)).post(new Runnable() {
                        // Runs on the main thread through View.post on the extract button, because
                        // the toasts, the database save and hiding the loader must happen there.
                        public final void run() {
                            Toast toast;
                            // Exit code 0 gives success and a saved history row, and 1 and 8 each
                            // get their own message. Any other code gets the generic failure
                            // message. Placing the default label before case 8 does not change
                            // what case 8 matches.
                            switch (executeCommand) {
                                case 0:
                                    toast = Toast.makeText(JywjActivity.this, "解压成功", Toast.LENGTH_SHORT);
                                    toast.show();
                                    // The history row records ys 2, the output target as path, the
                                    // current date, and a name built by FileUtils.getFileName and
                                    // then PathUtils.getFileNameNoExt on the archive path.
                                    ChangeModel changeModel = new ChangeModel();
                                    changeModel.setYs(2);
                                    changeModel.setPath(String.valueOf(JywjActivity.this.getFileName()));
                                    changeModel.setDate(FileUtils.getCurrentDate());
                                    changeModel.setName(PathUtils.getFileNameNoExt(FileUtils.getFileName(JywjActivity.this.getPath())));
                                    changeModel.save();
                                    break;
                                case 1:
                                    toast = Toast.makeText(JywjActivity.this, "选中压缩文件中有文件正在被使用没有压缩", Toast.LENGTH_SHORT);
                                    toast.show();
                                    break;
                                default:
                                    toast = Toast.makeText(JywjActivity.this, "解压失败", Toast.LENGTH_SHORT);
                                    toast.show();
                                    break;
                                case 8:
                                    toast = Toast.makeText(JywjActivity.this, "没有足够的内存", Toast.LENGTH_SHORT);
                                    toast.show();
                            }

                            // Reached for every exit code, so the indicator shown by the extract
                            // methods is cleared once the command returns.
                            JywjActivity.dismissProgress(JywjActivity.this);
                        }
                    });
                }
            });
        }

    }

    /**
     * Confirming with empty input shows a toast and leaves the dialog open. Any non-empty text
     * starts extraction with that password and closes the dialog.
     */
    private final void showPasswordDialog() {
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(mActivity);
        builder.setTitle("密码");
        builder.setSkinManager(QMUISkinManager.defaultInstance(mActivity));
        builder.setPlaceholder("在此输入您的密码");
        builder.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.addAction("取消", CancelListener.INSTANCE);
        builder.addAction("确定", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                EditText editText = builder.getEditText();
                CharSequence input = editText.getText();
                if (input != null && input.length() > 0) {
                    JywjActivity.callExtractWithPassword(JywjActivity.this, input.toString());
                    dialog.dismiss();
                } else {
                    Toast.makeText(JywjActivity.getActivity(JywjActivity.this), "请填入密码", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.create(this.themeResId).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jywj;
    }

    @Override
    protected void initViews() {
        ((ImageView) this.findViewCached(com.telnoren.decompression.diy.ViewIds.iv_back)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                JywjActivity.this.finish();
            }
        });
        this.executor = Executors.newSingleThreadExecutor();
        this.path = String.valueOf(this.getIntent().getStringExtra("path"));
        TextView tvName = (TextView) this.findViewCached(com.telnoren.decompression.diy.ViewIds.tv_file_name);
        String name = FileUtils.getFileName(this.path);
        tvName.setText(name);
        // The name label shows FileUtils.getFileName(path), while the output target defaults to
        // getFileNameNoExt of the same path.
        name = PathUtils.getFileNameNoExt(this.path);
        this.fileName = name;
        TextView tvLocation = (TextView) this.findViewCached(com.telnoren.decompression.diy.ViewIds.tv_yswjccwz);
        tvLocation.setText(this.fileName);
        ((QMUIAlphaImageButton) this.findViewCached(com.telnoren.decompression.diy.ViewIds.btn_extract)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // This click only calls the inherited requestPermission with both flags true; in
                // this class, extraction is started from initData's posted check.
                JywjActivity.callRequestPermission(JywjActivity.this, true, true);
            }
        });
        // The picker result replaces the output location only when it is RESULT_OK and a path
        // was returned.
        final androidx.activity.result.ActivityResultLauncher<Intent> launcher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
            @Override
            public void onActivityResult(androidx.activity.result.ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    String path = data != null ? data.getStringExtra("path") : null;
                    if (path != null) {
                        JywjActivity.this.setFileName(path);
                    }

                    // The label is refreshed on every RESULT_OK, so when no path came back it
                    // shows the current target again.
                    TextView tvLocation = (TextView) JywjActivity.this.findViewCached(com.telnoren.decompression.diy.ViewIds.tv_yswjccwz);
                    tvLocation.setText(JywjActivity.this.getFileName());
                }

            }
        });
        ((TextView) this.findViewCached(com.telnoren.decompression.diy.ViewIds.tv_yswjccwz)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Opens SelectActivity through the launcher registered above, so its result
                // reaches that callback.
                Intent intent = new Intent(JywjActivity.this, SelectActivity.class);
                launcher.launch(intent);
            }
        });
        this.loadAd();
        FrameLayout baseContent = (FrameLayout) this.findViewCached(com.telnoren.decompression.diy.ViewIds.banner_container);
        this.showBanner(baseContent);
    }

    @Override
    protected void onDestroy() {
        // Lets a running extraction finish, then ends the worker thread.
        if (this.executor != null) {
            this.executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
        ((QMUIAlphaImageButton) this.findViewCached(com.telnoren.decompression.diy.ViewIds.btn_extract)).post(new Runnable() {
            public final void run() {
                boolean encrypted;
                // Only the extension decides which checker runs: zip uses isZip on the path and
                // rar uses isRar on a File. Any other extension gives false, so extraction starts
                // without asking for a password.
                if ("zip".equals(FileUtils.getFileExtension(JywjActivity.this.getPath()))) {
                    encrypted = ArchiveChecker.getInstance().isZip(JywjActivity.this.getPath());
                } else {
                    encrypted = "rar".equals(FileUtils.getFileExtension(JywjActivity.this.getPath())) && ArchiveChecker.getInstance().isRar(new File(JywjActivity.this.getPath()));
                }

                if (encrypted) {
                    JywjActivity.callShowPasswordDialog(JywjActivity.this);
                } else {
                    JywjActivity.callExtractWithoutPassword(JywjActivity.this);
                }

            }
        });
    }

    /**
     * Same per-id memo as the other screens: a cached view is reused, and a null lookup is retried
     * on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getFileName() {
        return this.fileName;
    }

    /**
     * Called by the picker callback; any extraction started afterwards uses the new target.
     */
    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
