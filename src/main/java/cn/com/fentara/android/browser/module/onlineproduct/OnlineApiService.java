/*
 * Downloads JSON through a cached HTTP helper, parses it into the beans used by the online product
 * screens, and keeps shared state for product comparison, image galleries and car-selection
 * criteria. One instance comes from getInstance. The comparison list, the last added map and the
 * image-url SparseArray are static; the type ids, image urls, criterion names and criteria map
 * belong to that instance. Downloads go through getJSONString, which turns every failure except
 * empty content into NetConnectException, and downJSONAndSendHandlerMsg maps those outcomes onto
 * handler message codes. Criteria flow from handleJsonData into selectMaps, where each option list
 * starts with a no-choice entry that createJson later uses to skip criteria the user left unset.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.model.ArticleInfomation;
import cn.com.fentara.android.browser.model.ArticleInfomation.ListItemInfo;
import cn.com.fentara.android.browser.module.autoproduct.CarSeriesArticleActivity.CarArticleInfo;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.browser.module.onlineproduct.CitySwitchActivity.CityInfo;
import cn.com.fentara.android.common.exception.DataEmptyException;
import cn.com.fentara.android.common.exception.NetConnectException;
import cn.com.fentara.android.common.utils.Collects;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineApiService {
	/**
	 * Interface addresses are read from Config once, when the class is loaded; this one is the
	 * form target for postNewCommentScore.
	 */
	private static String POST_NEW_COMMENT_SCORE = Config.getInterface("intf-product-post-comment");
	public static String GET_PRODUCT_BRAND_LIST_URL = Config.getInterface("intf-product-brand-list");
	public static String GET_SELECT_RESULT_URL = Config.getInterface("intf-product-choose-search");
	public static String GET_SELECTMACHINE_LIST_URL = Config.getInterface("intf-product-choose-option-json");

	/**
	 * Static, so it is shared by every caller. It stays null until the first addContrastProduct
	 * and goes back to null in clearContrastProducts. Each element is a one-entry map from product
	 * id to product name.
	 */
	private static List<Map<String, String>> products = null;
	/**
	 * Holds only the map built by the most recent addContrastProduct; each call replaces it.
	 */
	private static Map<String, String> maps = null;
	/**
	 * Criterion names in the order of the last handleJsonData download; that method replaces the
	 * list on each successful parse.
	 */
	private List<String> selectItems;
	/**
	 * 保存数据的list
	 */
	private List<ProductSelectAttribute> lists;
	/**保存数据的hashMap*/
	private HashMap<ProductSelectAttribute,List<ProductSelectAttribute>> selectMaps;
	/**
	 * Image urls for compared products, filled by addContrastProduct and addProductImgUrl and
	 * emptied by clearContrastProducts and recycle.
	 */
	private List<String> productImgUrls;
	/**
	 * Keyed by the position of each entry in the downloaded "data" array. Each parse overwrites
	 * keys 0 to n-1 and leaves any higher keys from an earlier, longer list in place.
	 */
	public static SparseArray<ImageListDisplayActivity.ImgUrls> imgUrlsMap = new SparseArray<ImageListDisplayActivity.ImgUrls>();
	/**
	 * Type ids are appended only when not null, so positions here can differ from positions in
	 * products.
	 */
	private List<String> typeIds;

	/**
	 * Private, so instances only come from getInstance. The instance lists are created here and
	 * never replaced, except selectItems in handleJsonData.
	 */
	private OnlineApiService() {
		productImgUrls = Collects.newArrayList();
		typeIds = new ArrayList<String>();
		selectItems = new ArrayList<String>();
		selectMaps = new HashMap<ProductSelectAttribute, List<ProductSelectAttribute>>();
	}

	/**
	 * Overwritten with the context passed to each getInstance call.
	 */
	private static Context appContext = null;

	/**
	 * Lets a parsed JSONObject travel inside a Bundle through putSerializable under the key
	 * "jsonObject"; handlers read it back with getObj.
	 */
	public static class MyJSONObject implements Serializable {
		private JSONObject obj;

		public MyJSONObject(JSONObject obj) {
			super();
			this.obj = obj;
		}

		public JSONObject getObj() {
			return obj;
		}
	}

	private static OnlineApiService instance = null;

	/**
	 * Lazily creates the single instance on the first call and returns the same one afterwards.
	 * The context is stored on every call, not only the first.
	 */
	public static OnlineApiService getInstance(Context mContext) {
		appContext = mContext;
		if (instance == null) {
			instance = new OnlineApiService();
		}
		return instance;
	}

	/**
	 * 下载JSON并通过handler发送结果消息：291成功，292网络异常，293空数据，294 JSON解析异常
	 */
	public <T extends MyBaseHandler> JSONObject downJSONAndSendHandlerMsg(final String url, final T handler) {
		JSONObject obj = null;
		// The download runs on a pool thread, but future.get below blocks the caller until it
		// finishes. The caller therefore gets the same object that was sent to the handler, or
		// null after any caught error.
		Future<JSONObject> future = Executors.newCachedThreadPool().submit(new Callable<JSONObject>() {

			@Override
			public JSONObject call() {
				JSONObject obj = null;
				try {
					// Passing false lets a cached copy be used instead of forcing a new download.
					String jsonStr = getJSONString(url, false);
					Message message = Message.obtain();
					if (jsonStr != null) {
						obj = new JSONObject(jsonStr);
						Bundle data = new Bundle();
						data.putSerializable("jsonObject", new MyJSONObject(obj));
						message.setData(data);
					} else {
						obj = null;
					}
					// DOWNLOAD_SUCCESS is also sent when getJSONString returned null (null or empty url).
					// That message carries no bundle, so handlers must check for missing data.
					message.what = MyBaseHandler.DOWNLOAD_SUCCESS;
					handler.sendMessage(message);
				} catch (NetConnectException e) {
					handler.sendEmptyMessage(MyBaseHandler.NETWORK_EXCEPTION);
					e.printStackTrace();
				} catch (DataEmptyException e) {
					handler.sendEmptyMessage(MyBaseHandler.DOWNLOAD_DATA_EMPTY);
					e.printStackTrace();
				} catch (JSONException e) {
					handler.sendEmptyMessage(MyBaseHandler.JSON_PARSE_EXCEPTION);
					e.printStackTrace();
				}
				return obj;
			}
		});
		try {
			// Interruption or an execution failure is only printed here, and obj stays null.
			obj = future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;

	}

	/**
	 * 对页面关联参考文章等所需提取的JSON数据的封装，返回对应的保存参考文章的封装类对象
	 */
	public ArticleInfomation handleJson(JSONObject object, ArticleInfomation articleInfo,
			List<ArticleInfomation.ListItemInfo> listItemInfos) {
		if (object == null) {
			return null;
		}
		// A new object is always built here. The value passed in as articleInfo is never
		// read.
		articleInfo = new ArticleInfomation();

		// optString yields an empty string for a missing key, so absent paging fields become ""
		// rather than null.
		articleInfo.setTotal(object.optString("total"));
		articleInfo.setPageCount(object.optString("pageCount"));
		articleInfo.setPageNo(object.optString("pageNo"));
		articleInfo.setPageSize(object.optString("pageSize"));
		articleInfo.setProductId(object.optString("productId"));
		// Each article is appended to the caller's listItemInfos, so repeated calls with the same
		// list keep collecting items across pages. When "articleList" is absent the list is stored
		// as it was passed, which may be null.
		JSONArray optJSONArray = object.optJSONArray("articleList");
		if (optJSONArray != null) {
			int length = optJSONArray.length();
			for (int i = 0; i < length; i++) {
				listItemInfos = handleJsonListItem((JSONObject) optJSONArray.opt(i), listItemInfos);
			}
		}

		articleInfo.setListItemInfo(listItemInfos);
		return articleInfo;
	}

	/**
	 * 处理关联栏ListItem内部数据封装
	 */
	private List<ListItemInfo> handleJsonListItem(JSONObject object, List<ArticleInfomation.ListItemInfo> listItemInfos) {
		if (object == null) {
			return null;
		}
		if (listItemInfos == null) {
			listItemInfos = new ArrayList<ArticleInfomation.ListItemInfo>();
		}

		ListItemInfo listItemInfo = new ListItemInfo();
		listItemInfo.setChannel(object.optString("channel"));
		listItemInfo.setId(object.optString("id"));
		listItemInfo.setImage(object.optString("image"));
		listItemInfo.setTitle(object.optString("title"));
		listItemInfos.add(listItemInfo);
		return listItemInfos;
	}

	/**
	 * 通过缓存下载并读取JSON字符串，内容为空时抛出DataEmptyException
	 */
	public static String getJSONString(String url, boolean forceRefresh) throws NetConnectException, DataEmptyException {
		String jsonStr = null;
		// Only null and "" take this early exit. A blank string such as " " still goes on to the
		// download.
		if (url == null || url.equals("")) {
			return null;

		}
		// A null or empty url returns null above without throwing. Past this point the result
		// is either non-empty text or an exception.
		File file = null;
		try {
			// Always passes false for forceRefresh in handleJsonData and the image download, so
			// those callers accept cached content.
			file = HttpUtils.downloadWithCache(url, 1, 3600, forceRefresh);
			jsonStr = HttpLoad.getJsonStrByFile(file);

			// If getJsonStrByFile returns null, this equals call throws, and the catch below
			// reports it as a NetConnectException.
			if (jsonStr.equals("")) {
				throw new DataEmptyException("空JSON异常");
			}
		} catch (Exception e) {
			// DataEmptyException is rethrown unchanged so callers can tell empty content apart
			// from every other failure, which becomes NetConnectException.
			if (e instanceof DataEmptyException) {
				throw (DataEmptyException) e;
			} else {
				e.printStackTrace();
				throw new NetConnectException("The internet connect exception");
			}
		}
		return jsonStr;

	}

	/**
	 * Example: adding ("12", "A", "t1") and then ("34", "B", null) gives products [{12=A}, {34=B}]
	 * and typeIds [t1]. Duplicate ids are not checked, so the same product can be added twice.
	 */
	public void addContrastProduct(String productId, String productName, String typeId) {
		maps = new HashMap<String, String>();
		maps.put(productId, productName);

		if (products == null) {
			products = new ArrayList<Map<String, String>>();
		}
		products.add(maps);
		if (typeId != null) {
			typeIds.add(typeId);
		}
	}

	/**
	 * The image url is appended after the product entry and only when it is not null, so
	 * productImgUrls can be shorter than products.
	 */
	public void addContrastProduct(String productId, String productName, String typeId, String imgUrl) {
		addContrastProduct(productId, productName, typeId);
		if (imgUrl != null) {
			productImgUrls.add(imgUrl);
		}
	}

	public void addProductImgUrl(String url) {
		productImgUrls.add(url);
	}

	/**
	 * 对Json数据的处理，将Json数据存入到集合中
	 */
	public HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> handleJsonData(String url) throws JSONException {
		// A null url returns whatever selectMaps already holds from earlier calls, which is an
		// empty map if nothing has loaded yet.
		if(url == null){
			return selectMaps;
		}
		File file = null;
		String criteriaJson = null;
		try {
			file = HttpUtils.downloadWithCache(url, 1, 3600, false);
			// A null file or a download error returns null, while a null JSON string returns the
			// existing map. Callers must handle both results.
			if(file == null){
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		criteriaJson = HttpLoad.getJsonStrByFile(file);
		if(criteriaJson==null){
			return selectMaps;
		}
			JSONObject root = new JSONObject(criteriaJson);
			// getJSONArray and the later getJSONArray("cris") throw JSONException when the key is
			// missing, and that exception reaches the caller.
			JSONArray criterion = root.getJSONArray("criterion");
			if(criterion==null){
				return null;
			}
			selectItems = new ArrayList<String>();
			for (int i = 0; i < criterion.length(); i++) {
				ProductSelectAttribute productSelectAttribute = new ProductSelectAttribute();
				JSONObject jsonObject = (JSONObject) criterion.opt(i);
				String nameTemp = jsonObject.optString("name");
				String valueTemp =  jsonObject.optString("value");
				productSelectAttribute.setName(nameTemp);
				productSelectAttribute.setValue(valueTemp);
				/**将属性存入到list中*/
				selectItems.add(nameTemp);
				/**存入集合*/
				lists = new ArrayList<ProductSelectAttribute>();
				JSONArray cris = jsonObject.getJSONArray("cris");
				/**首先加入不选*/
				ProductSelectAttribute noChoice= new ProductSelectAttribute();
				noChoice.setName("不选");
				noChoice.setValue("不选");
				lists.add(noChoice);
				for(int j =0;j<cris.length();j++){
					ProductSelectAttribute option= new ProductSelectAttribute();
					JSONObject jsonObject2 = (JSONObject) cris.opt(j);
					option.setCount(jsonObject2.optString("count"));
					option.setName(jsonObject2.optString("name"));
					option.setValue(jsonObject2.optString("value"));
					// The option id is read from "criId", and when that key is missing the value
					// of "cId" is used instead, with "" if both are absent.
					option.setCriId(jsonObject2.optString("criId", jsonObject2.optString("cId")));
					lists.add(option);
				}
				// selectMaps is never cleared here, so each call adds new entries to those from
				// earlier calls.
				selectMaps.put(productSelectAttribute, lists);
			}
		return selectMaps;
	}

	/**
	 * Returns the shared static list itself, or null when nothing has been added since the last
	 * clear.
	 */
	public List<Map<String, String>> getContrastProducts() {
		return products;
	}

	/**
	 * Clears the shared lists and then nulls products, so the next addContrastProduct starts a new
	 * list. Clearing an empty store does nothing.
	 */
	public void clearContrastProducts() {
		if (products != null) {
			products.clear();
		}
		typeIds.clear();
		productImgUrls.clear();
		products = null;
	}

	/**
	 * 获取对比产品大图、小图url存放集合
	 */
	public SparseArray<ImageListDisplayActivity.ImgUrls> getImgUrlsMap() {
		
		return imgUrlsMap;
	}

	/**
	 * 从服务器获取新提交的评分状态
	 */
	private String[] getStateFromServer(String url, String commonSessionID, List<NameValuePair> nameValuePairs) {
		String[] result = { "", "" };
		String state = "";
		String response = "";
		HttpPost httpPost = new HttpPost(url);
		if (commonSessionID != null) {
			// When a session id is given, it is sent as the common_session_id cookie so the post
			// is made as the signed-in user.
			httpPost.addHeader("Cookie", "common_session_id=" + commonSessionID);
		}
		try {
			if (nameValuePairs != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			}
			HttpResponse httpResponse = HttpUtils.getHttpClient().execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_CREATED || statusCode == HttpURLConnection.HTTP_OK) {
				state = "0";
				HttpEntity entity = httpResponse.getEntity();
				response = EntityUtils.toString(entity);
			} else if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				state = "1";
			}
		} catch (IOException e) {
			state = "1";
			e.printStackTrace();
		} catch (Exception e) {
			state = "2";
			e.printStackTrace();
		} finally {
			// Runs even after a read or an error, releasing the request's connection before the
			// result is built.
			httpPost.abort();
		}
		result[0] = state;
		result[1] = response;
		return result;
	}

	/**
	 * 提交评分
	 */
	public String[] postNewCommentScore(String carSeriesID, String fraction, String titleText, String commentText, String sessionID) {
		String stats = null;
		String msg = null;
		// The advantage and deficiency fields are always sent as this placeholder, because the
		// form only collects a title and a summary.
		String advantage = "暂无";
		String diasdvantage = "暂无";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("productId", carSeriesID));
		params.add(new BasicNameValuePair("score", fraction));
		params.add(new BasicNameValuePair("title", titleText));
		params.add(new BasicNameValuePair("advantage", advantage));
		params.add(new BasicNameValuePair("deficiency", diasdvantage));
		params.add(new BasicNameValuePair("summary", commentText));
		String[] newStates = getStateFromServer(POST_NEW_COMMENT_SCORE, sessionID, params);
		if (newStates != null && newStates.length > 0) {
			try {
				// getStateFromServer always returns two elements, so this check always passes. A
				// failed request leaves newStates[1] as "", parsing that throws, and both returned
				// values stay null.
				JSONObject jsonObj = new JSONObject(newStates[1]);
				stats = jsonObj.optString("stats");
				msg = jsonObj.optString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new String[] { stats, msg };
	}

	/**
	 * Unlike downProductImgJSON, this takes JSON that is already parsed. Both fill imgUrlsMap the
	 * same way through getSmallPathAndBigPath.
	 */
	public void handleImgListJSON(JSONObject obj) {
		JSONArray optJSONArray = obj.optJSONArray("data");
		if (optJSONArray == null) {
			return;
		}
		int length = optJSONArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject optJSONObject = optJSONArray.optJSONObject(i);
			getSmallPathAndBigPath(optJSONObject, i);
		}

	}

	public void downProductImgJSON(String resultUrl) throws NetConnectException, DataEmptyException, JSONException {
		// Exceptions from the download and from parsing reach the caller, which can tell network,
		// empty and malformed content apart.
		String jsonStr = getJSONString(resultUrl, false);
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONArray optJSONArray = jsonObject.optJSONArray("data");
		if (optJSONArray == null) {
			return;
		}
		int length = optJSONArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject optJSONObject = optJSONArray.optJSONObject(i);
			getSmallPathAndBigPath(optJSONObject, i);
		}

	}

	private void getSmallPathAndBigPath(JSONObject optJSONObject, int key) {
		ImageListDisplayActivity.ImgUrls imgUrls = new ImageListDisplayActivity.ImgUrls();
		// Missing keys give "" through optString, so an entry without a big or small image still
		// gets a key in imgUrlsMap.
		imgUrls.setBigPath(optJSONObject.optString("bigPath"));
		imgUrls.setSmallPath(optJSONObject.optString("smallPath"));
		imgUrlsMap.put(key, imgUrls);
	}

	public List<OnlineProductCategoryActivity.HotspotBean> productCategoryGetHotSpotBeans(JSONObject obj) {
		List<OnlineProductCategoryActivity.HotspotBean> hotspotBeans = new ArrayList<OnlineProductCategoryActivity.HotspotBean>();
		// A missing "words" array gives an empty list, never null.
		JSONArray optJSONArray = obj.optJSONArray("words");
		if (optJSONArray == null) {
			return hotspotBeans;
		}
		for (int i = 0; i < optJSONArray.length(); i++) {
			JSONObject opt = (JSONObject) optJSONArray.opt(i);
			OnlineProductCategoryActivity.HotspotBean hotSpotBean = handleJSONObject(opt);
			hotspotBeans.add(hotSpotBean);
		}
		return hotspotBeans;
	}

	private OnlineProductCategoryActivity.HotspotBean handleJSONObject(JSONObject optJSONObject) {
		OnlineProductCategoryActivity.HotspotBean hotspotBean = new OnlineProductCategoryActivity.HotspotBean();
		hotspotBean.setTitle(optJSONObject.optString("name"));
		return hotspotBean;
	}

	/**
	 * 解析品牌分类信息
	 */
	public ProductSearchResultActivity.BrandClassifyBean getBrandClassifyInfo(JSONObject obj) {
		ProductSearchResultActivity.BrandClassifyBean brandClassifyBean = new ProductSearchResultActivity.BrandClassifyBean();
		brandClassifyBean.setBrand(obj.optString("kw"));
		// optInt returns 0 when "total" is missing or not a number, and likewise for "num" below.
		brandClassifyBean.setTotalCount(obj.optInt("total"));
		JSONArray optJSONArray = obj.optJSONArray("types");
		List<ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean> typeInfoBeans = null;
		if (optJSONArray != null) {
			typeInfoBeans = handleBrandClassifyJSONArrayInfo(optJSONArray);
		}
		if (typeInfoBeans != null) {
			brandClassifyBean.setInfoBeans(typeInfoBeans);
		}
		return brandClassifyBean;
	}

	private List<ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean> handleBrandClassifyJSONArrayInfo(JSONArray optJSONArray) {
		List<ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean> typeInfoBeans = new ArrayList<ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean>();
		int length = optJSONArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject optJSONObject = optJSONArray.optJSONObject(i);
			// Elements that are not objects are skipped, so the result can be shorter than the
			// "types" array.
			if (optJSONObject != null) {
				typeInfoBeans.add(getBrandClassifyJSONArrayInfo(optJSONObject));
			}
		}
		return typeInfoBeans;
	}

	private ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean getBrandClassifyJSONArrayInfo(JSONObject optJSONObject) {
		ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean typeInfoBean = new ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean();
		typeInfoBean.setName(optJSONObject.optString("name"));
		typeInfoBean.setNum(optJSONObject.optInt("num"));
		typeInfoBean.setSid(optJSONObject.optString("sid"));
		return typeInfoBean;
	}
	
	public List<String> getSelectItems(){
		return selectItems;
	}
	
	/**
	 * Collects the key of every one-entry map in insertion order. Example: [{12=A}, {34=B}] gives
	 * ["12", "34"]. An empty or null store gives an empty list.
	 */
	public List<String> getContrastProductId(){
		List<Map<String, String>> contrastProducts = getContrastProducts();
		List<String> ids=new ArrayList<String>();
		if(contrastProducts==null||contrastProducts.isEmpty()){
			return ids;
		}
		for(int i=0;i<contrastProducts.size();i++){
			for(Map.Entry<String, String> entry:contrastProducts.get(i).entrySet()){
				ids.add(entry.getKey());
			}
		}
		return ids;
	}
	public List<String> getProductImgUrls() {
		return productImgUrls;
	}
	/**
	 * 将选车条件拼接成Json格式字符串，没有有效条件时返回null
	 */
	public String createJson(HashMap<ProductSelectAttribute,List<ProductSelectAttribute>> sMap){
		StringBuilder sb = null;
		// Entries whose first option has the value "不选" are skipped. Because handleJsonData always
		// puts the no-choice entry first, only lists whose first element was replaced or removed
		// produce output.
		if(sMap == null || sMap.isEmpty() || sMap.size() == 0 ){
			return null;
		}
		sb = new StringBuilder();
		sb.append("{");
		Set<Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>>> entrySet = sMap.entrySet();
		Iterator<Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>>> iterator = entrySet.iterator();
		List<ProductSelectAttribute> arrayList = null;
		while(iterator.hasNext()){
			Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>> next = iterator.next();
			 arrayList = next.getValue();
			 // An empty option list would make get(0) throw, so every value must hold at least one
			 // element.
			 if(arrayList != null && !"不选".equals(arrayList.get(0).getValue())){
				sb.append("\"" + next.getKey().getValue() + "\"");
				sb.append(":");
				sb.append("[");
				for(int i = 0 ;i < arrayList.size() ; i ++){
					sb.append("\""+arrayList.get(i).getValue() + "\"");
					sb.append(",");
				}
				// Removes the comma after the last option value. Example: key value "price" with
				// options "a" and "b" gives "price":["a","b"], and the outer comma follows.
				sb.setLength(sb.length() - 1);
				sb.append("]");
				sb.append(",");
			}
		} 
		// Removes the trailing comma after the last entry. If no entry was written, this instead
		// removes the opening brace, leaving "}". That result has length 1, so the check below
		// returns null.
		sb.setLength(sb.length() - 1);
		sb.append("}");
		if(sb.toString().length() <= 2){
			return null;
		}else{
			return sb.toString();
		}
		
	}
	
	/**
	 * Empties the image url list. The list itself stays, because it is only created in the
	 * constructor and the shared instance goes on using it.
	 */
	public void recycle(){
		productImgUrls.clear();
	}
	
	public List<String> getTypeIds() {
		return typeIds;
	}
	
	/**
	 * Fills the caller's carArticleInfo in place and also returns it. When "data" is present,
	 * carArticleListInfos must not be null, because items are added to it directly.
	 */
	public CarArticleInfo getCarArticleInfo(JSONObject obj, CarArticleInfo carArticleInfo, List<CarArticleInfo.CarArticleListInfo> carArticleListInfos) {
		carArticleInfo.setPageCount(obj.optString("pageCount"));
		carArticleInfo.setPageNo(obj.optString("pageNo"));
		carArticleInfo.setPageSize(obj.optString("pageSize"));
		carArticleInfo.setCarArtleListInfos(getArticleListInfos(obj.optJSONArray("data"), carArticleListInfos));
		return carArticleInfo;
	}

	private List<CarArticleInfo.CarArticleListInfo> getArticleListInfos(JSONArray optJSONArray, List<CarArticleInfo.CarArticleListInfo> carArticleListInfos) {
		if (optJSONArray == null) {
			return carArticleListInfos;
		}
		int length = optJSONArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject optJSONObject = optJSONArray.optJSONObject(i);
			CarArticleInfo.CarArticleListInfo carArticleListInfo = getArticleListInfo(optJSONObject);
			carArticleListInfos.add(carArticleListInfo);
		}
		return carArticleListInfos;
	}

	/**
	 * A null array element still yields a bean with its fields unset, so the result keeps one
	 * entry per array position.
	 */
	private CarArticleInfo.CarArticleListInfo getArticleListInfo(JSONObject optJSONObject) {
		CarArticleInfo.CarArticleListInfo carArticleListInfo = new CarArticleInfo.CarArticleListInfo();
		if (optJSONObject != null) {
			carArticleListInfo.setChannel(optJSONObject.optString("channel"));
			carArticleListInfo.setCommentNum(optJSONObject.optString("commentNum"));
			carArticleListInfo.setId(optJSONObject.optString("id"));
			carArticleListInfo.setImage(optJSONObject.optString("image"));
			carArticleListInfo.setTitle(optJSONObject.optString("title"));
		}
		return carArticleListInfo;
	}
	/**Json解析保存城市信息，"select"数组中id与城市名成对出现*/
	public List<CityInfo> citySwitchHandleJSON(JSONObject object){
		List<CityInfo> list = null;
		if (object == null) {
			return null;
		}
		list = new ArrayList<CityInfo>();
		JSONArray optJSONArray = object.optJSONArray("select");
		// The bitwise check accepts only an even-length array. An odd length, or a missing
		// "select", gives an empty list rather than null.
		if(optJSONArray != null && (optJSONArray.length()&1) == 0) {
			// The extra i++ at the end of the body moves the index two places per pass. Example:
			// ["1", "A", "2", "B"] gives two CityInfo objects, (1, A) and (2, B).
			for(int i = 0,length = optJSONArray.length();i < length ;i ++){
				CityInfo cityInfo = new CityInfo();
				cityInfo.setId((String) optJSONArray.opt(i));
				cityInfo.setCity((String) optJSONArray.opt(i + 1));
				list.add(cityInfo);
				i ++;
			}
		}
		return list;
	}
}
