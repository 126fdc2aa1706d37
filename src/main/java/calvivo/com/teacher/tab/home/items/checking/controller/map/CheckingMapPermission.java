/*
 * Tracks four runtime permissions (coarse location, fine location, external storage write, phone
 * state) and asks for them one at a time in a fixed chain. initPermission walks the chain, and a
 * step runs only when its own status is still unresolved and the step before it has been resolved.
 * A missing permission starts a system request, and its status stays unresolved, so only one
 * request is open at a time. The host must pass each result to permissionsResult, which records it
 * and calls initPermission again to move to the next step. isPermissionsGranted reports whether
 * all four ended as granted.
 */
package calvivo.com.teacher.tab.home.items.checking.controller.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class CheckingMapPermission
{
	/**
	 * Must be an Activity whenever a permission is missing on API 23 or later, because
	 * isPermissionOpen casts it to request.
	 */
	private Context mContext;

	/**
	 * Request codes passed to requestPermissions and matched again in permissionsResult, so each
	 * must be distinct.
	 */
	private final int kMY_PERMISSIONS_ACCESS_COARSE_LOCATION = 273;
	private final int kMY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 274;
	private final int kMY_PERMISSIONS_READ_PHONE_STATE = 275;
	private final int kMY_PERMISSIONS_ACCESS_FINE_LOCATION = 276;

	/**
	 * NULL means not resolved yet. GRANTED and DENIED both count as resolved, so a denial still
	 * lets the chain move on to the next permission.
	 */
	private final int kPERMISSIONS_STATUS_NULL = 0;
	private final int kPERMISSIONS_STATUS_GRANTED = 1;
	private final int kPERMISSIONS_STATUS_DENIED = 2;

	private int mStatusLocation = kPERMISSIONS_STATUS_NULL;
	private int mStatusWrite = kPERMISSIONS_STATUS_NULL;
	private int mStatusRead = kPERMISSIONS_STATUS_NULL;
	private int mStatusAccessFineLocation = kPERMISSIONS_STATUS_NULL;

	public CheckingMapPermission(Context context){mContext = context;}

	@SuppressLint("WrongConstant")
	public void initPermission()
	{
		// Example: on a first call with nothing granted, the coarse check opens a request and
		// returns false. mStatusLocation stays NULL, so the three later conditions all fail. Once
		// permissionsResult sets it to GRANTED or DENIED, the next call moves on to fine location.
		if (mStatusLocation == kPERMISSIONS_STATUS_NULL
				&&	isPermissionOpen(Manifest.permission.ACCESS_COARSE_LOCATION, kMY_PERMISSIONS_ACCESS_COARSE_LOCATION))
			mStatusLocation = kPERMISSIONS_STATUS_GRANTED;
		if (mStatusAccessFineLocation == kPERMISSIONS_STATUS_NULL
				&&	mStatusLocation != kPERMISSIONS_STATUS_NULL
				&& isPermissionOpen(Manifest.permission.ACCESS_FINE_LOCATION, kMY_PERMISSIONS_ACCESS_FINE_LOCATION))
			mStatusAccessFineLocation = kPERMISSIONS_STATUS_GRANTED;
		if (mStatusWrite == kPERMISSIONS_STATUS_NULL
				&&	mStatusAccessFineLocation != kPERMISSIONS_STATUS_NULL
				&&	isPermissionOpen(Manifest.permission.WRITE_EXTERNAL_STORAGE, kMY_PERMISSIONS_WRITE_EXTERNAL_STORAGE))
			mStatusWrite = kPERMISSIONS_STATUS_GRANTED;
		if (mStatusRead == kPERMISSIONS_STATUS_NULL
				&&	mStatusWrite != kPERMISSIONS_STATUS_NULL
				&&	isPermissionOpen(Manifest.permission.READ_PHONE_STATE, kMY_PERMISSIONS_READ_PHONE_STATE))
			mStatusRead = kPERMISSIONS_STATUS_GRANTED;
	}

	@SuppressLint("WrongConstant")
	public boolean isPermissionOpen(String permission, int permissionCode)
	{
		// 检查该权限是否已经获取
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int permissionState = ContextCompat.checkSelfPermission(mContext, permission);
			if (permissionState == PackageManager.PERMISSION_DENIED)
			{
				// 如果没有授予该权限，就去提示用户请求
				((Activity)mContext).requestPermissions(new String[]{permission}, permissionCode);
				// false only means a request was started; the answer comes later through the
				// host's result callback.
				return false;
			}
		}
		return true;
	}

	//处理回调结果
	public void permissionsResult(int requestCode, boolean isGranted)
	{
		// An unknown request code changes no status but still re-runs the chain below.
		switch(requestCode)
		{
			case kMY_PERMISSIONS_ACCESS_COARSE_LOCATION:
				if(isGranted)
				{
					System.out.println("位置信息权限通过");
					mStatusLocation = kPERMISSIONS_STATUS_GRANTED;
				}
				else
				{
					System.out.println("位置信息权限不通过");
					mStatusLocation = kPERMISSIONS_STATUS_DENIED;
				}
				break;
			case kMY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
				if(isGranted)
				{
					System.out.println("存储空间权限通过");
					mStatusWrite = kPERMISSIONS_STATUS_GRANTED;
				}
				else
				{
					System.out.println("存储空间权限不通过");
					mStatusWrite = kPERMISSIONS_STATUS_DENIED;
				}
				break;
			case kMY_PERMISSIONS_READ_PHONE_STATE:
				if(isGranted)
				{
					System.out.println("手机状态权限通过");
					mStatusRead = kPERMISSIONS_STATUS_GRANTED;
				}
				else
				{
					System.out.println("手机状态权限不通过");
					mStatusRead = kPERMISSIONS_STATUS_DENIED;
				}
				break;
			case kMY_PERMISSIONS_ACCESS_FINE_LOCATION:
				if(isGranted)
				{
					System.out.println("访问GPS定位权限通过");
					mStatusAccessFineLocation = kPERMISSIONS_STATUS_GRANTED;
				}
				else
				{
					System.out.println("访问GPS定位权限不通过");
					mStatusAccessFineLocation = kPERMISSIONS_STATUS_DENIED;
				}
				break;
		}
		// 检查权限
		initPermission();
	}

	//是否所有权限都已授予
	public boolean isPermissionsGranted()
	{
		// A single DENIED or NULL status among the four gives false.
		return (mStatusLocation == kPERMISSIONS_STATUS_GRANTED
			&&  mStatusWrite == kPERMISSIONS_STATUS_GRANTED
			&&	mStatusRead == kPERMISSIONS_STATUS_GRANTED
			&&	mStatusAccessFineLocation == kPERMISSIONS_STATUS_GRANTED)
			? true : false;
	}

}
