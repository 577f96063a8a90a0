/*
 * Backs a GridView with one of seven fixed arrays of drawable resource ids, chosen by the index
 * passed to the constructor. getView fills recycled cells through Holder and has Universal Image
 * Loader load each drawable. A tap on a cell runs shareImage on that position's drawable.
 * shareImage writes the drawable as a PNG to external storage and sends it with ACTION_SEND. The
 * target is either a chooser or the package stored in the share preference, with a plain intent as
 * fallback.
 */
package com.velraren.whatsappsmiley;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alnelia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	DisplayImageOptions options;
	LayoutInflater inflater = null;
	/**
	 * Name of the most recently written share file, replaced on every share.
	 */
	String imageName = "";
	GridView gridView;
	
	/**
	 * The grid passed in gets this adapter's click listener, so it must be the grid that shows
	 * this adapter; otherwise click positions would not index mImagesList.
	 */
	public ImageAdapter(Context c,int index,GridView g) {
		
		mContext = c;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gridView=g;
		
		// Every state shows ic_overlay as a placeholder. RGB_565 uses 2 bytes per pixel instead of
		// the 4 of ARGB_8888, which halves bitmap memory but drops transparency.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_overlay)
				.showImageForEmptyUri(R.drawable.ic_overlay)
				.showImageOnFail(R.drawable.ic_overlay)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Runs on each construction against the library's singleton; the library keeps the first
		// configuration and only warns on later init calls.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(mContext));

		// Index 0 to 6 selects the smiley, sticker, meme, text, animated, love and face ids in that
		// order. Only those values set mImagesList, and getCount and getView both depend on it.
		if(index==0)
			mImagesList = mSmileyIds;
		else if(index==1)
			mImagesList = mStickerIds;
		else if(index==2)
			mImagesList = mMemeIds;
		else if(index==3)
			mImagesList = mTextIds;
		else if(index==4)
			mImagesList = mAnimIds;
		else if(index==5)
			mImagesList = mLoveIds;
		else if(index==6)
			mImagesList = mFaceIds;
		
		gridView.setOnItemClickListener(gridItemClick);
	}

	/**
	 * pos is the adapter position and indexes straight into mImagesList.
	 */
	public AdapterView.OnItemClickListener gridItemClick= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			shareImage(mImagesList[pos]);
			
		}
	};

	public void shareImage(int iResourceId) {
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), iResourceId);
		File folder = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Sticker_App/");
		// mkdirs returns false when the folder already exists, and that result is ignored. If the
		// folder cannot be made, opening the stream below throws and the outer catch handles it.
		folder.mkdirs();
		// The millisecond timestamp gives each share its own file name. Two shares in the same
		// millisecond would overwrite one file.
		imageName = "image" + Calendar.getInstance().getTimeInMillis() + ".png";
		File imageFile = new File(folder, imageName);
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
			fileOut.flush();
			fileOut.close();
			Uri uri = Uri.fromFile(imageFile);
			Log.e("WhatsappSmiley", "ShareUsing:" + SettingPreferenceActivity.getShareUsing(mContext));
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.setType("image/*");

			// When the preference equals the share_default string, the user picks a target from a
			// chooser. Any other value is treated as a package name.
			if(SettingPreferenceActivity.getShareUsing(mContext).equals(mContext.getString(R.string.share_default))){
				mContext.startActivity(
						Intent.createChooser(sendIntent, "Share Using"));
			}else{
				try{
					// setPackage limits the intent to that package. If nothing there handles
					// ACTION_SEND for images, startActivity throws ActivityNotFoundException.
					sendIntent.setPackage(SettingPreferenceActivity.getShareUsing(mContext));
					mContext.startActivity(sendIntent);
				}catch(ActivityNotFoundException ex){
					// Fallback: a fresh intent with no package set, started without a chooser. If
					// no app at all can take it, the exception goes to the outer catch.
					sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_STREAM,
							uri);
					sendIntent.setType("image/*");
					mContext.startActivity(sendIntent);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			if (fileOut != null)
				try {
					fileOut.close();
				} catch (IOException ignored) {
				}
		}
	}

	/**
	 * Only valid when the constructor index was 0 to 6; for any other index mImagesList stays null
	 * and this throws NullPointerException.
	 */
	public int getCount() {
		return mImagesList.length;
	}

	/**
	 * Items are addressed only by position through mImagesList, so no item object or stable id is
	 * given.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

		/**
		 * Field initializers run before the constructor body, so every array below already exists
		 * when the constructor picks one. mImagesList refers to that same array rather than a
		 * copy.
		 */
		private Integer[] mImagesList;
		/**
		 * Grid position follows array order, not the number in each name. smileys_2 is position 0,
		 * smileys_80 is position 78, and smileys_90 is position 79.
		 */
		public Integer[] mSmileyIds = {
				R.drawable.smileys_2, R.drawable.smileys_3,
				R.drawable.smileys_4, R.drawable.smileys_5,
				R.drawable.smileys_6, R.drawable.smileys_7,
				R.drawable.smileys_8, R.drawable.smileys_9,
				R.drawable.smileys_10, R.drawable.smileys_11,
				R.drawable.smileys_12, R.drawable.smileys_13,
				R.drawable.smileys_14, R.drawable.smileys_15,
				R.drawable.smileys_16, R.drawable.smileys_17,
				R.drawable.smileys_18, R.drawable.smileys_19,
				R.drawable.smileys_20, R.drawable.smileys_21,
				R.drawable.smileys_22, R.drawable.smileys_23,
				R.drawable.smileys_24, R.drawable.smileys_25,
				R.drawable.smileys_26, R.drawable.smileys_27,
				R.drawable.smileys_28, R.drawable.smileys_29,
				R.drawable.smileys_30, R.drawable.smileys_31,
				R.drawable.smileys_32, R.drawable.smileys_33,
				R.drawable.smileys_34, R.drawable.smileys_35,
				R.drawable.smileys_36, R.drawable.smileys_37,
				R.drawable.smileys_38, R.drawable.smileys_39,
				R.drawable.smileys_40, R.drawable.smileys_41,
				R.drawable.smileys_42, R.drawable.smileys_43,
				R.drawable.smileys_44, R.drawable.smileys_45,
				R.drawable.smileys_46, R.drawable.smileys_47,
				R.drawable.smileys_48, R.drawable.smileys_49,
				R.drawable.smileys_50, R.drawable.smileys_51,
				R.drawable.smileys_52, R.drawable.smileys_53,
				R.drawable.smileys_54, R.drawable.smileys_55,
				R.drawable.smileys_56, R.drawable.smileys_57,
				R.drawable.smileys_58, R.drawable.smileys_59,
				R.drawable.smileys_60, R.drawable.smileys_61,
				R.drawable.smileys_62, R.drawable.smileys_63,
				R.drawable.smileys_64, R.drawable.smileys_65,
				R.drawable.smileys_66, R.drawable.smileys_67,
				R.drawable.smileys_68, R.drawable.smileys_69,
				R.drawable.smileys_70, R.drawable.smileys_71,
				R.drawable.smileys_72, R.drawable.smileys_73,
				R.drawable.smileys_74, R.drawable.smileys_75,
				R.drawable.smileys_76, R.drawable.smileys_77,
				R.drawable.smileys_78, R.drawable.smileys_79,
				R.drawable.smileys_80, R.drawable.smileys_90,
				R.drawable.smileys_91, R.drawable.smileys_92,
				R.drawable.smileys_93, R.drawable.smileys_94,
				R.drawable.smileys_95, R.drawable.smileys_96,
				R.drawable.smileys_97, R.drawable.smileys_98,
				R.drawable.smileys_99, R.drawable.smileys_100,
				R.drawable.smileys_101, R.drawable.smileys_102,
				R.drawable.smileys_103, R.drawable.smileys_104,
				R.drawable.smileys_105, R.drawable.smileys_106,
				R.drawable.smileys_107, R.drawable.smileys_108,
				R.drawable.smileys_109, R.drawable.smileys_110,
				R.drawable.smileys_111, R.drawable.smileys_112,
				R.drawable.smileys_113, R.drawable.smileys_114,
				R.drawable.smileys_115, R.drawable.smileys_116,
				R.drawable.smileys_117, R.drawable.smileys_118,
				R.drawable.smileys_119, R.drawable.smileys_120,
				R.drawable.smileys_121, R.drawable.smileys_123,
				R.drawable.smileys_124, R.drawable.smileys_125,
				R.drawable.smileys_126, R.drawable.smileys_127,
				R.drawable.smileys_128, R.drawable.smileys_129,
				R.drawable.smileys_130, R.drawable.smileys_131,
				
			};
		
		public Integer[] mStickerIds = {
				
				R.drawable.stickers_1,
				R.drawable.stickers_2, R.drawable.stickers_3,
				R.drawable.stickers_4, R.drawable.stickers_5,
				R.drawable.stickers_6, R.drawable.stickers_7,
				R.drawable.stickers_8, R.drawable.stickers_9,
				R.drawable.stickers_10, R.drawable.stickers_11,
				R.drawable.stickers_12, R.drawable.stickers_13,
				R.drawable.stickers_14, R.drawable.stickers_15,
				R.drawable.stickers_16,
				
			};
		
		public Integer[] mMemeIds = {
				
				
				R.drawable.memes_1,
				R.drawable.memes_2, R.drawable.memes_3,
				R.drawable.memes_4, R.drawable.memes_5,
				R.drawable.memes_6, R.drawable.memes_7,
				R.drawable.memes_8, R.drawable.memes_9,
				R.drawable.memes_10, R.drawable.memes_11,
				R.drawable.memes_12, R.drawable.memes_13,
				R.drawable.memes_14, R.drawable.memes_15,
				R.drawable.memes_16, R.drawable.memes_17,
				R.drawable.memes_18, R.drawable.memes_19,
				R.drawable.memes_20, R.drawable.memes_21,
				R.drawable.memes_22, R.drawable.memes_23,
				R.drawable.memes_24, R.drawable.memes_25,
				R.drawable.memes_26, R.drawable.memes_27,
				R.drawable.memes_28, R.drawable.memes_29,
				R.drawable.memes_30, R.drawable.memes_31,
				R.drawable.memes_32, 
				
			};
		public Integer[] mTextIds = {
			
				R.drawable.text_1,
				R.drawable.text_2, R.drawable.text_3,
				R.drawable.text_4, R.drawable.text_5,
				R.drawable.text_6, R.drawable.text_7,
				R.drawable.text_8, R.drawable.text_9,
				R.drawable.text_10, R.drawable.text_11,
				R.drawable.text_12, R.drawable.text_13,
				R.drawable.text_14, R.drawable.text_15,
				R.drawable.text_16, R.drawable.text_17,
				R.drawable.text_18, R.drawable.text_19,
				R.drawable.text_20, R.drawable.text_21,
				R.drawable.text_22, R.drawable.text_23,
				R.drawable.text_24, R.drawable.text_25,
				R.drawable.text_26, R.drawable.text_27,
				R.drawable.text_28, R.drawable.text_29,
				R.drawable.text_30, R.drawable.text_31,
				R.drawable.text_32, R.drawable.text_33,
				R.drawable.text_34, R.drawable.text_35,
				R.drawable.text_36, R.drawable.text_37,
				R.drawable.text_38, R.drawable.text_39,
				R.drawable.text_40, R.drawable.text_41,
				R.drawable.text_42, R.drawable.text_43,
				R.drawable.text_44,
				};
				
		public Integer[] mAnimIds = {
				
				R.drawable.anim_1,
				R.drawable.anim_2, R.drawable.anim_3,
				R.drawable.anim_4, R.drawable.anim_5,
				R.drawable.anim_6, R.drawable.anim_7,
				R.drawable.anim_8, R.drawable.anim_9,
				R.drawable.anim_10, R.drawable.anim_11,
				R.drawable.anim_12, R.drawable.anim_13,
				R.drawable.anim_14, R.drawable.anim_15,
				R.drawable.anim_16, R.drawable.anim_17,
				R.drawable.anim_18, R.drawable.anim_19,
				R.drawable.anim_20, R.drawable.anim_21,
			
				};
		
		public Integer[] mLoveIds = {
				
				R.drawable.love_1,
				R.drawable.love_2, R.drawable.love_3,
				R.drawable.love_4, R.drawable.love_5,
				R.drawable.love_6, R.drawable.love_7,
				R.drawable.love_8, R.drawable.love_9,
				R.drawable.love_10, R.drawable.love_11,
				R.drawable.love_12, R.drawable.love_13,
				R.drawable.love_14, R.drawable.love_15,
				R.drawable.love_16, R.drawable.love_17,
				R.drawable.love_18, R.drawable.love_19,
				R.drawable.love_20, R.drawable.love_21,
				R.drawable.love_22, R.drawable.love_23,
				R.drawable.love_24, R.drawable.love_25,
				R.drawable.love_26, R.drawable.love_27,
			
				};
		
		public Integer[] mFaceIds = {
			
				R.drawable.face_1,
				R.drawable.face_2, R.drawable.face_3,
				R.drawable.face_4, R.drawable.face_5,
				R.drawable.face_6, R.drawable.face_7,
				R.drawable.face_8, R.drawable.face_9,
				R.drawable.face_10, R.drawable.face_11,
				R.drawable.face_12, R.drawable.face_13,
				R.drawable.face_14, R.drawable.face_15,
				R.drawable.face_16, R.drawable.face_17,
				R.drawable.face_18, R.drawable.face_19,
				R.drawable.face_20, R.drawable.face_21,
				R.drawable.face_22, R.drawable.face_23,
				R.drawable.face_24, R.drawable.face_25,
				R.drawable.face_26, R.drawable.face_27,
				R.drawable.face_28, R.drawable.face_29,
				R.drawable.face_30, R.drawable.face_31,
				R.drawable.face_32, R.drawable.face_33,
				R.drawable.face_34, R.drawable.face_35,
				R.drawable.face_36, R.drawable.face_37,
				R.drawable.face_38, R.drawable.face_39,
				R.drawable.face_40, R.drawable.face_41,
				R.drawable.face_42, R.drawable.face_43,
				R.drawable.face_44, R.drawable.face_45,
				R.drawable.face_46, R.drawable.face_47,
				R.drawable.face_48,
				};
		
		
	
	/**
	 * Cells are inflated only when there is no view to recycle. The ImageView is cached in a
	 * Holder stored as the view's tag, so recycled cells skip findViewById.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Holder holder;
		if (vi == null) {
			vi = inflater.inflate(R.layout.grid_single, parent, false);
			holder = new Holder();
			holder.img = (ImageView) vi.findViewById(R.id.img_overlay);
			vi.setTag(holder);
		} else
			holder = (Holder) vi.getTag();

		ImageLoader.getInstance().displayImage(
				"drawable://" + mImagesList[position],
				holder.img, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				});
		return vi;
	}
	
	/**
	 * Per-cell cache of the image view, attached to each grid cell as its tag.
	 */
	public class Holder {
		ImageView img;
	}

}
