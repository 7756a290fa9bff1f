/*
 * Shows an album's photos one per page in a swipeable Gallery, with each item sized to the screen.
 * onCreate resolves the album JSON URL from the intent extras, then updateGallery starts a
 * HandleJson thread. That thread downloads and parses the "photos" array and posts the list to
 * myMessageHandler on the UI thread, which replaces the static imagesInfo and refreshes the
 * adapter. For each position it builds, the adapter's getView calls loadPhoto, which decodes a
 * locally recorded file or asks GalleryAsyncImageLoader for it; decoded bitmaps are kept per
 * position in bitmaps and recycled as the selection moves. Taps toggle the full-screen chrome, and
 * the buttons open the waterfall grid, reload, share, or copy the recorded file into the download
 * directory.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.DisplayUtils;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:大图浏览图片
 * 主要功能实现：
 * 1、加载上次图库所存在SD卡的图片
 * 2、从网络中下载图片
 * 3、控制几张图片缓存的问题
 */
public class GalleryPhotoShowActivity extends BaseActivity {
	
	/*string  type:*/
	public static String jsonUrl;
	/**
	 * Built once in onCreate with fixed "already first" and "already last" texts, and static, so
	 * the same Toast objects outlive this activity instance.
	 */
	public static Toast firstToast;
	public static Toast lastToast;
	private String imageName;
	
	/**
	 * Read from the "tabName" extra and sent as the value of the category event at the end of
	 * onCreate.
	 */
	private String tabName;
	/*int Type*/
	public static int currentPosition;
	
	/*list Type*/
	public static List<Image> imagesInfo = null;
	
	/**
	 * -1 means no pending jump. Any other value makes updateGallery also hide the caption bar, and
	 * makes the next getView jump the gallery to that position and reset this to -1.
	 */
	protected static int gridPhotoPosition = -1;
	
	private Gallery photoGallery;
	private ImageAdapter adapter;

	private ImageButton gridPhotoButton, refreshPhotoButton, backButton;
	private ImageView galleryDefaultImage, sharePhoto,savePhoto;
	private ProgressBar galleryProgress;
	private TextView photo_name, photo_num;
	private RelativeLayout photoBg;
	private FrameLayout bannerImage;
	
	/**
	 * The same map object as GalleryAsyncImageLoader.loadedPhoto, keyed by photo URL, with a local
	 * file path as the value. It decides between the disk and network paths, gates sharing, and is
	 * the source file for saving.
	 */
	private Map<String, String> recoredBitmap = GalleryAsyncImageLoader.loadedPhoto;
	private GalleryAsyncImageLoader asyncImageLoader = new GalleryAsyncImageLoader();
	/**
	 * Decoded bitmaps keyed by gallery position. loadPhoto fills it, and releaseBitmap and
	 * freeBitmapFromIndex remove and recycle entries.
	 */
	private HashMap<Integer,Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private TextView galleryExceptionText;
	/**
	 * True while FLAG_FULLSCREEN is set and the chrome is hidden; isOrNoFullScrenn is the only
	 * method that writes it.
	 */
	private boolean isFullScreen=false;
	/**
	 * Set by the refresh button and cleared by the next HandleJson run, so only that one run takes
	 * the refresh download call.
	 */
	private boolean isRefresh=false;
	/**
	 * Comes from the "id" extra or is parsed out of jsonUrl; the QQ Weibo share link embeds it.
	 */
	private String modelId=null;
	private String photoName=null;
	 /** 设备屏幕宽度 */
    private DisplayMetrics dm = null;

    /** 屏幕宽高 */
    private int width = 0, height = 0;
    /**
     * Set by onConfigurationChanged. While true, leaving full screen still keeps the banner and
     * grid button hidden.
     */
    private boolean isLANDSCAPE=false;
	
    
    
	/**
	 * The adapter uses width and height as every item's layout size. It is called again on each
	 * orientation change because the pixel dimensions swap.
	 */
	private void calculateScreenSize() {
		dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
	}
	
