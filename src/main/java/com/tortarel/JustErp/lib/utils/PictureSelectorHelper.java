package com.tortarel.JustErp.lib.utils;

import android.app.Activity;

import com.tortarel.JustErp.common.util.DateUtil;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

public class PictureSelectorHelper {

	public static final int REQUEST_CODE_PICK_PIC = 0xBC;
	public static int REQUEST_CODE_PICK_VEDIO = 111;

	// 最大图片数量
	private int maxPicNum = 1;
	private int minPicNum = 1;
	PictureSelectionModel dragFrame;
	private static PictureSelectorHelper pictureSelector;
	private static PictureSelector selector;

	private PictureSelectorHelper() {
	}

	public static synchronized PictureSelectorHelper getInstance() {
		if (null == pictureSelector) {
			pictureSelector = new PictureSelectorHelper();
		}
		return pictureSelector;
	}

	public void init(Activity activity) {
		selector = PictureSelector.create(activity);
		dragFrame = selector
				.openGallery(PictureMimeType.ofAll()) // Set your needs
				.maxSelectNum(maxPicNum) // Max picture selection
				.minSelectNum(minPicNum) // Picture at least selected
				.imageSpanCount(4)// each line shows number of pics
				.selectionMode(2)// multiple
				.previewImage(true)//preview image
				.previewVideo(true)// preview video
				.enablePreviewAudio(true) // preview audio
				.isCamera(true)// display camera or not
				.imageFormat(".JPEG")// save picture as jpg
				.isZoomAnim(true)// picture zoom-in effect
				.setOutputCameraPath("/CustomPath")// camera output path
				.enableCrop(true)// cropping picture or not
				.compress(true)//compress or not
				.isGif(true)//display GIF or not
				.compressSavePath(DateUtil.timeStamp())//compressed Pic path
				.glideOverride(150, 150)// glide size(widthx height)
				.withAspectRatio(1, 1)//ratio of cropping
				.hideBottomControls(false)// hide bottom bar in cropping page
				.freeStyleCropEnabled(true)// picture can be scaled
				.circleDimmedLayer(false)// circle cropping
				.showCropFrame(true)// show the border of pic
				.showCropGrid(true)// show crop grid
				.openClickSound(true)// sound when click photograph
				.previewEggs(true) //preview the bottom bar when cropping photo
				.cropCompressQuality(90)// the quality of cropping(size after compression)
				.minimumCompressSize(100)// pic would be compressed when larger than this parameter
				.synOrAsy(true)//synchronous or asynchronous compression
				.rotateEnabled(false) // picture can be rotated(default true)
				.scaleEnabled(false)// picture can be scaled or not(default true)
				.videoQuality(1)// record video quality, 1 is high，0 is low
				.videoMaxSecond(15)// maximum second for record video
				.videoMinSecond(10)// minimum second for record video
				.recordVideoSecond(15) //maximum second for record video
				.isDragFrame(false);//是否可拖动裁剪框(固定)
	}

	public void choosePicture() {
		selector.openGallery(PictureMimeType.ofImage())
				.maxSelectNum(maxPicNum).forResult(REQUEST_CODE_PICK_PIC);
	}

	public void chooseVedio() {
		selector.openGallery(PictureMimeType.ofVideo())
				.maxSelectNum(1).recordVideoSecond(15)
				.forResult(REQUEST_CODE_PICK_VEDIO);
	}

	public void choosePic(Activity activity, int picMaxNum) {
		PictureSelector.create(activity)
				.openGallery(PictureMimeType.ofImage())// images only
				.theme(R.style.picture_default_style)// style
				.maxSelectNum(picMaxNum)// max pictures
				.minSelectNum(1)// min pictures
				.imageSpanCount(4)// each line display number of pics
				.selectionMode(2)// multiple
				.previewImage(true)// preview image
				.isCamera(true)// display camera or not
				.isZoomAnim(true)// picture zoom animation
				.compress(true)// compress
				.synOrAsy(true)//synchronous or asynchronous compression
				.glideOverride(160, 160)// glide size
				.hideBottomControls(true)// hide bottom bar in cropping page
				.isGif(true)// display GIF or not
				.openClickSound(true)// sound when click photograph
				.previewEggs(false)//preview the bottom bar when cropping photo
				.cropCompressQuality(90)// the quality of cropping(size after compression)
				.minimumCompressSize(100)// pic would be compressed when larger than this parameter
				.forResult(REQUEST_CODE_PICK_PIC);//callback code
	}

	public void choosePicLowQuality(Activity activity, int picMaxNum) {
		PictureSelector.create(activity)
				.openGallery(PictureMimeType.ofImage())// images only
				.theme(R.style.picture_default_style)// style
				.maxSelectNum(picMaxNum)// 最大图片数量 int
				.minSelectNum(1)// 最小选择数量 int
				.imageSpanCount(4)// 每行显示个数 int
				.selectionMode(2)// multiple
				.previewImage(true)// preview image or not
				.isCamera(true)// display camera or not
				.isZoomAnim(true)// picture zoom-in effect
				.enableCrop(true)// crop picture
				.compress(true)// compress
				.synOrAsy(true)//synchronous or asynchronous compression
				.hideBottomControls(true)// hide bottom bar in cropping page
				.freeStyleCropEnabled(true)// picture can be scaled or not
				.withAspectRatio(1, 1)//ratio of cropping
				.showCropFrame(true)// show the border of pic
				.showCropGrid(true)// show crop grid
				.glideOverride(160, 160)// glide size
				.isGif(true)// DISPLAY GIF OR NOT
				.cropWH(800, 800)
				.openClickSound(true)// sound when click photograph
				.previewEggs(false)//preview the bottom bar when cropping photo
				.cropCompressQuality(90)// the quality of cropping(size after compression)
				.minimumCompressSize(100)// pic would be compressed when larger than this parameter
				.forResult(REQUEST_CODE_PICK_PIC);//callback code
	}

}
