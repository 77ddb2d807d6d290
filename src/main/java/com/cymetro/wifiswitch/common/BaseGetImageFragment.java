/*
 * A bottom-sheet fragment lets the user take a photo, pick one from the gallery, ask for the
 * default image, or cancel, and it hands the chosen picture to the hosting activity through
 * GetImgInterface. A camera or gallery result goes either to the system crop screen, when needCrop
 * is set, or to GetImgAsyncTask, which downsamples the picture and recompresses it as a JPEG file.
 * Either route ends in callbackActivity, which reports the file and pops the fragment off the back
 * stack. Every file made by newFile is recorded in sourceImgList or cropImgList, and onDestroyView
 * deletes all of them except the newest result.
 */
package com.cymetro.wifiswitch.common;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.util.InputMethodUtils;
import com.cymetro.wifiswitch.util.MathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BaseGetImageFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * close() pops the back stack by this name, so show() must add the fragment under the same
	 * name.
	 */
	private static final String BACK_STACK_NAME = "GetImgFragment";

	/**
	 * Request codes that tell onActivityResult which launched screen is answering.
	 */
	private static final int CODE_CAMERA = 11, CODE_SELECT = 12, CODE_CROP = 13;

	private boolean needCrop = false;

	/**
	 * Set just before the camera or crop screen starts, and read back in onActivityResult once
	 * that screen returns, because those screens write into these files rather than returning the
	 * image.
	 */
	private File cameraImg, cropImg;

	private ProgressBar mProgressBar;

	private GetImgAsyncTask mGetImgAsyncTask;

	private View container;

	public interface GetImgInterface {
		void onGetDefaultImg();

		void onGetImg(File img);

	}

	/**
	 * 拍照、选图和剪切产生的临时文件路径，界面销毁时删除
	 */
	private ArrayList<String> sourceImgList = new ArrayList<String>();
	private ArrayList<String> cropImgList = new ArrayList<String>();

	/**
	 * Runs from onDestroyView. A file that is already gone or fails to delete is skipped, so the
	 * other files are still tried.
	 */
	private void ClearTempPic() {
		/* 清除原图 */
		if (sourceImgList.size() > 0) {
			for (int i = 0; i < sourceImgList.size(); i++) {
				try {
					File touchHead = new File(sourceImgList.get(i));
					if (touchHead.exists()) {
						touchHead.delete();
					}
				} catch (Exception e) {
					System.out.print("delete sourceImg file fail.");
				}
			}
		}

		/* 清除剪切后（或读出）的图片，保留最后一次的结果图片 */
		if (cropImgList.size() > 0) {
			// The loop stops at size()-1, so the newest result file survives. That is the file
			// passed to onGetImg, the crop or the picture read without a crop.
			for (int i = 0; i < cropImgList.size() - 1; i++) {
				try {
					File cropTemp = new File(cropImgList.get(i));
					if (cropTemp.exists()) {
						cropTemp.delete();
					}
				} catch (Exception e) {
					System.out.print("delete cropImg file fail.");
				}
			}
		}
	}

	/**
	 * @param activity
	 * @param needCrop
	 *            如果为false，表示拍照或者选取图片为原图
	 */
	public static void show(final Activity activity, boolean needCrop) {
		// The decor view gets a known id so the fragment can be laid over the whole window,
		// whatever the activity layout holds.
		InputMethodUtils.hide(activity);

		// 由于在Activity的Layout中不一定就可以确定哪个View是DecorView,
		// 这里commit之后，这个事物才执行，无法追踪
		activity.getWindow().getDecorView()
				.setId(R.id.decor_view);

		Bundle data = new Bundle();
		data.putBoolean("needCrop", needCrop);
		// The four animations cover enter, exit, pop enter and pop exit, so the panel slides in
		// when shown and slides out when close() pops it.
		activity.getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.from_the_bottom_up,
						R.anim.from_top_to_bottom, R.anim.from_the_bottom_up,
						R.anim.from_top_to_bottom)
				.add(R.id.decor_view,
						Fragment.instantiate(activity, BaseGetImageFragment.class.getName(),
								data))
				.addToBackStack(BACK_STACK_NAME).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_get_img, container,
				false);

		view.findViewById(R.id.camera_img).setOnClickListener(this);
		view.findViewById(R.id.select_img).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		// A tap on the root view outside the panel closes the fragment, just like the cancel
		// button.
		view.findViewById(R.id.root_view).setOnClickListener(this);
		view.findViewById(R.id.back_to_default).setOnClickListener(this);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		this.container = view.findViewById(R.id.container);

		if (getArguments() != null) {
			needCrop = getArguments().getBoolean("needCrop");
		}

		// Slides the panel up from 200 pixels below its resting place.
		ObjectAnimator
				.ofFloat(this.container, "translationY", 200f, 0f)
				.setDuration(250).start();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Temporary files are removed before the running task is cancelled.
		ClearTempPic();

		ObjectAnimator.ofFloat(this.container, "translationY", 0f,
				container.getHeight()).setDuration(250).start();

		// The task checks isCancelled after each 1024-byte chunk it reads, so cancelling here
		// stops the copy at the next chunk.
		if(mGetImgAsyncTask !=null && mGetImgAsyncTask.getStatus() == MyAsyncTask.Status.RUNNING){
			mGetImgAsyncTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera_img) {
			// The "temp" suffix gives a name like img/<16 letters>.temp.jpg, recorded as a source
			// file and deleted with the others later.
			cameraImg = newFile(false, "temp");
			
			// 启动系统的相机程序,将结果存在一个文件里
			Intent cameraInent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraInent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraImg));
			startActivityForResult(cameraInent, CODE_CAMERA);
		} else if (v.getId() == R.id.select_img) {
			// 打开相册，选取照片
			Intent selectImgInent = new Intent(Intent.ACTION_PICK);
			selectImgInent.setType("image/*");
			startActivityForResult(selectImgInent, CODE_SELECT);
		} else if (v.getId() == R.id.back_to_default) {
			// If the activity does not implement GetImgInterface, this button does nothing and the
			// panel stays open.
			if (getActivity() instanceof GetImgInterface) {
				((GetImgInterface) getActivity()).onGetDefaultImg();
				close();
			}
		} else if (v.getId() == R.id.root_view) {
			close();
		} else if (v.getId() == R.id.cancel) {
			close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Fragment:" + requestCode + ";" + resultCode + ";"
				+ data);

		// Cancelled or failed screens are ignored, and the panel stays open for another try.
		if (resultCode == Activity.RESULT_OK) {
			Uri imgUri;
			switch (requestCode) {
			case CODE_CAMERA:// 拍摄照片
			case CODE_SELECT:// 选取图库
				imgUri = null;
				if (requestCode == CODE_CAMERA) {
					// The camera wrote into cameraImg through EXTRA_OUTPUT, so the picture is read
					// from that file, while the gallery returns a content Uri in the result
					// intent.
					imgUri = Uri.fromFile(cameraImg);
				} else if (requestCode == CODE_SELECT) {
					imgUri = data.getData();
				}

				// 从源图中剪切，还是得到一张源图
				if (needCrop) {
					 cropImgUri(imgUri);
				} else {
					mGetImgAsyncTask = new GetImgAsyncTask();
					mGetImgAsyncTask.execute(imgUri);
				}
				break;
			case CODE_CROP:// 剪切后的结果回调

				// The crop screen saved its output to cropImg, the file set in cropImgUri before
				// it was launched.
				callbackActivity(cropImg);

				break;
			}
		}
	}

	private void callbackActivity(File result) {
		if (getActivity() instanceof GetImgInterface) {
			// A null result, such as a failed GetImgAsyncTask, gives no callback and leaves the
			// panel open.
			if (result != null) {
				((GetImgInterface) getActivity()).onGetImg(result);
				close();
			}
		}
	}

	private void cropImgUri(Uri imgUri) {
		// The crop target is recorded in cropImgList, so ClearTempPic keeps it if it turns out to
		// be the newest result.
		cropImg = newFile(true);
		// 剪切照片
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(imgUri, "image/*");
		i.putExtra("crop", "true");
		// 宽高比
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		// 分辨率
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			// With inJustDecodeBounds set, only the size is read and no pixels are decoded.
			opts.inJustDecodeBounds = true;
			InputStream in = getActivity().getContentResolver().openInputStream(imgUri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inJustDecodeBounds = false;
			int imgHeight = opts.outHeight;
			int imgWidth = opts.outWidth;
			// The output is set to 200×200 when either side is over 200. A 1000×150 picture gets
			// 200×200, a 150×150 one gets no output size, and a failed measurement in the catch
			// below also falls back to 200×200.
			if (imgWidth > 200 || imgHeight > 200) {
				i.putExtra("outputX", 200);
				i.putExtra("outputY", 200);
			}
		} catch (Exception e) {
			e.printStackTrace();
			i.putExtra("outputX", 200);
			i.putExtra("outputY", 200);
		}

		i.putExtra("scale", true);
		// 不在 data 中返回数据，结果保存在 output 指定的 uri 中
		i.putExtra("return-data", false);

		// 将图片保存在裁剪画面选择框所剪切出的图片到本地资源文件夹中（文件夹+文件名称）
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropImg));
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(i, CODE_CROP);
	}

	/**
	 * 在 img 目录下生成一个随机命名的 jpg 文件，并记录其路径以便销毁时清理
	 * 
	 * @param isCrop
	 *            是否为结果文件（剪切结果或未剪切时读出的图片）
	 * @param suffix
	 *            追加在文件名后的后缀
	 * @return
	 */
	private File newFile(boolean isCrop, String... suffix) {
		// Each suffix becomes ".suffix" in front of ".jpg". With no suffix the name is just the 16
		// random letters plus ".jpg".
		StringBuilder sb = new StringBuilder();
		for (String sf : suffix) {
			sb.append('.').append(sf);
		}

		File file;
		String filePath;

		// When external storage is mounted, the file goes in an img folder there, and that folder
		// is created if needed. Otherwise the file goes under the app's files directory.
		if (ExistSDCard()) {
			filePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "img" + File.separator + getRandom16()
					+ sb.toString() + ".jpg";

			file = new File(filePath);
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs()) {
					throw new RuntimeException("new File failed");
				}
			}
		} else {
			file = new File(getActivity().getFilesDir(), "img" + File.separator
					+ getRandom16() + sb.toString() + ".jpg");

			filePath = file.getPath();
		}

		// The list chosen here decides whether ClearTempPic deletes the file in every case
		// (source) or spares it when it is the newest entry (result).
		if (isCrop) {
			this.cropImgList.add(filePath);
		} else {
			this.sourceImgList.add(filePath);
		}

		return file;
	}

	private boolean ExistSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void close() {
		// POP_BACK_STACK_INCLUSIVE also pops the entry named BACK_STACK_NAME itself, which removes
		// this fragment and runs onDestroyView.
		getFragmentManager().popBackStack(BACK_STACK_NAME,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	private String getRandom16() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// Each of the 16 characters is cast from MathUtil.randomRange('A', 'Z').
			sb.append((char) MathUtil.randomRange('A', 'Z'));
		}
		return sb.toString();
	}

	private class GetImgAsyncTask extends MyAsyncTask<Uri, Integer, File> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected File doInBackground(Uri... params) {
			// Only the first Uri is used. execute is always called with exactly one.
			Uri imgUri = params[0];

			InputStream is = null;
			try {
				// The task returns null without reading when external storage is not mounted, and
				// callbackActivity then does nothing.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					return null;
				}
				// The output is created as a result file, so it survives ClearTempPic when it is
				// the newest entry.
				File outFile = newFile(true);
				if (!outFile.getParentFile().exists()) {
					if (!outFile.getParentFile().mkdirs()) {
						return null;
					}
				}

				// 找到客户选取的文件
				is = getActivity().getContentResolver().openInputStream(imgUri);

				// 读取到BAOS中
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while (true) {
					int len = is.read(buffer);
					if (len == -1) {
						break;// 一定要注意，这里read方法的意思是读取到流的结尾会返回-1，而不是0
					}
					if (isCancelled()) {
						System.out.println("已取消：" + baos.toByteArray().length);
						return null;
					}
					baos.write(buffer, 0, len);
				}
				// The whole picture is held in memory so it can be decoded twice, once for its
				// size and once for its pixels.
				byte[] data = baos.toByteArray();

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int height = opts.outHeight;
				int width = opts.outWidth;
				int maxLength = 800;
				// The larger ratio to 800 is used as the sample size. A 3000×4000 photo gives
				// max(3, 5) = 5. A picture under 800 on both sides gives 0, which BitmapFactory
				// treats as 1, so it keeps its full size.
				opts.inSampleSize = Math.max(height / maxLength, width
						/ maxLength);
				opts.inJustDecodeBounds = false;

				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length,
						opts);

				System.out.println(height + ";" + width);
				System.out.println(bm.getHeight() + ";" + bm.getWidth());

				return bitmap2File(bm, outFile, Bitmap.CompressFormat.JPEG);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected void onPostExecute(File result) {
			// Runs on the main thread, which lets it update the view and call back into the
			// activity.
			mProgressBar.setVisibility(View.GONE);
			callbackActivity(result);
		}

		@Override
		protected void onCancelled(File result) {
			super.onCancelled(result);
			System.out.println("中断~~");
		}

	}

	/**
	 * 将图片写入文件；非PNG格式时逐步降低质量，直到大小不超过上限
	 * 
	 * @param bm
	 * @param outFile
	 * @param format
	 *            目前支持JPEG、PNG
	 * @return outFile，写入失败时为 null
	 */
	private File bitmap2File(Bitmap bm, File outFile, Bitmap.CompressFormat format){

		int maxLength = 51200; // 压缩后的最大字节数
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outFile);
			// PNG is lossless, so it is written once at quality 100, while other formats go
			// through the size loop.
			if (format == Bitmap.CompressFormat.PNG) {
				bm.compress(format, 100, fos);
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int q;
				// Quality falls by 2 until the output is at most 51200 bytes. If even quality 2 is
				// larger, the loop ends with q at 0 and the quality-2 bytes left in baos are the
				// ones written.
				for (q = 100; q > 0; q -= 2) {
					baos.reset();

					bm.compress(format, q, baos);

					if (baos.size() <= maxLength) {
						break;
					}
				}
				System.out.println("q= " + q);
				fos.write(baos.toByteArray());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outFile;
	}
}
