/*
 * Profile screen: shows the account name and avatar, and sends each tapped row to its activity.
 * Changing the avatar is a chain of activity results. The avatar tap opens MulitDialog, whose
 * choice leads either to a gallery pick with crop or to the camera followed by the crop activity.
 * The cropped bitmap is rounded, turned if it came from the camera, saved to a file and recorded
 * in SharedPreferences under the account. The fields path, imageUri and isFromCamera carry state
 * between these results, so the steps must run in that order. Logout confirms through a dialog,
 * then opens LoginActivity and finishes the host activity.
 */
package com.solnobex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnobex.activity.ComapanyNewsActivity;
import com.solnobex.activity.CompanyNoticeActivity;
import com.solnobex.activity.EditInfoActivity;
import com.solnobex.activity.FeedBackActivity;
import com.solnobex.activity.LoginActivity;
import com.solnobex.activity.ProfileDetailActivity;
import com.solnobex.activity.R;
import com.solnobex.activity.RollApplication;
import com.solnobex.activity.SecurityActivity;
import com.solnobex.activity.SettingActivity;
import com.solnobex.dialog.MulitDialog;
import com.solnobex.dialog.MyAlertDialog;
import com.solnobex.entity.ContactVo;
import com.solnobex.entity.EntityValue;
import com.solnobex.utils.CommonUtils;
import com.solnobex.utils.Constant;
import com.solnobex.widget.RoundImageView;

import java.util.ArrayList;