	private void displayToast(String text){
		Toast.makeText(GalleryPhotoShowActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A null adapter means onCreate returned early for a missing album id, so the views below
		// were never looked up.
		if (adapter == null) {
			return;
		}
		int orientation=getResources().getConfiguration().orientation;
		if(orientation==Configuration.ORIENTATION_PORTRAIT){
			calculateScreenSize();
			isLANDSCAPE=false;
			// This passes the opposite of isFullScreen, which reapplies the current mode rather
			// than toggling it: when isFullScreen is true, isOrNoFullScrenn(false) hides the
			// chrome again.
			if(isFullScreen){
				isOrNoFullScrenn(false);
			}else{
				isOrNoFullScrenn(true);
			}
		}else if(orientation==Configuration.ORIENTATION_LANDSCAPE){
			calculateScreenSize();
			isLANDSCAPE=true;
			// Landscape always hides the chrome but leaves isFullScreen unchanged, so a later tap
			// still acts on the remembered state.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			bannerImage.setVisibility(View.INVISIBLE);
			gridPhotoButton.setVisibility(View.INVISIBLE);
			photoBg.setVisibility(View.INVISIBLE);
		}
		// The root is resized to the new display size, and the notify rebuilds the items with the
		// recalculated width and height.
		FrameLayout baseFrameLayout=(FrameLayout) findViewById(R.id.gallery_photo_showactivity);
		baseFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(Env.display.getWidth(),Env.display.getHeight()));
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_photoshow_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		galleryExceptionText = (TextView) findViewById(R.id.gallery_exceptionText);
		calculateScreenSize();
		// The empty Bundle fallback makes every getString below return null instead of failing
		// when there are no extras.
		final Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		jsonUrl = bundle.getString("url");
		modelId = bundle.getString("id");
		photoName=bundle.getString("photoName");
		tabName= bundle.getString("tabName");
		// Either "url" or "id" is required; with neither, only the error text is shown and nothing
		// else is wired up.
		if (jsonUrl == null) {
			if (modelId == null || "".equals(modelId)) {
				galleryExceptionText.setText("该图片不存在，请稍后在试...");
				galleryExceptionText.setVisibility(View.VISIBLE);
				return;
			}
			jsonUrl = Config.getInterface("intf-piclib-albums") + "?" + "modelId=" + modelId;
		} else {
			// Takes the text after "id=", e.g. ".../albums?modelId=42" splits into "...?model" and
			// "42", giving "42".
			modelId = jsonUrl.split("id=")[1];
		}
		// Starts empty so the adapter reports zero items until HandleJson delivers the parsed
		// list.
		imagesInfo = new ArrayList<Image>();
		firstToast = Toast.makeText(this, "已经是第一张了", Toast.LENGTH_SHORT);
		lastToast = Toast.makeText(this, "已经是最后一张了", Toast.LENGTH_SHORT);
		
		// Preset to the network failure text, which handler case 1 and failed loads make visible.
		galleryExceptionText.setText(R.string.hit_network_failure);
		FrameLayout baseFrameLayout=(FrameLayout) findViewById(R.id.gallery_photo_showactivity);
		baseFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(Env.display.getWidth(),Env.display.getHeight()));
		
