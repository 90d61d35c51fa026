/*
 * Collects compression options for the files passed in by the previous screen and runs the
 * compression with P7ZipApi on a background thread. initViews reads the source paths, save folder
 * and file count from the intent, fills a six-column grid of format templates, and wires the
 * password choice, visibility toggle, save-folder picker and confirm button. Template clicks and
 * the confirm button call requestAction. onActionReady then reads selectedIndex to either apply a
 * pending template or build and run the command, choosing the password variant from
 * passwordProtect. On success it saves a ChangeModel, posts Acfinish so listening screens close,
 * and finishes.
 */
package com.telnoren.decompression.diy.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.ViewIds;
import com.telnoren.decompression.diy.adapter.TextTabAdapter;
import com.telnoren.decompression.diy.base.BaseActivity;
import com.telnoren.decompression.diy.command.CommandBuilder;
import com.telnoren.decompression.diy.entity.Acfinish;
import com.telnoren.decompression.diy.entity.ChangeModel;
import com.telnoren.decompression.diy.util.FileUtils;
import com.telnoren.decompression.diy.util.PathUtils;
import com.hzy.libp7zip.P7ZipApi;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public final class YsActivity extends BaseActivity {
   /**
    * Archive extension and format passed to CommandBuilder and used in the output file name; it is
    * set from a template's label, or forced back to zip when a password is chosen.
    */
   private String type = "zip";
   /**
    * Output folder; starts at PathUtils.DEFAULT_SAVE_PATH, then takes the intent's savepath extra
    * and later any folder returned by SelectActivity.
    */
   private String savePath;
   /**
    * Number of selected files, used only for the count label.
    */
   private int fileCount;
   /**
    * Source path string from the intent; it may hold several paths joined with ' ' as YPActivity
    * builds it.
    */
   private String sourcePath;
   /**
    * True when the password option is chosen; it decides which command builder runs.
    */
   private boolean passwordProtect;
   /**
    * Whether the password field shows plain text; toggled by passwordToggle.
    */
   private boolean passwordVisible;
   private String defaultName;
   /**
    * Position of a template awaiting onActionReady, or -1 when the confirm button asked for
    * compression instead.
    */
   private int selectedIndex;
   /**
    * Label text of the last clicked template, applied as type when that template takes effect.
    */
   private String templateName;
   /**
    * A single worker thread, so compressions run one at a time and off the UI thread.
    */
   private ExecutorService executor;
   /**
    * Grid adapter over PathUtils.getTemplateList(); its selected position marks the active format.
    */
   private TextTabAdapter templateAdapter;
   private HashMap viewCache;

   /**
    * These static helpers give the anonymous listeners access to private members.
    */
   public static final String getTemplateName(YsActivity activity) {
      return activity.templateName;
   }

   public static final int getSelectedIndex(YsActivity activity) {
      return activity.selectedIndex;
   }

   public static final void dismissProgress(YsActivity activity) {
      activity.hideLoading();
   }

   public static final void compressFiles(YsActivity activity, String source, String savePath, String chooseType) {
      activity.startCompress(source, savePath, chooseType);
   }

   public static final void compressFilesWithPassword(YsActivity activity, String source, String savePath, String chooseType, String pass) {
      activity.startCompressWithPassword(source, savePath, chooseType, pass);
   }

   public static final void setTemplateName(YsActivity activity, String templateName) {
      activity.templateName = templateName;
   }

   public static final void setSelectedIndex(YsActivity activity, int selectedIndex) {
      activity.selectedIndex = selectedIndex;
   }

   /**
    * Delegates to requestAction, inherited from BaseActivity, with the two flags unchanged.
    */
   public static final void callRequestAction(YsActivity activity, boolean askStorage, boolean withAd) {
      activity.requestAction(askStorage, withAd);
   }

   private final void startCompress(String source, String savePath, String chooseType) {
      this.showLoading("压缩中");
      EditText nameInput = (EditText)this.findViewCached(ViewIds.nameInput);
      // The output file is savePath/name.type, taken from the name field; for savePath
      // /sdcard/out, name a and type 7z it is /sdcard/out/a.7z.
      String path = savePath + "/" + nameInput.getText().toString() + "." + chooseType;
      // CommandBuilder turns source, output path and type into the command string that
      // P7ZipApi.executeCommand runs.
      String cmd = CommandBuilder.buildCommand(source, path, chooseType);
      this.runCommand(cmd);
   }

   private final void startCompressWithPassword(String source, String savePath, String chooseType, String pass) {
      this.showLoading("压缩中");
      EditText nameInput = (EditText)this.findViewCached(ViewIds.nameInput);
      String path = savePath + "/" + nameInput.getText().toString() + "." + chooseType;
      // Same output path as startCompress, but the command also carries the password.
      String cmd = CommandBuilder.buildPasswordCommand(source, path, chooseType, pass);
      this.runCommand(cmd);
   }

   private final void runCommand(final String cmd) {
      ExecutorService executor = this.executor;
      // The executor is created in initViews, so when it is null the command is not submitted.
      if (executor != null) {
         executor.submit(new Runnable() {
            @Override
            public final void run() {
               // Blocks the worker thread until the native command returns; 0 is treated as
               // success and anything else as failure.
               final int flag = P7ZipApi.executeCommand(cmd);
               ((RecyclerView)YsActivity.this.findViewCached(ViewIds.recyclerGrid)).post(new Runnable() {
                  @Override
                  public final void run() {
                     if (flag != 0) {
                        Toast failToast = Toast.makeText(YsActivity.this, "压缩文件中有不支持压缩文件", Toast.LENGTH_SHORT);
                        failToast.show();
                     } else {
                        Toast toast = Toast.makeText(YsActivity.this, "压缩成功", Toast.LENGTH_SHORT);
                        toast.show();
                        ChangeModel model = new ChangeModel();
                        model.setYs(1);
                        // The history record's path is rebuilt from the current savePath, name
                        // field and type, in the same savePath/name.type pattern as the command.
                        StringBuilder pathBuilder = (new StringBuilder()).append(YsActivity.this.getSavePath()).append("/");
                        EditText nameInput = (EditText)YsActivity.this.findViewCached(ViewIds.nameInput);
                        model.setPath(pathBuilder.append(nameInput.getText().toString()).append(".").append(YsActivity.this.getType()).toString());
                        model.setDate(FileUtils.getCurrentDate());
                        nameInput = (EditText)YsActivity.this.findViewCached(ViewIds.nameInput);
                        model.setName(nameInput.getText().toString());
                        model.save();
                        // Broadcasts Acfinish, so screens whose acClose handler receives it, such
                        // as the file and audio pickers, finish along with this one.
                        EventBus.getDefault().post(new Acfinish());
                        YsActivity.this.finish();
                     }

                     // Runs on both outcomes and closes the loading dialog opened in startCompress
                     // or startCompressWithPassword.
                     YsActivity.dismissProgress(YsActivity.this);
                  }
               });
            }
         });
      }

   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_ys;
   }

   @Override
   protected void initViews() {
      // String.valueOf turns a missing extra into the text "null" rather than a null reference.
      this.sourcePath = String.valueOf(this.getIntent().getStringExtra("path"));
      this.savePath = String.valueOf(this.getIntent().getStringExtra("savepath"));
      TextView savePathView = (TextView)this.findViewCached(ViewIds.tvSavePath);
      savePathView.setText(this.savePath);
      ((EditText)this.findViewCached(ViewIds.nameInput)).setText(this.defaultName);
      // Defaults to 1 when the size extra is absent; three files are shown as 3个.
      this.fileCount = this.getIntent().getIntExtra("size", 1);
      this.executor = Executors.newSingleThreadExecutor();
      TextView fileCountView = (TextView)this.findViewCached(ViewIds.tvFileCount);
      fileCountView.setText(this.fileCount + "个");
      RecyclerView recyclerView = (RecyclerView)this.findViewCached(ViewIds.recyclerGrid);
      // Six templates per row.
      recyclerView.setLayoutManager(new GridLayoutManager(this.mContext, 6));
      recyclerView.setAdapter(this.templateAdapter);
      this.templateAdapter.setOnItemClickListener(new OnItemClickListener() {
         @Override
         public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
            // Records the clicked template's label and position. The first template is applied at
            // once, while any other goes through requestAction and is left pending for
            // onActionReady.
            YsActivity.setTemplateName(YsActivity.this, ((TextView)view.findViewById(ViewIds.tvName)).getText().toString());
            YsActivity.setSelectedIndex(YsActivity.this, position);
            if (position != 0) {
               YsActivity.callRequestAction(YsActivity.this, true, true);
            } else {
               YsActivity.this.setType(YsActivity.getTemplateName(YsActivity.this));
               YsActivity.this.getTemplateAdapter().setSelectedPosition(YsActivity.getSelectedIndex(YsActivity.this));
            }
         }
      });
      ((ImageView)this.findViewCached(ViewIds.imageChecked)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The no-password icon and its label do the same thing: clear passwordProtect and swap
            // the two check images.
            YsActivity.this.setPasswordProtect(false);
            ((ImageView)YsActivity.this.findViewCached(ViewIds.imageChecked)).setImageResource(R.mipmap.checked);
            ((ImageView)YsActivity.this.findViewCached(ViewIds.imageUnchecked)).setImageResource(R.mipmap.unchecked);
         }
      });
      ((TextView)this.findViewCached(ViewIds.tvNoPassword)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            YsActivity.this.setPasswordProtect(false);
            ((ImageView)YsActivity.this.findViewCached(ViewIds.imageChecked)).setImageResource(R.mipmap.checked);
            ((ImageView)YsActivity.this.findViewCached(ViewIds.imageUnchecked)).setImageResource(R.mipmap.unchecked);
         }
      });
      ((ImageView)this.findViewCached(ViewIds.imageUnchecked)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Turning on the password also resets the format to zip and highlights the first
            // template.
            YsActivity.this.setPasswordProtect(true);
            ((ImageView)YsActivity.this.findViewCached(ViewIds.imageChecked)).setImageResource(R.mipmap.unchecked);
            ((ImageView)YsActivity.this.findViewCached(ViewIds.imageUnchecked)).setImageResource(R.mipmap.checked);
            YsActivity.this.getTemplateAdapter().setSelectedPosition(0);
            YsActivity.this.setType("zip");
         }
      });
      ((TextView)this.findViewCached(ViewIds.tvPassword)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            YsActivity.this.setPasswordProtect(true);
            ((ImageView)YsActivity.this.findViewCached(ViewIds.imageChecked)).setImageResource(R.mipmap.unchecked);
            ((ImageView)YsActivity.this.findViewCached(ViewIds.imageUnchecked)).setImageResource(R.mipmap.checked);
            YsActivity.this.getTemplateAdapter().setSelectedPosition(0);
            YsActivity.this.setType("zip");
         }
      });
      ((QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordToggle)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Flips visibility and switches the input between visible and masked password text,
            // with a matching icon.
            YsActivity.this.setPasswordVisible(!YsActivity.this.isPasswordVisible());
            int imageRes;
            QMUIAlphaImageButton button;
            if (YsActivity.this.isPasswordVisible()) {
               EditText passwordInput = (EditText)YsActivity.this.findViewCached(ViewIds.passwordInput);
               passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
               button = (QMUIAlphaImageButton)YsActivity.this.findViewCached(ViewIds.passwordToggle);
               imageRes = R.mipmap.ares;
            } else {
               EditText passwordInput = (EditText)YsActivity.this.findViewCached(ViewIds.passwordInput);
               passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
               button = (QMUIAlphaImageButton)YsActivity.this.findViewCached(ViewIds.passwordToggle);
               imageRes = R.mipmap.areu;
            }
            button.setImageResource(imageRes);

         }
      });
      ((QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordConfirm)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            if (YsActivity.this.isPasswordProtect()) {
               EditText passwordInput = (EditText)YsActivity.this.findViewCached(ViewIds.passwordInput);
               // When the password option is on, an empty password blocks compression with a
               // toast.
               if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                  Toast toast = Toast.makeText(YsActivity.this, "请先输入密码", Toast.LENGTH_SHORT);
                  toast.show();
                  return;
               }

               // -1 tells onActionReady to compress instead of applying a template; the flags sent
               // to requestAction are true here and false for the no-password path.
               YsActivity.setSelectedIndex(YsActivity.this, -1);
               YsActivity.callRequestAction(YsActivity.this, true, true);
            } else {
               YsActivity.setSelectedIndex(YsActivity.this, -1);
               YsActivity.callRequestAction(YsActivity.this, false, false);
            }

         }
      });
      // registerForActivityResult has to run before the activity is started, so the launcher is
      // created here and only launched from the click handler.
      final ActivityResultLauncher<Intent> launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
         @Override
         public final void onActivityResult(ActivityResult it) {
            if (it.getResultCode() == RESULT_OK) {
               // Without result data the save path becomes null.
               String path = null;
               Intent data = it.getData();
               if (data != null) {
                  path = data.getStringExtra("path");
               }

               YsActivity.this.setSavePath(path);
               TextView savePathView = (TextView)YsActivity.this.findViewCached(ViewIds.tvSavePath);
               savePathView.setText(YsActivity.this.getSavePath());
            }

         }
      });
      ((TextView)this.findViewCached(ViewIds.tvSavePath)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // SelectActivity is expected to return the chosen folder in a path extra.
            Intent intent = new Intent(YsActivity.this, SelectActivity.class);
            launcher.launch(intent);
         }
      });
      ((QMUIAlphaImageButton)this.findViewCached(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Leaves without compressing.
            YsActivity.this.finish();
         }
      });
      this.initStatusBar();
   }

   @Override
   protected void onDestroy() {
      // Lets a running compression finish, then ends the worker thread.
      if (this.executor != null) {
         this.executor.shutdown();
      }
      super.onDestroy();
   }

   @Override
   protected void onActionReady() {
      super.onActionReady();
      ((TextView)this.findViewCached(ViewIds.tvNoPassword)).post(new Runnable() {
         @Override
         public final void run() {
            // A pending template with a non-empty label wins: its label becomes the type, it is
            // highlighted and the password option is cleared, with no compression. For example,
            // after a click on position 2, selectedIndex is 2 and that template is applied here.
            if (!TextUtils.isEmpty(YsActivity.getTemplateName(YsActivity.this)) && YsActivity.getSelectedIndex(YsActivity.this) != -1) {
               YsActivity.this.setType(YsActivity.getTemplateName(YsActivity.this));
               YsActivity.this.getTemplateAdapter().setSelectedPosition(YsActivity.getSelectedIndex(YsActivity.this));
               YsActivity.this.setPasswordProtect(false);
               ((ImageView)YsActivity.this.findViewCached(ViewIds.imageChecked)).setImageResource(R.mipmap.checked);
               ((ImageView)YsActivity.this.findViewCached(ViewIds.imageUnchecked)).setImageResource(R.mipmap.unchecked);
            } else {
               String chooseType;
               // Otherwise it compresses with the current type, adding the password only when the
               // password option is on; a null type skips compression.
               if (YsActivity.this.isPasswordProtect()) {
                  chooseType = YsActivity.this.getType();
                  if (chooseType != null) {
                     YsActivity activity = YsActivity.this;
                     String source = activity.getSourcePath();
                     String savePath = YsActivity.this.getSavePath();
                     EditText passwordInput = (EditText)YsActivity.this.findViewCached(ViewIds.passwordInput);
                     String pass = passwordInput.getText().toString();
                     YsActivity.compressFilesWithPassword(activity, source, savePath, chooseType, pass);
                  }
               } else {
                  chooseType = YsActivity.this.getType();
                  if (chooseType != null) {
                     YsActivity activity = YsActivity.this;
                     String source = activity.getSourcePath();
                     String savePath = YsActivity.this.getSavePath();
                     YsActivity.compressFiles(activity, source, savePath, chooseType);
                  }
               }
            }

         }
      });
   }

   // Looks up a view once and caches it by id.
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public final TextTabAdapter getTemplateAdapter() {
      return this.templateAdapter;
   }

   public final boolean isPasswordProtect() {
      return this.passwordProtect;
   }

   public final boolean isPasswordVisible() {
      return this.passwordVisible;
   }

   public final String getSourcePath() {
      return this.sourcePath;
   }

   public final String getSavePath() {
      return this.savePath;
   }

   public final String getType() {
      return this.type;
   }

   public final void setPasswordProtect(boolean passwordProtect) {
      this.passwordProtect = passwordProtect;
   }

   public final void setPasswordVisible(boolean passwordVisible) {
      this.passwordVisible = passwordVisible;
   }

   public final void setSavePath(String savePath) {
      this.savePath = savePath;
   }

   public final void setType(String type) {
      this.type = type;
   }

   /**
    * These defaults hold until initViews overwrites them from the intent; the template adapter is
    * built here so it exists when initViews attaches it to the grid.
    */
   public YsActivity() {
      this.savePath = PathUtils.DEFAULT_SAVE_PATH;
      this.fileCount = 1;
      this.sourcePath = "";
      this.defaultName = FileUtils.getDefaultName();
      this.selectedIndex = -1;
      this.templateAdapter = new TextTabAdapter(PathUtils.getTemplateList());
   }
}