public class ProfileFragment extends Fragment implements View.OnClickListener{
    private TextView nameTextView;
    private RoundImageView avatar;
    /**
     * Width and height in pixels asked of the crop screens for the output image.
     */
    private static final int CROP = 200;
    private int degree = 0;
    /**
     * Set when the image source is chosen and read in saveCropAvator to decide whether to correct
     * rotation.
     */
    private boolean isFromCamera=false;//记录是不是照相来的
    /**
     * File URI created in the REQUEST_CODE_IMAGE branch. The camera writes to it and the crop step
     * reads it on the camera result.
     */
    private Uri imageUri=null;
    private String path=null;
    private ImageView titleBg;
    private String account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        ContactVo contactVo=RollApplication.getInstance().getContactVo();
        if(contactVo!=null){
            nameTextView.setText(contactVo.getName());
            account=contactVo.getAccount();
            // Restores the avatar saved earlier for this account. Nothing is loaded when no path
            // was stored.
            path=getAvatarInfo(getActivity(), account);
            if(!TextUtils.isEmpty(path)){
                ImageLoader.getInstance().displayImage(path, avatar);
            }
        }
        ImageLoader.getInstance().displayImage("http://7xndn5.com1.z0.glb.clouddn.com/happymi_photobg.jpg",titleBg);
    }

    private void initView(){
        nameTextView= (TextView) getView().findViewById(R.id.nameTextView);
        avatar= (RoundImageView) getView().findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        getView().findViewById(R.id.nameTextView).setOnClickListener(this);
        getView().findViewById(R.id.editInfo).setOnClickListener(this);
        getView().findViewById(R.id.companyLayout).setOnClickListener(this);
        getView().findViewById(R.id.settingLayout).setOnClickListener(this);
        getView().findViewById(R.id.logoutButton).setOnClickListener(this);
        getView().findViewById(R.id.securityLayout).setOnClickListener(this);
        getView().findViewById(R.id.feedbackLayout).setOnClickListener(this);
        getView().findViewById(R.id.noticeLayout).setOnClickListener(this);
        titleBg= (ImageView) getView().findViewById(R.id.companyImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker, camera, crop or logout dialog does
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUESTCODE_UPLOADAVATAR_CROP:
                    if (data != null) {
                        saveCropAvator(data);
                    }
                    break;
                case Constant.REQUEST_CODE_IMAGE:
                    if (data != null) {
                        // The "data" extra carries MulitDialog's choice. A new timestamped file
                        // name gives every attempt its own file under MYAVATAR_DIR.
                        int which = data.getIntExtra("data", 0);
                        String name = System.currentTimeMillis() + ".png";
                        path = CommonUtils.creatUri(Constant.MYAVATAR_DIR, name);
                        imageUri = Uri.parse("file://" + path);
                        requestResult(which, imageUri);
                    }
                    break;
                case Constant.REQUESTCODE_UPLOADAVATAR_CAMERA:
                    // The camera writes to imageUri, not into data, so this branch does not check
                    // data and crops the file already at imageUri.
                    startActionCrop(imageUri,Constant.REQUESTCODE_UPLOADAVATAR_CROP);
                    break;
                case Constant.REQUESTCODE_LOGOUT:
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                    // Finishing the host activity takes the user back to the login screen alone.
                    getActivity().finish();//退出登录，回到登录界面
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nameTextView:
                Intent intentDetail=new Intent(getActivity(), ProfileDetailActivity.class);
                startActivity(intentDetail);
                break;
            case R.id.editInfo:
                // The contact is read without a null check. Phone and address are sent as labelled
                // key/value pairs to EditInfoActivity.
                ContactVo contactVo=RollApplication.getInstance().getContactVo();
                ArrayList<EntityValue> info=new ArrayList<EntityValue>();
                EntityValue phone=new EntityValue();
                phone.setKey(getResources().getString(R.string.phone));
                phone.setValue(contactVo.getPhone());
                info.add(phone);
                EntityValue address=new EntityValue();
                address.setKey(getResources().getString(R.string.address1));
                address.setValue(contactVo.getAddress());
                info.add(address);
                Intent intentEdit=new Intent(getActivity(), EditInfoActivity.class);
                intentEdit.putExtra("info", info);
                startActivity(intentEdit);
                break;
            case R.id.companyLayout:
                Intent intent=new Intent(getActivity(), ComapanyNewsActivity.class);
                startActivity(intent);
                break;
            case R.id.avatar:
                // A banned value of 2 marks a guest account; guests get an alert instead of the
                // avatar picker.
                if (RollApplication.getInstance().getBanned()==2){//游客
                    Intent intentAlertDialog = new Intent(getActivity(),
                            MyAlertDialog.class);
                    intentAlertDialog.putExtra("msg", "游客体验账号，无此权限");
                    intentAlertDialog.putExtra("titleIsCancel", true);
                    intentAlertDialog.putExtra("okText", "知道了");
                    startActivity(intentAlertDialog);
                }else {
                    showAvatarDialog();
                }
                break;
            case R.id.noticeLayout:
                Intent noticeIntent=new Intent(getActivity(),CompanyNoticeActivity.class);
                startActivity(noticeIntent);
                break;
            case R.id.securityLayout:
                if (RollApplication.getInstance().getBanned()==2){//游客
                    Intent intentAlertDialog = new Intent(getActivity(),
                            MyAlertDialog.class);
                    intentAlertDialog.putExtra("msg", "游客体验账号，无此权限");
                    intentAlertDialog.putExtra("titleIsCancel", true);
                    intentAlertDialog.putExtra("okText", "知道了");
                    startActivity(intentAlertDialog);
                }else {
                    Intent intentSecurity=new Intent(getActivity(), SecurityActivity.class);
                    startActivity(intentSecurity);
                }
                break;
            case R.id.feedbackLayout:
                Intent intentSuggest=new Intent(getActivity(),FeedBackActivity.class);
                startActivity(intentSuggest);
                break;
            case R.id.settingLayout:
                Intent start=new Intent(getActivity(),SettingActivity.class);
                startActivity(start);
                break;
            case R.id.logoutButton:
                Intent intentLogout=new Intent(getActivity(),MyAlertDialog.class);
                intentLogout.putExtra("msg","是否退出登录");
                intentLogout.putExtra("cancel",true);
                intentLogout.putExtra("titleIsCancel",true);
                // The dialog is started for a result. A confirmed logout comes back to
                // onActivityResult as REQUESTCODE_LOGOUT.
                startActivityForResult(intentLogout, Constant.REQUESTCODE_LOGOUT);
                break;
            default:
                break;
        }
    }

    private void showAvatarDialog() {
        Intent intentToPickImage = new Intent(getActivity(),
                MulitDialog.class);
        // The returned choice arrives in onActivityResult under REQUEST_CODE_IMAGE.
        intentToPickImage.putExtra("SHOW_FLAG", 1);
        startActivityForResult(intentToPickImage,
                Constant.REQUEST_CODE_IMAGE);
    }

    private void requestResult(int which, Uri uri) {
        switch (which) {
            case Constant.REQUESTCODE_UPLOADAVATAR_LOCATION:// 从图库选取并裁剪
                isFromCamera=false;
                // The gallery route goes straight to the crop request code. Its result is handled
                // by saveCropAvator with no rotation step.
                startActionPickCrop(imageUri,Constant.REQUESTCODE_UPLOADAVATAR_CROP);
                break;
            case Constant.REQUESTCODE_UPLOADAVATAR_CAMERA: // 调用照相
                isFromCamera=true;
                startActionCamera(uri, Constant.REQUESTCODE_UPLOADAVATAR_CAMERA);
                break;
            default:
        }
    }


    /**
     * 调用相机拍照
     *
     * @param output
     * @param requestCode
     */
    private void startActionCamera(Uri output, int requestCode) {
        // Without external storage the camera is not started and only a toast appears.
        if (!CommonUtils.isExitsSdcard()) {
            showToast(getActivity(), "SD卡不存在，不能拍照",
                    Gravity.CENTER);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Asks a picker to crop square (1:1) at CROP×CROP pixels and return the bitmap in the result's
     * "data" extra. saveCropAvator reads that extra.
     */
    private void startActionPickCrop(Uri output, int requestCode){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(output,"image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX",CROP);// 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, requestCode);
    }

    /**
     * 调用裁剪图片界面
     *
     * @param output
     * @param requestCode
     */
    private void startActionCrop(Uri output, int requestCode) {
        // Crops the camera photo at output with the same square size and returns it in "data",
        // which saveCropAvator reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(output, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);// 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, requestCode);
    }

    private void saveCropAvator(Intent data) {
        // Nothing happens when the result has no extras or no "data" bitmap.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            if (bitmap != null) {
                // Corners are rounded before any rotation, with a radius of 10 passed to
                // CommonUtils.
                bitmap = CommonUtils.toRoundCorner(bitmap, 10);
                if (isFromCamera) {
                    // The rotation is read from the file at path, which holds the camera output. A
                    // non-zero degree is applied to the bitmap.
                    degree = CommonUtils.readPictureDegree(path);
                    if (degree != 0) {
                        bitmap = CommonUtils.rotaingImageView(degree, bitmap);
                    }
                }
                avatar.setImageBitmap(bitmap);
                CommonUtils.saveBitmap(path,bitmap,true);
                String imagePath = "file://" + path;
                path=imagePath;
                saveAvatarInfo(getActivity(), account, imagePath);
            }
        }
    }

    public void showToast(Context context, String content, int position) {
        LayoutInflater layoutInflater =getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.contentTextView);
        textView.setText(content);
        Toast mToast = new Toast(context);
        mToast.setView(view);
        // Combined with CENTER_HORIZONTAL, the given gravity is shifted 150 pixels down.
        mToast.setGravity(position | Gravity.CENTER_HORIZONTAL, 0, 150);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void saveAvatarInfo(Context context, String account, String path) {
        SharedPreferences sp = context.getSharedPreferences("avatar_path",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Two entries per account: the account itself, as a marker that an avatar was saved, and
        // account + "path" holding the file URI. apply writes them in the background.
        editor.putString(account, account);
        editor.putString(account + "path", path);
        editor.apply();
    }

    /**
     * 从偏好中读取该账号保存的头像路径
     */
    private String getAvatarInfo(Context context, String account) {
        SharedPreferences sp = context.getSharedPreferences("avatar_path",
                Context.MODE_PRIVATE);
        // The path is read only when the marker entry exists and is non-empty; otherwise the
        // method returns null.
        String avatarInfo = sp.getString(account, null);
        String path = null;
        if (!TextUtils.isEmpty(avatarInfo)) {
            path = sp.getString(account + "path", null);
            // Besides returning it, the stored path is copied into the path field.
            this.path=path;
        }

        return path;
    }
}
