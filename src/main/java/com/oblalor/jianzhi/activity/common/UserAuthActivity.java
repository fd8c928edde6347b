/*
 * Collects an ID number and photos of both sides of an ID card, uploads each photo as soon as it
 * is chosen, and submits the number with the image URLs the server returned. Tapping a card side
 * opens a gallery/camera chooser and points the current* fields at that side's image view, URL
 * builder and file path builder. onActivityResult then fills those builders, shows a preview and
 * uploads the image on a background task; the task writes the returned URL back on the UI thread.
 * Submit posts the form and reports the outcome to the caller through the IS_AUTH_SUCCESS extra.
 * Paths, URLs and the last tapped side survive instance-state save and restore.
 */
package com.oblalor.jianzhi.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.task.KCTaskExecutor;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.ImageChooserUtil;
import com.oblalor.jianzhi.utils.ImageUtil;
import com.oblalor.jianzhi.utils.ServiceFactory;

import java.io.File;

  public class UserAuthActivity extends BaseActivity {

  private View mCardFront; // 身份证正面
  private View mCardBack; // 身份证背面

  private ImageView mFrontImage; // 正面照

  private ImageView mBackImage; // 背面照

  private EditText mCertificate; // 证件号码

  private Button mSubmit; // 提交

  /**
   * Background containers of the front and back previews; mCurrentCardGround points at the one for
   * the side last tapped, and its background is cleared once an image is shown.
   */
  private View mFrontCardGround;
  private View mBackCardGround;
  private View mCurrentCardGround;

  private UCenterService uCenterService = (UCenterService) ServiceFactory.getService(ServiceFactory.UCENTER_SERVICE);

  // 点击下的视图
  private ImageView currentClickView;
  // 需要上传的图片，当前，front，back
  private StringBuilder currentImageUrl;
  /**
   * These builders are changed in place and never replaced, because currentImageUrl and pending
   * uploads hold references to them; replacing one would cut those references off. Each holds the
   * server URL of its side's upload, or is empty.
   */
  private StringBuilder frontImageUrl = new StringBuilder();
  private StringBuilder backImageUrl = new StringBuilder();

  /**
   * Set true only by a successful submit; onBackPressed turns it into the result sent back.
   */
  private boolean result = false;

  // 当前文件名
  private String currentFileName;

  // 上传的图片路径
  private String frontFileName = "front";
  /**
   * The current side's name is passed to saveBitMapToCache for camera shots, so each side gets its
   * own cached file.
   */
  private String backFileName = "back";
  /**
   * Points at frontFilePath or backFilePath; holds the local source path of the chosen image,
   * which this class uses to redraw the preview after restore.
   */
  private StringBuilder currentFilePath;
  private StringBuilder frontFilePath = new StringBuilder();
  private StringBuilder backFilePath = new StringBuilder();

  // 临时缓存
  // 前面存url 后面存文件路径
  private String saveFrontImageUrlKey = "FrontImageUrl";
  /**
   * Bundle keys; each value is written only when it is non-empty or true, so a missing key reads
   * back as null or false.
   */
  private String saveBackImageUrlKey = "BackImageUrl";
  private String saveFrontFileUrlKey = "FrontFileUrl";
  private String saveBackFileUrlKey = "BackFileUrl";
  private String saveBackUrlTypeKey = "BackUrlType";
  private String saveFrontUrlTypeKey = "FrontUrlType";
  private String saveCurrentFileNameKey = "CurrentFileNameKey";
  /**
   * Record which side was tapped last, so a result that arrives after the activity is recreated
   * still goes to that side. They are set in pairs, so at most one is true.
   */
  private boolean backUrlType = false;
  private boolean frontUrlType = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_userauth);
    initView();
    // findView must run before setListener, which dereferences the views it finds.
    findView();
    setListener();
  }

  private void findView() {
    mCardFront = findViewById(R.id.mCardFront);
    mCardBack = findViewById(R.id.mCardBack);

    mFrontImage = (ImageView) findViewById(R.id.mFrontImage);

    mBackImage = (ImageView) findViewById(R.id.mBackImageView);

    mCertificate = (EditText) findViewById(R.id.mCertificate);

    mSubmit = (Button) findViewById(R.id.mSubmit);

    mBackCardGround = findViewById(R.id.mBackCardGround);
    mFrontCardGround = findViewById(R.id.mFrontCardGround);

    setTitleText(getResources().getString(R.string.user_auth_title));
  }

  private void setListener() {
    mCardFront.setOnClickListener(onClickListener);
    mCardBack.setOnClickListener(onClickListener);
    mSubmit.setOnClickListener(onClickListener);
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.mSubmit:
          // checkSubmitForm requires only a non-empty number; the image URLs are sent with
          // whatever the builders hold at this moment.
          if (checkSubmitForm()) {
            submit();
          }
          break;

        case R.id.mCardFront:
          synchronized (this) {
            // The chooser is shown before the current* fields are switched; its result arrives
            // later in onActivityResult, after this handler has returned, so the fields are
            // already set by then.
            ImageChooserUtil.showImageAndCameraChooser(UserAuthActivity.this);
            currentClickView = mFrontImage;
            currentImageUrl = frontImageUrl;
            mCurrentCardGround = mFrontCardGround;
            currentFilePath = frontFilePath;
            currentFileName = frontFileName;
            frontUrlType = true;
            backUrlType = false;
          }
          break;

        case R.id.mCardBack:
          synchronized (this) {
            ImageChooserUtil.showImageAndCameraChooser(UserAuthActivity.this);
            currentClickView = mBackImage;
            currentImageUrl = backImageUrl;
            mCurrentCardGround = mBackCardGround;
            currentFilePath = backFilePath;
            currentFileName = backFileName;
            backUrlType = true;
            frontUrlType = false;
          }
          break;

        default:
          break;
      }
    }
  };

  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed pick leaves every builder and preview untouched.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
      // 图库选择照片，上传
        case 1000:
          // Picked-image branch: resolves the image path, previews a downsampled copy and uploads
          // a compressed copy off the UI thread.
          try {
            // 保存原图片路径
            final String filePath = ImageChooserUtil.getPickImagePath(this, data);
            if (!TextUtils.isEmpty(filePath)) {
              // The path builder is cleared and refilled in place, so picking again for a side
              // replaces its old path; for example, picking twice for the front leaves only the
              // second path in frontFilePath.
              if (currentFilePath.length() > 0) {
                currentFilePath.delete(0, currentFilePath.length());
              }
              currentFilePath.append(filePath);

              Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(filePath, 150, 100);
              // If decoding fails, nothing is previewed or uploaded, but the path stays recorded.
              if (bitmap != null) {
                currentClickView.setImageBitmap(bitmap);
                currentClickView.setBackgroundDrawable(null);
                mCurrentCardGround.setBackgroundDrawable(null);
                // The side this upload is for, kept as it is now; its URL is written on the UI thread.
                final StringBuilder sb = currentImageUrl;

                KCTaskExecutor.executeTask(new Runnable() {

                  @Override
                  public void run() {
                    // Compression and the network upload block, so they run in KCTaskExecutor's
                    // background task; a null file skips the upload and leaves the URL builder as
                    // it was.
                    File file = ImageUtil.compressImageTo(filePath, 100, 800, 480);
                    if (file != null) {
                      String url = ImageChooserUtil.uploadFile(file.getAbsolutePath(),
                          JZUrlConfig.authImageUploadUrl);
                      // 更新图片url
                      writeUrlOnUiThread(sb, url);
                    }
                  }
                });
              }

            }
          } catch (Exception ex) {
            // Any exception in this branch is only printed; the screen stays as far as it got.
            ex.printStackTrace();
          }
          break;

        // 保存url
        case 1001:
          // Camera branch: the returned bitmap is compressed, the original is recycled, and the
          // compressed bitmap is cached to a file named after the current side, shown, and
          // uploaded.
          try {
            Bitmap bitmap = ImageChooserUtil.getCameraBitmap(data);
            if (bitmap != null) {
              final Bitmap image = ImageUtil.compressBmpTo(bitmap, 100);
              // Recycled right after compression, so only image may be used below this line.
              bitmap.recycle();
              if (image != null) {

                if (currentFilePath.length() > 0) {
                  currentFilePath.delete(0, currentFilePath.length());
                }

                currentFilePath.append(ImageUtil.saveBitMapToCache(image, currentFileName));
                currentClickView.setBackgroundDrawable(null);
                currentClickView.setImageBitmap(image);
                mCurrentCardGround.setBackgroundDrawable(null);
                final StringBuilder sb = currentImageUrl;

                KCTaskExecutor.executeTask(new Runnable() {

                  @Override
                  public void run() {
                    // Uploads the in-memory bitmap rather than the cached file.
                    String url = ImageChooserUtil.uploadFile(image, JZUrlConfig.authImageUploadUrl);
                    writeUrlOnUiThread(sb, url);
                  }
                });
              }
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          break;
        default:
          break;
      }
    }
  }

  /** Replaces the upload's side (front or back URL) with url, on the UI thread. */
  private void writeUrlOnUiThread(final StringBuilder sb, final String url) {
    // Posting to the UI thread keeps every write to the URL builders on the thread where submit
    // and onSaveInstanceState read them.
    KCTaskExecutor.runTaskOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Clearing first makes a later upload for the same side overwrite an earlier one instead
        // of adding to it.
        if (sb.length() > 0) {
          sb.delete(0, sb.length());
        }
        sb.append(url);
      }
    });
  }

  private boolean checkSubmitForm() {
    // Shows a toast and returns false when the ID number field is empty; any non-empty text
    // passes.
    boolean result = false;

    if (TextUtils.isEmpty(mCertificate.getText().toString())) {
      Toast.makeText(getApplicationContext(), "身份证号码不能为空", Toast.LENGTH_SHORT).show();
    } else {
      result = true;
    }

    return result;
  }

  private void submit() {
    // Posts the ID number and both image URLs; the listeners below set the activity result and, on
    // success, close the screen.
    uCenterService.postUserAuth(mCertificate.getText().toString(), frontImageUrl.toString(), backImageUrl.toString(),
        new Response.Listener<String>() {

          @Override
          public void onResponse(String url, String response) {
            Log.d("UserAuthActivity", response);
            Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra(UserApplyCashActivity.IS_AUTH_SUCCESS, true);
            UserAuthActivity.this.setResult(Activity.RESULT_OK, intent);
            // finish() follows at once here, so the caller receives the success result set just
            // above.
            result = true;
            finish();
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(String url, VolleyError error) {
            // On failure the screen stays open with RESULT_OK and IS_AUTH_SUCCESS false, so the
            // user can retry; a later back press replaces this with RESULT_CANCELED.
            Intent intent = new Intent();
            intent.putExtra(UserApplyCashActivity.IS_AUTH_SUCCESS, false);
            UserAuthActivity.this.setResult(Activity.RESULT_OK, intent);
            result = false;

            // Falls back to a fixed message when the service derives none from the error.
            String message = uCenterService.getNetErrorMessage(error).message;
            if (TextUtils.isEmpty(message)) {
              message = "提交身份认证失败";
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
          }
        });

  }

  @Override
  public void onBackPressed() {
    // Back reports RESULT_OK with success only after a successful submit, otherwise
    // RESULT_CANCELED with success false.
    if (result) {
      Intent intent = new Intent();
      intent.putExtra(UserApplyCashActivity.IS_AUTH_SUCCESS, true);
      setResult(Activity.RESULT_OK, intent);
    } else {
      Intent intent = new Intent();
      intent.putExtra(UserApplyCashActivity.IS_AUTH_SUCCESS, false);
      setResult(Activity.RESULT_CANCELED, intent);
    }
    super.onBackPressed();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Runs after onCreate, so the views are already found and the builders are still empty;
    // appending fills them without duplicating anything.
    if (savedInstanceState != null) {
      String frontImageUrlStr = savedInstanceState.getString(saveFrontImageUrlKey);
      String backImageUrlStr = savedInstanceState.getString(saveBackImageUrlKey);
      String frontFileUrlStr = savedInstanceState.getString(saveFrontFileUrlKey);
      String backFileUrlStr = savedInstanceState.getString(saveBackFileUrlKey);
      String currentFileName = savedInstanceState.getString(saveCurrentFileNameKey);
      boolean backUrlTypeBoolean = savedInstanceState.getBoolean(saveBackUrlTypeKey);
      boolean frontUrlTypeBoolean = savedInstanceState.getBoolean(saveFrontUrlTypeKey);

      if (!TextUtils.isEmpty(frontImageUrlStr)) {
        frontImageUrl.append(frontImageUrlStr);
      }
      if (!TextUtils.isEmpty(backImageUrlStr)) {
        backImageUrl.append(backImageUrlStr);
      }

      if (!TextUtils.isEmpty(currentFileName)) {
        this.currentFileName = currentFileName;
      }

      if (!TextUtils.isEmpty(frontFileUrlStr)) {
        frontFilePath.append(frontFileUrlStr);
        // The preview is redrawn by decoding the saved local path, since no bitmap is stored in
        // the bundle.
        Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(frontFileUrlStr, 150, 100);
        if (bitmap != null) {
          mFrontImage.setImageBitmap(bitmap);
          mFrontImage.setBackgroundDrawable(null);
          mFrontCardGround.setBackgroundDrawable(null);
        }
      }
      if (!TextUtils.isEmpty(backFileUrlStr)) {
        backFilePath.append(backFileUrlStr);
        Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(backFileUrlStr, 150, 100);
        if (bitmap != null) {
          mBackImage.setImageBitmap(bitmap);
          mBackImage.setBackgroundDrawable(null);
          mBackCardGround.setBackgroundDrawable(null);
        }

      }

      // Points the current* fields back at the last tapped side, so a chooser result delivered
      // after recreation lands on the right card; currentFileName was restored above.
      if (frontUrlTypeBoolean) {
        currentClickView = mFrontImage;
        currentImageUrl = frontImageUrl;
        currentFilePath = frontFilePath;
        mCurrentCardGround = mFrontCardGround;
        frontUrlType = true;
      }
      if (backUrlTypeBoolean) {
        currentClickView = mBackImage;
        currentImageUrl = backImageUrl;
        currentFilePath = backFilePath;
        mCurrentCardGround = mBackCardGround;
        backUrlType = true;
      }

    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only non-empty values are stored, matching the emptiness checks in onRestoreInstanceState.
    if (frontImageUrl.length() > 0) {
      outState.putString(saveFrontImageUrlKey, frontImageUrl.toString());
    }
    if (backImageUrl.length() > 0) {
      outState.putString(saveBackImageUrlKey, backImageUrl.toString());
    }
    if (frontFilePath.length() > 0) {
      outState.putString(saveFrontFileUrlKey, frontFilePath.toString());
    }
    if (backFilePath.length() > 0) {
      outState.putString(saveBackFileUrlKey, backFilePath.toString());
    }

    if (frontUrlType) {
      outState.putBoolean(saveFrontUrlTypeKey, frontUrlType);
    }
    if (backUrlType) {
      outState.putBoolean(saveBackUrlTypeKey, backUrlType);
    }

    if (!TextUtils.isEmpty(currentFileName)) {
      outState.putString(saveCurrentFileNameKey, currentFileName);
    }
  }

  @Override
  protected View.OnClickListener getReTryListener() {
    // The retry action sends the current form again through submit(), without running
    // checkSubmitForm.
    return new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        submit();
      }
    };
  }
}
