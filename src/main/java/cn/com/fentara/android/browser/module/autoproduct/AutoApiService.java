/*
 * Turns car-library endpoints into model objects. Each loader builds a URL from a Config interface
 * entry and fetches it through HttpUtils.downloadWithCache with a 3600-second window. getJSON
 * parses the response; on a fetch or parse failure it reports to the caller's Handler and returns
 * null, and the public loaders then return null too. The exception is getCarModelLogoAndName,
 * which returns a two-element array of nulls. Missing JSON fields become empty strings or 0 rather
 * than errors, and one shared instance keeps the brand list after the first success.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.os.Handler;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.model.CarManufacturer;
import cn.com.fentara.android.browser.model.CarSerialInfo;
import cn.com.fentara.android.browser.model.CarSerialModel;
import cn.com.fentara.android.browser.model.CarSerialPhoto;
import cn.com.fentara.android.browser.model.CarSerials;
import cn.com.fentara.android.browser.model.Photo;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car library of the content server. The loaders block, so they run on worker threads; a
 * failure is told to the handler (292 network, 294 bad JSON) and answers null. Success is left to
 * the caller, which sends 291 once it has kept the result.
 */
public class AutoApiService {
	private static AutoApiService instance;
	/**
	 * Null until a fetch succeeds; a failed fetch leaves it null, so the next call tries again.
	 */
	private String brandList;
	/** 车型对比流程中为true：选车后加入对比 */
	public static boolean isContrast = false;

	/**
	 * The context is not used; the first caller creates the single instance under the class lock.
	 */
	public static synchronized AutoApiService getInstance(Context context) {
		if (instance == null) {
			instance = new AutoApiService();
		}
		return instance;
	}

