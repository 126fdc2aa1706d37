/*
 * Shows the reply thread for one homework receiver and keeps it current. The homework and receiver
 * records come from the intent, and each record becomes a list row. Each image URL in a record is
 * read from the cache "images" directory when a file there matches, and otherwise downloaded,
 * saved to that directory and given a thumbnail. Opening a thread that has unread records marks
 * them read on the server, and a successful reply reloads the whole reply list, regroups it by
 * student and rebuilds this thread. The adapter's mData list is the lock for every image status
 * change made by the download callbacks, image taps and teardown, and goBack hands the regrouped
 * data and mResult back to the list screen.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.controller.reply.HomeworkReplyActivity;
import calvivo.com.teacher.tab.home.items.homework.model.record.HomeworkContentReceiverData;
import calvivo.com.teacher.tab.home.items.homework.model.record.HomeworkListReplyData;
import calvivo.com.teacher.tab.home.items.homework.model.record.MediaData;
import calvivo.com.teacher.tab.home.items.homework.model.record.TransferDataInfo;
import calvivo.com.teacher.tab.home.items.homework.view.record.ListReplyContentAdapter;

/**
 * The reply button is the only view this shown code registers with this click listener.
 */
public class HomeworkListReplyActivity extends MyAppCompatActivity implements View.OnClickListener {
	/**
	 * One dialog instance is reused for every image tap; it is shown only while no fragment tagged
	 * "MediaBrowserDialog" is attached.
	 */
	protected MediaBrowserDialog mMediaBrowserDialog;
	/**
	 * mReceiveType picks the colour scheme, and mReceiveId is sent as the homework id to the reply
	 * list request and the reply screen.
	 */
	private TransferDataInfo mReceiveHomeworkData; // 接收作业数据
	/**
	 * Its idArr, typeArr, dateArr, contentArr and imagesArr are parallel lists read by the same
	 * index; parserReplyList swaps them for fresh lists after a reply.
	 */
	private HomeworkContentReceiverData mReceiveReceiverData; // 接收人数据
	private RelativeLayout mRelativeLayout_bar;
	private Button mButtonReply;
	private ImageView mImageView_nodata;
	private ListView mListView;
	/**
	 * The adapter's mData list doubles as the lock for all image status reads and writes in this
	 * activity.
	 */
	private ListReplyContentAdapter mContentAdapter;
	// 下载作业
	private MyHttpRequest mHttpRequestReplyList;
	/**
	 * Kept apart from mHttpRequestReplyList so onStringFinishLoading can tell the two responses
	 * apart by object identity.
	 */
	private MyHttpRequest mHttpRequestRead;
	// 刷新作业内容
	private ArrayList<HomeworkContentReceiverData> mReplaceList;
	/**
	 * Shown only while the reply list reloads after a reply.
	 */
	private ProgressDialog mProgressDialog;
	// 标记是否需要刷新作业列表，即有新的回复，需要刷新作业列表的红点，返回作业列表才刷新
	private int mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_list_reply);
		mEnableHideKeyboard = false;

		// 接收作业数据
		mReceiveHomeworkData = (TransferDataInfo) getIntent().getSerializableExtra("TransferData");
		// 接收本条作业数据
		mReceiveReceiverData = (HomeworkContentReceiverData) getIntent().getSerializableExtra("ReceiverData");
		// 顶部栏目
		mNavigationBarLeft.setVisibility(View.VISIBLE);
		// The title is the receiver's student name, not the homework title.
		mNavigationBarTitle.setText(mReceiveReceiverData.studentName);
		mListView = findViewById(R.id.listView);

		mRelativeLayout_bar = findViewById(R.id.relativeLayout_bar);
		mButtonReply = findViewById(R.id.btn_reply);
		mImageView_nodata = findViewById(R.id.imageView_nodata);

		// A value of 1 gives purple and any other value gives green, applied alike to the
		// navigation bar, the reply bar and the button text.
		if (mReceiveHomeworkData.mReceiveType == 1) {
			// 导航栏为紫色
			setNavigationBarColor(Color.argb(0xff, 0x8f, 0x7a, 0xea));
			mRelativeLayout_bar.setBackgroundColor(Color.argb(0xff, 0x8f, 0x7a, 0xea));
			mButtonReply.setTextColor(Color.argb(0xff, 0x8f, 0x7a, 0xea));
		} else {
			// 导航栏为绿色
			setNavigationBarColor(Color.argb(0xff, 0x83, 0xb8, 0x55));
			mRelativeLayout_bar.setBackgroundColor(Color.argb(0xff, 0x83, 0xb8, 0x55));
			mButtonReply.setTextColor(Color.argb(0xff, 0x83, 0xb8, 0x55));
		}

		// Replying needs a student id; without one the bar is set to zero height and GONE so the
		// list fills the screen.
		if (mReceiveReceiverData.studentId != null) {
			mButtonReply.setOnClickListener(this);
		} else {
			// 无学生编号时，回复栏不可见
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRelativeLayout_bar
					.getLayoutParams();
			layoutParams.height = 0;
			mRelativeLayout_bar.setLayoutParams(layoutParams);
			mRelativeLayout_bar.setVisibility(View.GONE);
		}

		// 加载数据
		initData();

		// 准备好刷新
		mReplaceList = new ArrayList<>();

		// 媒体浏览窗口
		mMediaBrowserDialog = new MediaBrowserDialog();

		// 下载作业
		mHttpRequestRead = new MyHttpRequest(this);
		// Each request gets its own object because callbacks are matched to requests by identity,
		// not by URL.
		mHttpRequestReplyList = new MyHttpRequest(this);

		// 标记是否需要刷新作业列表，即有新的回复，需要刷新作业列表的红点，返回作业列表才刷新
		mResult = RESULT_CANCELED;

		mProgressDialog = GlobalCode.newProgressDialog(this);

		// 标为已读
		if (mReceiveReceiverData.badge > 0) {
			// The record ids are joined with commas, e.g. ["7","9"] becomes "7,9". The request is
			// skipped when badge is 0, so an already read thread sends nothing.
			String strId = TextUtils.join(",", mReceiveReceiverData.idArr);
			httpRequestRead(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, strId);
		}

	}

	/**
	 * Builds the adapter over an empty list and then adds one row per record. It runs from the
	 * last index down to 0, so a record list of size 3 adds indexes 2, 1, 0. Rows are added
	 * without notifying; the single notifyDataSetChanged follows the loop. It needs mListView and
	 * mReceiveReceiverData set first.
	 */
	private void initData(){
		ArrayList<HomeworkListReplyData> arrayList = new ArrayList<>();
		mContentAdapter = new ListReplyContentAdapter(this, arrayList);
		mListView.setAdapter(mContentAdapter);

		// 加载记录
		for (int i = mReceiveReceiverData.dateArr.size() - 1; i >= 0; --i) {
			int type = mReceiveReceiverData.typeArr.get(i);
			String date = mReceiveReceiverData.dateArr.get(i);
			String content = mReceiveReceiverData.contentArr.get(i);
			String imageUrls = null;
			if (mReceiveReceiverData.imagesArr.get(i) != null)
				imageUrls = mReceiveReceiverData.imagesArr.get(i);
			// Type 0 becomes a row from side 0; every other type value becomes side 1.
			if (type == 0)
				createConversation(0, date, content, imageUrls);
			else
				createConversation(1, date, content, imageUrls);
		}

		mContentAdapter.notifyDataSetChanged();
		// Scrolls to the newest row when records exist, otherwise shows the empty-state image.
		if (mReceiveReceiverData.dateArr.size() > 0) {
			// 列表中有记录，滚动到最后
			mListView.setSelection(mContentAdapter.getCount() - 1);
		} else {
			// 列表中无记录，提示无数据出现
			mImageView_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalCode.print("~ HomeworkListReplyActivity onDestroy");

		// The lock keeps a download callback from changing statuses while pending image requests
		// are cancelled. Only requests still waiting or loading are cancelled; images already OK
		// or FAIL have no live request.
		mProgressDialog.dismiss();
		mHttpRequestRead.requestCancel();
		mHttpRequestReplyList.requestCancel();
		// 停止全部下载
		synchronized (mContentAdapter.mData) {
			for (int i = 0; i < mContentAdapter.mData.size(); ++i) {
				HomeworkListReplyData data = mContentAdapter.mData.get(i);
				for (int j = 0; j < data.mImageList.size(); ++j) {
					MediaData mediaData = data.mImageList.get(j);
					if (mediaData.mStatus == MediaData.kSTATUS_NULL || mediaData.mStatus == MediaData.kSTATUS_LOADING) // 如果请求处于等待中或正在下载中
						mediaData.mHttpRequest.requestCancel();
				}
			}
		}

	}

	/**
	 * Splits the comma-separated URLs, e.g. "a/x.jpg,b/y.jpg" gives two MediaData entries, each
	 * with its own request object. loadCache first marks cached images OK, and only those still
	 * NULL are downloaded. The row is appended to mData without a notify, so callers must notify.
	 */
	private void createConversation(int from, String date, String content, String imageUrls) {
		List<MediaData> mediaList = new ArrayList<>();
		MediaData mediaData;
		// 图片
		if (imageUrls != null) {
			// 生成下载任务
			MyHttpRequest httpRequest;
			String[] imageUrlArr = imageUrls.split(",");
			for (int i = 0; i < imageUrlArr.length; ++i) {
				httpRequest = new MyHttpRequest(this);
				mediaData = new MediaData(imageUrlArr[i], httpRequest);
				mediaList.add(mediaData);
			}
			// 读取缓存图片
			loadCache(mediaList);
			// 若未有缓存图片，启动下载任务
			for (int i = 0; i < mediaList.size(); ++i) {
				mediaData = mediaList.get(i);
				// 若未有缓存图片，启动下载任务
				if (mediaData.mStatus == MediaData.kSTATUS_NULL) {
					// Status is set to LOADING before the request starts, so onImageClick waits
					// and onDestroy can cancel it.
					mediaData.mStatus = MediaData.kSTATUS_LOADING;
					mediaData.mHttpRequest.requestBitmap(mediaData.mDownloadUrl);
				}
			}
		}

		HomeworkListReplyData homeworkListReplyData = new HomeworkListReplyData(from, date, content, mediaList);
		mContentAdapter.mData.add(homeworkListReplyData);
	}

	// 尝试加载缓存
	private void loadCache(List<MediaData> mediaList) {
		// 获取外部缓存目录
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cacheDir = getExternalCacheDir();
		} else {
			cacheDir = getCacheDir();
		}
		// 查找缓存目录下是否有 images目录
		File imagesDir = null;
		File[] dirs = cacheDir.listFiles();
		for (File file : dirs) {
			if ((file.isDirectory() == true) && (file.getName().equals("images"))) {
				imagesDir = file;
				break;
			}
		}
		// 若有 images目录
		if (imagesDir != null) {
			MediaData mediaData;
			// 检查是否有对应缓存图片
			for (int i = 0; i < mediaList.size(); ++i) {
				mediaData = mediaList.get(i);
				// 若未缓存
				if (mediaData.mStatus == MediaData.kSTATUS_NULL) {
					// 生成对应缓存图片的文件名
					String[] urls = mediaData.mDownloadUrl.split("/");
					if (urls.length > 0) {
						String filename = urls[urls.length - 1];
						// 检查是否有对应缓存图片
						for (File file : imagesDir.listFiles()) {
							if (filename.equals(file.getName()) == true) {
								// 为目标产生缩略图
								mediaData.mThumbnailUri = getThumbnail(imagesDir, file);
								// With no thumbnail the image stays NULL, so createConversation
								// downloads it again.
								if (mediaData.mThumbnailUri == null)
									break;
								mediaData.mStatus = MediaData.kSTATUS_OK;
								mediaData.mCacheFile = file;
								break;
							}
						}
					}
				}
			}
		}
	}

	// 生成缩略图
	private Uri getThumbnail(File dir, File imageFile) {
		// 生成缩略图的文件名
		String thumbnailName = "thumbnail_" + imageFile.getName();
		// 检查 images目录下是否已有缩略图
		File thumbnailFile = null;
		File[] files = dir.listFiles();
		for (File file : files) {
			if (thumbnailName.equals(file.getName()) == true) {
				thumbnailFile = file;
				break;
			}
		}

		// 如果缓存目录中未有缩略图，自行生成并保存
		if (thumbnailFile == null) {
			Bitmap thumbnailBitmap = createThumbnailBitmap(imageFile);
			thumbnailFile = new File(dir, thumbnailName);
			if (thumbnailBitmap == null)
				return null;
			try {
				// 将 bitmap 输出到文件
				FileOutputStream fOut = new FileOutputStream(thumbnailFile);
				thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (thumbnailBitmap != null)
					thumbnailBitmap.recycle();
			}
		}

		return Uri.fromFile(thumbnailFile);
	}

	// 从图片文件创建缩略图Bitmap
	private Bitmap createThumbnailBitmap(File imageFile) {
		// decode the file into bitmap
		Bitmap bmp = null;
		Uri uri = Uri.fromFile(imageFile);
		// decode image size (decode bmp size) | (解析图片大小,解析出大小)
		int THUMBNAIL_MAX_WIDTH = 50;
		int THUMBNAIL_MAX_HEIGHT = 50;
		try {
			// 配置
			BitmapFactory.Options options = new BitmapFactory.Options();
			// | (设置成了true,不占用内存，只获取bitmap宽高)
			options.inJustDecodeBounds = true;
			InputStream inputStream;
			inputStream = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

			// 图片大小 bmp过大的时候就会这样处理
			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;

			options.inSampleSize = Math.min(originalWidth / THUMBNAIL_MAX_WIDTH,
					originalHeight / THUMBNAIL_MAX_HEIGHT);
			options.inJustDecodeBounds = false;

			inputStream = getContentResolver().openInputStream(uri);
			bmp = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * mResult becomes RESULT_OK after a successful mark-read or a sent reply, otherwise it stays
	 * RESULT_CANCELED. The list activity is started with REORDER_TO_FRONT, so an instance already
	 * in the task is brought forward rather than created again.
	 */
	@Override
	public void goBack() {
		Intent intent = new Intent(this, HomeworkContentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("replaceList", mReplaceList);
		setResult(mResult, intent);
		startActivity(intent);
		finish();
	}

	// 标为已读
	private void httpRequestRead(String username, String token, String teacherID, String ids) {
		List<MyHttpParameters> params = new ArrayList<>();
		params.add(new MyHttpParameters("token", token));
		params.add(new MyHttpParameters("teacherId", teacherID));
		params.add(new MyHttpParameters("ids", ids));
		mHttpRequestRead
				.requestString("https://homework-server.example/app/teacher/homework/ajax/setreplyread?" + MyHttpParameters.parameterstoString(params));
	}

	// 重新读取列表
	private void httpRequestReplyList(String username, String token, String teacherID) {
		List<MyHttpParameters> params = new ArrayList<>();
		params.add(new MyHttpParameters("token", token));
		params.add(new MyHttpParameters("teacherId", teacherID));
		params.add(new MyHttpParameters("homeworkId", mReceiveHomeworkData.mReceiveId + ""));
		mHttpRequestReplyList
				.requestString("https://homework-server.example/app/teacher/homework/ajax/listreply?" + MyHttpParameters.parameterstoString(params));
	}

	/**
	 * Only the reply-list response closes the progress dialog, because only that request opened
	 * it.
	 */
	@Override
	public void onStringFinishLoading(MyHttpRequest httpRequest, String string) {
		if (mHttpRequestRead.equals(httpRequest) == true) {
			parserRead(string);
		} else if (mHttpRequestReplyList.equals(httpRequest) == true) {
			mProgressDialog.cancel();
			mProgressDialog.hide();
			// 更新作业列表
			parserReplyList(string);
		}
	}

	@Override
	public void onStringFailWithError(MyHttpRequest httpRequest) {
		// 下载列表失败
		mProgressDialog.cancel();
		mProgressDialog.hide();
	}

	// 标为已读
	private void parserRead(String string) {
		try {
			JSONObject reader = new JSONObject(string);
			int error = reader.getInt("error");
			if (error == 0)
				mResult = RESULT_OK;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 更新作业列表
	private void parserReplyList(String string) {
		List<Map<String, String>> replyList = new ArrayList<>();
		try {
			JSONObject reader = mJsonParser.error(string);
			if (reader != null) {
				JSONArray data = reader.getJSONArray("data");

				if (data.length() > 0) {
					JSONArray replyArray = data.getJSONObject(0).getJSONArray("data");
					for (int i = 0; i < replyArray.length(); ++i) {
						JSONObject jsonObject = replyArray.getJSONObject(i);
						Map<String, String> map = new HashMap<>();
						Iterator<String> iterator = jsonObject.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							String value = GlobalCode.jsonGetString(jsonObject, key, null);
							map.put(key, value);
						}
						replyList.add(map);
					}

					// 分组
					Set<String> idSet = new HashSet<>();
					for (Map<String, String> item : replyList)
						idSet.add(item.get("studentId"));
					// The id order follows HashSet iteration, so mReplaceList is not in response
					// order.
					List<String> idList = Arrays.asList(idSet.toArray(new String[0]));
					// 按学生重建接收人数据
					mReplaceList.clear();
					for (int i = 0; i < idList.size(); ++i) {
						String studentId = idList.get(i);
						HomeworkContentReceiverData homeworkContentReceiverData = new HomeworkContentReceiverData();
						// 未读数
						int badge = 0;
						for (Map<String, String> item : replyList) {
							// 查找对应编号
							if (studentId.equals(item.get("studentId")) == true) {
								String studentName = item.get("studentName");
								String id = item.get("id");
								int type = Integer.parseInt(item.get("type"));
								String date = item.get("createTime");
								String imageUrls = item.get("images");
								String content = item.get("content");
								int teacherRead = Integer.parseInt(item.get("teacherRead"));
								// 加入对应记录
								homeworkContentReceiverData.studentId = studentId;
								homeworkContentReceiverData.studentName = studentName;
								homeworkContentReceiverData.idArr.add(id);
								homeworkContentReceiverData.typeArr.add(type);
								homeworkContentReceiverData.dateArr.add(date);
								homeworkContentReceiverData.imagesArr.add(imageUrls);
								homeworkContentReceiverData.contentArr.add(content);
								if (teacherRead == 0)
									badge++;
							}
						}
						// 新更新次数
						homeworkContentReceiverData.badge = badge;
						mReplaceList.add(homeworkContentReceiverData);
					}
					// The rebuild runs under the lock so download callbacks never search a
					// half-cleared mData.
					synchronized (mContentAdapter.mData) {
						// 更新mReceiveReceiverData
						for (HomeworkContentReceiverData receiverData : mReplaceList) {
							// If no group matches the current student, the old lists stay and the
							// rows are rebuilt from them.
							if (receiverData.studentId.equals(mReceiveReceiverData.studentId)) {
								mReceiveReceiverData.badge = receiverData.badge;
								mReceiveReceiverData.idArr = receiverData.idArr;
								mReceiveReceiverData.typeArr = receiverData.typeArr;
								mReceiveReceiverData.dateArr = receiverData.dateArr;
								mReceiveReceiverData.imagesArr = receiverData.imagesArr;
								mReceiveReceiverData.contentArr = receiverData.contentArr;
								break;
							}
						}

						// 更新Adapter

						mContentAdapter.mData.clear();

						// 加载记录
						for (int i = mReceiveReceiverData.dateArr.size() - 1; i >= 0; --i) {
							int type = mReceiveReceiverData.typeArr.get(i);
							String date = mReceiveReceiverData.dateArr.get(i);
							String content = mReceiveReceiverData.contentArr.get(i);
							String imageUrls = null;
							if (mReceiveReceiverData.imagesArr.get(i) != null)
								imageUrls = mReceiveReceiverData.imagesArr.get(i);
							if (type == 0)
								createConversation(0, date, content,
										imageUrls);
							else
								createConversation(1, date, content,
										imageUrls);
						}

						mContentAdapter.notifyDataSetChanged();
						mListView.setSelection(mContentAdapter.getCount() - 1);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBitmapFinishLoading(MyHttpRequest httpRequest, Bitmap bitmap) {
		super.onBitmapFinishLoading(httpRequest, bitmap);

		// 缓存文件
		File saveFile = null;
		synchronized (mContentAdapter.mData) {
			// 缓存目录
			File cacheDir = null;
			// 查找 MediaData
			MediaData downloadingData = null;
			for (int i = 0; i < mContentAdapter.mData.size(); ++i) {
				HomeworkListReplyData item = mContentAdapter.mData.get(i);
				for (int j = 0; j < item.mImageList.size(); ++j) {
					MediaData data = item.mImageList.get(j);
					if (httpRequest.equals(data.mHttpRequest) == true) {
						downloadingData = data;
						break;
					}
				}
				if (downloadingData != null)
					break;
			}

			if (downloadingData != null) {
				String[] urls = downloadingData.mDownloadUrl.split("/");
				if (urls.length > 0) {
					String filename = urls[urls.length - 1];
					// 将图片缓存
					try {
						// 获取外部缓存目录
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
								|| !Environment.isExternalStorageRemovable()) {
							cacheDir = getExternalCacheDir();
						} else {
							cacheDir = getCacheDir();
						}
						// 查找缓存目录下是否有 images目录，若没有 images目录，则创建一个
						File file = new File(cacheDir + "/images");
						if (!file.exists()) {
							file.mkdirs();
						}
						// 保存
						saveFile = new File(cacheDir + "/images", filename);
						// 将 bitmap 输出到文件
						FileOutputStream fOut = new FileOutputStream(saveFile);
						// The inner finally closes the stream even when compress fails; an
						// IOException then deletes the partial file so a broken cache entry is not
						// reused.
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							fOut.flush();
						} finally {
							fOut.close();
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						saveFile = null;
					} catch (IOException e) {
						e.printStackTrace();
						if (saveFile != null)
							saveFile.delete();
						saveFile = null;
					}

					// 若已生成缓存文件
					if (saveFile != null) {
						// The thumbnail is made from the bitmap before the recycle below, which
						// would leave it unusable.
						downloadingData.mThumbnailUri = createThumbnail(cacheDir, bitmap, filename);
						downloadingData.mStatus = MediaData.kSTATUS_OK;
						downloadingData.mCacheFile = saveFile;
					} else {
						downloadingData.mStatus = MediaData.kSTATUS_FAIL;
					}
				} else {
					downloadingData.mStatus = MediaData.kSTATUS_FAIL;
				}
			}// end; if data != null

			bitmap.recycle();
			// notify
			mContentAdapter.notifyDataSetChanged();
		}// end; sync
	}

	@Override
	public void onBitmapFailWithError(MyHttpRequest httpRequest) {
		super.onBitmapFailWithError(httpRequest);

		synchronized (mContentAdapter.mData) {
			// 查找 MediaData
			MediaData downloadingData = null;
			for (int i = 0; i < mContentAdapter.mData.size(); ++i) {
				HomeworkListReplyData item = mContentAdapter.mData.get(i);
				for (int j = 0; j < item.mImageList.size(); ++j) {
					MediaData data = item.mImageList.get(j);
					if (httpRequest.equals(data.mHttpRequest) == true) {
						downloadingData = data;
						break;
					}
				}
				if (downloadingData != null)
					break;
			}

			// 更改状态为失败
			if (downloadingData != null) {
				downloadingData.mStatus = MediaData.kSTATUS_FAIL;
			}

			// notify
			mContentAdapter.notifyDataSetChanged();
		}// end; sync
	}

	// 从Bitmap生成并保存缩略图
	private Uri createThumbnail(File dir, Bitmap sourceBitmap, String filename) {

		// define the width and height
		int THUMBNAIL_MAX_WIDTH = 50;
		int THUMBNAIL_MAX_HEIGHT = 50;

		// 取最小值
		int sw = sourceBitmap.getWidth();
		int sh = sourceBitmap.getHeight();
		float scale;
		if (THUMBNAIL_MAX_WIDTH / (float) sw < THUMBNAIL_MAX_HEIGHT / (float) sh)
			scale = sw;
		else
			scale = sh;
		scale = THUMBNAIL_MAX_WIDTH / scale;

		// create a matrix obj
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);

		// 根据矩阵对象创建对应的缩略图
		Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
				matrix, true);

		File file = new File(dir + "/images", "thumbnail_" + filename);
		try {
			// 将 bitmap 输出到文件
			FileOutputStream fOut = new FileOutputStream(file);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (newBitmap != null)
				newBitmap.recycle();
		}
		return Uri.fromFile(file);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, HomeworkReplyActivity.class);
		intent.putExtra("homeworkId", mReceiveHomeworkData.mReceiveId);
		intent.putExtra("studentId", mReceiveReceiverData.studentId);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			// 回复成功
			if (resultCode == RESULT_OK) {
				mResult = RESULT_OK;
				httpRequestReplyList(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
				mProgressDialog.setMessage("加载中...");
				mProgressDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the media browser only when no image in the row is still NULL or LOADING, the tapped
	 * image is OK and no browser fragment is attached. For example, a row of three images with one
	 * still loading ignores the tap. Checking the fragment tag keeps quick repeated taps from
	 * showing the dialog twice.
	 */
	public void onImageClick(HomeworkListReplyData data, int index) {
		synchronized (mContentAdapter.mData) {
			// 若未下载完所有图片，返回
			boolean allSettled = true;
			for (int i = 0; i < data.mImageList.size(); ++i) {
				MediaData mediaData = data.mImageList.get(i);
				if (mediaData.mStatus == MediaData.kSTATUS_NULL || mediaData.mStatus == MediaData.kSTATUS_LOADING) {
					allSettled = false;
					break;
				}
			}

			// 打开媒体浏览窗口
			if (allSettled == true) {
				if (getSupportFragmentManager().findFragmentByTag("MediaBrowserDialog") == null
						&& data.mImageList.get(index).mStatus == MediaData.kSTATUS_OK) {
					// 显示窗口
					FragmentManager fragmentManager = getSupportFragmentManager();
					mMediaBrowserDialog.setList(this, data.mImageList, index);
					mMediaBrowserDialog.show(fragmentManager, "MediaBrowserDialog");
				}
			}
		}
	}

}