		LinearLayout linearLayout=(LinearLayout) findViewById(R.id.gallery_banner_padding);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DisplayUtils.convertDIP2PX(this, 25)));
		
		
		galleryProgress = (ProgressBar) findViewById(R.id.gallery_loadprogress);
		galleryDefaultImage = (ImageView) findViewById(R.id.gallery_defaultimage);
		photo_name = (TextView) findViewById(R.id.gallery_photo_name);
		photo_num = (TextView) findViewById(R.id.gallery_photo_num);
		photoBg = (RelativeLayout) findViewById(R.id.gallery_photo_bg);
		sharePhoto = (ImageView) findViewById(R.id.gallery_photo_share);
		savePhoto = (ImageView) findViewById(R.id.gallery_photo_save);
		backButton = (ImageButton)findViewById(R.id.gallery_show_image_back);
		photoGallery = (Gallery) findViewById(R.id.photo_gallery);
		gridPhotoButton = (ImageButton) findViewById(R.id.gallery_gridphotobutton);
		refreshPhotoButton = (ImageButton) findViewById(R.id.gallery_refreshphotobutton);
		bannerImage=(FrameLayout) findViewById(R.id.gallery_banner_image);
		
		// The adapter must exist before updateGallery, because the handler calls
		// notifyDataSetChanged on it when the list arrives.
		adapter = new ImageAdapter(this);
		photoGallery.setAdapter(adapter);
		
		updateGallery();
		// isFullScreen starts false, so this call hides the chrome and the activity opens in full
		// screen.
		isOrNoFullScrenn(isFullScreen);
		photoGallery.setFadingEdgeLength(0);
		
		gridPhotoButton.setOnClickListener(listener);
		refreshPhotoButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		sharePhoto.setOnClickListener(listener);
		savePhoto.setOnClickListener(listener);
		
		photoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Passing the current state flips it, so each tap on a photo toggles the chrome.
				isOrNoFullScrenn(isFullScreen);
				
			}
		});
		
		// Each selection is counted and stored in currentPosition, which share and save read.
		// Bitmaps outside the visible range are released before the caption is updated.
		photoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				CountUtils.incCounterAsyn(Config.COUNTER_GALLERY);
				currentPosition = position;
				releaseBitmap();
				
				if (imagesInfo.size() > 0 && position >= 0 && position < imagesInfo.size()) {
					// Position 2 of a 10-photo list shows "3/10". An empty or blank name falls
					// back to the photoName extra.
					photo_num.setText((position + 1) + "/" + imagesInfo.size());
					imageName = imagesInfo.get(position).getName();
					if(!"".equals(imageName)&&imageName!=null){
						photo_name.setText(imageName.trim());
					}else{
						photo_name.setText(photoName == null ? "" : photoName.trim());
					}
					
					// The two-argument loadPhoto only adjusts the chrome; the image itself is
					// decoded through getView.
					loadPhoto(imagesInfo.get(position).getUrl(),position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		Mofang.onEvent(this, "图片分类统计", tabName);
	}
	
	
	/**
	 * The argument is the current state, not the target. false enters full screen and hides the
	 * banner, grid button and caption bar; true leaves it. In landscape, leaving full screen
	 * brings back only the caption bar.
	 */
	private void isOrNoFullScrenn(boolean isFullScreen){
		if(!isFullScreen){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			bannerImage.setVisibility(View.INVISIBLE);
			gridPhotoButton.setVisibility(View.INVISIBLE);
			photoBg.setVisibility(View.INVISIBLE);
			this.isFullScreen=true;
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(isLANDSCAPE){
				bannerImage.setVisibility(View.INVISIBLE);
				gridPhotoButton.setVisibility(View.INVISIBLE);
				photoBg.setVisibility(View.VISIBLE);
			}else{
				bannerImage.setVisibility(View.VISIBLE);
				gridPhotoButton.setVisibility(View.VISIBLE);
				photoBg.setVisibility(View.VISIBLE);
			}
			this.isFullScreen=false;
		}
	}
	
	
	/**
	 * Both bounds are exclusive: (5, 25) frees positions 6 to 24. Each removed bitmap is recycled
	 * unless it is already recycled.
	 */
	private void freeBitmapFromIndex(int index1, int index2) {
		for (int i = index1 + 1; i < index2; i++) {
			Bitmap bitmap = bitmaps.get(i);
			bitmaps.remove(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * The caption bar stays visible only in portrait, with a bitmap stored for the position and
	 * outside full screen; every other case hides it.
	 */
	private void hiddenOrShow(Bitmap bitmap,boolean isScreen){
		if(isLANDSCAPE){
			photoBg.setVisibility(View.INVISIBLE);
		}else{
			if(bitmap!=null&&!isScreen){
				photoBg.setVisibility(View.VISIBLE);
			}else if(bitmap!=null&&isScreen){
				photoBg.setVisibility(View.INVISIBLE);
			}else if(bitmap==null){
				photoBg.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	
	@SuppressWarnings({ "static-access", "deprecation" })
	private void loadPhoto(String url,int position) {
		hiddenOrShow(bitmaps.get(position),isFullScreen);
		isOrNoFullScrenn(false);
	}
	
	@SuppressWarnings({ "static-access", "deprecation" })
	private void loadPhoto(String url, ImageView imageView, final int position) {
		galleryExceptionText.setVisibility(View.INVISIBLE);
    	// Both the map entry and the file must exist, so an entry whose file was deleted falls
    	// through to the network path.
    	if (recoredBitmap.containsKey(url) && new File(recoredBitmap.get(url)).exists()) {
    		//显示SD卡中的图片 
    		Bitmap bitmap = bitmaps.get(position);
    		if (bitmap != null) {
    			galleryDefaultImage.setVisibility(View.INVISIBLE);
    			galleryExceptionText.setVisibility(View.INVISIBLE);
    			galleryProgress.setVisibility(View.INVISIBLE);
    			imageView.setImageBitmap(bitmap);
    			
    		} else {
    			
    			// inPurgeable lets the system reclaim the pixel memory, and the 16 KB array is
    			// scratch space for decoding.
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inDither = false;
    			options.inPurgeable = true;
    			options.inTempStorage = new byte[16 * 1024];
    			File file = new File(recoredBitmap.get(url));
    			FileInputStream fs = null;
    			try {
    				fs = new FileInputStream(file);
    			} catch (FileNotFoundException e1) {
    				e1.printStackTrace();
    			}
    			if (fs != null) {
    				try {
    					// The decode reads through the open stream's descriptor, and the finally
    					// block closes the stream whether or not decoding throws.
    					Bitmap decodedBitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
    					galleryDefaultImage.setVisibility(View.INVISIBLE);
    					galleryExceptionText.setVisibility(View.INVISIBLE);
    					galleryProgress.setVisibility(View.INVISIBLE);
    					imageView.setImageBitmap(decodedBitmap);
    					bitmaps.put(position, decodedBitmap);
    					
    				} catch (IOException e) {
    					e.printStackTrace();
    				}finally{
    					if (fs != null){
	    					try {
	    						fs.close();
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    					}
    					}
    				}
    			} else {
    				// Reached when the file cannot be opened after the existence check: the
    				// placeholder, progress bar and error text are shown.
    				imageView.setImageResource(R.drawable.gallery_default);
    				galleryProgress.setVisibility(View.VISIBLE);
    				galleryExceptionText.setVisibility(View.VISIBLE);
    			}
    		}
    	} else {
	    	//加载网络图片
	    	Bitmap bitmap = asyncImageLoader.loadBitmap(GalleryPhotoShowActivity.class, url, new GalleryAsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap loadedBitmap, String imageUrl) {
					galleryExceptionText.setVisibility(View.INVISIBLE);
					if (loadedBitmap == null) {
						galleryProgress.setVisibility(View.INVISIBLE);
						galleryExceptionText.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.gallery_default);
					} else {
						bitmaps.put(position, loadedBitmap);
						imageView.setImageBitmap(loadedBitmap);
						galleryExceptionText.setVisibility(View.INVISIBLE);
						galleryDefaultImage.setVisibility(View.INVISIBLE);
						// The progress bar is hidden only when the loader's tempObjects collection
						// is empty, so it stays up while that collection holds entries.
						if (GalleryAsyncImageLoader.tempObjects.size() == 0) {
							galleryProgress.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
	    	// A non-null return means the loader already had the bitmap, so it is shown right away
	    	// without the callback.
	    	if (bitmap != null) {
	    		bitmaps.put(position, bitmap);
	    		imageView.setImageBitmap(bitmap);
	    		galleryExceptionText.setVisibility(View.INVISIBLE);
	    		galleryDefaultImage.setVisibility(View.INVISIBLE);
	    		if (GalleryAsyncImageLoader.tempObjects.size() == 0) {
	    			galleryProgress.setVisibility(View.INVISIBLE);
	    		}
	    	}
    	}
    }
	
	/**
	 * 分享当前图片
	 */
	public void showWeibo() {
		// Sharing needs a network connection and a local file recorded for the current photo;
		// otherwise a "still loading" toast is shown.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(GalleryPhotoShowActivity.this, "未找到网络连接！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (imagesInfo.size() <= currentPosition
				|| recoredBitmap.get(imagesInfo.get(currentPosition).getUrl()) == null) {
			Toast.makeText(GalleryPhotoShowActivity.this, "正在加载中,请稍后再试.", Toast.LENGTH_SHORT).show();
			return;
		}
		String content = imagesInfo.get(currentPosition).getName(); 
		if (null==content || "".equals(content)) {
			content = photoName;
		}
		MFSnsShareContent shareContent = new MFSnsShareContent();
		// With name "Lake" at position 2 of 10, the text is "《Lake》 3/10 ".
		shareContent.setContent("《" + content + "》 " + 
				(String.valueOf(currentPosition+1) + "/" + String.valueOf(imagesInfo.size())) + " ");
		String image = imagesInfo.get(currentPosition).getUrl();
		shareContent.setHideContent(image + " " + getString(R.string.fentara_topic));
		// The QQ Weibo text wraps the image URL in the share rewrite link, plus an app-schema link
		// to album-photo/modelId and the topic string.
		shareContent.setQqWeiboHideContent(
				"http://share.example/v3/cms/rewrite?u=" + image + "&w=" + 
				getResources().getString(R.string.fentara_app_schema) + "://album-photo/" + modelId + " " + 
				getString(R.string.fentara_topic));
		shareContent.setImage(image);
		shareContent.setTitle("《" + content + "》");
		shareContent.setUrl(image);
		// The listener only records an analytics event for each platform that reports success.
		MFSnsService.share(this, shareContent, new MFSnsShareListener() {
			@Override
			public void onTencentWeiBoSucceeded(Context context) {
				Mofang.onEvent(context, "分享功能使用", "腾讯微博");
			}

			@Override
			public void onTencentQzoneSucceeded(Context context) {
				Mofang.onEvent(context, "分享功能使用", "QQ空间");
			}

			@Override
			public void onSucceeded(Context context) {
			}

			@Override
			public void onSinaSucceeded(Context context) {
				Mofang.onEvent(context, "分享功能使用", "新浪微博");
			}

			@Override
			public void onRenrenSucceeded(Context context) {
				Mofang.onEvent(context, "分享功能使用", "人人网");
			}

			@Override
			public void onFailed(Context context, String msg) {
			}
		});
	}
	
	/**
	 * Keeps bitmaps from the first visible position through 20 past the last. With visible
	 * positions 4 to 6, it frees 0 to 3 and 7 to 25, and leaves higher positions in place.
	 */
	private void releaseBitmap() {
		int index1 = photoGallery.getFirstVisiblePosition();
		int index2 = photoGallery.getLastVisiblePosition();
		for(int i = 0; i < index1; i++) {
			Bitmap bitmap = bitmaps.get(i);
			bitmaps.remove(i);
			// Positions that were never loaded give null, and removing them changes nothing.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		freeBitmapFromIndex(index2, index2 + 20);
	}
	
	@Override
	public void onRestart() {
		// A null gallery means onCreate returned early, so only the superclass call runs.
		if (photoGallery == null) {
			super.onRestart();
			return;
		}
		// After returning from the grid, a pending position reloads the list so getView can jump
		// to it; otherwise the gallery hidden by the grid button is shown again.
		if (gridPhotoPosition != -1) {
			updateGallery();
		} else {
			photoGallery.setVisibility(View.VISIBLE);
		}
		super.onRestart();
	}
	
	public void updateGallery() {
		if (gridPhotoPosition != -1) {
			galleryDefaultImage.setVisibility(View.VISIBLE);
			galleryProgress.setVisibility(View.VISIBLE);
			photoBg.setVisibility(View.INVISIBLE);
		}
		// The placeholder and progress bar are shown on every call. Each call starts a new
		// HandleJson thread, which later reports through myMessageHandler.
		galleryDefaultImage.setVisibility(View.VISIBLE);
		galleryProgress.setVisibility(View.VISIBLE);
		new HandleJson().start();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(GalleryPhotoShowActivity.this, "图库-查看大图");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(GalleryPhotoShowActivity.this);
	}
	
	/**
	 * Built on the main thread, so messages from HandleJson run on the UI thread. 0 means the list
	 * is ready and carries it, 1 means the download failed, 2 means the JSON failed to parse.
	 */
	Handler myMessageHandler=new Handler(){
		@Override
		public void handleMessage(Message message){
			// The error text is hidden at the start of every message and shown again only for a
			// download failure.
			galleryExceptionText.setVisibility(View.INVISIBLE);
			
			switch(message.what){
			case 0:
				// Replaces the static list as a whole, and getCount reads the new size on the
				// notify.
				imagesInfo = (List<Image>) message.obj;
				adapter.notifyDataSetChanged();
				break;
				
			case 1:
				galleryProgress.setVisibility(View.INVISIBLE);
				galleryExceptionText.setVisibility(View.VISIBLE);
				break;
			case 2:
				SimpleToast.show(getApplicationContext(),getString(R.string.hit_prase_json_failure), Toast.LENGTH_SHORT);
				break;
			}
			super.handleMessage(message);
		}
	};

	/**
	 * Runs off the UI thread and only talks to the UI by sending messages to myMessageHandler.
	 */
	private class HandleJson extends Thread {

		@Override
		public void run() {

			File file = null;
			Message message = new Message();
			List<Image> jsonInfo = new ArrayList<Image>();
			if (null != jsonUrl) {
				try {
					if (isRefresh) {
						// A refresh run passes true and different numeric arguments to
						// downloadWithCache, then clears isRefresh so later runs make the normal
						// call.
						file = HttpUtils.downloadWithCache(jsonUrl, 1, 1209600, true);
						isRefresh = false;
					} else {
						file = HttpUtils.downloadWithCache(jsonUrl, 1, 3600, false);
					}
				} catch (Exception e) {
					message.what = 1;
					myMessageHandler.sendMessage(message);
					
					e.printStackTrace();
				}

				// A null result means the file gave no readable text.
				String content = HttpLoad.getJsonStrByFile(file);
				if (content != null) {
					// 解析json
					try {
						JSONArray data = new JSONObject(content).getJSONArray("photos");
						for (int j = 0; j < data.length(); j++) {
							Image info = new Image();
							JSONObject newObj = (JSONObject) data.opt(j);
							// A non-numeric "id" throws NumberFormatException, which the catch
							// below turns into message 2.
							info.setId(Integer.parseInt(newObj.optString("id")));
							info.setDesc(newObj.optString("desc"));
							info.setName(newObj.optString("name"));
							info.setUrl(newObj.optString("url"));
							jsonInfo.add(info);
							// The list is handed to the UI thread, which swaps imagesInfo, only after
							// the last element is parsed, so the adapter never sees a partial or
							// unannounced list. An empty "photos" array sends no message.
							if (j == data.length() - 1) {
								message.obj = jsonInfo;
								message.what = 0;
								myMessageHandler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						// On a parse failure a toast is shown and the current list stays as it
						// was.
						message.what = 2;
						myMessageHandler.sendMessage(message);
						e.printStackTrace();
					}
				} else if (file != null) {
					// A downloaded file that gives no text is a network failure too.
					message.what = 1;
					myMessageHandler.sendMessage(message);
				}
			}
		}

	}
	
	/**
	 * A single listener serves all five buttons and dispatches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String imageUrl=null;
			String imageName=null;
			int imageId=0;
			int id = v.getId();
			if (id == R.id.gallery_gridphotobutton) {
				// The gallery is hidden before WaterfallImageActivity opens; onRestart shows it
				// again.
				photoGallery.setVisibility(View.INVISIBLE);
				galleryDefaultImage.setVisibility(View.VISIBLE);
				photoBg.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(GalleryPhotoShowActivity.this, WaterfallImageActivity.class);
				startActivity(intent);
				//网格瀑布接口调用
			} else if (id == R.id.gallery_refreshphotobutton) {
				// Flags the next HandleJson run to take the refresh download call.
				isRefresh = true;
				updateGallery();
			} else if (id == R.id.gallery_show_image_back) {
				onBackPressed();
			} else if (id == R.id.gallery_photo_share) {
				showWeibo();
			} else if (id == R.id.gallery_photo_save) {
				if(imagesInfo.size()>0){
					imageUrl=imagesInfo.get(currentPosition).getUrl();
					imageName=imagesInfo.get(currentPosition).getName();
					imageId=imagesInfo.get(currentPosition).getId();
				}
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						String url=Env.downloadDir.getAbsolutePath();
						// The target is name plus id plus ".jpg", e.g. "Sunset" with id 12 gives
						// "Sunset12.jpg" in the download directory.
						File savefile = new File(Env.downloadDir, imageName + String.valueOf(imageId) + ".jpg");
						File file = new File(recoredBitmap.get(imageUrl));
						// Copies only when the canonical target path stays under downloadDir and
						// the recorded file exists; a name containing "../" fails the check.
						if (isInsideDir(Env.downloadDir, savefile) && file.exists() && file != null) {
							FileUtils.copyFile(file, savefile);
							displayToast("已保存在"+url+"目录下!");
						} else {
							displayToast("保存失败!");
						}
					} catch (IOException e) {
						displayToast("保存失败,网络异常!");
						e.printStackTrace();
					}catch(NullPointerException ex){
						displayToast("保存失败,网络异常!");
						ex.printStackTrace();
					}
				} else {
					displayToast("保存失败,SD卡不存在!");
				}
			}
		}
	};
	
	/**
	 * Compares canonical paths, which resolve "." and ".." segments. Adding the separator stops
	 * "/sd/dl" from matching "/sd/dl2/x.jpg".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Item count comes from the static imagesInfo, and getItem and getItemId return the position
	 * itself.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private Integer defaultImages = R.drawable.gallery_default;

		public ImageAdapter(Context context) {
			super();
			mContext = context;
		}

		@Override
		public int getCount() {
			return (imagesInfo == null) ? 0 : imagesInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}


		/**
		 * Holds the view most recently returned by getView; each call overwrites it.
		 */
		private ImageView imageView;
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				imageView = new ImageView(mContext);
			} else {
				imageView = (ImageView) view;
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Every item is sized to the screen width and height from calculateScreenSize.
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			// The placeholder and progress bar are set first, and loadPhoto hides them once a
			// bitmap is available.
			imageView.setImageResource(defaultImages);
			galleryProgress.setVisibility(View.VISIBLE);
			
			// While a grid jump is pending, this item gets the photo at gridPhotoPosition and the
			// selection moves there. Resetting to -1 limits this to the first getView after the
			// reload.
			if (gridPhotoPosition != -1) {
				photoGallery.setVisibility(View.VISIBLE);
				position = gridPhotoPosition;
				photoGallery.setSelection(position);
				gridPhotoPosition = -1;
			}
			if (imagesInfo.size() > 0) {
				String url = imagesInfo.get(position).getUrl();
				loadPhoto(url,imageView,position);
			}
			return imageView;
		}
	}
}