	/** The car brand list, fetched once and kept. */
	public String getBrandList() {
		// Returns the raw JSON text, not parsed; callers such as the brand picker parse it
		// themselves.
		if (brandList == null) {
			try {
				brandList = HttpLoad.getJsonStrByFile(
						HttpUtils.downloadWithCache(Config.getInterface("intf-auto-brand-list"), 1, 3600, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return brandList;
	}

	private JSONObject getJSON(String url, Handler handler) {
		try {
			// An IOException from the download is reported as a network failure, and any other
			// exception, including a JSONException from bad text, as a parse failure. The catch
			// order matters because IOException is also an Exception.
			return new JSONObject(HttpLoad.getJsonStrByFile(HttpUtils.downloadWithCache(url, 1, 3600, false)));
		} catch (IOException e) {
			handler.sendEmptyMessage(MyBaseHandler.NETWORK_EXCEPTION);
		} catch (Exception e) {
			handler.sendEmptyMessage(MyBaseHandler.JSON_PARSE_EXCEPTION);
		}
		return null;
	}

	/** The makers with their series that cost between min and max (10,000 yuan; max 0 has no top). */
	public List<CarManufacturer> getCarManuAndSerials(int min, int max, Handler handler) {
		// For the range 5 to 8 this requests the serial-list URL with "?min=5&max=8".
		return getCarManufacturers(Config.getInterface("intf-auto-serial-list") + "?min=" + min + "&max=" + max, handler);
	}

	/** The makers of a brand with their series. */
	public List<CarManufacturer> getCarManuAndSerials(String brandId, Handler handler) {
		return getCarManufacturers(Config.getInterface("intf-auto-serial-list") + "?brandId=" + brandId, handler);
	}

	/**
	 * Makers and series keep the JSON order; a missing "manufacturers" or "carSerials" array gives
	 * an empty list rather than null.
	 */
	private List<CarManufacturer> getCarManufacturers(String url, Handler handler) {
		JSONObject json = getJSON(url, handler);
		if (json == null) {
			return null;
		}
		List<CarManufacturer> list = new ArrayList<CarManufacturer>();
		JSONArray array = json.optJSONArray("manufacturers");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			CarManufacturer m = new CarManufacturer();
			m.setLetter(o.optString("letter"));
			m.setLogo(o.optString("logo"));
			m.setManufacturerName(o.optString("manufacturerName"));
			List<CarSerials> serials = new ArrayList<CarSerials>();
			JSONArray a = o.optJSONArray("carSerials");
			for (int j = 0; a != null && j < a.length(); j++) {
				CarSerials s = new CarSerials();
				s.setId(a.optJSONObject(j).optString("id"));
				s.setName(a.optJSONObject(j).optString("name"));
				s.setPhoto(a.optJSONObject(j).optString("photo"));
				serials.add(s);
			}
			m.setCarSerials(serials);
			list.add(m);
		}
		return list;
	}

	/** The series' photo types, each with its first num photos. */
	public List<CarSerialPhoto> getCarSerialPhotos(int num, String serialId, Handler handler) {
		// serialId is appended straight after the interface URL with no separator, then
		// pageSize=num; with num 4 the server is asked for 4 photos per type.
		JSONObject json = getJSON(Config.getInterface("intf-auto-serial-photos") + serialId + "?pageSize=" + num, handler);
		if (json == null) {
			return null;
		}
		List<CarSerialPhoto> list = new ArrayList<CarSerialPhoto>();
		JSONArray array = json.optJSONArray("types");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			CarSerialPhoto type = new CarSerialPhoto();
			type.setName(o.optString("name"));
			type.setTypeId(o.optInt("typeId"));
			List<Photo> photos = new ArrayList<Photo>();
			JSONArray a = o.optJSONArray("photos");
			for (int j = 0; a != null && j < a.length(); j++) {
				Photo photo = new Photo();
				// The JSON "smallPath" field becomes the photo's smallPhoto value.
				photo.setSmallPhoto(a.optJSONObject(j).optString("smallPath"));
				photos.add(photo);
			}
			type.setPhotos(photos);
			list.add(type);
		}
		return list;
	}

	/** The series' facts and models. */
	public CarSerialInfo getCarSerialInfo(String serialId, Handler handler) {
		// The series object is the whole response, not a nested field; serialId is appended with
		// no separator.
		JSONObject o = getJSON(Config.getInterface("intf-auto-serial-info") + serialId, handler);
		if (o == null) {
			return null;
		}
		CarSerialInfo info = new CarSerialInfo();
		info.setBbsId(o.optString("bbsId"));
		info.setSerialGroupName(o.optString("name"));
		info.setKind(o.optString("kind"));
		info.setPriceRange(o.optString("priceRange"));
		info.setAdvantage(o.optString("advantage"));
		info.setDisadvatage(o.optString("disadvatage"));
		info.setPhoto(o.optString("photo"));
		info.setModelTotal(o.optInt("modelTotal"));
		info.setBandId(o.optInt("brandId"));
		List<CarSerialModel> models = new ArrayList<CarSerialModel>();
		JSONArray a = o.optJSONArray("carModels");
		// A missing "carModels" array leaves an empty list, so callers get a list either way.
		for (int j = 0; a != null && j < a.length(); j++) {
			JSONObject m = a.optJSONObject(j);
			CarSerialModel model = new CarSerialModel();
			model.setId(m.optString("id"));
			model.setTitle(m.optString("title"));
			model.setPhtoto(m.optString("photo"));
			model.setStatus(m.optString("status"));
			model.setPrice(m.optString("price"));
			models.add(model);
		}
		info.setCarModels(models);
		return info;
	}

	/** A car model's name and photo from its summary JSON at url; two nulls when it can't be had. */
	public String[] getCarModelLogoAndName(String url, Handler handler) {
		JSONObject o = getJSON(url, handler);
		if (o == null) {
			// The handler has already been told of the failure; a fresh array of two nulls lets
			// callers index it without a null check.
			return new String[2];
		}
		// Element 0 is the title and element 1 the photo, the reverse of the order in the method's
		// name.
		return new String[] { o.optString("title"), o.optString("photo") };
	}
}
